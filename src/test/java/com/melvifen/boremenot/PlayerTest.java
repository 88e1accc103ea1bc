/*
 * Exercises the player activity, webViewActivity2, started either by a card click in a running app
 * or directly from an intent built by game(). The checks cover the increasecount request, page
 * loading and progress, and links of other schemes. They also cover the share and favourite
 * buttons, the fullscreen prompt with its remembered choice, and the rewarded-ad callbacks. The
 * rest cover the offer of another game on leaving, the offline alert and the shortcut pinned by
 * download(). assertFullscreen treats a hidden app bar and ad banner as the fullscreen state.
 */
package com.melvifen.boremenot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvifen.boremenot.Tabs.FavouriteTab;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTest {
    @Test
    public void theStartSendsIncreaseCountForTheLink() throws Exception {
        // The reply only needs to be valid JSON; the test then waits for the request itself, since
        // it arrives asynchronously.
        replies.put("/increasecount/", "{\"count\":1}");
        play(startApp(), 0);
        String path = "/increasecount/" + Base64.encodeToString("https://games.example.com/car-race/".getBytes(), Base64.NO_WRAP);
        assertTrue(waitFor(() -> paths.contains(path)));
    }

    @Test
    public void aWebLinkLoadsAndAt100PercentTheTitleAndFullscreenShow() {
        webViewActivity2 player = play(startApp(), 1);
        WebView page = player.findViewById(R.id.webView1);
        assertEquals("https://games.example.com/bike-stunts/", shadowOf(page).getLastLoadedUrl());
        View bar = player.findViewById(R.id.progressBar2);
        View fullscreen = player.findViewById(R.id.gofullscreen);
        // The WebChromeClient is called by hand to fake page progress.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals("Loading...", player.getTitle());
        assertEquals(40, ((ProgressBar) bar).getProgress());
        // Below 100, the title reads Loading... and the fullscreen button is invisible rather than
        // gone.
        assertEquals(View.INVISIBLE, fullscreen.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals("Bike Stunts", player.getTitle());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        // Calling init directly shows a gameend toast.
        player.new WebViewJsInterface2(player, page).init();
        assertEquals("gameend", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkOfAnotherSchemeLeavesThePageEmpty() {
        webViewActivity2 player = Robolectric.buildActivity(webViewActivity2.class, game("file:///sdcard/game.html")).setup().get();
        assertNull(shadowOf((WebView) player.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void shareAndFavouriteFromTheToolbar() {
        // Card 3 is Kart Rush.
        webViewActivity2 player = play(startApp(), 3);
        player.findViewById(R.id.shareicon).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the fixed send_intent string, not the game's link.
        assertEquals(player.getString(R.string.send_intent), share.getStringExtra(Intent.EXTRA_TEXT));
        player.findViewById(R.id.favicon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        // A new app start shows the saved card in the favourites tab.
        assertEquals(Collections.singletonList("Kart Rush"), names(grid(startApp(), FavouriteTab.class)));
    }

    @Test
    public void fullscreenAsksUntilDontAskAgainIsTicked() {
        webViewActivity2 player = play(startApp(), 0);
        player.findViewById(R.id.gofullscreen).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_no).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.app_bar).getVisibility());
        player.findViewById(R.id.gofullscreen).performClick();
        ask = ShadowDialog.getLatestDialog();
        assertEquals("Don't ask again.", ((TextView) ask.findViewById(R.id.checkBox)).getText().toString());
        // Ticking Don't ask again before Yes keeps the choice, so the next player goes fullscreen
        // with no dialog.
        ask.findViewById(R.id.checkBox).performClick();
        ask.findViewById(R.id.btn_yes).performClick();
        assertFullscreen(player);

        player = play(app.get(), 1);
        player.findViewById(R.id.gofullscreen).performClick();
        // The latest dialog is still the old, dismissed one, so it not showing means no new prompt
        // was opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFullscreen(player);
    }

    @Test
    public void aRewardGivesFullscreenAndTheAdCloseCallbacksRun() {
        webViewActivity2 player = play(startApp(), 0);
        // Both reward callbacks enter fullscreen, and null is accepted as the reward item.
        player.onRewarded(null);
        assertFullscreen(player);
        player = play(app.get(), 1);
        player.onRewardedVideoCompleted();
        assertFullscreen(player);
        // Each reloads its ad; the stand-ins record nothing, so this shows only that the reload runs.
        player.onRewardedVideoAdClosed();
        player.onRewardedVideoClosed();
    }

    @Test
    public void backOrUpOffersAnotherGame() {
        webViewActivity2 player = play(startApp(), 0);
        player.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Have you tried this awesome game?", title(offer));
        // Neutral asks for a different game, twelve times here; Drift King, the app card, is never
        // offered.
        for (int i = 0; i < 12; i++) {
            String message = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
            assertFalse(message, message.contains("Drift King"));
            offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle();
            offer = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        String message = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(player).getNextStartedActivity();
        // The message names the game that Sure then starts, and the current player finishes.
        assertEquals("Do you want to try " + next.getStringExtra("GAME_NAME") + " Game?", message);
        assertTrue(player.isFinishing());

        player = play(app.get(), 0);
        player.onBackPressed();
        // Tapping the picture in the dialog also starts the player.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_imageview).performClick();
        assertEquals(webViewActivity2.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        player = play(app.get(), 0);
        player.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button just finishes the player.
        assertTrue(player.isFinishing());

        // With no games file, no game is picked, and Sure starts the player with no link.
        appFile("4j.json").delete();
        player = Robolectric.buildActivity(webViewActivity2.class, game("https://games.example.com/car-race/")).setup().get();
        player.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The started intent is built into a new player to show that its missing link loads
        // nothing.
        player = Robolectric.buildActivity(webViewActivity2.class, shadowOf(player).getNextStartedActivity()).setup().get();
        assertNull(shadowOf((WebView) player.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void offlineBackLeavesAndAStartShowsTheAlert() {
        startApp();
        // A null active network makes the player treat the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        webViewActivity2 player = play(app.get(), 0);
        // Offline, the link is not loaded and the alert opens at once.
        assertNull(shadowOf((WebView) player.findViewById(R.id.webView1)).getLastLoadedUrl());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need internet to use this app.", title(alert));
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Neutral only dismisses the alert; back then leaves.
        assertFalse(alert.isShowing());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        player = play(app.get(), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button retries: the player finishes and starts itself again with the same
        // link.
        assertTrue(player.isFinishing());
        assertEquals("https://games.example.com/bike-stunts/", shadowOf(player).getNextStartedActivity().getStringExtra("WEB_LINK"));
    }

    @Test
    public void downloadMakesAShortcutToTheGameWithItsImage() throws Exception {
        // An android.resource image lets Picasso load the icon without the network.
        Intent game = game("https://games.example.com/car-race/").putExtra("IMAGE_URL", "android.resource://com.melvifen.boremenot/mipmap/sad");
        webViewActivity2 player = Robolectric.buildActivity(webViewActivity2.class, game).setup().get();
        player.download();
        // Asked to pin before the image has loaded.
        ShortcutInfo shortcut = shortcut("pinned-shortcut");
        // The pinned shortcut is labelled with the game's name and restarts the player on its
        // link.
        assertEquals("A game", shortcut.getShortLabel());
        assertEquals(webViewActivity2.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals("https://games.example.com/car-race/", shortcut.getIntent().getStringExtra("WEB_LINK"));
        // As any collection may, and Picasso holds its Target weakly.
        System.gc();
        assertTrue(waitFor(() -> shortcut("pinned-shortcut").getIcon() != null));
        // Once Picasso delivers the image, the shortcut's icon becomes a bitmap 128 pixels wide.
        assertEquals(128, shortcut("pinned-shortcut").getIcon().getBitmap().getWidth());
    }

    /**
     * Builds a player intent with the three extras that a card click sets.
     */
    private Intent game(String link) {
        return new Intent(RuntimeEnvironment.getApplication(), webViewActivity2.class)
                .putExtra("WEB_LINK", link).putExtra("GAME_NAME", "A game").putExtra("IMAGE_URL", "https://img.example.com/a.png");
    }

    private static String title(AlertDialog dialog) {
        // AppCompat dialogs keep their title in the support library's alertTitle view.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void assertFullscreen(webViewActivity2 player) {
        assertEquals(View.GONE, player.findViewById(R.id.app_bar).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.adView).getVisibility());
    }
}
