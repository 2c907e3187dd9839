package com.sydenor.testmyself;

/**
 * 直播数据
 */
public class StaticDate {
	/**
	 * This is a static holder shared by all callers. Every getPullStreamUrl call overwrites it.
	 */
	public static class ChannelInfo {
		// Pull address of the live channel last asked for; null when there is none.
		public static String httpPullUrl = null;
	}
}
