/*
 * Plain mutable record of an enabled flag, MIME type, title, text and bytes.
 */
package com.ralravan.panelclient.media.item;

public class Payload {
    public boolean enabled;
    public String mimeType;
    public String title;
    public CharSequence text;
    public byte[] payload;
}
