/*
 * Reduces a slash-separated path to its last segment.
 */
package com.caldazo.common.text;

public class NameFormatter {

    // A stored path made readable: its last segment, e.g. "/sdcard/Download/game.apk" gives
    // "game.apk". A name without slashes comes back as it is.
    public static String format(String name) {
        // Drops one trailing slash so a directory path gives its own name; for example,
        // "/sdcard/Download/" gives "Download". The name must not be null.
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
