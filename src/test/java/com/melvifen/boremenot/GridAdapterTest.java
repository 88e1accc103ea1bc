package com.melvifen.boremenot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import com.melvifen.boremenot.Tabs.ImageTab;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GridAdapterTest extends AppTest {
    @Test
    public void hideSendsTheLinkAndTheCardLeavesTheGrid() throws Exception {
        replies.put("/hidegame/", "{\"message\":\"Hidden\"}");
        RecyclerView grid = grid(startApp(), ImageTab.class);
        grid.getChildAt(1).findViewById(R.id.hide).performClick();
        assertTrue(waitFor(() -> names(grid).size() == 5));
        assertFalse(names(grid).contains("Bike Stunts"));
        assertTrue(paths.contains("/hidegame/" + Base64.encodeToString("https://games.example.com/bike-stunts/".getBytes(), Base64.NO_WRAP)));
        assertEquals("Hidden", ShadowToast.getTextOfLatestToast());
    }
}
