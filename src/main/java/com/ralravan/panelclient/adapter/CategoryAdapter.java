/*
 * RecyclerView adapter that shows each Category as a row with its name and a background picture
 * chosen by matching the name against a fixed set of titles. Tapping a row passes that category's
 * id to the ControllersFragment given in the constructor. The adapter stores the caller's list by
 * reference and appends to it in addItem, so the caller and the adapter share one list. refresh
 * redraws every row after the list has changed by other means.
 */
package com.ralravan.panelclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.media.item.Category;
import com.ralravan.panelclient.irremote.ControllersFragment;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    /**
     * May be null, in which case row taps are ignored.
     */
    private ControllersFragment clickListener;
    private Context context;

    /**
     * Same list object the constructor received; addItem appends to it directly.
     */
    private List<Category> items;

    /**
     * Holds the title, image and container views, looked up once when a row is inflated and reused
     * on every later bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;
        public RelativeLayout container;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.category_title);
            image = view.findViewById(R.id.category_image);
            container = view.findViewById(R.id.category_item_container);
        }
    }

    public CategoryAdapter(ControllersFragment categoryAdapterListener, Context context, List<Category> items) {
        this.context = context;
        this.items = items;
        this.clickListener = categoryAdapterListener;
    }

    private void setupView(View v) {
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // lets the layout's params apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_category, parent, false);
        CategoryAdapter.ViewHolder viewHolder = new ViewHolder(itemView);
        setupView(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The title is set first because the picture choice below reads the shown text back.
        holder.title.setText(items.get(position).getName());

        // Each test is a case-insensitive exact match against a fixed room title, and two titles
        // share the living_room4 drawable. A name that matches none sets no background, so a
        // recycled row keeps the picture from whatever it showed before.
        if (holder.title.getText().toString().equalsIgnoreCase("آشپزخانه")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.kitchen2));
        } else if (holder.title.getText().toString().equalsIgnoreCase("اتاق پذیرایی")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.living_room4));
        } else if (holder.title.getText().toString().equalsIgnoreCase("اتاق خواب")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.bedroom5));
        } else if (holder.title.getText().toString().equalsIgnoreCase("ناهار خوری")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.dining_room1));
        } else if (holder.title.getText().toString().equalsIgnoreCase("حمام و سرویس بهداشتی")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.bathroom1));
        } else if (holder.title.getText().toString().equalsIgnoreCase("لابی")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.lobby));
        } else if (holder.title.getText().toString().equalsIgnoreCase("اتاق مطالعه و کار")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.workplace2));
        } else if (holder.title.getText().toString().equalsIgnoreCase("حیاط و بام سبز")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.patio1));
        } else if (holder.title.getText().toString().equalsIgnoreCase("پارکینگ")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.garage1));
        } else if (holder.title.getText().toString().equalsIgnoreCase("تراس")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.balcony5));
        } else if (holder.title.getText().toString().equalsIgnoreCase("نما خارجی")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.facade2));
        } else if (holder.title.getText().toString().equalsIgnoreCase("راه پله")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.stair1));
        } else if (holder.title.getText().toString().equalsIgnoreCase("اتاق نشیمن")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.living_room4));
        } else if (holder.title.getText().toString().equalsIgnoreCase("اتاق کودک")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.kid_room1));
        } else if (holder.title.getText().toString().equalsIgnoreCase("راه رو")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.hallway9));
        } else if (holder.title.getText().toString().equalsIgnoreCase("استخر ، سونا و جکوزی")) {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.pool2));
        }


        // A fresh listener is set on every bind, replacing the one left from the row's previous
        // position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pass the selected category id to the listener
                if (clickListener != null) {
                    // position is the index captured when this row was bound, and the id is read
                    // from the list at that index when tapped.
                    clickListener.showSections(items.get(position).getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(Category item) {
        try {
            // Inserting at size() appends; e.g. with 4 items the new one goes to index 4 and only
            // that slot is announced, avoiding a full redraw.
            int position = items.size();
            AppController.logDebug("recycle", "position:"+position);
            items.add(position, item);
            notifyItemInserted(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        try {
            // Redraws every row, for changes made to the shared list without going through
            // addItem.
            notifyDataSetChanged();
            AppController.logDebug("recycle", "notifyDataSetChanged");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
