/*
 * Flashes a controller row when its device reports a true state. onStateChanged paints the row
 * green and posts a HighlightResetTask on a new Handler to run 250 ms later, which restores the
 * normal background. A false state changes nothing.
 */
package com.ralravan.panelclient.adapter;

import android.os.Handler;

import com.ralravan.panelclient.R;
import com.ralravan.panelclient.viewholders.ControllerItemViewHolder;

class HighlightCallback implements ControllerAdapter.StateCallback {
    final ControllerAdapter adapter;
    final ControllerItemViewHolder holder;

    HighlightCallback(ControllerAdapter adapter, ControllerItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onStateChanged(boolean state) {
        if (state) {
            this.holder.itemContainer.setBackground(this.adapter.context.getResources().getDrawable(R.drawable.category_item_rounded_green));
            final Handler handler = new Handler();
            handler.postDelayed(new HighlightResetTask(this), 250L);
        }

    }
}
