/*
 * Caches the views of one double-curtain list item: a title, a cover view, and a container with an
 * open and a close button for each of two curtains. They are looked up once by ID when the holder
 * is created, so the adapter can bind them without repeated lookups.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class DoubleCurtainViewHolder extends RecyclerView.ViewHolder {

    /**
     * Declared as a TextView, so the view with this ID in the item layout must be a TextView or
     * the assignment throws at runtime.
     */
    public TextView coverContainer;
    public TextView titleView;
    public LinearLayout
            doubleCurtainContainer,
            curtain1OpenButton,
            curtain1CloseButton,
            curtain2OpenButton,
            curtain2CloseButton;

    public DoubleCurtainViewHolder(View itemView) {
        super(itemView);

        coverContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleView = itemView.findViewById(R.id.item_controller_text_title);

        doubleCurtainContainer = itemView.findViewById(R.id.iot_double_curtain_container);
        curtain1OpenButton = itemView.findViewById(R.id.double_curtain_1_open_btn);
        curtain1CloseButton = itemView.findViewById(R.id.double_curtain_1_close_btn);
        curtain2OpenButton = itemView.findViewById(R.id.double_curtain_2_open_btn);
        curtain2CloseButton = itemView.findViewById(R.id.double_curtain_2_close_btn);
    }
}
