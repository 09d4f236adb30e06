/*
 * Browses a media folder on local storage, keeps its entries in a MediaPlaylistStore, and drives a
 * remote player by sending text commands through listener interfaces that the host activity
 * implements. onAttach casts the activity to the three listeners. onViewCreated binds the views,
 * creates the root folder and the store, fills the list once and then calls onListReady. Folder
 * navigation changes currentPath, and each change rebuilds mediaItems from the store through
 * refreshList. Reports from the player arrive in updatePlaybackBar, which updates the title, seek
 * bars and play/pause icon on the UI thread and starts or stops a 100 ms timer that slides the
 * track name across the screen.
 */
package com.ralravan.panelclient.irremote;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.adapter.MediaListAdapter;
import com.ralravan.panelclient.api.MediaPlaylistStore;
import com.ralravan.panelclient.api.MediaType;
import com.ralravan.panelclient.media.item.MediaEntry;
import com.ralravan.panelclient.media.util.TimeFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most members assume that onAttach and onViewCreated have already run. Only removeMediaFile and
 * updatePlaybackBar check mediaManager for null before using it.
 */
public class MusicPlayerFragment extends Fragment {

    /**
     * Callers pass one path at a time, all=true only from the sync-all button, and a task count (1
     * from removeMediaFile, -1 from sendAllFiles). The boolean result is read only by
     * sendAllFiles.
     */
    public interface PlaylistSyncListener {
        public boolean syncItems(String items, boolean all, int selectedTasks);
    }

    /**
     * sendCommand carries single "name:value" commands. sendPlaylist carries
     * "mediaPlayerPlayListItems:" followed by paths, each ending in a newline.
     */
    public interface PlayerCommandListener {
        public void sendCommand(String command);

        public void sendPlaylist(String command);
    }

    /**
     * Called once, at the end of onViewCreated, after the first refreshList has filled the list.
     */
    public interface PlaybackListListener {
        public void onListReady();
    }

    private MusicPlayerFragment.PlaylistSyncListener syncListener;
    private MusicPlayerFragment.PlayerCommandListener commandListener;
    private MusicPlayerFragment.PlaybackListListener listListener;

    /**
     * Icon state kept by updatePlaybackBar: "stopped" sets 1, "play" sets 2 (pause icon shown) and
     * "paused" sets 3 (play icon shown).
     */
    int playState = 1;
    /**
     * Empty until the first refreshList sets it to mediaRootPath. After that it is the folder
     * being shown: enterFolder appends to it and navigateUp trims it, never above the root.
     */
    private String currentPath = "";
    /**
     * Set true by a drag-start event on playSeekBar and false by the drag-end event.
     */
    boolean seeking;
    private View rootView;
    /**
     * Created by onViewCreated if missing. It is also the lower limit for navigateUp, isAtRoot and
     * goUpIfNotRoot.
     */
    private final String mediaRootPath = Environment.getExternalStorageDirectory() + "/examplevendor/media";

    /**
     * Rebuilt by refreshList, and changed in place with clear and add rather than replaced. When
     * the view is below the root, index 0 holds an UPLEVEL entry.
     */
    private ArrayList<MediaEntry> mediaItems;
    private RecyclerView.Adapter listAdapter;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    MediaPlaylistStore mediaManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    CheckBox selectAllCheckBox;
    LinearLayout syncButton;
    LinearLayout syncAllButton;
    LinearLayout addItemsButton;
    LinearLayout clearButton;
    LinearLayout addToPlaylistButton;
    LinearLayout deletePlaylistButton;

    private ImageView backButton;
    private ImageView playPauseButton;
    private ImageView stopButton;
    private ImageView forwardButton;
    RelativeLayout mainContainer;

    private SeekBar volumeSeekBar;
    private SeekBar playSeekBar;
    private ImageView volumeButton;
    private TextView nameTextView;
    private TextView durationTextView;
    private TextView elapsedTextView;

    private TimerTask progressTimerTask;
    /**
     * Set by startProgressTimer and reset to null by stopProgressTimer. handlePlaybackState tests
     * it for null so that a second timer is not started.
     */
    private Timer progressTimer;
    private Handler progressTimerHandler = new Handler();
    private Runnable progressTimerRunnable = new Runnable() {
        @Override
        public void run() {
            onTimerTick();
        }
    };

