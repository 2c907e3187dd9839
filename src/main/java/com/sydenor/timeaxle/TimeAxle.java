package com.sydenor.timeaxle;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 时间轴的一条: date, id, photo count and the photos loaded so far.
 */
public class TimeAxle {
	// Owner's mac, and the page that shows the entry (1 me, 2 friends).
	public String mac = null;
	public int pageposition = 0;
	private String create_time = "";
	private String id = "";
	private String num = "";
	// Filled by a loading thread while the list adapter reads it.
	private final List<Drawable> mDrawables = new CopyOnWriteArrayList<Drawable>();

	public String getcreate_time() {
		return create_time;
	}

	public void setcreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getid() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}

	public void setnum(String num) {
		this.num = num;
	}

	/**
	 * This returns the live list. CopyOnWriteArrayList lets readers iterate while the loading
	 * thread adds to it.
	 */
	public List<Drawable> getDrawables() {
		return mDrawables;
	}

	/**
	 * Drawables are appended in arrival order, and nothing here removes them.
	 */
	public void addDrawable(Drawable drawable) {
		mDrawables.add(drawable);
	}
}
