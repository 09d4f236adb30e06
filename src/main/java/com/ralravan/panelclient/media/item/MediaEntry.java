/*
 * Holds one media entry whose getters read fields under other names: getPath returns address,
 * getLength timestamp, getStatus port, getTitle wifiName, getYear ssid, getAlbum scheme and
 * getDuration mode. Only selected and port can change after construction, through setSelected and
 * setStatus. equals compares path and name together, ignoring case.
 */
package com.ralravan.panelclient.media.item;

import com.ralravan.panelclient.api.MediaType;

/**
 * The constructor turns null wifiName, ssid, scheme and mode into "". Name and address are stored
 * as given.
 */
public class MediaEntry implements Cloneable {
    private String name;
    private String ssid;
    private String wifiName;
    private String address;
    private long timestamp;
    private MediaType owner;
    private int port;
    private String scheme, mode;
    /**
     * selected starts false, Java's default, since the constructor never sets it.
     */
    private boolean selected;

    public MediaEntry (String name,
                        String address,
                        long timeStamp,
                        MediaType owner,
                        int port,
                        String scheme,
                        String wifiName,
                        String ssid,
                        String mode) {
        this.name = name;
        this.wifiName = wifiName;
        if (this.wifiName == null) {
            this.wifiName = "";
        }
        this.ssid = ssid;
        if (this.ssid == null) {
            this.ssid = "";
        }
        this.address  = address;
        this.timestamp = timeStamp;
        this.owner = owner;
        this.port = port;

        this.scheme = scheme;
        if (this.scheme == null) {
            this.scheme = "";
        }

        this.mode = mode;
        if (this.mode == null) {
            this.mode = "";
        }

    }

    public String getName () { return name; }

    public String getAlbum () { return scheme; }
    public String getDuration () { return mode; }
    public int getStatus () { return port; }

    public String getPath () {
        return address;
    }
    public boolean isSelected() { return selected;}

    public void setSelected (boolean selected) {
        this.selected = selected;
    }

    public long getLength () { return timestamp; }
    public MediaType getType () { return owner; }
    public String getTitle () { return wifiName; }
    public String getYear () { return ssid; }
    /**
     * setStatus overwrites port, the value getStatus returns.
     */
    public void setStatus (int port) { this.port = port; }

    /**
     * Shallow copy: the MediaType owner and the strings are shared, while selected and port can
     * then change per copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;

        if (object instanceof MediaEntry) {
            MediaEntry server = (MediaEntry) object;

            String theirAddress = server.getPath();
            String theirName = server.getName();

            // These calls are made on the other entry's values, so a null address or name there
            // throws NullPointerException, while a null field here only gives false. e.g. name
            // "Intro" with path "/a.mp3" matches "INTRO" with "/A.MP3".
            boolean eq1 = theirAddress.equalsIgnoreCase(address);

            boolean eq2 = theirName.equalsIgnoreCase(name);

            equal = eq1 && eq2;
        }
        return equal;
    }
}
