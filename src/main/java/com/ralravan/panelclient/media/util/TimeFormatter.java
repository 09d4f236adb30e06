package com.ralravan.panelclient.media.util;

public class TimeFormatter {
    /**
     * Drops hours when zero and pads seconds, and minutes after hours, to two digits, e.g.
     * 3,665,000 ms gives "1:01:05" and 65,000 ms gives "1:05".
     */
    public static String formatDuration (long inMilis) {
        String hours = "";
        int h = (int)(inMilis / (60 * 60 * 1000));
        inMilis = inMilis % (60 * 60 * 1000);
        int m = (int)(inMilis  / (60 * 1000));
        int s = (int)((inMilis % (60 * 1000)) / 1000);

        if (h > 0) {
            hours = h + ":";
        }
        return hours + ((h > 0 && m < 10) ? "0" + m : m) + ":" + ((s < 10) ? "0" + s: s );
    }
}
