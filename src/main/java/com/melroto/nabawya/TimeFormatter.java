package com.melroto.nabawya;

/**
 * Formats a play position for the time labels.
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * Milliseconds as minutes and seconds, "m:ss"; 65000 gives "1:05".
     */
    static String format(int millis) {
        // Negative positions show as 0:00, and leftover milliseconds are dropped, so 1999 gives
        // "0:01".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
