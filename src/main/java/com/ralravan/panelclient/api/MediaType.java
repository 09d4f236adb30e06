/*
 * Kinds of entry the playlist store maps its JSON type strings to.
 */
package com.ralravan.panelclient.api;

public enum MediaType {
    UNKNOWN,
    FOLDER,
    PLAYLIST,
    AUDIO,
    VIDEO,
    UPLEVEL
}
