/*
 * Gives single selection across checkable views at any depth. Each added view is bound, nested
 * groups are searched recursively, and clicking a bound view checks it and unchecks all the
 * others.
 */
package com.ralravan.panelclient.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MyRadioGroup extends LinearLayout {
	private ArrayList<View> children = new ArrayList<View>();

	public MyRadioGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyRadioGroup(Context context) {
		super(context);
	}

	// Registers a checkable view so that clicking it unchecks all the others
	public void bindChild(final View view) {
		// Views that are neither checkable nor groups are ignored. Setting the click listener
		// replaces any listener the view had. Binding the same view twice lists it twice, which
		// only repeats the same setChecked calls.
		if (view instanceof Checkable) {
			children.add(view);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					for (int j = 0; j < children.size(); j++) {
						Checkable other = (Checkable) children.get(j);
						// This compares against the clicked view passed to onClick, which shadows
						// the bound view.
						if (other == view) {
							other.setChecked(true);
						} else {
							other.setChecked(false);
						}
					}
				}
			});
		} else if (view instanceof ViewGroup) {
			bindChildren((ViewGroup) view);
		}
	}

	public void bindChildren(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View view = parent.getChildAt(i);
			bindChild(view);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		bindChild(child);
	}
}
