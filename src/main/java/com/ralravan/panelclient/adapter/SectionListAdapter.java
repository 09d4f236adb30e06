/*
 * Shows sections as tiles with a title and an optional picture, and tells the ControllersFragment
 * which section was tapped. For each bound row, onBindViewHolder searches a fixed folder on
 * external storage for a file whose name matches the section's category and id, ignoring extension
 * and case. When one is found, the picture and a title background are shown. refreshSection
 * rebinds one row by category and id, addSection appends to the shared list and animates just that
 * row, and refresh rebinds everything.
 */
package com.ralravan.panelclient.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.irremote.ControllersFragment;
import com.ralravan.panelclient.media.item.Section;

import java.io.File;
import java.util.List;

public class SectionListAdapter extends RecyclerView.Adapter<SectionListAdapter.SectionViewHolder> {

    private ControllersFragment listener;

    /**
     * Used only to load the title background drawable.
     */
    private Context context;
    /**
     * The caller's list, read and appended to in place.
     */
    private List<Section> items ;

    public SectionListAdapter(ControllersFragment listener, Context context, List<Section> items) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private void prepareView(View v){

    }

    /**
     * Finds the first item matching both category and section and passes its position to
     * notifyItemChanged. The list itself is not changed here.
     */
    public void refreshSection(int categoryId, int sectionId) {
        for(int i=0;i < this.items.size();i++) {
            if (this.items.get(i).getCategoryId() == categoryId && this.items.get(i).getId() == sectionId) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView imageView;
        public RelativeLayout container;

        public SectionViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.section_title);
            imageView = (ImageView) itemView.findViewById(R.id.section_image);
            container = (RelativeLayout)itemView.findViewById(R.id.section_item_container);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_section, parent, false);
        SectionViewHolder viewHolder = new SectionViewHolder(view);

        prepareView(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, final int position) {

        holder.titleText.setText(items.get(position).getTitle());

        // Section images live in demohouse/images under external storage. They are named
        // image_<index>_<id>, so index 2 with id 15 becomes "image_2_15".
        String imagePath = Environment.getExternalStorageDirectory() + "/demohouse/images/";
        File imageDir = new File(imagePath);
        String filename = "image_" + items.get(position).getCategoryId() + "_" + items.get(position).getId();

        // Null when the folder is missing or cannot be read, which leads to the no-image branch;
        // the folder is listed again on every bind.
        File[] dirFiles = imageDir.listFiles();

        File imageFile = null;
        boolean found = false;

        if (dirFiles != null) {
            for(File f : dirFiles) {
                // file name without its extension
                int dotIndex = f.getName().lastIndexOf('.');
                // Only the last extension is cut off, so "image_2_15.jpg" matches but
                // "image_2_15.small.jpg" does not.
                String fname = dotIndex >= 0 ? f.getName().substring(0, dotIndex) : f.getName();
                // Case is ignored, so "IMAGE_2_15.PNG" also matches; the first match in listing
                // order wins.
                if(fname.equalsIgnoreCase(filename)){
                    imageFile = f;
                    found = true;
                    break;
                }
            }
        }

        if(found) {

            holder.imageView.setVisibility(View.VISIBLE);
            Uri imageUri = Uri.fromFile(imageFile);
            holder.imageView.setImageURI(imageUri);
            holder.titleText.setBackground(this.context.getResources().getDrawable(R.drawable.section_title_background));
        } else {

            // INVISIBLE rather than GONE keeps the image's space in the layout; a picture from a
            // recycled holder stays set but hidden.
            holder.imageView.setVisibility(View.INVISIBLE);

            // Cleared so a recycled tile does not keep the background set for a row with an image.
            holder.titleText.setBackground(null);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The ids are read when the click happens, using the bind-time position; nothing
                // is sent when no listener was given.
                if(listener != null)
                    listener.showSection(items.get(position).getCategoryId(), items.get(position).getId());
            }
        });

    }

    /**
     * Rebinds all rows; exceptions are printed and dropped.
     */
    public void refresh() {
        try{
            notifyDataSetChanged();
            AppController.logDebug("recycle","notifyDataSetChanged");
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void addSection(Section section) {

        try {
            // Appending at the current size (position 5 in a list of 5) lets notifyItemInserted
            // animate only the new last row. A list that rejects add throws; the exception is
            // printed and the adapter is not notified.
            int pos = items.size();
            AppController.logDebug("recycle", "position:" + pos);
            items.add(pos, section);

            notifyItemInserted(pos);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
