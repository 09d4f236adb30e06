package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

/**
 * Holds the views of a one-gang switch row: one gang button paired with one relay indicator. It
 * follows the same field layout as the four-gang holder so binding code can stay alike.
 */
public class OneGangSwitchViewHolder extends RecyclerView.ViewHolder {

    public TextView coverContainer;
    public TextView titleView;
    public TextView extraKeysButton;
    public LinearLayout gang1Button, switchContainer;
    public View relay1Indicator;

    public OneGangSwitchViewHolder(View itemView) {
        super(itemView);

        RelativeLayout item_container = itemView.findViewById(R.id.controller_item_container);
        coverContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        LinearLayout waitMessageIndication = itemView.findViewById(R.id.controller_wait_message_indicator);
        titleView = itemView.findViewById(R.id.item_controller_text_title);
        extraKeysButton = itemView.findViewById(R.id.extra_keys_btn);
        ImageView imageBG = itemView.findViewById(R.id.imageBG);

        // Each of these ids must refer to a LinearLayout in the layout, or construction fails with
        // a ClassCastException.
        gang1Button = itemView.findViewById(R.id.wifi_switch_one_gang_1_btn);
        LinearLayout lockOn = itemView.findViewById(R.id.wifi_switch_one_gang_lock_on_btn);
        LinearLayout lockOff = itemView.findViewById(R.id.wifi_switch_one_gang_lock_off_btn);
        switchContainer = itemView.findViewById(R.id.one_gang_switch_container);
        LinearLayout keysContainer = itemView.findViewById(R.id.one_gang_switch_keys_container);
        LinearLayout extraKeysContainer = itemView.findViewById(R.id.one_gang_switch_extra_keys_container);

        relay1Indicator = itemView.findViewById(R.id.one_gang_relay_one_status_indicator);

    }
}
