/*
 * Stand-in for the OtpView library (com.mukesh), which no registry serves: a digit field that
 * reports the code once all its digits (android:maxLength, 4 when unset) are typed.
 */
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {
    private OnOtpCompletionListener listener;
    private final int itemCount;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's OtpView takes this count from its own itemCount attribute and draws one
        // box per digit, while this stub draws no boxes.
        itemCount = attrs == null ? 4
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null && s.length() == itemCount) {
                    listener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        this.listener = listener;
    }
}
