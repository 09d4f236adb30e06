/*
 * Second half of the row flash: run puts the category_item_rounded background back on the holder
 * kept by the HighlightCallback that posted this task.
 */
package com.ralravan.panelclient.adapter;

import com.ralravan.panelclient.R;

class HighlightResetTask implements Runnable {
    final HighlightCallback callback;

    HighlightResetTask(HighlightCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.holder.itemContainer.setBackground(this.callback.adapter.context.getResources().getDrawable(R.drawable.category_item_rounded));
    }
}
