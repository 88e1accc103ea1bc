/*
 * Clicks and long-presses cards in the started app, then checks three things: what each asks
 * Android to start, what reaches the catalogue server, and what lands in the favourites. The tests
 * rely on the bundled card order: 0 Car Race, 1 Bike Stunts, 2 Truck Parking, 3 Kart Rush, 4 Drift
 * King (an app, package com.example.driftking) and 5 Racing News (a website). The static helpers
 * make the shadow package manager resolve chosen intents or report an installed app, so each
 * fallback branch can be reached in turn.
 */
package com.melvifen.boremenot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import com.melvifen.boremenot.Tabs.FavouriteTab;
import com.melvifen.boremenot.Tabs.ImageTab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class GridAdapterTest extends AppTest {
    /**
     * This is the Play Store web page prefix; the package id is appended to it.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Test
    public void hideSendsTheLinkAndTheCardLeavesTheGrid() throws Exception {
        // The hide request is answered asynchronously, hence the waitFor on the grid shrinking
        // from six cards to five.
        replies.put("/hidegame/", "{\"message\":\"Hidden\"}");
        RecyclerView grid = grid(startApp(), ImageTab.class);
        grid.getChildAt(1).findViewById(R.id.hide).performClick();
        assertTrue(waitFor(() -> names(grid).size() == 5));
        assertFalse(names(grid).contains("Bike Stunts"));
        // The link travels in the path as Base64 with NO_WRAP, so no line break ends up in the
        // URL.
        assertTrue(paths.contains("/hidegame/" + Base64.encodeToString("https://games.example.com/bike-stunts/".getBytes(), Base64.NO_WRAP)));
        // The toast shows the reply's message field through HideGame.toString.
        assertEquals("Hidden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGameCardOpensThePlayerWithTheCardList() {
        MainTabActivity activity = startApp();
        for (int card : new int[]{0, 2}) {
            grid(activity, ImageTab.class).getChildAt(card).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(webViewActivity2.class.getName(), intent.getComponent().getClassName());
            assertEquals(names(grid(activity, ImageTab.class)).get(card), intent.getStringExtra("GAME_NAME"));
            assertTrue(intent.getStringExtra("WEB_LINK").startsWith("https://games.example.com/"));
            assertTrue(intent.getStringExtra("IMAGE_URL").startsWith("https://img.example.com/"));
            // The extra carries the whole grid, all six cards, not just the clicked one; checking
            // card 5 shows that the end of the list arrives.
            ArrayList<CardContainer> cards = intent.getParcelableArrayListExtra(GridAdapter.PARCEL);
            assertEquals(6, cards.size());
            assertEquals("Racing News", cards.get(5).name);
        }
    }

    @Test
    public void aPlayStoreLinkOpensTheStoreAppOrElseItsWebPage() {
        save("4j.json", "4j", card("Store Game", "https://play.google.com/store/apps/details?id=com.example.game&hl=en", "game", ""));
        MainTabActivity activity = startApp();
        grid(activity, ImageTab.class).getChildAt(0).performClick();
        assertEquals(STORE + "com.example.game&hl=en", shadowOf(activity).getNextStartedActivity().getDataString());

        ResolveInfo store = resolveInfo("com.android.vending");
        packageManager().addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game&hl=en")), store);
        grid(activity, ImageTab.class).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game&hl=en", intent.getDataString());
        assertEquals("com.android.vending", intent.getComponent().getPackageName());
    }

    @Test
    public void anAppCardLaunchesTheAppOrElseItsStorePage() {
        MainTabActivity activity = startApp();
        grid(activity, ImageTab.class).getChildAt(4).performClick();
        assertEquals("market://details?id=com.example.driftking", shadowOf(activity).getNextStartedActivity().getDataString());

        // From here, an intent that nothing resolves makes startActivity throw. Only a browser
        // answers the https store URL, so the click falls back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        packageManager().addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + "com.example.driftking")), resolveInfo("browser"));
        grid(activity, ImageTab.class).getChildAt(4).performClick();
        assertEquals(STORE + "com.example.driftking", shadowOf(activity).getNextStartedActivity().getDataString());

        // With a launcher activity installed, getLaunchIntentForPackage returns an intent and the
        // app itself starts.
        install("com.example.driftking");
        grid(activity, ImageTab.class).getChildAt(4).performClick();
        assertEquals("com.example.driftking", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aWebsiteCardOpensInChromeOrElseAnyBrowser() {
        MainTabActivity activity = startApp();
        grid(activity, ImageTab.class).getChildAt(5).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://news.example.com/racing", intent.getDataString());
        assertEquals("com.android.chrome", intent.getPackage());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only a browser with no package filter resolves the link, so the Chrome attempt throws
        // and the retry carries no package.
        packageManager().addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example.com/racing")), resolveInfo("browser"));
        grid(activity, ImageTab.class).getChildAt(5).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://news.example.com/racing", intent.getDataString());
        assertNull(intent.getPackage());
    }

    @Test
    public void longPressYesSavesTheCardAndMakesAShortcut() throws Exception {
        startApp();
        // app.get() is fetched for each step because answering the dialog can leave a recreated
        // activity, as the No case shows.
        longPress(app.get(), ImageTab.class, 0, R.id.btn_yes);
        longPress(app.get(), ImageTab.class, 5, R.id.btn_yes);
        // Favourites keep the order in which they were added.
        assertEquals(Arrays.asList("Car Race", "Racing News"), names(grid(app.get(), FavouriteTab.class)));
        Intent game = shortcut("Car Race").getIntent();
        assertEquals(webViewActivity2.class.getName(), game.getComponent().getClassName());
        assertEquals("https://games.example.com/car-race/", game.getStringExtra("WEB_LINK"));
        Intent website = shortcut("Racing News").getIntent();
        // A website shortcut goes back through MainTabActivity with FROM_SHORTCUT; a game shortcut
        // starts the player directly.
        assertEquals(MainTabActivity.class.getName(), website.getComponent().getClassName());
        assertTrue(website.getBooleanExtra("FROM_SHORTCUT", false));
        assertEquals("website", website.getStringExtra("GAME_TYPE"));
    }

    @Test
    public void longPressNoOnlySavesTheCardAndOnce() throws Exception {
        MainTabActivity first = startApp();
        longPress(app.get(), ImageTab.class, 2, R.id.btn_no);
        // Answering No destroys the activity the dialog came from, so later steps must use
        // app.get().
        assertTrue(first.isDestroyed());
        longPress(app.get(), ImageTab.class, 2, R.id.btn_no);
        assertEquals(Collections.singletonList("Truck Parking"), names(grid(app.get(), FavouriteTab.class)));
        // Saving the same card twice leaves one entry on disk as well as in the grid.
        assertEquals(1, new JSONObject(FavFunction.getStringFromFile(appFile("racingfavourites.json").toString())).getJSONArray("favourites").length());
        // Answering No never pins a shortcut.
        assertTrue(app.get().getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }

    static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * A minimal ResolveInfo, enough for the shadow package manager to answer an intent with that
     * package's .Main activity.
     */
    static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    /**
     * Installs an app that has a launcher activity.
     */
    static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        packageManager().installPackage(app);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The MAIN and LAUNCHER filter is what lets getLaunchIntentForPackage find this activity.
        packageManager().addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager().addIntentFilterForActivity(main, filter);
    }
}
