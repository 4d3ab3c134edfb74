/*
 * Exercises the cache service end to end: tests start it by intent or call it directly, it fetches
 * from an in-process HttpServer on a free loopback port, and a receiver registered in setUp turns
 * each broadcast into a short string in got so sequences can be compared. The server counts
 * requests in hits and keeps the last Accept header; paths starting with /slow send one chunk and
 * then wait on the release latch, which tearDown opens so no handler stays blocked. java.io.tmpdir
 * is pointed at the app's cache directory for each test and restored afterwards, and start() and
 * pumpWhile() drive AppHost's pump until an outcome arrives.
 */
package com.melroto.nabawya;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * AudioCacheService's jobs through its start intents and public calls, hosted by AppHost, downloading
 * from a local HTTP server; the broadcasts it sends are recorded as "ACTION [FILENAME or FILE] [ERROR_MESSAGE]".
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by the service's action, broadcast and extra names.
     */
    private static final String P = "com.melroto.nabawya.";
    /**
     * The payload sent for every path; normal responses declare exactly its length.
     */
    private static final byte[] BODY = "RIFF----WAVEfmt audio bytes".getBytes();
    private final AppHost host = new AppHost();
    private final List<String> got = new ArrayList<>();
    /**
     * Written on the server's pool threads and read on the test thread, hence the atomic counter
     * and the volatile accept.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Stays closed until a test or tearDown counts it down; slow responses wait on it for up to 10
     * s.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private volatile String accept;
    private String tmpdir;
    private HttpServer server;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A slow answer holds its own thread, so other requests are answered meanwhile.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            accept = exchange.getRequestHeaders().getFirst("Accept");
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/wav");
            // A length of 0 selects chunked transfer, so a slow response can send its first chunk
            // before the rest exists.
            exchange.sendResponseHeaders(200, path.startsWith("/slow") ? 0 : BODY.length);
            exchange.getResponseBody().write(BODY);
            if (path.startsWith("/slow")) {
                // Flushing pushes the first chunk to the client while the handler then waits.
                exchange.getResponseBody().flush();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the second chunk is still written.
                    Thread.currentThread().interrupt();
                }
                exchange.getResponseBody().write(BODY);
            }
            exchange.close();
        });
        server.start();
        // Android points java.io.tmpdir, where the cache directory lives, at the app's cache directory.
        tmpdir = System.setProperty("java.io.tmpdir", host.app.getCacheDir().getPath());
        service = host.service(AudioCacheService.class);
        IntentFilter filter = new IntentFilter();
        for (String action : "DOWNLOADING DOWNLOADED ALREADY_IN_CACHE ERROR DELETED SAVED LOADED CANCELLED".split(" ")) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // FILENAME is preferred, FILE is the fallback, and with neither no name is
                // appended.
                String name = intent.hasExtra(P + "extra.FILENAME") ? intent.getStringExtra(P + "extra.FILENAME") : intent.getStringExtra(P + "extra.FILE");
                String message = intent.getStringExtra(P + "extra.ERROR_MESSAGE");
                // The action prefix is stripped, so a SAVED broadcast with FILENAME t.dat is
                // recorded as "SAVED t.dat", and an error as "ERROR <url> <message>".
                got.add(intent.getAction().substring((P + "AudioCache.broadcast.").length()) + (name != null ? " " + name : "") + (message != null ? " " + message : ""));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        // Opening the latch first lets any waiting slow handler finish before the server stops
        // with no grace delay.
        release.countDown();
        server.stop(0);
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Starts the service with an action and pumps until its outcome (not DOWNLOADING) is broadcast. */
    private void start(String action, String extra, String value) {
        // The size before starting lets the wait ignore records left by earlier steps.
        int before = got.size();
        host.app.startService(new Intent(P + "AudioCache.action." + action, null, host.app, AudioCacheService.class).putExtra(P + "extra." + extra, value));
        // Waits for a new record other than DOWNLOADING, so a download returns at DOWNLOADED,
        // ALREADY_IN_CACHE or ERROR; if none comes, pumpWhile gives up and the assertions fail
        // instead of hanging.
        pumpWhile(() -> got.size() == before || got.get(got.size() - 1).equals("DOWNLOADING"));
    }

    /** Pumps while busy holds, up to ~20 s: a cold JVM's transfer can outlast one pump's quiet spell. */
    private void pumpWhile(BooleanSupplier busy) {
        // One pump always runs, even if busy is already false; at most 101 pumps run in all.
        host.pump();
        for (int i = 0; i < 100 && busy.getAsBoolean(); i++) {
            host.pump();
        }
    }

    @Test
    public void downloadStoresTheServersBytesAndRefusesAnHtmlPage() throws Exception {
        start("DOWNLOAD", "FROM_URI", url("/track.wav"));
        String page = url("/error.html");
        start("DOWNLOAD", "FROM_URI", page);
        File[] files = new File(service.getCacheDirectory()).listFiles();
        // A single file shows the HTML response left nothing in the cache.
        assertEquals(1, files.length);
        assertArrayEquals(BODY, Files.readAllBytes(files[0].toPath()));
        assertTrue(service.isDownloaded(url("/track.wav")));
        // accept holds the header of the last request, the page's, showing the service asks for
        // audio types.
        assertEquals("audio/*", accept);
        assertEquals(CacheStatus.ERROR, service.getStatus(page));
        assertEquals(Arrays.asList("DOWNLOADING", "DOWNLOADED", "DOWNLOADING"), got.subList(0, 3));
        // The ERROR record carries the page URL and a message naming its content type.
        assertTrue(got.get(3), got.get(3).startsWith("ERROR " + page + " ") && got.get(3).contains("text/html"));
    }

    @Test
    public void aCachedTrackAnswersFromDiskUntilItsFileIsGone() {
        String uri = url("/track.wav");
        start("DOWNLOAD", "FROM_URI", uri);
        start("DOWNLOAD", "FROM_URI", uri);
        assertTrue(new File(service.getFilePath(uri)).delete());
        start("DOWNLOAD", "FROM_URI", uri);
        // Two hits: the second start was answered from disk with no request, and the third fetched
        // again after the file was deleted.
        assertEquals(2, hits.get());
        assertTrue(new File(service.getFilePath(uri)).exists());
        assertEquals(Arrays.asList("DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DOWNLOADING", "DOWNLOADED"), got);
    }

    @Test
    public void cancelStopsATransferWhetherQueuedOrDownloading() {
        String queued = url("/slow-queued.wav");
        assertTrue(service.download(queued, false, false));
        // No pump runs between download and cancel, which is the case the test treats as queued.
        service.cancelDownload(queued);
        pumpWhile(() -> service.getStatus(queued) != CacheStatus.CANCELLED);
        assertEquals(CacheStatus.CANCELLED, service.getStatus(queued));
        assertFalse(new File(service.getFilePath(queued)).exists());
        String uri = url("/slow.wav");
        assertTrue(service.download(uri, false, false));
        pumpWhile(() -> service.getStatus(uri) != CacheStatus.DOWNLOADING);
        assertEquals(CacheStatus.DOWNLOADING, service.getStatus(uri));
        service.cancelDownload(uri);
        // One pump delivers the cancel while the server still holds the slow response; opening the
        // latch then lets the response end so a transfer blocked on reading can return.
        host.pump();
        release.countDown();
        pumpWhile(() -> service.getStatus(uri) == CacheStatus.DOWNLOADING);
        assertEquals(CacheStatus.CANCELLED, service.getStatus(uri));
        // Cancelling mid-transfer must leave no partial file.
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheFileAndBroadcastsDeleted() {
        String uri = url("/track.wav");
        start("DOWNLOAD", "FROM_URI", uri);
        start("DELETE", "FROM_URI", uri);
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(service.isDownloaded(uri));
        assertEquals("DELETED", got.get(got.size() - 1));
    }

    @Test
    public void aSavedCacheLoadsIntoANewService() {
        String uri = url("/track.wav");
        start("DOWNLOAD", "FROM_URI", uri);
        // A non-default progress value lets the round trip be checked on more than the status.
        service.setProgress(uri, 42);
        String path = service.getFilePath(uri);
        start("SAVE_CACHE", "FILENAME", "t.dat");
        // Destroying the service and dropping it from host.services makes the next host.service
        // call build a new instance, as the contains check confirms.
        service.onDestroy();
        host.services.remove(AudioCacheService.class);
        AudioCacheService fresh = host.service(AudioCacheService.class);
        assertFalse(fresh.contains(uri));
        start("LOAD_CACHE", "FILENAME", "t.dat");
        CacheItem item = fresh.getItem(uri);
        assertTrue(item.isCached());
        assertEquals(CacheStatus.DOWNLOADED, item.getStatus());
        assertEquals(42, item.getProgress());
        assertEquals(path, item.getFilePath());
        // Records 0 and 1 belong to the download.
        assertEquals(Arrays.asList("SAVED t.dat", "LOADED t.dat"), got.subList(2, 4));
    }

    @Test
    public void requestLoadSavesTheCurrentFileFirstAndStaleResultsAreIgnored() {
        String uri = url("/track.wav");
        // Loading a file that was never saved still ends in LOADED, as the first expected record
        // shows.
        service.requestLoad("a.dat");
        host.pump();
        service.setProgress(uri, 7);
        service.requestLoad("b.dat");
        // These hand-sent worker results name files the service is not waiting on, so neither may
        // be relayed as its own SAVED or LOADED.
        host.app.sendBroadcast(new Intent(P + "AudioCacheSaver.broadcast.SAVED").putExtra(P + "extra.FILENAME", "b.dat"));
        host.app.sendBroadcast(new Intent(P + "AudioCacheLoader.broadcast.LOADED").putExtra(P + "extra.FILENAME", "a.dat"));
        host.pump();
        // Requesting b.dat first saved the current file, a.dat, and only then loaded b.dat.
        assertEquals(Arrays.asList("LOADED a.dat", "SAVED a.dat", "LOADED b.dat"), got);
        assertFalse(service.contains(uri));
        service.requestLoad("a.dat");
        host.pump();
        // The progress saved under a.dat returns when that file is loaded again.
        assertEquals(7, service.getItem(uri).getProgress());
    }
}
