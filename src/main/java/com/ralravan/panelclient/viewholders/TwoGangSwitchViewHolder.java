/*
 * Caches the views of a two-gang switch row, matching the three-gang holder except that it has two
 * gang buttons and two relay indicators under two-gang ids. Each lookup runs once in the
 * constructor against the inflated item view.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class TwoGangSwitchViewHolder extends RecyclerView.ViewHolder {

    public TextView coverButtonsContainer;
    public TextView titleText;
    public TextView extraKeysButton;
    public LinearLayout gang1Button;
    public LinearLayout gang2Button;
    public LinearLayout switchContainer;
    public View relayOneIndicator;
    public View relayTwoIndicator;
    public TwoGangSwitchViewHolder(View itemView) {
        super(itemView);
        // These three ids are the same as in the three-gang holder; each lookup resolves only
        // within this item view, so different layouts can reuse them.
        coverButtonsContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleText = itemView.findViewById(R.id.item_controller_text_title);
        extraKeysButton = itemView.findViewById(R.id.extra_keys_btn);

        gang1Button = itemView.findViewById(R.id.wifi_switch_two_gang_1_btn);
        gang2Button = itemView.findViewById(R.id.wifi_switch_two_gang_2_btn);

        switchContainer = itemView.findViewById(R.id.two_gang_switch_container);

        relayOneIndicator = itemView.findViewById(R.id.two_gang_relay_one_status_indicator);
        relayTwoIndicator = itemView.findViewById(R.id.two_gang_relay_two_status_indicator);
    }
}
