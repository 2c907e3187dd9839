/*
 * Names one custom permission string for push messages as a constant.
 */
package com.sydenor.facial;

public final class Manifest 
{
	public static final class permission 
	{
		public static final String JPUSH_MESSAGE = "com.sydenor.facial.permission.JPUSH_MESSAGE";
	}
}
