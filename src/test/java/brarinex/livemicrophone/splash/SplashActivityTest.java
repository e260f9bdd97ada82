/*
 * Drives the start screen under Robolectric against an HttpServer that PromotionServer starts
 * before each test and that reset stops after it. The tests wait through Host.await, which idles
 * the main looper, until the promotion lists, the native ad or an error show up, and then follow
 * the clicks into the activities those start. Globals and PubNative are static and filled or
 * changed by the screen and by the tests, so reset puts them back each time. lists and texts read
 * a list back as one string of every text it shows.
 */
package brarinex.livemicrophone.splash;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talvovo.microphone.Host;
import com.talvovo.microphone.activities.MicActivity;

import java.util.ArrayList;

import brarinex.livemicrophone.R;
import brarinex.livemicrophone.splash.global.Globals;
import brarinex.livemicrophone.splash.pubAd.PubNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start and exit screens against a cross-promotion server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SplashActivityTest {
    /**
     * Read when JUnit creates the test instance, before any test runs, so reset can restore the
     * URLs after a test rewrites strBanner.
     */
    private final String url = Globals.strURL, banner = Globals.strBanner;
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        server = PromotionServer.start();
    }

    @After
    public void reset() {
        // Stopping with a delay of 0 ends open exchanges at once; a test that already stopped the
        // server reaches this line too.
        server.stop(0);
        Globals.strURL = url;
        Globals.strBanner = banner;
        // Emptied so the rows fetched in one test cannot show up in the next.
        Globals.splashAppList = new ArrayList<>();
        Globals.exitAppList = new ArrayList<>();
        PubNative.pubNativeAdsList = new ArrayList<>();
    }

    @Test
    public void startScreenShowsListsAndNativeAd() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both lists and the ad arrive asynchronously, so the test polls until every one of them
        // has shown, rather than checking once.
        Host.await(() -> lists(splash, R.id.rvAppList, "splash") && lists(splash, R.id.rvAppListSplash1, "splash")
                && splash.findViewById(R.id.llNativeAd).getVisibility() == View.VISIBLE);
        // The width comes from the image that the server serves, which proves the ad's image was
        // downloaded and decoded.
        assertEquals(3, ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.imgNativeAd)).getDrawable()).getBitmap().getWidth());
        splash.findViewById(R.id.btnCallToAction).performClick();
        // getNextStartedActivity takes intents off a queue, so this call gets the ad's intent and
        // the next call gets only the Start intent.
        assertEquals("market://pubads/110", shadowOf(splash).getNextStartedActivity().getDataString());
        splash.findViewById(R.id.btnStart).performClick();
        assertEquals(MicActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnMicShowsExitListAndExitEnds() throws Exception {
        // MicActivity binds MicrophoneService, so the binder must be registered before that
        // activity is built.
        Host.bindMicrophoneService();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnStart).performClick();
        ShadowActivity.IntentForResult start = shadowOf(splash).getNextStartedActivityForResult();
        // The mic screen is built from the intent that Start sent, so it runs with exactly the
        // extras the start screen gave it.
        MicActivity mic = Robolectric.buildActivity(MicActivity.class, start.intent).setup().get();
        mic.onBackPressed();
        assertTrue(mic.isFinishing());
        // Robolectric does not pass results back between activities by itself, so the mic screen's
        // result is handed to the start screen by hand, which then shows the exit list.
        shadowOf(splash).receiveResult(start.intent, shadowOf(mic).getResultCode(), shadowOf(mic).getResultIntent());
        Host.await(() -> lists(splash, R.id.rvExitAppList, "exit"));
        splash.findViewById(R.id.btnExit).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverDownLeavesListsEmptyAndStartWorks() throws Exception {
        // Stopping the server before the activity exists makes every fetch fail, so the test
        // reaches the error path.
        server.stop(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The screen logs under the tag "Error" when a fetch fails, and that log is the only sign
        // that the load has finished.
        Host.await(() -> !ShadowLog.getLogsForTag("Error").isEmpty());
        assertEquals(0, ((RecyclerView) splash.findViewById(R.id.rvAppList)).getAdapter().getItemCount());
        splash.findViewById(R.id.btnStart).performClick();
        assertEquals(MicActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nativeAdImageNotFoundReportsFailure() throws Exception {
        server.createContext("/gone/", ex -> {
            // A length of -1 sends a 404 with no body, so the image request fails.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        // Only the banner's image path is moved to /gone/, so the ad's data still loads but its
        // image does not.
        Globals.strBanner = Globals.strBanner.replace("/img/", "/gone/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.await(() -> splash.pubNative != null);
        // A one-element array lets the anonymous listener write the error back to the test.
        String[] error = {null};
        splash.pubNative.setPubAdListener(new PubNative.OnPubAdListener() {
            @Override
            public void onPubAdFailedToLoad(String e) {
                error[0] = e;
            }
        });
        // The ad is loaded a second time, after the test's listener is in place, so that listener
        // hears this failure.
        splash.pubNative.loadPubAd();
        Host.await(() -> error[0] != null);
        assertFalse(splash.pubNative.isAdLoaded());
        assertNotEquals(View.VISIBLE, splash.findViewById(R.id.llNativeAd).getVisibility());
    }

    /**
     * True only when the list shows a row whose text ends in name + " one" and a row whose text
     * ends in "two", each followed by the "|" that texts adds.
     */
    private static boolean lists(Activity a, int id, String name) {
        String t = texts(a.findViewById(id));
        return t.contains(name + " one|") && t.contains("two|");
    }

    /**
     * Collects the text of every TextView in the tree, depth-first, each followed by "|"; a group
     * with "splash one" and "splash two" gives "splash one|splash two|". A RecyclerView holds
     * views only for rows that are laid out, so only those rows are read.
     */
    private static String texts(View v) {
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        // The instanceof check in the loop condition makes a view that is not a group skip the
        // loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}
