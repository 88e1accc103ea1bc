package com.melvifen.boremenot.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvifen.boremenot.AppTest;
import com.melvifen.boremenot.FavFunction;
import com.melvifen.boremenot.MainTabActivity;
import com.melvifen.boremenot.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FavouriteTabTest extends AppTest {
    @Test
    public void listsTheFavouritesTwoPerRow() {
        save("racingfavourites.json", "favourites", card("Car Race", "https://games.example.com/car-race/", "game", ""),
                card("Racing News", "https://news.example.com/racing", "website", ""),
                card("Car Race again", "https://games.example.com/car-race/", "game", ""));
        RecyclerView grid = grid(startApp(), FavouriteTab.class);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Car Race", "Racing News"), names(grid));
        assertFalse(panelShown(app.get()));
    }

    @Test
    public void withNoFileAnEmptyListOrABrokenFileThePanelShows() {
        assertTrue(panelShown(startApp()));
        save("racingfavourites.json", "favourites");
        assertTrue(panelShown(startApp()));
        FavFunction.writeJsonFile(appFile("racingfavourites.json"), "{\"favourites\":[{\"name\":\"no link\"}]}");
        assertTrue(panelShown(startApp()));
    }

    @Test
    public void removalTakesTheCardOutOfTheFileAndTheGridThenThePanelShows() throws Exception {
        save("racingfavourites.json", "favourites", card("Car Race", "https://games.example.com/car-race/", "game", ""),
                card("Racing News", "https://news.example.com/racing", "website", ""));
        MainTabActivity activity = startApp();
        longPress(activity, FavouriteTab.class, 0, R.id.btn_yes);
        assertEquals(Collections.singletonList("Racing News"), names(grid(activity, FavouriteTab.class)));
        assertFalse(FavFunction.getStringFromFile(appFile("racingfavourites.json").toString()).contains("car-race"));
        assertFalse(panelShown(activity));
        longPress(activity, FavouriteTab.class, 0, R.id.btn_yes);
        assertEquals(0, grid(activity, FavouriteTab.class).getAdapter().getItemCount());
        assertTrue(panelShown(activity));
    }

    /**
     * Whether the favourites tab shows its "no favourites" panel, with the sad image.
     */
    private static boolean panelShown(MainTabActivity activity) {
        View panel = ((View) grid(activity, FavouriteTab.class).getParent()).findViewById(R.id.linlaRetry);
        if (panel.getVisibility() != View.VISIBLE) {
            return false;
        }
        assertEquals(R.mipmap.sad, shadowOf(((ImageView) panel.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        assertTrue(((TextView) panel.findViewById(R.id.textView5)).getText().toString().startsWith("You don't have any favorites."));
        return true;
    }
}
