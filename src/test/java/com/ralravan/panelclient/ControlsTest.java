/*
 * Exercises four custom controls built in code inside a bare Robolectric activity, with no layout
 * file: the number picker wrapping at both ends, the radio group keeping one check across nested
 * rows, the scroll view's touch lock, and the WC button's fan and light state.
 */
package com.ralravan.panelclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ralravan.panelclient.controls.HorizontalNumberPicker;
import com.ralravan.panelclient.controls.LockableScrollView;
import com.ralravan.panelclient.controls.MyRadioGroup;
import com.ralravan.panelclient.controls.WCGangButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stand-alone controls that no screen of the app lays out. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * One activity per test instance serves only as the Context the controls are built with; none
     * of them is attached to its window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void numberPickerStepsAndWrapsAround() {
        HorizontalNumberPicker picker = new HorizontalNumberPicker(activity);
        // With a range of 1 to 3 and a start at 3, "more" wraps to 1, "less" from 1 wraps back to
        // 3, and a second "less" steps down normally to 2.
        picker.setMin(1);
        picker.setMax(3);
        picker.setValue(3);
        picker.findViewById(R.id.hnp_btn_more).performClick();
        assertEquals(1, picker.getValue());
        picker.findViewById(R.id.hnp_btn_less).performClick();
        assertEquals(3, picker.getValue());
        picker.findViewById(R.id.hnp_btn_less).performClick();
        assertEquals(2, picker.getValue());
    }

    @Test
    public void radioGroupChecksOneAcrossNestedLayouts() {
        MyRadioGroup group = new MyRadioGroup(activity);
        LinearLayout row = new LinearLayout(activity);
        CheckBox first = new CheckBox(activity);
        CheckBox second = new CheckBox(activity);
        row.addView(first);
        row.addView(second);
        // The first two boxes sit one level deeper, inside a row, so the group must find them
        // below its direct children to uncheck them.
        group.addView(row);
        CheckBox third = new CheckBox(activity);
        group.addView(third);
        first.performClick();
        third.performClick();
        assertFalse(first.isChecked());
        assertTrue(third.isChecked());
        second.performClick();
        assertTrue(second.isChecked());
        assertFalse(third.isChecked());
    }

    @Test
    public void lockedScrollViewIgnoresTouches() {
        LockableScrollView scroll = new LockableScrollView(activity);
        // A child is added because a ScrollView with no children returns false for ACTION_DOWN by
        // itself, which would make the enabled case fail for the wrong reason.
        scroll.addView(new LinearLayout(activity));
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        scroll.setScrollingEnabled(false);
        // While locked, the view neither handles nor intercepts the touch, so the event is left to
        // its children.
        assertFalse(scroll.onTouchEvent(down));
        assertFalse(scroll.onInterceptTouchEvent(down));
        scroll.setScrollingEnabled(true);
        assertTrue(scroll.onTouchEvent(down));
    }

    @Test
    public void wcButtonBuiltInCodeSpinsItsFanAndShowsItsLight() {
        WCGangButton wc = new WCGangButton(activity);
        wc.setWCFanOnOrOff(true);
        wc.setWCLightOnOrOff(1);
        assertTrue(wc.getWCFanIsOnOrOff());
        // A background on the container is taken as the sign that the light state was drawn.
        assertNotNull(wc.findViewById(R.id.wc_light_fan_btn_container).getBackground());
    }
}
