/*
 * Encodes a string as UTF-8 bytes followed by one newline byte, or returns null when that fails.
 */
package com.ralravan.panelclient.media.util;

import java.io.ByteArrayOutputStream;

public class LineEncoder {
    public static byte[] toLineBytes (String line) {
        try {
            byte[] bytes = line.getBytes("UTF-8");

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(bytes);
            bos.write('\n');
            return bos.toByteArray();
        } catch (Exception consumed){ }
        // A null line also ends here, because the exception from getBytes is swallowed.
        return null;
    }
}
