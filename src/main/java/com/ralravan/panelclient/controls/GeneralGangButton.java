/*
 * Builds a two-state switch tile from an inflated layout, with a title over a container whose
 * background shows either an off or an on drawable. Only the constructor that takes attributes
 * reads the styled values and loads the bundled lamp drawables as fallbacks. The other
 * constructors leave both drawables null. Callers set the state with setGeneralGangOnOrOff and
 * read it back with getSwitchGangIsOnOrOff, and touches go to the listener given to setListener.
 */
package com.ralravan.panelclient.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravan.panelclient.R;
import com.ralravan.panelclient.Styleable;

public class GeneralGangButton extends LinearLayout implements
		View.OnTouchListener {

	private RelativeLayout container;
	private TextView titleView;
	View.OnClickListener clickListener;
	/**
	 * Only 0 and 1 change the background, but setGeneralGangOnOrOff stores any value it is given
	 * here.
	 */
	int switchState = 0; // 0: off, 1: ON
	private Drawable offDrawable = null;
	private Drawable onDrawable = null;

	public GeneralGangButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public GeneralGangButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		TypedArray ar = context.obtainStyledAttributes(attrs,
				Styleable.GeneralGangButton);
		int len = ar.getIndexCount();
		for (int i = 0; i < len; i++) {
			try {
				int attr = ar.getIndex(i);
				// Indices 3 and 4 both become the visible background, so whichever comes later in
				// the index order is shown until the state is first set.
				if (attr == 3) {
					container.setBackgroundDrawable(ar.getDrawable(attr));
					offDrawable = ar.getDrawable(attr);
				} else if (attr == 4) {
					container.setBackgroundDrawable(ar.getDrawable(attr));
					onDrawable = ar.getDrawable(attr);
				} else if (attr == 5) {
					String title = ar.getString(attr);
					titleView.setText(title);
				} else if (attr == 6) {
					int textSize = ar.getDimensionPixelSize(attr, 15);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
			} catch (Throwable e) {
				// The array is recycled before rethrowing, so it is returned on failure too; the
				// normal path recycles it once, after the loop.
				ar.recycle();
				throw e;
			}
		}
		ar.recycle();
		// Fallbacks are loaded only here, so with the other constructors both drawables stay null
		// and setting a state clears the background.
		if (offDrawable == null)
			offDrawable = getResources().getDrawable(R.drawable.gang_lamp_icon_off);
		if(onDrawable == null)
			onDrawable = getResources().getDrawable(R.drawable.gang_lamp_icon_on);
	}

	public GeneralGangButton(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.general_gang_button, this, true);
		titleView = (TextView) findViewById(R.id.textTitle);

		container = (RelativeLayout) findViewById(R.id.general_gang_container);
		View innerbtn = (View) findViewById(R.id.general_gang_btn);

		setOnTouchListener(this);
	}

	public int getSwitchGangIsOnOrOff() {
		return switchState;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Runs for every touch event this view receives; returning false lets the view's own touch
		// handling run afterwards.
		if (clickListener != null) {
			clickListener.onClick(v);
		}

		return false;
	}

	public void setGeneralGangOnOrOff(int state) {

		// 0: off, 1: on
		if (state == 0){
			container.setBackground(offDrawable);
		}
		else if (state == 1){
			container.setBackground(onDrawable);
		}

		switchState = state;

	}

	public void setGeneralGangTitle(String title) {
		titleView.setText(title);
	}

	public void setListener(OnClickListener listener) {
		clickListener = listener;
	}

}
