/*
 * A round button with an optional icon and a title, plus a circle that animates on each touch and
 * then hides again. The attribute constructor sets the background, icon, title and title size, and
 * centers the title when no icon was given. Touches are forwarded to clickListener.
 */
package com.ralravan.panelclient.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.Styleable;

public class RoundButton extends LinearLayout implements View.OnTouchListener {

	private TextView titleView;
	private ImageView iconView;
	private RelativeLayout background;
	private View circleView;
	View.OnClickListener clickListener;

	private int backgroundIndex = 0;

	public RoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		// The array is recycled in the finally block, so it is returned whether the loop finishes
		// or throws.
		TypedArray ar = context.obtainStyledAttributes(attrs, Styleable.ControllerButton);
		int len = ar.getIndexCount();
		try {
			for (int i = 0; i < len; i++) {
				int attr = ar.getIndex(i);
				if (attr == 0) {
					backgroundIndex = attr;
					background.setBackgroundDrawable(ar.getDrawable(attr));
				} else if (attr == 2) {
					iconView.setImageDrawable(ar.getDrawable(attr));
				}
				else if (attr == 4) { // title
					String title = ar.getString(attr);
					titleView.setText(title);
				} else if (attr == 5) { // title size
					// The size is read in pixels, with 15 px as the fallback, and applied as
					// pixels, so no further unit scaling happens.
					int textSize = ar.getDimensionPixelSize(attr, 15);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
			}
			// without an icon the title is centered
			if (iconView.getDrawable() == null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// -1 is RelativeLayout's value for a true rule, and the padding is cleared so the
				// title sits exactly in the middle.
				params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				titleView.setLayoutParams(params);
				titleView.setPadding(0, 0, 0, 0);
			}
		} finally {
			ar.recycle();
		}
	}

	public RoundButton(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.round_button, this, true);
		titleView = (TextView) findViewById(R.id.textTitle);
		background = (RelativeLayout) findViewById(R.id.layoutBG);
		iconView = (ImageView) findViewById(R.id.imageIcon);
		circleView = (View) findViewById(R.id.circleView);

		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// A fresh circle animation is loaded for each touch event. clickListener is
		// package-private and has no setter in this class, so only code in this package can assign
		// it.
		Animation startAnimation = AnimationUtils.loadAnimation(
				AppController.appContext, R.anim.anim_bg_round_button);
		circleView.setVisibility(View.VISIBLE);
		circleView.startAnimation(startAnimation);
		startAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				circleView.setVisibility(View.GONE);
			}
		});

		if (clickListener != null) {
			clickListener.onClick(v);
		}

		return false;
	}

	/**
	 * Only the field is replaced; the given view is not added to the layout, and the constructor's
	 * title settings stay on the old view.
	 */
	public void setTextTitle(TextView textTitle) {
		this.titleView = textTitle;
	}
}