    /**
     * Name of the last track reported with state "play", as given by the player, with or without a
     * leading slash.
     */
    String currentTrack = "";
    /**
     * Derived from the store's "title|artist" string for currentTrack, or from the file name when
     * the store has no usable title.
     */
    String trackTitle = "";
    String trackArtist = "";


    /**
     * Gives status 2 to each entry whose path equals currentTrack (case-insensitive, with a
     * leading slash added) and status 0 to all the others. It scrolls to a match only if that
     * match is off screen. When currentTrack is empty, no status changes at all, but the adapter
     * is still notified.
     */
    private void updateSelection() {
        String pathToTest = "";

        for (int i = 0; i < mediaItems.size(); i++) {

            if (!currentTrack.isEmpty()) {
                // For example, a reported "music/a.mp3" is compared as "/music/a.mp3". A name that
                // already starts with "/" is left as it is.
                pathToTest = (currentTrack.startsWith("/") ? currentTrack : "/" + currentTrack);
                if (mediaItems.get(i).getPath().equalsIgnoreCase(pathToTest)) {
                    mediaItems.get(i).setStatus(2);
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();

                    // scrollToPosition(i) is called only when the matching index is outside
                    // first..last, so a track already in that range does not move the list.
                    if (first > i || i > last) {
                        layoutManager.scrollToPosition(i);

                    }

                } else
                    mediaItems.get(i).setStatus(0);

            }

        }

        ((MediaListAdapter) listAdapter).notifyDataSetChanged();


    }

    /**
     * Replaces any previous manager. updateSelection reads visible positions from the current one,
     * so this must run before the first refreshList. It runs again after each configuration
     * change.
     */
    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void onTimerTick() {
    }

    /**
     * Depth-first: it adds f itself first, whether a folder or a file, and then recurses into each
     * child. Picking a folder therefore adds the folder entry and every nested entry whose type is
     * recognised.
     */
    private void scanFile(File f) {
        boolean isDir = f.isDirectory();

        addFileToList(f);

        File[] list;
        if (isDir) {
            list = f.listFiles();
            // null for a folder that cannot be read
            if (list == null)
                return;

            for (int i = 0; i < list.length; i++) {
                scanFile(list[i]);
            }
        }
    }

    private void addToList(List<MediaEntry> items, MediaEntry e) {
        items.add(e);
    }


    /**
     * Sorts the path by folder or file extension and adds one MediaEntry to the store. Audio and
     * video also get their metadata read. Files with any other extension stay UNKNOWN and are
     * skipped. Exceptions are printed and not passed on, so one bad file does not stop a scan.
     */
    private void addFileToList(File path) {

        MediaMetadataRetriever mmr = null;
        FileInputStream inputStream = null;
        MediaType mediaType = MediaType.UNKNOWN;
        String extension = "";
        String name = "";
        String fullPath = path.getPath();
        long size = 0;
        String album = "";
        String title = "";
        String year = "";
        String durationString = "";

        try {
            if (path.isDirectory())
                mediaType = MediaType.FOLDER;
            else
                extension = path.getName().substring(path.getName().lastIndexOf('.') + 1, path.getName().length());

            if (path.isFile()) {
                if (extension.equalsIgnoreCase("m3u") || extension.equalsIgnoreCase("pls") || extension.equalsIgnoreCase("txt"))
                    mediaType = MediaType.PLAYLIST;
                else if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("amr")
                        || extension.equalsIgnoreCase("ogg") || extension.equalsIgnoreCase("raw") || extension.equalsIgnoreCase("voc")
                        || extension.equalsIgnoreCase("wma"))
                    mediaType = MediaType.AUDIO;
                else if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("flv")
                        || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("mpeg"))
                    mediaType = MediaType.VIDEO;
            }

            Uri.parse(path.getPath());

