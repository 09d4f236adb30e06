/*
 * Keeps a media playlist as a JSON tree in media_play_list.json under the given directory; folders
 * nest their own media_items arrays. The tree lives in memory in rootJson: mediaItems is its top
 * level, currentItems is the folder last opened by loadDirectory, and selectedItem is the entry
 * last picked by nextPathToSync or updateSyncStatus. Media entries carry a sync flag of "t" or
 * "f", which the sync methods count, find and set. setSyncStatus, setSelectedSync, setAllSync,
 * removeItem and addItem rewrite the whole file after changing the tree, and editing works on
 * currentItems, so loadDirectory normally runs first.
 */
package com.ralravan.panelclient.api;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.media.item.MediaEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlaylistStore {

    String playlistFilePath;
    JSONObject rootJson;
    JSONArray mediaItems;
    /**
     * Points into the tree itself, not a copy, so changes made through it reach rootJson and are
     * saved. It is null until loadDirectory, or addItem on an empty file, sets it, and null again
     * after a failed folder lookup.
     */
    JSONArray currentItems;
    /**
     * Also a live tree node, so setSelectedSync edits the entry in place before saving.
     */
    JSONObject selectedItem;

    public MediaPlaylistStore(String dir) {
        playlistFilePath = dir + "/" + "media_play_list.json";
        rootJson = null;
        mediaItems = null;
        currentItems = null;
        // If the file cannot be read or parsed, rootJson or mediaItems can stay null, and later
        // calls then fail inside their own catch blocks.
        loadFromFile();
    }

    /**
     * Reads the whole file as UTF-8 text. A missing or zero-length file yields a fresh root with
     * an empty media_items array; otherwise the text is parsed and its media_items array becomes
     * mediaItems.
     */
    private void loadFromFile() {

        try {

            File f = new File(playlistFilePath);
            String jsonString = "";

            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                byte[] data = new byte[(int) f.length()];
                fis.read(data);
                fis.close();
                jsonString = new String(data, "UTF-8");
            }

            if (jsonString.isEmpty()) {
                rootJson = new JSONObject();
                mediaItems = new JSONArray();
                // The same array object is stored in the root, so later additions to mediaItems
                // appear when rootJson is serialized.
                rootJson.put("media_items", mediaItems);
            } else {
                rootJson = new JSONObject(jsonString);
                // Throws when the file lacks a media_items array, leaving rootJson set but
                // mediaItems null.
                mediaItems = rootJson.getJSONArray("media_items");
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Overwrites the file with the serialized tree; failures are only printed, so callers never
     * learn the write failed.
     */
    private void saveToFile() {

        try {
            File f = new File(playlistFilePath);
            if (!f.exists())
                f.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(f)) {
                fOut.write(rootJson.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively counts audio, video and playlist entries: all of them, or only those whose sync
     * is "f". Folders are descended and other types are skipped. For [AUDIO sync f, FOLDER [VIDEO
     * sync t, PLAYLIST sync f]] it returns 3 counting all and 2 counting unsynced.
     */
    public int countItems(boolean justCountNotSyncItems, JSONArray iMediaItems) {

        int total = 0;

        try {

            JSONArray rootMediaItems = iMediaItems;

            for (int i = 0; i < rootMediaItems.length(); i++) {

                JSONObject jo = (JSONObject) rootMediaItems.get(i);
                String type = jo.getString("type");

                if (type.equalsIgnoreCase("AUDIO") || type.equalsIgnoreCase("VIDEO") || type.equalsIgnoreCase("PLAYLIST")) {
                    String sync = jo.getString("sync");
                    if (!justCountNotSyncItems || sync.equalsIgnoreCase("f"))
                        total++;
                } else if (type.equalsIgnoreCase("FOLDER")) {

                    JSONArray existingItems = jo.getJSONArray("media_items");

                    total += countItems(justCountNotSyncItems, existingItems);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // -1 marks a malformed entry, such as a missing type or sync key, or a null array.
            return -1;
        }

        return total;
    }

    public int countItemsToSync(boolean justCountNotSyncItems) {
        return countItems(justCountNotSyncItems, mediaItems);
    }

    public String getMediaNameByPath(String path) {
        return findMediaName(mediaItems, path);
    }

    /**
     * Depth-first search for the first audio or video entry whose path equals the given one,
     * ignoring case. It returns "title|album", so title Song and album Best give "Song|Best". Any
     * entry holding media_items is searched, and "" means no match or an error.
     */
    public String findMediaName(JSONArray itemsArray, String path) {

        String name = "";

        try {

            for (int i = 0; i < itemsArray.length(); i++) {

                JSONObject jo = (JSONObject) itemsArray.get(i);
                String type = jo.getString("type");

                if (type.equalsIgnoreCase("AUDIO") || type.equalsIgnoreCase("VIDEO")) {

                    AppController.logDebug("getMediaNameByPathHelper", jo.getString("path") + " | " + path + " (" + (jo.getString("path").equalsIgnoreCase(path)) + ")");

                    if (jo.getString("path").equalsIgnoreCase(path)) {
                        name = jo.getString("title") + "|" + jo.getString("album");
                        break;
                    }
                } else if (jo.has("media_items")) {
                    JSONArray existingItems = jo.getJSONArray("media_items");
                    name = findMediaName(existingItems, path);
                    // A non-empty result from a nested folder ends the scan at every level above
                    // it.
                    if (!name.isEmpty())
                        break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            name = "";
        }

        return name;
    }

    /**
     * Returns the path of the next unsynced audio, video or playlist entry and remembers it in
     * selectedItem. A worklist starts with the top level's unsynced and folder entries. Media at
     * the current depth are tried before any folder is opened. Opening a folder replaces it in the
     * worklist with its own unsynced and folder children. "" means nothing is left or an entry was
     * malformed.
     */
    public String nextPathToSync() {

        try {

            List<JSONObject> items = new ArrayList<JSONObject>();

            for (int i = 0; i < mediaItems.length(); i++) {
                if (((JSONObject) mediaItems.get(i)).getString("sync").equalsIgnoreCase("f") || ((JSONObject) mediaItems.get(i)).getString("type").equalsIgnoreCase("FOLDER"))
                    items.add((JSONObject) mediaItems.get(i));
            }

            do {
                // Folders go after media entries
                Collections.sort(items, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {

                        try {

                            boolean isFolder1 = (o1.getString("type").equalsIgnoreCase("FOLDER"));
                            boolean isFolder2 = (o2.getString("type").equalsIgnoreCase("FOLDER"));

                            if (isFolder1 && isFolder2)
                                return 0;
                            else if (o1.getString("type").equalsIgnoreCase("AUDIO") && o2.getString("type").equalsIgnoreCase("AUDIO"))
                                return 0;
                            else if (o1.getString("type").equalsIgnoreCase("VIDEO") && o2.getString("type").equalsIgnoreCase("VIDEO"))
                                return 0;
                            else if (o1.getString("type").equalsIgnoreCase("PLAYLIST") && o2.getString("type").equalsIgnoreCase("PLAYLIST"))
                                return 0;
                            else if (isFolder1)
                                return 1;
                            else if (isFolder2)
                                return -1;
                            else {
                                return 0;
                            }

                        } catch (Exception e) {
                            return 0;
                        }

                    }
                });
                for (JSONObject item : items) {
                    String type = item.getString("type");
                    if (type.equalsIgnoreCase("AUDIO") || type.equalsIgnoreCase("VIDEO") || type.equalsIgnoreCase("PLAYLIST")) {
                        if (item.getString("sync").equalsIgnoreCase("f")) {
                            String p = item.getString("path");
                            // Stored so a later setSelectedSync call marks exactly this entry.
                            selectedItem = item;
                            return p;
                        } else {
                            items.remove(item);
                        }
                    }
                    if (type.equalsIgnoreCase("FOLDER")) {
                        JSONArray kids = item.getJSONArray("media_items");
                        for (int i = 0; i < kids.length(); i++) {
                            if (((JSONObject) kids.get(i)).getString("sync").equalsIgnoreCase("f") || ((JSONObject) kids.get(i)).getString("type").equalsIgnoreCase("FOLDER"))
                                items.add((JSONObject) kids.get(i));
                        }
                        items.remove(item);
                        // Leaving the loop after changing the list lets the next pass re-sort it,
                        // so the new children's media come before the remaining folders.
                        break;
                    }
                }
            } while (items.size() > 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Searches only the open folder for an entry whose path matches, ignoring case, and flattens
     * its media_items with collectPaths. Returns null when nothing matches, the match has no
     * media_items, or no folder is open.
     */
    public ArrayList<String> getPlaylistPaths(String playlistRelativePath) {

        try {

            for (int i = 0; i < currentItems.length(); i++) {

                JSONObject jo = (JSONObject) currentItems.get(i);

                if (jo.getString("path").equalsIgnoreCase(playlistRelativePath)) {
                    return collectPaths(jo.getJSONArray("media_items"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setSyncStatus(String path, boolean sync) {
        updateSyncStatus(mediaItems, path, sync);
        saveToFile();
    }

    /**
     * Does nothing until nextPathToSync or updateSyncStatus has selected an entry.
     */
    public void setSelectedSync(boolean sync) {
        String syncValue = "f";
        if (sync) {
            syncValue = "t";
        }
        try {
            if (selectedItem != null) {
                selectedItem.put("sync", syncValue);
                saveToFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks every audio, video and playlist entry in the tree, then saves once at the end.
     */
    public void setAllSync(boolean sync) {
        String syncValue = "f";
        if (sync)
            syncValue = "t";
        setAllNodesSyncStatus(syncValue, mediaItems);
        saveToFile();
    }

    /**
     * Flattens a subtree into paths, depth-first in array order. Entries holding media_items are
     * descended without adding their own path; audio, video and playlist entries add theirs. For
     * [AUDIO a, FOLDER [VIDEO b]] the result is [a, b]; an error at any depth makes the whole
     * result null.
     */
    public ArrayList<String> collectPaths(JSONArray itemsArray) {

        try {

            ArrayList<String> paths = new ArrayList<String>();

            for (int i = 0; i < itemsArray.length(); i++) {

                JSONObject jo = (JSONObject) itemsArray.get(i);

                if (jo.has("media_items")) {

                    for (String p : collectPaths(jo.getJSONArray("media_items")))
                        paths.add(p);
                } else if (jo.getString("type").equalsIgnoreCase("AUDIO") || jo.getString("type").equalsIgnoreCase("VIDEO") || jo.getString("type").equalsIgnoreCase("PLAYLIST")) {
                    paths.add(jo.getString("path"));
                }
            }

            return paths;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Recursive worker for setAllSync; it does not save by itself.
     */
    public void setAllNodesSyncStatus(String syncStatus, JSONArray itemsArray) {

        try {

            for (int i = 0; i < itemsArray.length(); i++) {

                JSONObject jo = (JSONObject) itemsArray.get(i);
                String type = jo.getString("type");

                if (type.equalsIgnoreCase("AUDIO") || type.equalsIgnoreCase("VIDEO") || type.equalsIgnoreCase("PLAYLIST")) {
                    jo.put("sync", syncStatus);
                    AppController.logDebug("setAllNodesSyncStatusHelper", jo.getString("fileName") + " set status:" + syncStatus);
                } else if (type.equalsIgnoreCase("FOLDER")) {
                    setAllNodesSyncStatus(syncStatus, jo.getJSONArray("media_items"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the sync flag of the media entry whose path matches, ignoring case, and makes it
     * selectedItem, without saving. The return ends only the current recursion level, so with
     * duplicate paths in different folders a later match is also changed and becomes selectedItem.
     */
    public void updateSyncStatus(JSONArray itemsArray, String path, boolean syncState) {

        try {

            for (int i = 0; i < itemsArray.length(); i++) {

                JSONObject jo = (JSONObject) itemsArray.get(i);
                String type = jo.getString("type");

                if (type.equalsIgnoreCase("AUDIO") || type.equalsIgnoreCase("VIDEO") || type.equalsIgnoreCase("PLAYLIST")) {
                    if (jo.getString("path").equalsIgnoreCase(path)) {
                        String syncString = "f";
                        if (syncState)
                            syncString = "t";
                        jo.put("sync", syncString);
                        selectedItem = jo;
                        return;
                    }
                } else if (jo.has("media_items")) {
                    updateSyncStatus(jo.getJSONArray("media_items"), path, syncState);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes from the open folder the entry whose fileName matches the entry's name, ignoring
     * case, and whose type string equals the entry's MediaType. It saves even when nothing
     * matched, and UPLEVEL entries never match.
     */
    public void removeItem(MediaEntry entry) {

        try {

            JSONArray items = currentItems;
            for (int i = 0; i < items.length(); i++) {
                JSONObject jo = (JSONObject) items.get(i);
                if (jo.getString("fileName").equalsIgnoreCase(entry.getName()) &&
                        (       (jo.getString("type").equalsIgnoreCase("FOLDER") && entry.getType() == MediaType.FOLDER)
                                || (jo.getString("type").equalsIgnoreCase("AUDIO") && entry.getType() == MediaType.AUDIO)
                                || (jo.getString("type").equalsIgnoreCase("PLAYLIST") && entry.getType() == MediaType.PLAYLIST)
                                || (jo.getString("type").equalsIgnoreCase("VIDEO") && entry.getType() == MediaType.VIDEO)
                                || (jo.getString("type").equalsIgnoreCase("UNKNOWN") && entry.getType() == MediaType.UNKNOWN)
                                || (jo.getString("type").equalsIgnoreCase("FOLDER") && entry.getType() == MediaType.FOLDER)
                        ))

                    items.remove(i);
            }

            saveToFile();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds an entry built from the MediaEntry with sync "f"; folders get an empty media_items.
     * Returns 0 on success, -2 when the same name already exists where the entry would go, and -1
     * on an error such as a path without '/' or no open folder.
     */
    public int addItem(MediaEntry entry) {

        int errCode = 0;

        try {

            File f = new File(playlistFilePath);
            // The file is read only to see whether it is empty; the new entry goes into the
            // in-memory tree, not into this text.
            String jsonString = "";

            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                byte[] data = new byte[(int) f.length()];
                fis.read(data);
                fis.close();
                jsonString = new String(data, "UTF-8");
            }

            JSONObject jo = new JSONObject();
            jo.put("fileName", entry.getName());
            jo.put("path", entry.getPath());
            jo.put("title", entry.getTitle());
            jo.put("album", entry.getAlbum());
            jo.put("type", entry.getType());
            jo.put("status", entry.getStatus());
            jo.put("duration", entry.getDuration());
            jo.put("length", entry.getLength());
            jo.put("year", entry.getYear());
            jo.put("sync", "f");
            if (entry.getType() == MediaType.FOLDER) {
                jo.put("media_items", new JSONArray());
            }

            if (!jsonString.isEmpty()) {

                boolean existingFolderFound = false, existingFilefoundPathInputted = false, filetrackFoundNameInputted;
                // Parent directory of the new entry, so /m/a/b/song.mp3 gives /m/a/b.
                String parent = entry.getPath().substring(0, entry.getPath().lastIndexOf('/'));
                // The search starts at the open folder, not at the top of the tree.
                JSONArray items = currentItems;

                // descend through folders whose path is part of the parent path until the parent folder is filled
                while (true) {
                    filetrackFoundNameInputted = false;
                    existingFilefoundPathInputted = false;
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = (JSONObject) items.get(i);
                        if (item.has("media_items")) {
                            if (item.getString("path").equalsIgnoreCase(parent)) {
                                items = item.getJSONArray("media_items");
                                for (int j = 0; j < items.length(); j++) {
                                    if (((JSONObject) items.get(j)).getString("fileName").equalsIgnoreCase(entry.getName())) {
                                        filetrackFoundNameInputted = true;
                                    }
                                }
                                if (!filetrackFoundNameInputted) {
                                    items.put(jo);
                                    existingFolderFound = true;
                                }
                                break;
                            } else if (parent.startsWith(item.getString("path") + "/")) {
                                items = item.getJSONArray("media_items");
                                existingFilefoundPathInputted = true;
                                break;
                            }
                        }
                        // An entry at this level with the same name stops the scan and leads to
                        // -2.
                        if (item.getString("fileName").equalsIgnoreCase(entry.getName())) {
                            filetrackFoundNameInputted = true;
                            break;
                        }
                    }
                    // Rescans the folder just entered; the flags are reset at the top of each
                    // pass, so only the latest pass decides the outcome.
                    if (existingFilefoundPathInputted && !existingFolderFound)
                        continue;
                    break;
                }
                // No matching parent folder was found, so the entry is appended at the deepest
                // level reached, which may be the open folder itself.
                if (!existingFilefoundPathInputted && !existingFolderFound) {
                    if (!filetrackFoundNameInputted) {
                        items.put(jo);
                        errCode = 0;
                    } else {
                        errCode = -2;
                    }
                } else {
                    errCode = 0;
                }
            } else {
                // create new playlis
                rootJson = new JSONObject();
                // An empty or missing file starts a new tree holding only this entry, and that
                // tree also becomes the open folder.
                mediaItems = new JSONArray();
                mediaItems.put(jo);

                currentItems = mediaItems;

                rootJson.put("media_items", mediaItems);
            }

            // write json to file
            if (!f.exists())
                f.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(f)) {
                fOut.write(rootJson.toString().getBytes("UTF-8"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            errCode = -1;
        }

        return errCode;
    }

    /**
     * Converts each entry of the open folder into a MediaEntry, mapping unrecognised types to
     * UNKNOWN; each entry needs fileName, path, length, status, album, title, year and duration. A
     * JSONException returns the entries converted so far. A null currentItems throws to the
     * caller.
     */
    private ArrayList<MediaEntry> parseCurrentItems() {

        ArrayList<MediaEntry> onlineEntries = new ArrayList<>();
        JSONObject jo;

        try {

            for (int index = 0; index < currentItems.length(); index++) {

                jo = currentItems.getJSONObject(index);

                String vType = jo.getString("type");
                MediaType mediaType = MediaType.UNKNOWN;
                if (vType.equalsIgnoreCase("FOLDER"))
                    mediaType = MediaType.FOLDER;
                else if (vType.equalsIgnoreCase("PLAYLIST"))
                    mediaType = MediaType.PLAYLIST;
                else if (vType.equalsIgnoreCase("AUDIO"))
                    mediaType = MediaType.AUDIO;
                else if (vType.equalsIgnoreCase("VIDEO"))
                    mediaType = MediaType.VIDEO;
                else if (vType.equalsIgnoreCase("UPLEVEL"))
                    mediaType = MediaType.UPLEVEL;

                MediaEntry onlineEntry =
                        new MediaEntry(
                                jo.getString("fileName"),
                                jo.getString("path"),
                                jo.getLong("length"),
                                mediaType,
                                jo.getInt("status"),
                                jo.getString("album"),
                                jo.getString("title"),
                                jo.getString("year"),
                                jo.getString("duration")
                        );
                onlineEntries.add(onlineEntry);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return onlineEntries;
    }

    /**
     * Opens a folder and returns its entries. An empty currentPath or one equal to rootPath opens
     * the top level. Otherwise the names after rootPath and a slash are matched, ignoring case,
     * against folders from the top down. For root /sd/music and path /sd/music/rock/80s, folder
     * 80s inside rock becomes currentItems. Returns null on any error.
     */
    public ArrayList<MediaEntry> loadDirectory(String rootPath, String currentPath) {

        String name;

        try {

            name = currentPath.substring(currentPath.lastIndexOf('/') + 1, currentPath.length());

            if (currentPath.isEmpty() || rootPath.equalsIgnoreCase(currentPath)) {

                currentItems = mediaItems;

            } else {

                // currentItems is null before any load or after a failed lookup, and then the top
                // level is reopened instead of walking the path.
                if (currentItems != null) {

                    String relativePath = currentPath.substring((rootPath.length() + 1), currentPath.length());
                    String[] parts = relativePath.split("/");

                    JSONArray items = mediaItems;
                    JSONObject targetFound = null;
                    for (int i = 0; i < parts.length; i++) {
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject item = (JSONObject) items.get(j);
                            if (item.has("media_items")) {
                                if (item.getString("fileName").equalsIgnoreCase(parts[i])) {
                                    items = item.getJSONArray("media_items");
                                    targetFound = item;
                                    break;
                                }
                            }
                        }
                    }

                    if (targetFound != null) {
                        // A match whose name or type differs from the request sets currentItems to
                        // null, so parseCurrentItems throws and this call returns null.
                        if (targetFound.getString("fileName").equalsIgnoreCase(name) && targetFound.getString("type").equalsIgnoreCase("FOLDER"))
                            currentItems = items;
                        else
                            currentItems = null;
                    }

                } else {
                    currentItems = mediaItems; // fail safe
                }
            }

            return parseCurrentItems();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
