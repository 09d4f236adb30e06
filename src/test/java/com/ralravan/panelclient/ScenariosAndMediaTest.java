/*
 * Drives the scenario list and the media screens against a simulated panel, using the views and
 * link inherited from PanelScreen. Scenario tests click run buttons and push status replies from
 * link.panel, then compare each row's progress indicator and button icon. Media tests build a
 * small Music folder in external storage, register its metadata with Device, add it through the
 * picker dialog and check the messages link.panel received. Library state builds up in order:
 * files must exist and be registered before their folder is added, and a folder must be in the
 * library before it can be opened.
 */
package com.ralravan.panelclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScenariosAndMediaTest extends PanelScreen {

    /**
     * True only when exactly three scenario titles are listed and the progress indicator under the
     * given row's title parent is visible; the size check comes first, so get(row) for rows 0 to 2
     * is never reached before the list is filled.
     */
    private boolean running(int row) {
        return views(R.id.scenario_run_progress).size() > 0
                && texts(R.id.textTitle).size() == 3
                && ((View) views(R.id.textTitle).get(row).getParent()).findViewById(R.id.scenario_run_progress).getVisibility() == View.VISIBLE;
    }

    @Test
    public void scenariosAreListedRunStoppedAndFollowed() throws Exception {
        main.findViewById(R.id.btn_scenarios).performClick();
        // Row i holds the scenario with id i + 1, which the status replies below rely on.
        PanelLink.await("scenarios", () -> texts(R.id.textTitle).equals(Arrays.asList("ورود به خانه", "خروج از خانه", "شب")));
        // The panel starts with the second scenario running, so its row shows progress and a stop
        // icon before anything is clicked.
        PanelLink.await("second runs", () -> running(1) && !running(0));
        assertEquals(pictureColour(R.drawable.scenario_stop_4), shownColour(views(R.id.buttonRunScenario).get(1)));

        views(R.id.buttonRunScenario).get(0).performClick();
        PanelLink.await("first runs", () -> running(0));
        // The click also changes the panel's own record: scenario 1 is now flagged Running there,
        // not only in the list.
        assertTrue(controller0Running(1));
        // The same button stops a running scenario, and its icon turns back to play.
        views(R.id.buttonRunScenario).get(1).performClick();
        PanelLink.await("second stopped", () -> !running(1));
        assertEquals(pictureColour(R.drawable.scenario_play_4), shownColour(views(R.id.buttonRunScenario).get(1)));

        // A pushed status is id:state pairs joined by '-'; here 1:0-2:0-3:1 stops scenarios 1 and
        // 2 and runs 3, so row 0 loses its indicator and row 2 gains one.
        link.panel.reply(PanelLink.DEVICE_ID, -2, -1, "scenarios_status|1:0-2:0-3:1");
        PanelLink.await("status pushed", () -> !running(0) && running(2));
        // A single-scenario push with 1 in the id argument and state 1 marks the first row running
        // again.
        link.panel.reply(PanelLink.DEVICE_ID, 1, -1, "scenario_status:1");
        PanelLink.await("one pushed", () -> running(0));

        // home again, back leaves the app
        main.findViewById(R.id.btn_home).performClick();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Reads the Running flag of the panel's stored scenario with the given id while holding the
     * panel's lock, so the read does not interleave with other code synchronized on the same
     * object.
     */
    private boolean controller0Running(int id) throws Exception {
        synchronized (link.panel) {
            return link.panel.scenario(id).getBoolean("Running");
        }
    }

    /**
     * Set by makeMedia and read by the later helpers and tests; null until makeMedia has run.
     */
    private File music;
    private File song;

    /** Small media files in storage, with what the media framework reads from them. */
    private void makeMedia() throws Exception {
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        song = new File(music, "song.mp3");
        // The titles, albums and durations the screens show come from the Device.addMedia
        // registrations below; these bytes only need to exist and be compared after sending.
        Files.write(song.toPath(), "ID3 a small song".getBytes());
        File clip = new File(music, "clip.mp4");
        Files.write(clip.toPath(), "a small clip".getBytes());
        // A playlist whose single line is the song's absolute path.
        Files.write(new File(music, "list.m3u").toPath(), song.getAbsolutePath().getBytes());
        // notes.xyz and broken.mp3 are never registered with Device, and openMusicFolder expects
        // exactly two file rows, so both are left out of the listing; durations are in
        // milliseconds, 185000 for 3:05 and 61000 for 1:01.
        Files.write(new File(music, "notes.xyz").toPath(), "not media".getBytes());
        Files.write(new File(music, "broken.mp3").toPath(), "no duration".getBytes());
        Device.addMedia(song, "Song", "Album", "2020", 185000);
        Device.addMedia(clip, "Clip", "", "2021", 61000);
    }

    private void addToLibrary(String... paths) throws Exception {
        // Read permission is granted before the add button is pressed; Device.pick then chooses
        // the given paths in the latest dialog.
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.add_items_to_media_list_btn).performClick();
        Device.pick(ShadowDialog.getLatestDialog(), paths);
    }

    private void openMusicFolder() throws Exception {
        PanelLink.await("folder row", () -> texts(R.id.txtview_music_folder_name).contains("Music"));
        // Folder names and folder containers are separate lists read in the same order, so the
        // name's index selects the matching row to click.
        views(R.id.music_folder_container).get(texts(R.id.txtview_music_folder_name).indexOf("Music")).performClick();
        PanelLink.await("files", () -> views(R.id.music_item_container).size() == 2);
    }

    /** The media screen with the Music folder added to the library, after any folders given, and opened. */
    private void openLibraryMusic(File... before) throws Exception {
        makeMedia();
        main.findViewById(R.id.btn_media).performClick();
        for (File folder : before) {
            addToLibrary(folder.getAbsolutePath());
        }
        // Music is always added last, so any folders passed in go into the library ahead of it.
        addToLibrary(music.getAbsolutePath());
        openMusicFolder();
    }

    @Test
    public void theLibraryAddsBrowsesSelectsAndRemoves() throws Exception {
        // a folder in Music, and one whose path begins Music's, added first
        File mus = new File(Environment.getExternalStorageDirectory(), "Mus");
        mus.mkdirs();
        File live = new File(Environment.getExternalStorageDirectory(), "Music/Live");
        live.mkdirs();
        Files.write(new File(live, "live.m3u").toPath(), "live".getBytes());
        openLibraryMusic(mus);
        assertEquals("song.mp3", texts(R.id.txtview_music_file_name).get(0));
        assertTrue(texts(R.id.txtview_music_file_name).contains("clip.mp4"));
        // Only list.m3u shows as a playlist here; live.m3u sits inside Live, which appears as a
        // subfolder row.
        assertEquals(Arrays.asList("list.m3u"), texts(R.id.txtview_music_playlist_name));
        assertEquals(Arrays.asList("Live"), texts(R.id.txtview_music_folder_name));
        // 3665000 ms is 3665 s, that is 1 h, 1 min and 5 s: hours are shown, and minutes and
        // seconds are padded to two digits.
        assertEquals("1:01:05", com.ralravan.panelclient.media.util.TimeFormatter.formatDuration(3665000));

        main.onBackPressed();
        // Back from the open folder returns to the library root, where no file rows are listed.
        PanelLink.await("up at the root", () -> views(R.id.music_item_container).isEmpty());
        // Adding the same Music path a second time is refused with the duplicate-item snackbar.
        addToLibrary(music.getAbsolutePath());
        PanelLink.await("duplicate", () -> texts(com.google.android.material.R.id.snackbar_text)
                .contains(main.getString(R.string.new_media_exist_error)));

        openMusicFolder();
        ((CheckBox) views(R.id.checkbox_music_select).get(0)).setChecked(true);
        // Row 0 is song.mp3, as asserted above, so clearing the checked row must remove the song
        // and leave only the clip.
        main.findViewById(R.id.clear_media_items_btn).performClick();
        PanelLink.await("song removed", () -> views(R.id.music_item_container).size() == 1
                && !texts(R.id.txtview_music_file_name).contains("song.mp3"));
        views(R.id.folder_up_level_container).get(0).performClick();
        PanelLink.await("root again", () -> texts(R.id.txtview_music_folder_name).contains("Music"));
    }

    @Test
    public void thePanelPlaysQueuesAndReportsItsPlayback() throws Exception {
        openLibraryMusic();
        // The play button must be visible on screen, not only present, once the library is open.
        assertTrue(main.findViewById(R.id.play_musicplayer_btn).getGlobalVisibleRect(new Rect()));

        views(R.id.music_item_container).get(0).performClick();
        // Tapping a file row sends a playlist message with that one path, ended by a newline.
        PanelLink.await("playing", () -> link.panel.received().contains("-1,-1,mediaPlayerPlayListItems:" + song.getAbsolutePath() + "\n"));
        // The shown title is the registered title and album joined by " - ".
        PanelLink.await("title shown", () -> ((TextView) main.findViewById(R.id.music_name_textview)).getText().toString().equals("Song - Album"));
        // the panel moves on to the clip: its stored title shows and its row is marked
        link.panel.reply(PanelLink.DEVICE_ID, -2, -1, "mediaPlayerPlayBackStatus|" + new File(music, "clip.mp4").getAbsolutePath() + ",0:00,play,61,0,40");
        // Going by the later reply 1:05,playing,185,65,40, the fields after the path are elapsed
        // text, state, a length in seconds (185 for the song's 185000 ms), progress and volume;
        // the clip's album is empty, so only its title shows.
        PanelLink.await("clip title", () -> ((TextView) main.findViewById(R.id.music_name_textview)).getText().toString().equals("Clip"));
        View clipRow = views(R.id.music_item_container).get(texts(R.id.txtview_music_file_name).indexOf("clip.mp4"));
        // A marked row no longer has a plain colour background.
        assertFalse(clipRow.getBackground() instanceof android.graphics.drawable.ColorDrawable);

        main.findViewById(R.id.foreward_track_music_btn).performClick();
        PanelLink.await("forward", () -> link.panel.received().contains("-1,-1,mediaPlayBackCommand:forward"));
        main.findViewById(R.id.play_musicplayer_btn).performClick();
        PanelLink.await("paused", () -> link.panel.received().contains("-1,-1,mediaPlayBackCommand:playOrPause"));
        // Stop sends no message this test checks; the next wait is for the backward command.
        main.findViewById(R.id.stop_musicplayer_btn).performClick();
        main.findViewById(R.id.backward_track_music_btn).performClick();
        PanelLink.await("back", () -> link.panel.received().contains("-1,-1,mediaPlayBackCommand:back"));

        // a selected folder queues what it holds
        main.onBackPressed();
        // At the root each library folder has a select box; box 0 is Music, the only folder added
        // here.
        PanelLink.await("root", () -> !views(R.id.checkbox_music_folder_select).isEmpty());
        ((CheckBox) views(R.id.checkbox_music_folder_select).get(0)).setChecked(true);
        main.findViewById(R.id.add_files_to_playlist_btn).performClick();
        // Queuing a folder sends one playlist message naming both registered files, each followed
        // by a newline.
        PanelLink.await("queued", () -> link.panel.received().stream().anyMatch(m -> m.startsWith("-1,-1,mediaPlayerPlayListItems:")
                && m.contains("song.mp3\n") && m.contains("clip.mp4\n")));
        main.findViewById(R.id.delete_panel_playlist_btn).performClick();
        // The last clear message must sit at index 4 or later of everything the panel received.
        PanelLink.await("cleared", () -> link.panel.received().contains("-1,-1,mediaPlayerClearListItems")
                && link.panel.received().lastIndexOf("-1,-1,mediaPlayerClearListItems") > 3);

        SeekBar volume = main.findViewById(R.id.mediaVolumeVerticalSeekbar);
        // The slider button swaps the progress bar for the volume bar.
        main.findViewById(R.id.volumeSliderBtn).performClick();
        assertEquals(View.VISIBLE, volume.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.music_play_seek_bar).getVisibility());
        volume.setProgress(30);
        // setProgress alone does not report a finished drag, so the listener's onStopTrackingTouch
        // is called directly; the test expects the value 30 to be sent from there.
        org.robolectric.Shadows.shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        PanelLink.await("volume", () -> link.panel.received().contains("-1,-1,mediaSetVolume:30"));

        // A status for the song sets elapsed text 1:05, seek progress 65 and the volume bar to 40,
        // overwriting the 30 set above.
        link.panel.reply(PanelLink.DEVICE_ID, -2, -1, "mediaPlayerPlayBackStatus|" + song.getAbsolutePath() + ",1:05,playing,185,65,40");
        PanelLink.await("bar", () -> ((TextView) main.findViewById(R.id.music_slide_elapsed_time_textview)).getText().toString().equals("1:05")
                && ((SeekBar) main.findViewById(R.id.music_play_seek_bar)).getProgress() == 65 && volume.getProgress() == 40);
        SeekBar seek = main.findViewById(R.id.music_play_seek_bar);
        seek.setProgress(100);
        org.robolectric.Shadows.shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        PanelLink.await("seek", () -> link.panel.received().contains("-1,-1,mediaSetProgressValue:100"));
    }

    @Test
    public void mediaFilesAreSentToThePanelWholeAndAgain() throws Exception {
        makeMedia();
        main.findViewById(R.id.btn_media).performClick();
        // With nothing in the library, sync reports there is nothing to send.
        main.findViewById(R.id.sync_playlist_items_with_panel_btn).performClick();
        PanelLink.await("nothing to send", () -> texts(com.google.android.material.R.id.snackbar_text)
                .contains(main.getString(R.string.no_item_to_sync_string)));

        addToLibrary(song.getAbsolutePath(), new File(music, "clip.mp4").getAbsolutePath());
        main.findViewById(R.id.sync_playlist_items_with_panel_btn).performClick();
        // Sent files land under media/ in the link's storage folder, keeping their names.
        File sentSong = new File(link.storage, "media/song.mp3");
        File sentClip = new File(link.storage, "media/clip.mp4");
        PanelLink.await("files on the panel", () -> sentSong.exists() && sentClip.exists());
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(sentSong.toPath()));
        PanelLink.await("all sent", () -> link.panel.received().contains("-1,-1,all_media_files_sent"));

        // a long press re-sends one file, and plays nothing: the panel drops it, then gets it again
        sentSong.delete();
        // Row 0 is song.mp3; the touch is held for a second of main-looper time so the press
        // counts as long before it is released.
        View row = views(R.id.music_item_container).get(0);
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(0), 0, 0);
        PanelLink.await("removed on the panel", () -> link.panel.received().contains("-1,-1,removeMediaFileOnPanel:" + song.getAbsolutePath()));
        PanelLink.await("sent again", sentSong::exists);
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(sentSong.toPath()));
        // No playlist message appears anywhere in what the panel received during this test, so
        // neither syncing nor re-sending queued anything to play.
        assertTrue(link.panel.received().stream().noneMatch(m -> m.contains("mediaPlayerPlayListItems")));

        // sync all sends every file once, then says all are sent
        String[] paths = {song.getAbsolutePath(), new File(music, "clip.mp4").getAbsolutePath()};
        // Messages before this index belong to the earlier steps and are kept out of the counts.
        int mark = link.panel.received().size();
        main.findViewById(R.id.sync_all_playlist_items_with_panel_btn).performClick();
        PanelLink.await("all sent again", () -> {
            List<String> sent = sentSince(mark);
            // Each file must be asked for exactly once, and the last all-sent message must come
            // after both asks.
            return asked(sent, paths[0]).size() == 1 && asked(sent, paths[1]).size() == 1
                    && sent.lastIndexOf("-1,-1,all_media_files_sent") > Math.max(sent.indexOf(asked(sent, paths[0]).get(0)),
                    sent.indexOf(asked(sent, paths[1]).get(0)));
        });
        // After a short pause the counts are checked again, so a second ask that arrives after the
        // wait ended still fails the test.
        Thread.sleep(300);
        for (String path : paths) {
            assertEquals(path, 1, asked(sentSince(mark), path).size());
        }
    }

    /** The panel was asked to take this file. */
    private static List<String> asked(List<String> sent, String path) {
        List<String> asked = new ArrayList<>();
        for (String m : sent) {
            // The comma after the path keeps the match exact: a message for /Music/song.mp3.bak
            // contains no "song.mp3," and so is not counted for /Music/song.mp3.
            if (m.contains("is_panel_ready_to_recieve_media_file|" + path + ",")) {
                asked.add(m);
            }
        }
        return asked;
    }

    private List<String> sentSince(int mark) {
        List<String> all = link.panel.received();
        // A view of the received list from mark to its current end; with mark 5 and nine messages
        // it holds indices 5 to 8.
        return all.subList(mark, all.size());
    }
}