            if (mediaType == MediaType.AUDIO || mediaType == MediaType.VIDEO) {
                mmr = new MediaMetadataRetriever();
                try {
                    String filePath = path.getAbsolutePath();
                    inputStream = new FileInputStream(filePath);
                    mmr.setDataSource(inputStream.getFD());
                    // If the retriever has no duration, parseInt throws. The inner catch then
                    // skips the file, so media without a readable duration is not added.
                    int millSecond = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    name = path.getName();
                    fullPath = path.getPath();
                    size = path.length();
                    album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    year = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                    durationString = TimeFormatter.formatDuration(millSecond);

                    MediaEntry e = new MediaEntry(name, fullPath, size, mediaType, 0, album, title, year, durationString);
                    e.setSelected(false);

                    // A result of -2 shows the duplicate message through showAddError. Other
                    // results are not reported.
                    int res = mediaManager.addItem(e);
                    showAddError(res);

                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (mediaType == MediaType.FOLDER || mediaType == MediaType.PLAYLIST) {

                // Folders and playlists are stored with their name and path only: size 0 and empty
                // album, title, year and duration.
                name = path.getName();
                fullPath = path.getPath();

                MediaEntry e = new MediaEntry(name, fullPath, size, mediaType, 0, album, title, year, durationString);
                e.setSelected(false);
                int res = mediaManager.addItem(e);
                showAddError(res);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the retriever is released whether the metadata read succeeded
            // or not (release declares IOException from API 29 on).
            try {
                if (mmr != null) mmr.release();
                if (inputStream != null) inputStream.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }


    private void initViews(View rootview) {
    }

    /**
     * Only the code -2 produces a message. It uses rootView, which is assigned only at the end of
     * onViewCreated.
     */
    private void showAddError(int res) {
        if (res == -2)
            AppController.showSnackbar(rootView, getResources().getString(R.string.new_media_exist_error));

    }


    /**
     * The value is the seek bar's raw progress, whose max comes from the duration reported in
     * updatePlaybackBar. For example, progress 4200 is sent as "mediaSetProgressValue:4200".
     */
    private void sendProgress(int progressPercentAudio) {
        String command = "mediaSetProgressValue";
        commandListener.sendCommand(command + ":" + progressPercentAudio);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is only inflated here. All binding and listener setup happens in onViewCreated.
        View rootview = inflater.inflate(R.layout.fragment_musicplayer, container, false);
        return rootview;
    }

    /**
     * Rebuilds mediaItems for currentPath. The steps are: clear the list, add UPLEVEL when below
     * the root, add clones of the store's entries, then set the select-all box and the
     * current-track highlight. It also ends a swipe-to-refresh.
     */
    public void refreshList() {
        if (currentPath.isEmpty())
            currentPath = mediaRootPath;

        try {
            mediaItems.clear();
            ((MediaListAdapter) listAdapter).refresh();

            if (!currentPath.equalsIgnoreCase(mediaRootPath))
                mediaItems.add(new MediaEntry("", "", 0, MediaType.UPLEVEL, 0, "", "", "", ""));

            // May return null, and then the list holds only the UPLEVEL entry, if there is one. An
            // exception here is printed, and the view updates below still run with whatever was
            // loaded.
            ArrayList<MediaEntry> entiers = mediaManager.loadDirectory(mediaRootPath, currentPath);

            if (entiers != null) {
                for (MediaEntry entry : entiers)
                    addToList(mediaItems, (MediaEntry) entry.clone());

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mainContainer.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        // setChecked fires the select-all listener whenever the state changes, and that listener
        // rewrites every item's selected flag. So when the box was checked, this call clears all
        // selections.
        selectAllCheckBox.setChecked(false);
        updateSelection();
        // UPLEVEL and UNKNOWN entries do not count. If the list has no AUDIO, VIDEO, PLAYLIST or
        // FOLDER entry, the flag stays true, and the box ends up checked, which selects every
        // item.
        boolean allSelected = true;

        for (MediaEntry e : mediaItems) {
            if (e.getType() == MediaType.AUDIO || e.getType() == MediaType.VIDEO || e.getType() == MediaType.PLAYLIST || e.getType() == MediaType.FOLDER) {
                if (!(e.isSelected() && allSelected))
                    allSelected = false;
            }
        }

        if (allSelected)
            selectAllCheckBox.setChecked(true);

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Creates a new Timer on every call and does not cancel an earlier one; handlePlaybackState
     * guards against double starts. It needs an attached activity, so that prepareMarqueeTask
     * builds a fresh task. The first run comes 100 ms after the call.
     */
    public void startProgressTimer() {
        progressTimer = new Timer();
        //INITIALIZE THE TIMER TASK
        prepareMarqueeTask();
        //SCHEDULE THE TIMER TO TAKE PLACE EVERY 100 MILLISECONDS
        progressTimer.schedule(progressTimerTask, 100, 100);
    }

    /**
     * Can be called any number of times. Clearing the field lets the next "playing" report start a
     * new timer.
     */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Cuts the last "/segment" from currentPath, so root + "/a/b" becomes root + "/a". At the root
     * the cut leaves fewer path segments than the root has, and the path snaps back to
     * mediaRootPath. A path with no "/" makes substring throw, and the error is only printed.
     */
    public void navigateUp() {
        try {
            currentPath = currentPath.substring(0, currentPath.lastIndexOf('/'));
            if (currentPath.split("/").length < mediaRootPath.split("/").length)
                currentPath = mediaRootPath;

            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onItemSelected(int index, boolean selected) {




    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The object returned by getActivity() must implement all three interfaces; any failed cast aborts
        // the attach with a ClassCastException.
        try {
            syncListener = (MusicPlayerFragment.PlaylistSyncListener) getActivity();
            commandListener = (MusicPlayerFragment.PlayerCommandListener) getActivity();
            listListener = (MusicPlayerFragment.PlaybackListListener) getActivity();

        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement TextClicked");
        }
    }

    /**
     * The order matters. The views that refreshList uses (mainContainer, swipeRefreshLayout,
     * selectAllCheckBox) and the layout manager and store are all set up before the first
     * refreshList. rootView is assigned last, so snackbars during this method would get a null
     * parent.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mediaItems = new ArrayList<>();

        listAdapter = new MediaListAdapter(this, getActivity(), mediaItems);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_musicplayer_recycleview);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setHasFixedSize(true);

        LinearLayout playbackControlsContainer = (LinearLayout) view.findViewById(R.id.music_playback_controls_container);
        final LinearLayout listContainer = (LinearLayout) view.findViewById(R.id.list_musicplayer_container);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.musicPlayerListswipeToRefresh);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // Removes each selected entry from the store and then reloads the list from the store.
        clearButton = (LinearLayout) view.findViewById(R.id.clear_media_items_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (MediaEntry entry : mediaItems) {
                    if (entry.isSelected())
                        mediaManager.removeItem(entry);
                }

                refreshList();
            }
        });

        volumeButton = (ImageView) view.findViewById(R.id.volumeSliderBtn);
        volumeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The volume slider and the progress bar with its two time labels share one space.
                // If the slider is GONE, the slider is shown and the other three are hidden, and
                // the next click reverses this.
                boolean showSlider = volumeSeekBar.getVisibility() == View.GONE;
                volumeSeekBar.setVisibility(showSlider ? View.VISIBLE : View.GONE);
                playSeekBar.setVisibility(showSlider ? View.GONE : View.VISIBLE);
                elapsedTextView.setVisibility(showSlider ? View.GONE : View.VISIBLE);
                durationTextView.setVisibility(showSlider ? View.GONE : View.VISIBLE);
            }
        });

        deletePlaylistButton = (LinearLayout) view.findViewById(R.id.delete_panel_playlist_btn);
        deletePlaylistButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the player's playlist is cleared. The local list and the store are left as
                // they are.
                commandListener.sendCommand("mediaPlayerClearListItems");
            }
        });

        addToPlaylistButton = (LinearLayout) view.findViewById(R.id.add_files_to_playlist_btn);
        addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Builds a list of paths, each ending in a newline. Selected audio, video and
                // playlist entries add their own path. A selected folder adds each path returned
                // by getPlaylistPaths. UPLEVEL is skipped. Two selected songs "/a.mp3" and
                // "/b.mp3" give "mediaPlayerPlayListItems:/a.mp3\n/b.mp3\n". Nothing is sent if no
                // path was collected.
                String filesToAdd = "";
                MediaEntry entry;

                for (Iterator<MediaEntry> it = mediaItems.iterator(); it.hasNext(); ) {
                    entry = it.next();

                    if (entry.isSelected()) {
                        if (entry.getType() == MediaType.PLAYLIST ||
                                entry.getType() == MediaType.VIDEO || entry.getType() == MediaType.AUDIO) {
                            filesToAdd += entry.getPath() + "\n";
                            AppController.logDebug("addFilesToPlaylist", entry.getPath());
                        } else if (entry.getType() == MediaType.FOLDER) {
                            ArrayList<String> paths = mediaManager.getPlaylistPaths(entry.getPath());

                            for (String path : paths) {

                                filesToAdd += path + "\n";
                                AppController.logDebug("addFilesToPlaylist", path);

                            }
                        }

                    }

                }

                if (filesToAdd.length() > 0) {
                    commandListener.sendPlaylist("mediaPlayerPlayListItems:" + filesToAdd);
                }

            }
        });

        syncButton = (LinearLayout) view.findViewById(R.id.sync_playlist_items_with_panel_btn);
        syncButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int selectedTotalTasks = 0;
                String nextToSync = "";

                // The count and the first path are both taken from the store. The path is fetched
                // even when the count is zero, in which case only the snackbar is shown.
                selectedTotalTasks = mediaManager.countItemsToSync(true);
                nextToSync = mediaManager.nextPathToSync();
                if (selectedTotalTasks > 0)
                    syncListener.syncItems(nextToSync, false, selectedTotalTasks);
                else
                    AppController.showSnackbar(rootView, getResources().getString(R.string.no_item_to_sync_string));

            }
        });

        syncAllButton = (LinearLayout) view.findViewById(R.id.sync_all_playlist_items_with_panel_btn);
        syncAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int selectedTotalTasks = 0;
                String nextToSync = "";

                // The store's sync flags are cleared first, so every file is counted and sent.
                mediaManager.setAllSync(false);
                // Called with false here, against true for the plain sync button. The host is told
                // all=true along with the count.
                selectedTotalTasks = mediaManager.countItemsToSync(false);
                nextToSync = mediaManager.nextPathToSync();

                if (selectedTotalTasks > 0) {
                    syncListener.syncItems(nextToSync, true, selectedTotalTasks);
                } else
                    AppController.showSnackbar(rootView, getResources().getString(R.string.no_item_to_sync_string));
            }
        });

        addItemsButton = (LinearLayout) view.findViewById(R.id.add_items_to_media_list_btn);
        addItemsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens a file picker rooted at /mnt, with no extension filter.
                com.github.angads25.filepicker.model.DialogProperties properties = new com.github.angads25.filepicker.model.DialogProperties();
                properties.selection_mode = 1;
                properties.selection_type = 2;
                properties.root = new File("/mnt");
                properties.error_dir = new File("/mnt");
                properties.offset = new File("/mnt");
                properties.extensions = null;


                com.github.angads25.filepicker.view.FilePickerDialog dialog = new com.github.angads25.filepicker.view.FilePickerDialog(getActivity(), properties);
                dialog.setTitle(R.string.title_choose_file);
                dialog.setDialogSelectionListener(new com.github.angads25.filepicker.controller.DialogSelectionListener() {

                    @Override
                    public void onSelectedFilePaths(String[] mediaList) {
                        // Each chosen path is scanned recursively into the store. The visible list
                        // is then reloaded once, after all paths are done.
                        for (String p : mediaList) {
                            scanFile(new File(p));
                        }

                        refreshList();


                    }
                });

                dialog.show();
            }
        });


        backButton = (ImageView) view.findViewById(R.id.backward_track_music_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Transport buttons only send "mediaPlayBackCommand:<word>". The play/pause icon
                // changes only when updatePlaybackBar receives the player's reported state.
                sendPlaybackCommand("back");
            }
        });

        playPauseButton = (ImageView) view.findViewById(R.id.play_musicplayer_btn);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendPlaybackCommand("playOrPause");
            }
        });

        stopButton = (ImageView) view.findViewById(R.id.stop_musicplayer_btn);
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendPlaybackCommand("stop");
            }
        });

        forwardButton = (ImageView) view.findViewById(R.id.foreward_track_music_btn);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendPlaybackCommand("forward");
            }
        });

        selectAllCheckBox = (CheckBox) view.findViewById(R.id.select_all_files_checkbox);

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < mediaItems.size(); i++)
                    mediaItems.get(i).setSelected(isChecked);

                listAdapter.notifyDataSetChanged();
            }
        });

        playSeekBar = (SeekBar) view.findViewById(R.id.music_play_seek_bar);

        playSeekBar.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                    seeking = true;
                } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    seeking = false;
                }
                // Returning false means this listener takes no further drag events after the start
                // event.
                return false;
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The position is sent only when the finger is released, so dragging sends one command
            // rather than one per step.
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendProgress(playSeekBar.getProgress());
            }
        });

        final LinearLayout mediaSliderContainer = (LinearLayout) view.findViewById(R.id.mediaSliderContainer);

        volumeSeekBar = (SeekBar) view.findViewById(R.id.mediaVolumeVerticalSeekbar);

        // The volume range is 0 to 100. Values reported by the player are applied in
        // updatePlaybackBar, and the user's value is sent on release as "mediaSetVolume:<n>".
        volumeSeekBar.setMax(100);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                commandListener.sendCommand("mediaSetVolume:" + volumeSeekBar.getProgress());
            }
        });

        nameTextView = (TextView) view.findViewById(R.id.music_name_textview);
        durationTextView = (TextView) view.findViewById(R.id.music_slide_duration_time_textview);
        elapsedTextView = (TextView) view.findViewById(R.id.music_slide_elapsed_time_textview);

        mainContainer = (RelativeLayout) view.findViewById(R.id.fragment_musicplayer_main_container);

        initViews(view);
        setupLayoutManager();

        File directory = new File(mediaRootPath);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        mediaManager = new MediaPlaylistStore(mediaRootPath);
        refreshList();
        listListener.onListReady();

        rootView = view;

    }


    /**
     * Asks the player to remove the file and blocks the calling thread for 700 ms. It then marks
     * the path as not synced and asks the host to sync that single path with a task count of 1.
     */
    public void removeMediaFile(MediaEntry entry) {
        if (mediaManager == null)
            return;

        commandListener.sendCommand("removeMediaFileOnPanel:" + entry.getPath());

        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mediaManager.setSyncStatus(entry.getPath(), false);
        syncListener.syncItems(entry.getPath(), false, 1);
    }

    /**
     * All arguments are strings from the player's report. "-1" means no value for duration,
     * progress and volume. The state words "play" and "playing" act differently: "play" triggers
     * the track-change and icon logic, while "playing" allows progress updates and starts the
     * timer.
     */
    public void updatePlaybackBar(final String name, final String elapsed, final String playState, final String duration
            , final String progress, final String value) {

        AppController.logDebug("updatePlayBackBar", name + "-" + elapsed + "-" + playState + "-" + duration + "-" + progress + "-" + value);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mediaManager == null)
                        return;

                    // A new track is detected only when a different name comes with state "play".
                    // Repeated reports for the same track skip the seek-bar max and the title
                    // lookup.
                    if (!name.equalsIgnoreCase(currentTrack) && playState.equalsIgnoreCase("play")) {

                        if (!duration.equalsIgnoreCase("-1")) {
                            playSeekBar.setMax(Integer.valueOf(duration));
                            AppController.logDebug("music_play_seek_bar_set_max", "" + playSeekBar.getMax());
                        }

                        currentTrack = name;
                        updateSelection();

                        String pathToTest = (currentTrack.startsWith("/") ? currentTrack : "/" + currentTrack);

                        // The store's name for the path is expected as "title|artist". "Song|Band"
                        // gives title "Song" and artist "Band", shown as "Song - Band". "Song|"
                        // gives an empty artist. An empty string, "/" or a bare "|" falls back to
                        // the file name.
                        pathToTest = mediaManager.getMediaNameByPath(pathToTest);

                        // the stored name has the form "title|artist"
                        if (!pathToTest.isEmpty() && !pathToTest.equalsIgnoreCase("/")) {
                            if (!pathToTest.equalsIgnoreCase("|")) {

                                trackTitle = pathToTest.split("\\|")[0];
                                if (pathToTest.charAt(pathToTest.length() - 1) != '|')
                                    trackArtist = pathToTest.split("\\|")[1];
                                else
                                    trackArtist = "";

                            } else {
                                // The fallback title is the text after the last slash, so
                                // "/music/a.mp3" shows as "a.mp3".
                                trackTitle = currentTrack.substring(currentTrack.lastIndexOf("/")
                                        + 1, currentTrack.length());
                                trackArtist = "";
                            }
                        } else {
                            trackTitle = currentTrack.substring(currentTrack.lastIndexOf("/")
                                    + 1, currentTrack.length());
                            trackArtist = "";
                        }

                    }

                    // An empty value or "-1" leaves the volume slider where it is.
                    if (!value.isEmpty() && !value.equalsIgnoreCase("-1"))
                        volumeSeekBar.setProgress(Integer.parseInt(value));

                    // An empty title leaves the previous text in place. This also happens for a
                    // store name such as "|Band", whose title part is empty.
                    if (!trackTitle.isEmpty())
                        nameTextView.setText(trackTitle + (trackArtist.isEmpty() ? "" : " - " + trackArtist));

                    elapsedTextView.setText(elapsed);

                    // Progress moves only when the max has been set (it is not 0), the value is
                    // not "-1", and the state is exactly "playing".
                    if (!"-1".equals(progress) && playSeekBar.getMax() != 0 && playState.equalsIgnoreCase("playing"))
                        playSeekBar.setProgress(Integer.valueOf(progress));

                    AppController.logDebug("music_play_seek_bar_set_progress", "" + playSeekBar.getProgress());
                    AppController.logDebug("music_play_seek_bar", playSeekBar.getMax() + " - " + playSeekBar.getProgress());


                    if (playState.equalsIgnoreCase("play")) {
                        // Switches the icon only on a real change: "play" from stopped (1) or
                        // paused (3) shows pause, and "paused" from playing (2) shows play.
                        // "stopped" always resets to 1 with the play icon.
                        if (MusicPlayerFragment.this.playState == 1 || MusicPlayerFragment.this.playState == 3) {
                            MusicPlayerFragment.this.playState = 2;
                            playPauseButton.setImageResource(R.drawable.music_pause_btn_bg);
                        }
                    } else if (playState.equalsIgnoreCase("paused")) {
                        if (MusicPlayerFragment.this.playState == 2) {
                            MusicPlayerFragment.this.playState = 3;
                            playPauseButton.setImageResource(R.drawable.music_play_btn_bg);
                        }
                    } else if (playState.equalsIgnoreCase("stopped")) {
                        MusicPlayerFragment.this.playState = 1;
                        playPauseButton.setImageResource(R.drawable.music_play_btn_bg);
                    } else if (playState.equalsIgnoreCase("back")) {
                    } else if (playState.equalsIgnoreCase("forward")) {
                    }

                    handlePlaybackState(playState);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Writes each URI's file name, absolute path and length to the debug log.
     */
    public void logPlayedUris(ArrayList<Uri> mPlaylist) {
        File file;

        for (Uri u : mPlaylist) {
            file = new File(u.getPath());

            AppController.logDebug("musicplay", file.getAbsoluteFile().getName() +
                    " - " + file.getAbsoluteFile().getAbsolutePath() + " " + file.getAbsoluteFile().length());

        }
    }

    public void enterFolder(String name) {
        // The name is appended without checks. refreshList then loads whatever the store has for
        // the new path.
        currentPath += "/" + name;
        refreshList();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the timer here keeps its task from touching nameTextView after the view is
        // gone.
        stopProgressTimer();
    }

    /**
     * Clears the player's playlist, blocks the calling thread for 800 ms, then sends only the
     * entry at position. A folder or UPLEVEL entry adds no path, so the playlist is cleared and
     * nothing new is sent.
     */
    public void playListItemAt(int position) {

        commandListener.sendCommand("mediaPlayerClearListItems");

        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String command = "";

        MediaEntry entry = mediaItems.get(position);

        if (entry.getType() == MediaType.PLAYLIST ||
                entry.getType() == MediaType.VIDEO || entry.getType() == MediaType.AUDIO) {
            command += entry.getPath() + "\n";

        }

        if (command.length() > 0) {
            commandListener.sendPlaylist("mediaPlayerPlayListItems" + ":" + command);
        }
    }

    public void sendPlaybackCommand(String command) {
        commandListener.sendCommand("mediaPlayBackCommand:" + command);
    }

    /**
     * "playing" starts the marquee timer if none is running. "stopped" stops it. "paused" and any
     * other word leave it as it is.
     */
    void handlePlaybackState(String playBackState) {
        if (playBackState.equalsIgnoreCase("paused")) {

        } else if (playBackState.equalsIgnoreCase("playing")) {
            if (progressTimer == null)
                startProgressTimer();
        } else if (playBackState.equalsIgnoreCase("stopped")) {
            stopProgressTimer();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Waits for the first layout after the change and then rebuilds the layout manager. The
        // listener removes itself first, so it runs only once for each change.
        final ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                setupLayoutManager();

            }
        });

    }

    // Moves the track name 8px to the right on each tick and wraps it back at the screen edge
    public void prepareMarqueeTask() {
        // Nothing is prepared when getActivity() is null, and progressTimerTask keeps its previous value.
        if (getActivity() == null) return;
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen width in pixels, taken once when the task is built and then used as the
        // right-hand limit.
        final int width = size.x;

        // Runs on the Timer's thread and posts the view work to the UI thread, because views may
        // only be changed there.
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
                        int pos = params.leftMargin;
                        int nWidth = 0;

                        // The text is measured only after the margin passes 100 px; before that
                        // nWidth is 0 and the limit is the full width. With width 1080 and text
                        // 300 px wide, a margin of 780 gives maxWidth 780, and since 780 > 772 the
                        // margin resets to 0. A margin of 100 simply becomes 108.
                        if (pos > 100) {
                            // measure(0, 0) asks for the text's unconstrained width, which
                            // getMeasuredWidth then returns.
                            nameTextView.measure(0, 0);
                            nWidth = nameTextView.getMeasuredWidth();
                        }

                        int maxWidth = width - nWidth;

                        AppController.logDebug("music_player", nWidth + " - " + pos + " - " + maxWidth);

                        if (pos > maxWidth - 8) {
                            params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
                        } else {
                            pos += 8;

                            params.setMargins(pos, params.topMargin, params.rightMargin,
                                    params.bottomMargin);
                        }

                        nameTextView.setLayoutParams(params);
                        nameTextView.requestLayout();
                    }
                });
            }
        };
    }

    /**
     * The comparison ignores case. This returns false before the first refreshList, while
     * currentPath is still empty.
     */
    public boolean isAtRoot() {
        if (currentPath.equalsIgnoreCase(mediaRootPath))
            return true;

        return false;
    }

    public void goUpIfNotRoot() {
        // Compares only string lengths. It does nothing at the root and before the first
        // refreshList.
        if (currentPath.length() > mediaRootPath.length())
            navigateUp();
    }

    // Repeats until a path is accepted by the listener or no path is left to send
    public void sendAllFiles() {
        // setSelectedSync(true) is applied to the store before any path is requested.
        mediaManager.setSelectedSync(true);
        boolean sent = false;
        while (true) {
            String path = mediaManager.nextPathToSync();
            if (!path.isEmpty()) {
                // The task count is passed as -1 here. A false return moves on to whatever path
                // the store gives next.
                sent = syncListener.syncItems(path, false, -1);

                if (sent == true) {
                    break;
                } else
                    continue;
            } else {
                // Sent only when the store returns an empty path, that is, once no path is left to
                // try.
                commandListener.sendCommand("all_media_files_sent");
                break;
            }
        }
    }

}
