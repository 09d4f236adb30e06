/*
 * A compound view that inflates a curtain-button layout into itself and shows one of four
 * drawables as the background of its inner container. Two flags choose the drawable: openOrClose
 * picks the open or close pair, which setOpenOrClose loads, and curtainButtonOnOrOff picks the on
 * or off image of that pair in updateBackground. Every constructor runs initLayout before
 * setOpenOrClose, because updateBackground needs the container found there. Touch events are
 * passed on to an optional click listener.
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

public class GeneralCurtainButton extends LinearLayout implements View.OnTouchListener
{
    /**
     * When true, the on image of the current pair is shown; it starts false, so a new button shows
     * the off image.
     */
    boolean curtainButtonOnOrOff = false;
    boolean openOrClose = false;
    private RelativeLayout container;
    private TextView titleView;
    public GeneralCurtainButton(Context context)
    {

        super(context);
        initLayout(context);
        setOpenOrClose(openOrClose);
    }


    public GeneralCurtainButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayout(context);

        // Only indices 4, 5 and 6 change state: 5 sets the title, 4 stores the open flag and 6
        // sets the text size.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.GeneralGangButton);
        final int n = a.getIndexCount();
        try
        {
            for (int i = 0; i < n; i ++)
            {
                int attr = a.getIndex(i);

                switch (attr)
                {
                    // attributes 1, 2 and 3 are not used by this control
                    case 1:
                    case 2:
                    case 3:
                        break;
                    case 5:
                        titleView.setText(a.getString(attr));
                        break;
                    case 4:
                        openOrClose = a.getBoolean(attr,false);
                        break;
                    case 6:
                        // The size is applied as pixels, so a missing value gives 15 px, not 15
                        // sp.
                        int dimension = a.getDimensionPixelSize(attr, 15);
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
                        break;
                }
            }
        } finally
        {
            a.recycle();
        }

        // Loads the drawable pair after the loop. Without attribute 4 the close pair is used, as
        // in the other two constructors.
        setOpenOrClose(openOrClose);

    }

    /**
     * This constructor reads no attributes, so the title and text size stay as inflated and the
     * close pair is shown.
     */
    public GeneralCurtainButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initLayout(context);
        setOpenOrClose(openOrClose);
    }

    /**
     * These hold the pair loaded by the last setOpenOrClose call.
     */
    private Drawable offBackground = null;
    private Drawable onBackground  = null;

    private void updateBackground()
    {
        RelativeLayout aContainer = container;
        Drawable background = curtainButtonOnOrOff ? onBackground : offBackground ;
        aContainer.setBackground(background);
    }


    public void initLayout(Context context)
    {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) context.getSystemService(infService);
        layoutInflater.inflate(R.layout.general_curtain_button, this, true);
        titleView = (TextView) findViewById(R.id.textTitle);
        container = (RelativeLayout) findViewById(R.id.general_curtain_button_container);
        findViewById(R.id.general_curtain_btn);
        setOnTouchListener(this);
    }

    public boolean getCurtainButtonIsOnOrOff()
    {
        return this.curtainButtonOnOrOff;
    }

    public boolean getOpenOrClose()
    {
        return this.openOrClose;
    }



    View.OnClickListener clickListener;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(this.clickListener != null)
        {
            clickListener.onClick(v);
        }
        return false;
    }



    /**
     * This only switches between the pair that is already loaded; changing the pair takes
     * setOpenOrClose.
     */
    public void setGeneralCurtainButtonOnOrOff(boolean onOrOff)
    {
        this.curtainButtonOnOrOff = onOrOff;
        updateBackground();
    }

    public void setGeneralCurtainButtonTitle(String value)
    {
        titleView.setText(value);
    }

    public void setListener(View.OnClickListener listener)
    {
        clickListener = listener;
    }
    /**
     * Both drawables are reloaded from resources on each call, then redrawn with the current
     * on/off flag, so the two setters can be called in either order.
     */
    public void setOpenOrClose(boolean openOrClose)
    {
        this.openOrClose = openOrClose;

        if(this.openOrClose) {
            offBackground = getResources().getDrawable(R.drawable.curtain_open_off);
            onBackground  = getResources().getDrawable(R.drawable.curtain_open_on);
        }
        else{
            offBackground = getResources().getDrawable(R.drawable.curtain_close_off);
            onBackground  = getResources().getDrawable(R.drawable.curtain_close_on);
        }

        updateBackground();
    }
}
