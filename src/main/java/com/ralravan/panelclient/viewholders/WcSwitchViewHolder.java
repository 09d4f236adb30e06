package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

/**
 * Caches the views bound for a WC switch row: one light button and the switch container, besides
 * the shared title and cover views.
 */
public class WcSwitchViewHolder extends RecyclerView.ViewHolder {

    public TextView coverButtonsContainer;
    public TextView titleText;
    public LinearLayout lightButton;
    public LinearLayout switchContainer;


    /**
     * The constructor expects the wc_ ids. Absent ones leave fields null, so binding code should
     * not assume lightButton or switchContainer exist for other layouts.
     */
    public WcSwitchViewHolder(View itemView) {
        super(itemView);

        RelativeLayout controllerItemContainer = itemView.findViewById(R.id.controller_item_container);
        coverButtonsContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        LinearLayout controllerWaitMessageIndicator = itemView.findViewById(R.id.controller_wait_message_indicator);
        titleText = itemView.findViewById(R.id.item_controller_text_title);
        TextView extraKeysButton = itemView.findViewById(R.id.extra_keys_btn);

        lightButton = itemView.findViewById(R.id.wifi_wc_light_btn);
        LinearLayout lockOnButton = itemView.findViewById(R.id.wifi_wc_lock_on_btn);
        LinearLayout lockOffButton = itemView.findViewById(R.id.wifi_wc_lock_off_btn);

        switchContainer = itemView.findViewById(R.id.wc_switch_container);
        LinearLayout switchKeysContainer = itemView.findViewById(R.id.wc_switch_keys_container);
        LinearLayout extraKeysContainer = itemView.findViewById(R.id.wc_switch_extra_keys_container);


    }

}
