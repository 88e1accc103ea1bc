/*
 * Starts the app against a server that answers nothing. It checks the tab titles and that the
 * games grid lists the bundled asset 4j.json in order. It then pins three shortcuts, opens each
 * through a fresh MainTabActivity and checks where each one's type leads.
 */
package com.melvifen.boremenot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.melvifen.boremenot.Tabs.ImageTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabActivityTest extends AppTest {
    @Test
    public void startShowsTheTabsAndTheBundledGames() throws Exception {
        MainTabActivity activity = startApp();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Games", tabs.getTabAt(0).getText());
        assertEquals("Favourites", tabs.getTabAt(1).getText());

        // The \A delimiter makes Scanner return the whole asset as one token.
        JSONArray bundled = new JSONObject(new Scanner(activity.getAssets().open("4j.json")).useDelimiter("\\A").next()).getJSONArray("4j");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < bundled.length(); i++) {
            expected.add(bundled.getJSONObject(i).getString("name"));
        }
        // No reply is registered, so the catalogue request's connection drops, yet the grid still
        // matches the bundled names.
        assertEquals(expected, names(grid(activity, ImageTab.class)));
    }

    @Test
    public void aShortcutOpensItsAppOrElseItsStorePageOrItsWebsiteOrThePlayer() {
        startApp();
        longPress(app.get(), ImageTab.class, 2, R.id.btn_yes);
        longPress(app.get(), ImageTab.class, 4, R.id.btn_yes);
        longPress(app.get(), ImageTab.class, 5, R.id.btn_yes);
        // Building the activity with the shortcut's intent runs openShortcut from onCreate; Drift
        // King is not installed, so its store page opens.
        Intent opened = shadowOf(Robolectric.buildActivity(MainTabActivity.class, shortcut("Drift King").getIntent()).setup().get()).getNextStartedActivity();
        assertEquals(GridAdapterTest.STORE + "com.example.driftking", opened.getDataString());

        GridAdapterTest.install("com.example.driftking");
        opened = shadowOf(Robolectric.buildActivity(MainTabActivity.class, shortcut("Drift King").getIntent()).setup().get()).getNextStartedActivity();
        assertEquals("com.example.driftking", opened.getComponent().getPackageName());

        // Racing News is a website shortcut, so Chrome is asked for.
        opened = shadowOf(Robolectric.buildActivity(MainTabActivity.class, shortcut("Racing News").getIntent()).setup().get()).getNextStartedActivity();
        assertEquals("https://news.example.com/racing", opened.getDataString());
        assertEquals("com.android.chrome", opened.getPackage());

        // Truck Parking is a game, so the player starts with the shortcut's link and name.
        opened = shadowOf(Robolectric.buildActivity(MainTabActivity.class, shortcut("Truck Parking").getIntent()).setup().get()).getNextStartedActivity();
        assertEquals(webViewActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://games.example.com/truck-parking/", opened.getStringExtra("WEB_LINK"));
        assertEquals("Truck Parking", opened.getStringExtra("GAME_NAME"));
    }
}
