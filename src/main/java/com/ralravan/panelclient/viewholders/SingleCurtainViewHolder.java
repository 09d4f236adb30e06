/*
 * Caches the views of a single-curtain item: a title, a cover view, an extra-keys button, and a
 * container with open and close buttons. They are looked up once by ID in the constructor, so the
 * adapter can reuse them on every bind.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class SingleCurtainViewHolder extends RecyclerView.ViewHolder {

    public TextView coverContainer;
    public TextView titleView;
    /**
     * Null if the item layout has no view with this ID, because findViewById returns null for a
     * missing ID.
     */
    public TextView extraKeysButton;
    public LinearLayout
            curtainContainer,
            openButton,
            closeButton;

    public SingleCurtainViewHolder(View itemView) {
        super(itemView);

        coverContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleView = itemView.findViewById(R.id.item_controller_text_title);
        extraKeysButton = itemView.findViewById(R.id.extra_keys_btn);

        curtainContainer = itemView.findViewById(R.id.iot_single_curtain_container);
        openButton = itemView.findViewById(R.id.single_curtain_open_btn);
        closeButton = itemView.findViewById(R.id.single_curtain_close_btn);
    }
}
