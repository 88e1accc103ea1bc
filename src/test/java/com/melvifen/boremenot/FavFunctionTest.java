/*
 * Checks two FavFunction paths directly against the app's files dir. The first is removing an
 * unknown link, both before and after a favourites file exists. The second is pinning a shop
 * shortcut that opens ShopWebview.
 */
package com.melvifen.boremenot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FavFunctionTest extends AppTest {
    @Test
    public void removingALinkThatIsNotInTheFileKeepsTheFile() throws Exception {
        FavFunction favourites = new FavFunction(RuntimeEnvironment.getApplication());
        // With no racingfavourites.json yet, removal returns -1.
        assertEquals(-1, favourites.removeFromFavorite("https://games.example.com/car-race/"));
        save("racingfavourites.json", "favourites", card("Car Race", "https://games.example.com/car-race/", "game", ""));
        // The file now holds one card, but this link differs, so the result is -1 again and the
        // card must still be on disk.
        assertEquals(-1, favourites.removeFromFavorite("https://games.example.com/other/"));
        JSONArray kept = new JSONObject(FavFunction.getStringFromFile(appFile("racingfavourites.json").toString())).getJSONArray("favourites");
        assertEquals(1, kept.length());
        assertEquals("https://games.example.com/car-race/", kept.getJSONObject(0).getString("link"));
    }

    @Test
    public void aShopShortcutOpensShopWebviewOnItsLink() {
        // The shortcut's id is its label, which is what shortcut("Shop") looks up.
        new FavFunction(RuntimeEnvironment.getApplication()).addShortcut("Shop", "https://shop.example.com/", "https://img.example.com/shop.png",
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        Intent intent = shortcut("Shop").getIntent();
        assertEquals(ShopWebview.class.getName(), intent.getComponent().getClassName());
        ShopWebview shop = Robolectric.buildActivity(ShopWebview.class, intent).setup().get();
        // ShopWebview sets its WebView as the whole content view, so it is child 0 of
        // android.R.id.content.
        WebView page = (WebView) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://shop.example.com/", shadowOf(page).getLastLoadedUrl());
    }
}
