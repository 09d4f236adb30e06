/*
 * Builds a horizontal row of equal-width TextView labels, one per entry, and keeps the checked
 * index and the index checked before it. setLabels rebuilds the labels and their enabled flags and
 * clears both indexes. A tap, setCheckedPosition and revertToggle all end in check, which moves
 * the current index into previousPosition, repaints through refresh and calls the listener when
 * asked. refresh colours the checked label and dims any label whose own flag, or the whole switch,
 * is disabled.
 */
package com.ralravan.panelclient.controls.toggleswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of labelled positions of which one is checked. The labels come from android:entries or
 * setLabels; a tap checks a position and tells the listener.
 */
public class ToggleSwitch extends LinearLayout {
    private static final int CHECKED = Color.parseColor("#F5A623");
    private static final int UNCHECKED = Color.parseColor("#546E7A");

    /**
     * positions and enabledPositions are parallel lists indexed by position; only setLabels fills
     * them, one entry in each per label, so their sizes match.
     */
    private final ArrayList<TextView> positions = new ArrayList<>();
    private final ArrayList<Boolean> enabledPositions = new ArrayList<>();
    private ToggleSwitchEvents.OnToggleChangeListener listener;
    /**
     * -1 means nothing is checked, so refresh paints every label unchecked.
     */
    private int checkedPosition = -1;
    private int previousPosition = -1;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Index 0 of the returned TypedArray is android.R.attr.entries, the only attribute
        // requested; the array is recycled once the texts are read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            ArrayList<String> labels = new ArrayList<>();
            for (CharSequence entry : entries) {
                labels.add(entry.toString());
            }
            setLabels(labels);
        }
    }

    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        positions.clear();
        enabledPositions.clear();
        for (int i = 0; i < labels.size(); i++) {
            // A final copy of i lets each click listener keep its own label's index.
            final int position = i;
            TextView label = new TextView(getContext());
            label.setText(labels.get(i));
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setPadding(8, 16, 8, 16);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-tapping the checked label is ignored, so it neither notifies nor
                    // overwrites previousPosition.
                    if (isEnabled() && enabledPositions.get(position) && position != checkedPosition) {
                        check(position, true);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally, e.g. three labels take a third each.
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            positions.add(label);
            enabledPositions.add(true);
        }
        checkedPosition = -1;
        previousPosition = -1;
        refresh();
    }

    public void setOnToggleSwitchChangeListener(ToggleSwitchEvents.OnToggleChangeListener listener) {
        this.listener = listener;
    }

    /** Checks a position; the listener hears of it only when notify is true. */
    public void setCheckedPosition(int position, boolean notify) {
        // Unlike a tap, this skips the enabled checks and accepts the current position, which then
        // becomes previousPosition too.
        if (position >= 0 && position < positions.size()) {
            check(position, notify);
        }
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /** Goes back to the position checked before the last change. */
    public void revertToggle(boolean notify) {
        // check overwrites previousPosition, so repeated reverts alternate: after checking 0 then
        // 1, revert checks 0 and a second revert checks 1 again.
        if (previousPosition >= 0) {
            check(previousPosition, notify);
        }
    }

    public void setPositionEnabled(int position, boolean enabled) {
        if (position >= 0 && position < positions.size()) {
            enabledPositions.set(position, enabled);
            refresh();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }

    private void check(int position, boolean notify) {
        previousPosition = checkedPosition;
        checkedPosition = position;
        refresh();
        if (notify && listener != null) {
            // isChecked is always true; only the newly checked position is reported.
            listener.onToggleChanged(position, true);
        }
    }

    private void refresh() {
        for (int i = 0; i < positions.size(); i++) {
            TextView label = positions.get(i);
            label.setBackgroundColor(i == checkedPosition ? CHECKED : UNCHECKED);
            label.setAlpha(isEnabled() && enabledPositions.get(i) ? 1f : 0.4f);
        }
    }
}
