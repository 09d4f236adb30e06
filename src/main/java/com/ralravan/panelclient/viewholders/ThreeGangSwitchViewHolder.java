/*
 * Caches the views of a three-gang switch row: title, cover text, extra-keys button, one button
 * per gang, the switch container and one status indicator per relay. The constructor looks each
 * one up once by id, and a missing id leaves its field null rather than failing.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class ThreeGangSwitchViewHolder extends RecyclerView.ViewHolder {

    public TextView coverButtonsContainer;
    public TextView titleText;
    public TextView extraKeysButton;
    public LinearLayout gang1Button;
    public LinearLayout gang2Button;
    public LinearLayout gang3Button;
    public LinearLayout switchContainer;
    public View relayOneIndicator;
    public View relayTwoIndicator;
    public View relayThreeIndicator;

    public ThreeGangSwitchViewHolder(View itemView) {
        super(itemView);

        coverButtonsContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleText = itemView.findViewById(R.id.item_controller_text_title);
        extraKeysButton = itemView.findViewById(R.id.extra_keys_btn);

        // Gang n's button pairs with relay n's indicator below by number only; nothing in this
        // class ties them together.
        gang1Button = itemView.findViewById(R.id.wifi_switch_three_gang_1_btn);
        gang2Button = itemView.findViewById(R.id.wifi_switch_three_gang_2_btn);
        gang3Button = itemView.findViewById(R.id.wifi_switch_three_gang_3_btn);

        switchContainer = itemView.findViewById(R.id.three_gang_switch_container);

        relayOneIndicator = itemView.findViewById(R.id.three_gang_relay_one_status_indicator);
        relayTwoIndicator = itemView.findViewById(R.id.three_gang_relay_two_status_indicator);
        relayThreeIndicator = itemView.findViewById(R.id.three_gang_relay_three_status_indicator);
    }
}
