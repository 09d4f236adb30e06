/*
 * A combined tile for a light and a fan. The container background shows the light as off, on or
 * dim, and a fan image rotates while the fan is on. Every constructor ends in the attribute
 * constructor, which reads the drawables, title and title size, loads fallbacks for off, on and
 * fan, and builds the fan rotation. Callers drive both parts through the two setters, read them
 * back through the two getters, and receive touches through the listener given to setListener.
 */
package com.ralravan.panelclient.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravan.panelclient.R;
import com.ralravan.panelclient.Styleable;

public class WCGangButton extends LinearLayout implements
		View.OnTouchListener {

	private RelativeLayout container;
	private TextView titleView;
	private ImageView fanView;
	boolean fanOn; // whether the fan is on or off
	View.OnClickListener clickListener;
	int lightState = 0; // 0: off, 1: ON
	private Drawable offDrawable = null;
	private Drawable onDrawable = null;
	private Drawable dimDrawable = null;
	private Drawable fanDrawable = null;

	public WCGangButton(Context context, AttributeSet attrs, int defStyle) {
		// The style argument is dropped here.
		this(context, attrs);
	}

	/**
	 * Created by the two-argument constructor, which the other two call.
	 */
	RotateAnimation fanAnimation;

	public WCGangButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		TypedArray ar = context.obtainStyledAttributes(attrs,
				Styleable.GeneralGangButton);
		int len = ar.getIndexCount();
		for (int i = 0; i < len; i++) {
			try {
				int attr = ar.getIndex(i);
				// Indices 3, 4 and 2 all set the visible background, so whichever comes last in
				// the index order is shown until the light state is set.
				if (attr == 3) {
					container.setBackgroundDrawable(ar.getDrawable(attr));
					offDrawable = ar.getDrawable(attr);
				} else if (attr == 4) {
					container.setBackgroundDrawable(ar.getDrawable(attr));
					onDrawable = ar.getDrawable(attr);
				} else if (attr == 2) {
					container.setBackgroundDrawable(ar.getDrawable(attr));
					dimDrawable = ar.getDrawable(attr);
				} else if (attr == 1) {
					fanView.setBackgroundDrawable(ar.getDrawable(attr));
					fanDrawable = ar.getDrawable(attr);
				} else if (attr == 5) {
					String title = ar.getString(attr);
					titleView.setText(title);
				} else if (attr == 6) {
					int textSize = ar.getDimensionPixelSize(attr, 15);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
			} catch (Throwable e) {
				ar.recycle();
				throw e;
			}
		}
		ar.recycle();
		// The dim drawable has no fallback, so without index 2 a dim state clears the background.
		if (offDrawable == null)
			offDrawable = getResources().getDrawable(R.drawable.gang_lamp_icon_off);

		if (onDrawable == null) onDrawable = getResources().getDrawable(R.drawable.gang_lamp_icon_on);
		if (fanDrawable == null) fanDrawable = getResources().getDrawable(R.drawable.wc_fan);

		// One pass turns the image half a turn about its center in 200 ms at constant speed.
		fanAnimation = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		fanAnimation.setDuration(200);
		fanAnimation.setInterpolator(new LinearInterpolator());
		
	}

	public WCGangButton(Context context) {
		this(context, null);
	}

	 /**
	  * This guards the call to animate(), which is made only on Ice Cream Sandwich or later.
	  */
	 public static boolean isIcsOrLater() {
	        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	    }
	 
	 
	public void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.wc_light_fan_button, this, true);
		titleView = (TextView) findViewById(R.id.textTitle);

		container = (RelativeLayout) findViewById(R.id.wc_light_fan_btn_container);
		fanView = (ImageView) findViewById(R.id.wcFanImageView);

		setOnTouchListener(this);
	}

	public boolean getWCFanIsOnOrOff() {
		return this.fanOn;
	}

	public int getWCLightIsOnOrOff() {
		return lightState;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (clickListener != null) {
			clickListener.onClick(v);
		}

		return false;
	}

	public void setWCFanOnOrOff(boolean val) {
		fanView.setBackground(fanDrawable);

		if (val) {
			// The repeat count is set on the shared animation object, so it stays infinite for
			// every later start as well.
			fanView.startAnimation(fanAnimation);
			fanAnimation.setRepeatCount(Animation.INFINITE);

		} else {
			// clearAnimation stops the rotation, and animate().cancel() also stops any property
			// animation on versions that support it.
			fanView.clearAnimation();
			if (WCGangButton.isIcsOrLater())
			fanView.animate().cancel();

		}
		
		fanOn = val;
	}

	public void setListener(OnClickListener listener) {
		clickListener = listener;
	}

	public void setWCLightOnOrOff(int val) {
		// 0: off, 1: on, -1: dim
		if (val == 0)
			container.setBackground(offDrawable);
		else if (val == 1)
			container.setBackground(onDrawable);
		else if (val == -1) {
			container.setBackground(dimDrawable);
		}
		// Values other than 0, 1 and -1 leave the background unchanged but are still stored.
		lightState = val;

	}

}
