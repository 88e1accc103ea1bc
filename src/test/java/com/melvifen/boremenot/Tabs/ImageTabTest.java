package com.melvifen.boremenot.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.melvifen.boremenot.AppTest;
import com.melvifen.boremenot.FavFunction;
import com.melvifen.boremenot.MainTabActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ImageTabTest extends AppTest {
    private static final String SERVER_LIST = "{\"results\":["
            + "{\"name\":\"Moto Jump\",\"link\":\"https://games.example.com/moto-jump/\",\"thumb\":\"https://img.example.com/m.png\",\"type\":\"game\",\"packagename\":\"\"},"
            + "{\"name\":\"Bus Driver\",\"link\":\"https://games.example.com/bus-driver/\",\"thumb\":\"https://img.example.com/b.png\",\"type\":\"game\",\"packagename\":\"\"}]}";

    @Test
    public void theServersListIsCachedAndShownOnTheNextStart() throws Exception {
        replies.put("/getvendorgamesv2/4j", SERVER_LIST);
        startApp();
        assertTrue(waitFor(() -> read4j().contains("Moto Jump")));
        JSONArray cached = new JSONObject(read4j()).getJSONArray("4j");
        assertEquals(2, cached.length());
        assertEquals("https://games.example.com/bus-driver/", cached.getJSONObject(1).getString("link"));
        assertEquals("https://img.example.com/b.png", cached.getJSONObject(1).getString("imageurl"));

        assertEquals(Arrays.asList("Moto Jump", "Bus Driver"), names(grid(startApp(), ImageTab.class)));
    }

    @Test
    public void aFailedCallOrAnErrorReplyLeavesTheCachedGridAsItWas() throws Exception {
        MainTabActivity activity = startApp();
        String cache = read4j();
        List<String> shown = names(grid(activity, ImageTab.class));
        assertTrue(waitFor(() -> paths.size() > 0));
        // Lets the dropped connection's failure reach the main looper.
        waitFor(() -> false);
        assertEquals(cache, read4j());
        assertEquals(shown, names(grid(activity, ImageTab.class)));
        assertEquals(6, shown.size());

        replies.put("/getvendorgamesv2/4j", null);
        activity = startApp();
        assertTrue(waitFor(() -> paths.size() > 1));
        waitFor(() -> false);
        assertEquals(cache, read4j());
        assertEquals(shown, names(grid(activity, ImageTab.class)));
    }

    @Test
    public void anotherVendorsFirstRunCopiesTheBundledListToItsOwnFile() {
        ImageTab tab = new ImageTab();
        Bundle params = new Bundle();
        params.putString("params", "arcade");
        tab.setArguments(params);
        startApp().getSupportFragmentManager().beginTransaction().add(tab, "arcade").commitNow();
        assertTrue(appFile("arcade.json").exists());
    }

    private static String read4j() {
        try {
            return FavFunction.getStringFromFile(appFile("4j.json").toString());
        } catch (Exception e) {
            return "";
        }
    }
}
