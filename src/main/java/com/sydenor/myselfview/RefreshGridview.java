/*
 * A GridView subclass that adds no behaviour; its three constructors only pass their arguments to
 * the matching GridView constructors.
 */
package com.sydenor.myselfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class RefreshGridview extends GridView {

	public RefreshGridview(Context context) {
		super(context);
	}
	public RefreshGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RefreshGridview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}


}
