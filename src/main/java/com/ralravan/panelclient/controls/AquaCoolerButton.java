package com.ralravan.panelclient.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** One key of the Wi-Fi aqua cooler (power, pump or fast); the adapter binds none of them yet. */
public class AquaCoolerButton extends LinearLayout {

    public AquaCoolerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
