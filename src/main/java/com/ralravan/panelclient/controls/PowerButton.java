/*
 * A round button with an icon and a circle that animates on every touch. The attribute constructor
 * reads a background and three icons: a default icon shown at start, a pressed icon and an
 * alternate icon. flashIcon swaps in one of the last two for 400 ms and then restores the default.
 * The string index is only stored and read back by callers.
 */
package com.ralravan.panelclient.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.Styleable;

public class PowerButton extends LinearLayout implements View.OnTouchListener {

	private ImageView iconView;
	private RelativeLayout background;
	private View circleView;
	View.OnClickListener clickListener;
	/**
	 * These stay null unless the attribute constructor finds them; flashIcon with a null icon
	 * clears the image.
	 */
	private Drawable defaultIcon, pressedIcon, alternateIcon;
	private String indexOfArray = "0";

	public PowerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PowerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		TypedArray ar = context.obtainStyledAttributes(attrs, Styleable.ControllerButton);
		int len = ar.getIndexCount();
		for (int i = 0; i < len; i++) {
			try {
				int attr = ar.getIndex(i);
				if (attr == 0) {
					background.setBackgroundDrawable(ar.getDrawable(attr));
				} else if (attr == 2) {
					// Index 2 is shown now and is also kept as the icon that flashIcon restores.
					iconView.setImageDrawable(ar.getDrawable(attr));
					defaultIcon = ar.getDrawable(attr);
				} else if (attr == 3) {
					pressedIcon = ar.getDrawable(attr);
				} else if (attr == 1) {
					alternateIcon = ar.getDrawable(attr);
				}
			} catch (Throwable e) {
				ar.recycle();
				throw e;
			}
		}
		ar.recycle();

	}

	public PowerButton(Context context) {
		super(context);
		initView(context);

	}

	public void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.power_button, this, true);

		iconView = (ImageView) findViewById(R.id.imageIcon);
		background = (RelativeLayout) findViewById(R.id.layoutBG);
		circleView = findViewById(R.id.circleView);

		setOnTouchListener(this);
	}

	// Shows the pressed icon (or the alternate icon when not started) and
	// restores the default icon after 400 ms.
	public void flashIcon(boolean started) {
		iconView.setImageDrawable(started ? pressedIcon : alternateIcon);
		// The Handler binds to the calling thread's Looper, so flashIcon must run on a thread that
		// has one, normally the UI thread; the restore runs on that same thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iconView.setImageDrawable(defaultIcon);
			}
		}, 400);
	}

	public String getIndexOfArray() {
		return indexOfArray;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The animation is loaded again for each touch event. The circle is made visible for it
		// and hidden again when the animation ends.
		Animation startAnimation = AnimationUtils.loadAnimation(
				AppController.appContext, R.anim.anim_bg_circle);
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

		// Runs for every touch event received; returning false passes the event on to the view's
		// own handling.
		if (clickListener != null) {
			clickListener.onClick(v);
		}

		return false;
	}

	public void setImage(Drawable icon) {
		iconView.setImageDrawable(icon);
	}

	public void setIndexOfArray(String indexOfArray) {
		this.indexOfArray = indexOfArray;
	}

}
