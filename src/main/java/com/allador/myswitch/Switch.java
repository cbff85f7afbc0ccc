/*
 * Adds no behavior; the three constructors only pass through, so the view can be inflated from XML
 * with or without a style.
 */
package com.allador.myswitch;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch used in the setting layout.
 */
public class Switch extends android.widget.Switch {
	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
