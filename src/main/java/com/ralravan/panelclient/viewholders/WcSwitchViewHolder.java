/*
 * Caches the title, cover text view, light button and switch container of a WC switch row, each
 * looked up once by id in the constructor so that recycled rows are rebound without further
 * searches.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class WcSwitchViewHolder extends RecyclerView.ViewHolder {

    public TextView coverButtonsContainer;
    public TextView titleText;
    public LinearLayout lightButton;
    public LinearLayout switchContainer;

    public WcSwitchViewHolder(View itemView) {
        super(itemView);

        coverButtonsContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleText = itemView.findViewById(R.id.item_controller_text_title);

        // The row's only control; a missing id leaves it null.
        lightButton = itemView.findViewById(R.id.wifi_wc_light_btn);

        switchContainer = itemView.findViewById(R.id.wc_switch_container);

    }

}
