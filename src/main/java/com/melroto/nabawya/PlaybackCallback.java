package com.melroto.nabawya;

/**
 * A live stream server's status as SHOUTCAST reports it in its /7.html page.
 */
public final class PlaybackCallback {
    /**
     * Six zero counts and an empty title.
     */
    private static final PlaybackCallback EMPTY = new PlaybackCallback(new int[6], "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    private PlaybackCallback(int[] fields, String songTitle) {
        this.currentListeners = fields[0];
        this.status = fields[1];
        this.peakListeners = fields[2];
        this.maxListeners = fields[3];
        this.uniqueListeners = fields[4];
        this.bitrate = fields[5];
        this.songTitle = songTitle;
    }

    /**
     * The shared status meaning "nothing known"; callers compare it by identity.
     */
    public static PlaybackCallback empty() {
        return EMPTY;
    }

    /**
     * Parses a /7.html body: CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,
     * BITRATE,SONGTITLE inside the body element. The song title may hold commas. Gives null when the
     * body has fewer fields or a count is not a number.
     */
    static PlaybackCallback parse(String html) {
        // Only the exact lowercase "<body>" tag is found; a body tag with attributes gives null.
        int start = html.indexOf("<body>");
        int end = html.lastIndexOf("</body>");
        // A missing "<body>", or a "</body>" placed before it, gives null.
        if ((start < 0) || (end < start)) {
            return null;
        }
        // 6 skips the "<body>" tag. The limit 7 keeps the title's commas in the last part:
        // "1,1,5,100,3,128,A, B" gives the title "A, B".
        String[] parts = html.substring(start + 6, end).split(",", 7);
        if (parts.length < 7) {
            return null;
        }
        int[] fields = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                // Counts are trimmed before parsing; the title is kept as it stands, spaces
                // included.
                fields[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new PlaybackCallback(fields, parts[6]);
    }

    public String getSongTitle() {
        return songTitle;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getBitrate() {
        return bitrate;
    }
}
