/*
 * Holds only the cover and title views of an outlet item, found once when the holder is created.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class OutletViewHolder extends RecyclerView.ViewHolder {

    public TextView coverContainer;
    public TextView titleView;

    public OutletViewHolder(View itemView) {
        super(itemView);

        // Uses the same cover and title IDs as the switch and curtain holders, so those layouts
        // share that part.
        coverContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleView = itemView.findViewById(R.id.item_controller_text_title);
    }
}
