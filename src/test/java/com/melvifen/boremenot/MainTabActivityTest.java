package com.melvifen.boremenot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    @Test
    public void startShowsTheTabsAndTheBundledGames() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.melvifen.boremenot.com.squareup.picasso");
        MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Games", tabs.getTabAt(0).getText());
        assertEquals("Favourites", tabs.getTabAt(1).getText());

        JSONArray bundled = new JSONObject(new Scanner(activity.getAssets().open("4j.json")).useDelimiter("\\A").next()).getJSONArray("4j");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < bundled.length(); i++) {
            expected.add(bundled.getJSONObject(i).getString("name"));
        }
        RecyclerView grid = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.gridView1);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals(expected, shown);
    }
}
