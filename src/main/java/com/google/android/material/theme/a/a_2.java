package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ralravan.panelclient.R;

public class a_2 {
	private static final int[] a = {android.R.attr.theme, R.attr.theme};
	private static final int[] b = {R.attr.materialThemeOverlay};

	/**
	 * Reads the view's own theme from the layout attributes, falling back to the second attribute
	 * when the first is unset; 0 means neither is set.
	 */
	private static int a(Context context, AttributeSet attributeSet) {
		int theme = 0;

		TypedArray themeRes = context.obtainStyledAttributes(attributeSet, a);
		theme = themeRes.getResourceId(0, 0);
		int appTheme = themeRes.getResourceId(1, 0);
		themeRes.recycle();

		if (theme == 0) {
			theme = appTheme;
		}

		return theme;
	}

	/**
	 * Resolves the overlay from the layout attributes, then defStyleAttr, then defStyleRes;
	 * returns 0 when none of them gives one.
	 */
	private static int a(Context context, AttributeSet attributeSet, int attr, int res) {
		int overlayResId = 0;

		TypedArray themeOverlayRes = context.obtainStyledAttributes(attributeSet, b, attr, res);
		overlayResId = themeOverlayRes.getResourceId(0, 0);
		themeOverlayRes.recycle();

		return overlayResId;
	}

	public static Context b(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
		int themeOverlayResId = a(context, attributeSet, defStyleAttr, defStyleRes);
		boolean isAlreadyWrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayResId;
		// Wraps only when there is an overlay and the context is not already a ContextThemeWrapper
		// whose getThemeResId() equals it, so identical wrappers do not stack.
		if (themeOverlayResId != 0 && !isAlreadyWrapped) {
			ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeOverlayResId);
			int viewThemeResId = a(context, attributeSet);
			// Applied after the overlay and forced, so the view's own theme wins where both set a
			// value.
			if (viewThemeResId != 0) {
				themedContext.getTheme().applyStyle(viewThemeResId, true);
			}
			return themedContext;
		} else {
			return context;
		}
	}
}
