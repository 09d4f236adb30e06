package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

/**
 * Holds the views of an outlet row. Only the cover and title are kept as fields, so binding code
 * can reach nothing else through this holder.
 */
public class OutletViewHolder extends RecyclerView.ViewHolder {

    public TextView coverContainer;
    public TextView titleView;

    public OutletViewHolder(View itemView) {
        super(itemView);

        RelativeLayout item_container = itemView.findViewById(R.id.controller_item_container);
        coverContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        LinearLayout waitMessageIndication = itemView.findViewById(R.id.controller_wait_message_indicator);
        titleView = itemView.findViewById(R.id.item_controller_text_title);
        TextView keysIndicator = itemView.findViewById(R.id.extra_keys_btn);
        ImageView imageBG = itemView.findViewById(R.id.imageBG);

        LinearLayout outletContainer = itemView.findViewById(R.id.iot_outlet_container);
        ImageView iot_outlet_imgview = itemView.findViewById(R.id.iot_outlet_imgview);
    }
}
