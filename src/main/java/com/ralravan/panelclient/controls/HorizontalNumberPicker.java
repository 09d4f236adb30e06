/*
 * Holds an integer as text between a minus button and a plus button. Each press reads the text,
 * adds the step and wraps the result within min and max. Min and max start at 0 and are plain
 * fields set by callers, so with the defaults every press gives 0.
 */
package com.ralravan.panelclient.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravan.panelclient.R;
import com.ralravan.panelclient.Styleable;

public class HorizontalNumberPicker extends LinearLayout {
	private Button lessButton;
	private Button moreButton;
	private TextView numberText;
	private int min, max;

	public HorizontalNumberPicker(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public HorizontalNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		TypedArray ar = context.obtainStyledAttributes(attrs, Styleable.ControllerButton);
		int len = ar.getIndexCount();
		for (int i = 0; i < len; i++) {
			try {
				int attr = ar.getIndex(i);
			} catch (Throwable e) {
				ar.recycle();
				throw e;
			}
		}
		ar.recycle();
	}

	public HorizontalNumberPicker(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.horizontal_number_picker_layout, this, true);
		lessButton = (Button) findViewById(R.id.hnp_btn_less);
		moreButton = (Button) findViewById(R.id.hnp_btn_more);
		numberText = (TextView) findViewById(R.id.hnp_et_number);

		lessButton.setOnClickListener(new StepClickListener(-1));
		moreButton.setOnClickListener(new StepClickListener(+1));
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	/**
	 * Text that is not a whole number, including empty text, reads as 0, so the next press starts
	 * from 0.
	 */
	public int getValue() {
		if (numberText != null) {
			try {
				return Integer.parseInt(numberText.getText().toString());
			} catch (NumberFormatException e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setMin(int min) {
		this.min = min;
	}

	/**
	 * There is no range check here, so any value is shown as it is; only the next press brings it
	 * back within min and max.
	 */
	public void setValue(int value) {
		if (numberText != null) {
			numberText.setText(String.valueOf(value));
		}
	}

	// Steps the value, wrapping around between min and max
	private class StepClickListener implements OnClickListener {

		final int step;

		public StepClickListener(int step) {
			this.step = step;
		}

		@Override
		public void onClick(View v) {
			// Example with min 1 and max 5: at 5, plus gives 6, which is greater than 5 and
			// becomes 1; at 1, minus gives 0, which is less than 1 and becomes 5. A value already
			// outside the range, such as 9, jumps to 1 on either press.
			int value = getValue();
			value += step;
			if (value < min) {
				value = max;
			} else if (value > max) {
				value = min;
			}
			numberText.setText(String.valueOf(value));

		}

	}
}
