/*
 * A vertical scroll view whose scrolling can be switched off at run time through
 * setScrollingEnabled.
 */
package com.ralravan.panelclient.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

	// these can be changed to achieve different effects
	private boolean scrollingEnabled = true;

	public LockableScrollView(Context context) {
		super(context);
	}

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is disabled the view never intercepts, so child views keep receiving
		// every touch.
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// if we can scroll pass the event to the superclass
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// When disabled, the down event is refused by returning false, so the scroll view does
			// not take up the gesture; other actions still reach the superclass.
			if(scrollingEnabled)
				return super.onTouchEvent(ev);
			else
				return scrollingEnabled;
		}
		else {
			return super.onTouchEvent(ev);
		}
	}

	public void setScrollingEnabled(boolean enabled) {
		this.scrollingEnabled = enabled;
	}

}
