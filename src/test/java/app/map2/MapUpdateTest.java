package app.map2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static start.StartApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import android.os.Looper;
import android.widget.TextView;

import com.melvovio.isubway.app.AppActivityHolder;
import com.melvovio.isubway.mexico.R;
import core.AppHolder;

import app.config.MapBundleHelper;
import app.map.MapBundleStore;
import app.map.MapVersion;
import app.update.MapUpdateCallback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.network.NetworkRepository;
import app.routing.RoutingViewModel;
import mapdata.MapDataServer;

/** The map bundle: the start's update check against the map-data replacement on 127.0.0.1 (the citydata URL setting), and the revert of a broken bundle from the start. */
@RunWith(RobolectricTestRunner.class)
public class MapUpdateTest {

    /** App.onCreate runs once per process on a device; each test here makes a new App. */
    @After
    public void allowANewApp() {
        start.StartApp.endProcess();
    }

    /** A map-data replacement offering v4.2 runs on the citydata port before the start (the start then uses it). */
    @Test
    public void theStartInstallsANewerBundleAndTheSettingsDrawerShowsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapDataServer server = new MapDataServer(8734, start.StartApp.shippedBundle(RuntimeEnvironment.getApplication()), "v4.2");
        try {
            new start.StartApp().launch();
            waitFor(() -> "4.2".equals(MapBundleHelper.getMapVersionString(context)));
            AppActivityHolder navigator = AppHolder.Instance.navigator;
            navigator.drawerLayout.openDrawer(navigator.rightDrawer, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Map version 4.2", ((TextView) navigator.rightDrawer.findViewById(R.id.mapVersion)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** The start's own map-data replacement offers the shipped version. */
    @Test
    public void theStartDoesNotDownloadAnEqualBundle() throws Exception {
        MapUpdateState.updating.getValue().setValue(true);
        new start.StartApp().launch();
        waitFor(() -> Boolean.FALSE.equals(MapUpdateState.updating.getValue().getValue()));
        assertEquals(1, start.StartApp.mapData.requests.stream().filter(path -> path.startsWith("/citydata/")).count());
        assertEquals(0, start.StartApp.mapData.requests.stream().filter(path -> path.startsWith("/bundles/")).count());
        assertEquals("4.1", MapBundleHelper.getMapVersionString(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aCorruptNetworkInTheActiveBundleFallsBackToTheBundledOneAndTheMapLoads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapBundleStore.copyFromAssets(context);
        File update = MapBundleStore.getBundleDir(context, "mexicocity-v4.2.zip");
        update.mkdirs();
        Files.copy(new File(MapBundleStore.getBundleDir(context, MapBundleStore.BUNDLED_MAP), "bundle.zip").toPath(), new File(update, "bundle.zip").toPath());
        MapBundleStore.saveVersion(context, null, "mexicocity-v4.2.zip");
        MapBundleStore.unpack(context);
        Files.writeString(new File(context.getDir("map", 0), "network.json").toPath(), "{\"stations\": [");
        NetworkRepository.liveData().setValue(null);

        FragmentActivity home = (FragmentActivity) new start.StartApp().launch();
        RoutingViewModel routing = new ViewModelProvider(home).get(RoutingViewModel.class);
        waitFor(() -> routing.getRouteData().getValue() != null);
        assertEquals("4.1", MapBundleHelper.getMapVersionString(context));
        assertNotNull(routing.getRouteData().getValue());
    }

    /** A city whose name holds a "v" compares by the number after the last "v". */
    @Test
    public void aNewerBundleOfACityWithAVInItsNameIsNewer() {
        assertTrue(MapVersion.isNewer("vienna-v4.2.zip", "vienna-v4.1.zip"));
    }

    /** A citydata answer that is an error page, not JSON, ends the check instead of throwing on the network thread. */
    @Test
    public void aCitydataAnswerThatIsNotJsonEndsTheCheck() throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:8734/citydata/mexicocity").build();
        Response page = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create("<html>busy</html>", MediaType.get("text/html"))).build();
        new MapUpdateCallback(RuntimeEnvironment.getApplication(), request.url().toString(), null).onResponse(new OkHttpClient().newCall(request), page);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
