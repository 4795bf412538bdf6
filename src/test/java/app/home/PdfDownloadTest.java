package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mapdata.MapDataServer;

/** Remote PDF maps from the PDF-host replacement on 127.0.0.1 (the pdf URL setting). */
@RunWith(RobolectricTestRunner.class)
public class PdfDownloadTest {

    @After
    public void allowANewApp() {
        start.StartApp.endProcess();
    }

    @Test
    public void aPdfIsSavedToTheCacheAndAMissingOneFails() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        PdfDownloader downloader = PdfDownloader.getInstance();
        downloader.listeners.add(new MapDownloadListener() {
            @Override
            public void onMapDownloadSuccess(String fileName, String path) {
                heard.add("saved " + fileName);
            }

            @Override
            public void onMapDownloadFailed(String path) {
                heard.add("failed " + path);
            }
        });
        MapDataServer server = new MapDataServer(8734, new byte[0], "v4.1");
        server.pdfNames.add("night");
        try {
            downloader.download(activity, "night.pdf");
            downloader.download(activity, "gone.pdf");
            for (int i = 0; i < 50 && heard.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        } finally {
            server.stop();
            downloader.listeners.clear();
        }
        heard.sort(null);
        assertEquals("[failed gone.pdf, saved night.pdf]", heard.toString());
        assertEquals(true, new File(activity.getCacheDir(), "night.pdf").length() > 0);
    }
}
