/*
 * Checks RESTDownloader against two local endpoints, plus one Hex case. A POST Download runs
 * twice, once with a plain JSON reply and once with a deflate-encoded reply. A listener collects
 * each event's type so the first and last can be checked. The second run's output must equal the
 * uncompressed JSON, so the downloader has to inflate the body according to the Content-Encoding
 * header.
 */
package net.melsafen.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import net.melsafen.bouncycastle.util.encoders.Hex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The REST downloader posting to the wallpaper API stand-in, and Hex on bcprov's encoder. */
@RunWith(RobolectricTestRunner.class)
public class MelsafenLibraryTest {

    @Test
    public void restDownloaderPostsAndCompletesAndHexEncodes() throws Exception {
        standin.StandIns.start(0);
        // The single parameter's RESTParam has no prefix and an empty JSON object as its body.
        Download download = new Download("http://api.wallpapers.example/api/v2/allwallpaperscount",
                Collections.<String, Object>singletonMap("param", new RESTParam() {
                    public String getPrefix() { return null; }
                    public String getBody() { return "{}"; }
                }), Download.Method.POST);
        List<Integer> events = new ArrayList<>();
        // The asserts right after execute need every event to have been delivered by the time it
        // returns.
        new RESTDownloader(download, (d, event) -> events.add(event.type)).execute();
        assertEquals(DownloadEvent.START.type, (int) events.get(0));
        assertEquals(DownloadEvent.COMPLETED.type, (int) events.get(events.size() - 1));
        assertTrue(download.output.toString().contains("all_wallpapers_count"));
        standin.StandIns.register("deflate.wallpapers.example", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Closing the deflater in the try block finishes its stream before body is read; left
            // open, the compressed bytes would be incomplete.
            try (DeflaterOutputStream out = new DeflaterOutputStream(body)) {
                out.write("{\"all_wallpapers_count\":30}".getBytes("UTF-8"));
            }
            exchange.getResponseHeaders().set("Content-Encoding", "deflate");
            standin.StandIns.send(exchange, 200, "application/json", body.toByteArray());
        });
        // Reuses the first download's params, so the same POST body goes to the new host.
        Download deflated = new Download("http://deflate.wallpapers.example/count", download.params, Download.Method.POST);
        new RESTDownloader(deflated, (d, event) -> events.add(event.type)).execute();
        assertEquals(DownloadEvent.COMPLETED.type, (int) events.get(events.size() - 1));
        assertEquals("{\"all_wallpapers_count\":30}", deflated.output.toString());
        // Lowercase, two digits per byte: 0x00, 0xff and 0x10 give 00, ff and 10.
        assertEquals("00ff10", new String(Hex.encode(new byte[]{0, (byte) 0xff, 0x10})));
    }
}
