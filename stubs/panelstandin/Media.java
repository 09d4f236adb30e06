/*
 * Part of the panel stand-in (see Panel): the media player. It keeps the files sent to it, a
 * playlist and a play state, and reports that state after each command. Nothing is played: a
 * track lasts the data file's trackSeconds.
 */
package panelstandin;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Panel hands each command that handles accepts to handle, which updates the playlist, track,
 * position or volume and then reports them through status; the ready, all-sent and remove commands
 * return without a report. Position changes only when a command sets it, so a playing track never
 * advances. File uploads come through fileChunk as base64 pieces kept in the panel's uploads map
 * until the chunk numbered wholeChunksNumber arrives, when the file is written into the media
 * folder.
 */
class Media {
    final List<String> playlist = new ArrayList<>();
    int track;
    String state = "stopped";
    int position;
    int volume = 50;

    static boolean handles(String command) {
        return command.startsWith("media") || command.equals("getMediaPlayerPlayBackStatus")
                || command.equals("removeMediaFileOnPanel") || command.equals("is_panel_ready_to_recieve_media_file")
                || command.equals("all_media_files_sent");
    }

    void handle(Panel panel, String from, int controllerId, String command, String argument, String text) throws Exception {
        switch (command) {
            case "is_panel_ready_to_recieve_media_file":
                String path = argument.split(",")[0];
                panel.reply(from, -2, -1, "panel_is_ready_to_recieve_media_file:" + path + ":" + files(panel).length);
                return;
            case "all_media_files_sent":
                return;
            case "removeMediaFileOnPanel":
                new File(folder(panel), new File(argument).getName()).delete();
                playlist.remove(argument);
                return;
            case "mediaPlayerClearListItems":
                playlist.clear();
                state = "stopped";
                position = 0;
                break;
            case "mediaPlayerPlayListItems":
                playlist.clear();
                for (String item : argument.split("\n")) {
                    if (!item.isEmpty()) {
                        playlist.add(item);
                    }
                }
                track = 0;
                position = 0;
                state = playlist.isEmpty() ? "stopped" : "play";
                break;
            case "mediaPlayBackCommand":
                transport(argument);
                break;
            case "mediaSetProgressValue":
                position = Math.min(seconds(panel), Integer.parseInt(argument));
                break;
            case "mediaSetVolume":
                volume = Math.max(0, Math.min(100, Integer.parseInt(argument)));
                break;
            default:
        }
        status(panel, from);
    }

    private void transport(String key) {
        if (playlist.isEmpty()) {
            state = "stopped";
            return;
        }
        switch (key) {
            case "playOrPause":
                state = state.equals("paused") || state.equals("stopped") ? "play" : "paused";
                break;
            case "stop":
                state = "stopped";
                position = 0;
                break;
            case "forward":
                track = (track + 1) % playlist.size();
                position = 0;
                state = "play";
                break;
            case "back":
                track = (track + playlist.size() - 1) % playlist.size();
                position = 0;
                state = "play";
                break;
            default:
        }
    }

    int seconds(Panel panel) {
        return panel.data.optJSONObject("media") == null ? 180 : panel.data.optJSONObject("media").optInt("trackSeconds", 180);
    }

    /** mediaPlayerPlayBackStatus|track,elapsed,state,duration,progress,volume */
    void status(Panel panel, String from) throws Exception {
        // the track as the panel names it: the path it was given, without the leading slash
        String name = playlist.isEmpty() ? "" : playlist.get(track).replaceFirst("^/", "");
        String elapsed = position / 60 + ":" + String.format("%02d", position % 60);
        String shown = state.equals("play") && position > 0 ? "playing" : state;
        panel.reply(from, -2, -1, "mediaPlayerPlayBackStatus|" + name + "," + elapsed + "," + shown + ","
                + seconds(panel) + "," + position + "," + volume);
    }

    File folder(Panel panel) {
        File folder = new File(panel.storage, "media");
        folder.mkdirs();
        return folder;
    }

    File[] files(Panel panel) {
        return folder(panel).listFiles();
    }

    /** Keeps each chunk of a media file, writes the file once whole, and says so. */
    void fileChunk(Panel panel, String from, JSONObject chunk) throws Exception {
        String name = chunk.getString("fileName");
        StringBuilder data = panel.uploads.computeIfAbsent("media:" + name, k -> new StringBuilder());
        data.append(chunk.getString("mediaDataPart"));
        if (chunk.getInt("chunkNumber") == chunk.getInt("wholeChunksNumber")) {
            try (FileOutputStream out = new FileOutputStream(new File(folder(panel), new File(name).getName()))) {
                out.write(Base64.getDecoder().decode(data.toString()));
            }
            panel.uploads.remove("media:" + name);
            panel.reply(from, -6, -1, "received_whole_media_file");
        }
    }
}
