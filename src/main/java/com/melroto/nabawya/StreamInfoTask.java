package com.melroto.nabawya;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the /7.html status page of a live stream's server on a background thread and hands the
 * parsed status (null when it could not be had) to the callback on the UI thread, unless cancelled.
 */
final class StreamInfoTask extends AsyncTask<String, Void, PlaybackCallback> implements InfoTask {
    private final StreamInfoCallback callback;

    StreamInfoTask(StreamInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected PlaybackCallback doInBackground(String... uris) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(uris[0]);
            connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html")
                    .openConnection();
            // SHOUTCAST answers its status page only to browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Bounded waits keep a silent server from holding the dialog. Each phase gives up
            // after five seconds.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                body.write(buffer, 0, count);
            }
            in.close();
            // The page is decoded as UTF-8 whatever charset the server declares.
            return PlaybackCallback.parse(body.toString("UTF-8"));
        } catch (IOException e) {
            // A timeout, network failure or HTTP error status all count as no status, so the
            // callback gets null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(PlaybackCallback info) {
        if (!isCancelled()) {
            callback.onStreamInfo(info);
        }
    }
}
