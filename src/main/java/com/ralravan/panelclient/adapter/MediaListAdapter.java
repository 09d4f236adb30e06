/*
 * Shows one folder level of media entries in a RecyclerView, choosing a row layout from each
 * entry's MediaType and passing user actions to the MusicPlayerFragment. getItemViewType turns the
 * type into a code from 0 to 4. onCreateViewHolder inflates the layout and holder for that code,
 * and onBindViewHolder casts the holder back by the same code and attaches its listeners. Folder
 * and media rows keep checkbox state in the entry's selected flag, clicks open folders, play items
 * or go up a level, and long presses on playlists and media open a one-option removal dialog. The
 * list is read in place, so callers change it and then call refresh.
 */
package com.ralravan.panelclient.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.api.MediaType;
import com.ralravan.panelclient.irremote.MusicPlayerFragment;
import com.ralravan.panelclient.media.item.MediaEntry;

import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the row actions: selection changes, entering a folder, playback by position, going
     * up a level and media removal.
     */
    private MusicPlayerFragment listener;

    private Context context;
    /**
     * This is the caller's list, kept by reference, and positions sent to the listener are indexes
     * into it, so any change to it must be followed by a notify call such as refresh.
     */
    private List<MediaEntry> items;

    public MediaListAdapter(MusicPlayerFragment listener, Context context, List<MediaEntry> items) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private void prepareView(View v) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for folder rows (code 0): a click on the container opens the folder and the checkbox
     * marks it selected.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView nameText;
        public LinearLayout container;

        public FolderViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_music_folder_select);
            nameText = (TextView) itemView.findViewById(R.id.txtview_music_folder_name);
            container = (LinearLayout) itemView.findViewById(R.id.music_folder_container);
        }

    }

    /**
     * Holder for playlist rows (code 1), which show only a name and respond only to a long press.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        private LinearLayout container;

        public PlaylistViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.music_item_playlist_container);
            nameText = (TextView) itemView.findViewById(R.id.txtview_music_playlist_name);   }
    }

    /**
     * Audio (code 2) and video (code 3) rows share this holder, so both layouts must contain all
     * six ids looked up here; a missing id leaves its field null and binding would fail on it.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView albumText;
        public TextView lengthText;
        public TextView typeText;

        public CheckBox checkBox;
        private LinearLayout container;

        public MediaViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.music_item_container);
            nameText = (TextView) itemView.findViewById(R.id.txtview_music_file_name);
            lengthText = (TextView) itemView.findViewById(R.id.txtview_music_length);
            albumText = (TextView) itemView.findViewById(R.id.txtview_music_album);
            typeText = (TextView) itemView.findViewById(R.id.txtview_music_type);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_music_select);
        }
    }


    /**
     * Holder for the row that leads up one folder level (code 4).
     */
    public class UpLevelViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;

        public UpLevelViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.folder_up_level_container);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Codes 0 to 4 must match the branches in onCreateViewHolder and onBindViewHolder; any
        // type not listed here yields -1.
        if (items.get(position).getType() == MediaType.FOLDER)
            return 0;
        else if (items.get(position).getType() == MediaType.PLAYLIST)
            return 1;
        else if (items.get(position).getType() == MediaType.AUDIO)
            return 2;
        else if (items.get(position).getType() == MediaType.VIDEO)
            return 3;
        else if (items.get(position).getType() == MediaType.UPLEVEL)
            return 4;

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = null;
        // Audio and video share MediaViewHolder but inflate different layouts, so they need
        // separate codes.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.list_item_music_folder_item, parent, false);
            viewHolder = new FolderViewHolder(view);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.list_item_music_playlist_item, parent, false);
            viewHolder = new PlaylistViewHolder(view);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.list_item_music_item, parent, false);
            viewHolder = new MediaViewHolder(view);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.list_item_video_item, parent, false);
            viewHolder = new MediaViewHolder(view);
        } else if (viewType == 4) {
            view = inflater.inflate(R.layout.list_item_media_return_path_one_level, parent, false);
            viewHolder = new UpLevelViewHolder(view);
        } else
            return null;

        prepareView(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The entry is final so the listeners below act on the entry bound now; position is
        // captured the same way and stays the index it had at bind time.
        final MediaEntry item = items.get(position);

        if (holder.getItemViewType() == 0) {
            final FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            // A recycled holder still carries the previous row's listener, so it is removed first;
            // otherwise setChecked would fire it and write this row's value into the earlier
            // entry.
            folderViewHolder.checkBox.setOnCheckedChangeListener(null);
            folderViewHolder.checkBox.setChecked(item.isSelected());

            folderViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The entry is updated before the fragment is told, so the flag survives
                    // scrolling and rebinding.
                    item.setSelected(isChecked);
                    listener.onItemSelected(position, isChecked);
                }
            });
            folderViewHolder.nameText.setText(item.getName());
            folderViewHolder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Folders are entered by name, not by position.
                    listener.enterFolder(item.getName());
                }
            });
        } else if (holder.getItemViewType() == 1) {
            PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
            playlistViewHolder.nameText.setText(item.getName());
            // A long press is the only action on a playlist row; returning false leaves the event
            // unconsumed.
            playlistViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showNotSyncedDialog(item);
                    return false;
                }
            });
        } else if (holder.getItemViewType() == 2 || holder.getItemViewType() == 3) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            mediaViewHolder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Plays the entry at its bind-time position in the list.
                    listener.playListItemAt(position);
                }
            });
            mediaViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showNotSyncedDialog(item);
                    // Returning true consumes the long press, so lifting the finger does not also
                    // run the click above and start playback.
                    return true;
                }
            });
            // Same order as for folders: remove the listener, apply the stored state, and attach
            // the new listener only after the text fields are filled.
            mediaViewHolder.checkBox.setOnCheckedChangeListener(null);
            mediaViewHolder.checkBox.setChecked(item.isSelected());
            mediaViewHolder.nameText.setText(item.getName());
            // getLength is shown as a short byte size, so 1500000 appears as roughly 1.5 MB.
            String duration = Formatter.formatShortFileSize(context, item.getLength());
            mediaViewHolder.lengthText.setText(duration);
            String album = item.getAlbum();
            // A null album becomes an empty string so a recycled row never keeps the previous
            // entry's album.
            mediaViewHolder.albumText.setText((album != null) ? album : "");
            mediaViewHolder.typeText.setText("");
            // The type label is cleared and hidden on every audio and video row.
            mediaViewHolder.typeText.setVisibility(View.GONE);
            mediaViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    item.setSelected(isChecked);
                    listener.onItemSelected(position, isChecked);
                }
            });
            // getStatus picks the background: 2 is playing, 3 is paused and any other value dark glass.
            if (item.getStatus() != 2 && item.getStatus() != 3) {
                mediaViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.bgDarkGlass));
            } else if (item.getStatus() == 2) {
                mediaViewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.bg_media_file_playing));
            } else if (item.getStatus() == 3) {
                mediaViewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.bg_media_file_paused));
            }
        } else if (holder.getItemViewType() == 3) {
            // video items get no bindings here
        } else if (holder.getItemViewType() == 4) {
            // The up-level row responds only to a click and passes no position or name.
            UpLevelViewHolder upLevelViewHolder = (UpLevelViewHolder) holder;
            upLevelViewHolder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.navigateUp();
                }
            });
        }
    }

    private void showNotSyncedDialog(final MediaEntry item) {

        // There is only one option, so 0 is the only index the click handler acts on.
        final CharSequence[] options = {context.getResources().getString(R.string.remove_sync_sign_not_synced_media_item_subtitle)};

        // The dialog is built on AppController.currentActivity, not the adapter's context, so an
        // activity must be set there whenever a long press happens.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppController.currentActivity);

        builder.setTitle("");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item_index) {
                // Removal goes through the fragment with the entry itself, not its position.
                if (item_index == 0)
                    listener.removeMediaFile(item);
            }
        });
        builder.show();
    }

    /**
     * Rebinds every row after the list has changed; any exception from the notify call is printed
     * and dropped.
     */
    public void refresh() {
        try {
            notifyDataSetChanged();
            AppController.logDebug("recycle", "notifyDataSetChanged");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
