package com.ralravan.panelclient.api;

import java.util.ArrayList;

/** The client's log lines, kept until SettingsSync.sendLogs has uploaded them. */
public class LogStore {
    private static final ArrayList<String> logs = new ArrayList<>();

    public static synchronized void add(String line) {
        logs.add(line);
    }

    /** A copy of the lines, or null when there are none. */
    public static synchronized ArrayList<String> getLogs() {
        return logs.isEmpty() ? null : new ArrayList<>(logs);
    }

    public static synchronized void clear() {
        logs.clear();
    }

    /** Drops the first count lines, the ones an upload carried; lines added since stay. */
    public static synchronized void clear(int count) {
        logs.subList(0, Math.min(count, logs.size())).clear();
    }
}
