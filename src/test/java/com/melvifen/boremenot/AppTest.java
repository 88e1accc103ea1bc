package com.melvifen.boremenot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melvifen.boremenot.Config.Config;
import com.melvifen.boremenot.Tabs.ImageTab;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher does, against a catalogue server of the test's own: a path
 * that has no reply in {@link #replies} has its connection dropped, and a null reply is an
 * error status.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final MockWebServer server = new MockWebServer();
    protected final Map<String, String> replies = new HashMap<>();
    /**
     * Written on the server's dispatch thread and read on the test thread.
     */
    protected final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // HashMap order is not fixed, so when two keys both prefix one path, either reply
                // may be chosen.
                for (Map.Entry<String, String> reply : replies.entrySet()) {
                    if (request.getPath().startsWith(reply.getKey())) {
                        return reply.getValue() == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(reply.getValue());
                    }
                }
                // The client then sees a failed connection rather than an HTTP status.
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        server.start();
        // Set after start, as the URL needs the bound port; its "/" path keeps Retrofit's base URL
        // valid.
        Config.baseUrl = server.url("/").toString();
        // Picasso takes its context from this provider, which the test runner does not start by
        // itself.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.melvifen.boremenot.com.squareup.picasso");
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /**
     * The last started MainTabActivity; get() gives the new one after a recreate.
     */
    protected ActivityController<MainTabActivity> app;

    protected MainTabActivity startApp() {
        app = Robolectric.buildActivity(MainTabActivity.class).setup();
        idle();
        return app.get();
    }

    /**
     * Long-presses a card of that tab, and answers its dialog with that button.
     */
    protected static void longPress(MainTabActivity activity, Class<? extends Fragment> tab, int card, int button) {
        // Child indexes equal card positions only while the grid is unscrolled.
        grid(activity, tab).getChildAt(card).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /**
     * Clicks a card of the games tab, and starts the player that the click asks for.
     */
    protected static webViewActivity2 play(MainTabActivity activity, int card) {
        grid(activity, ImageTab.class).getChildAt(card).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        webViewActivity2 player = Robolectric.buildActivity(webViewActivity2.class, intent).setup().get();
        idle();
        return player;
    }

    protected static void idle() {
        // Runs whatever the paused main looper has due within the next 10 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Lets the main looper run until done holds, or two seconds have passed.
     */
    protected static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 20 ms, about two seconds of real time, for work on other threads
        // to post back.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        return done.getAsBoolean();
    }

    protected static File appFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("/app/"), name);
    }

    /**
     * The grid of the tab of that class: the games or the favourites.
     */
    protected static RecyclerView grid(MainTabActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.gridView1);
            }
        }
        // Null when that tab's fragment has not been created.
        return null;
    }

    /**
     * A file of the app's files dir app/ holding the given cards, under the key that its reader
     * asks for: "4j" for the games cache, "favourites" for the favourites.
     */
    protected static void save(String file, String key, String... cards) {
        // The cards are joined as given, with no escaping, so each must already be a JSON object.
        FavFunction.writeJsonFile(appFile(file), "{\"" + key + "\":[" + String.join(",", cards) + "]}");
    }

    protected static String card(String name, String link, String type, String packagename) {
        return "{\"name\":\"" + name + "\",\"link\":\"" + link + "\",\"imageurl\":\"https://img.example.com/" + name.length()
                + ".png\",\"type\":\"" + type + "\",\"packagename\":\"" + packagename + "\"}";
    }

    /**
     * The home-screen shortcut that has that id.
     */
    protected static ShortcutInfo shortcut(String id) {
        for (ShortcutInfo shortcut : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (shortcut.getId().equals(id)) {
                return shortcut;
            }
        }
        return null;
    }

    protected static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // getChildCount counts only laid-out children, so a card off screen is not listed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}
