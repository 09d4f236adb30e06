/*
 * Holds the container and title views of one controller group row, looked up once when the holder
 * is created so that later binds of a recycled row reuse the same references.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class ControllerGroupViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout groupItemContainer;
    public TextView groupTitleText;

    /**
     * Views of other types under these ids throw ClassCastException.
     */
    public ControllerGroupViewHolder(final View itemView) {
        super(itemView);

        groupItemContainer = itemView.findViewById(R.id.controller_group_item_container);
        groupTitleText = itemView.findViewById(R.id.controller_group_text_title);
    }
}
