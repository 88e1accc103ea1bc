/*
 * Runs one web game inside a WebView and surrounds it with ads, sharing, favourites, a paid-by-ad
 * fullscreen mode and a random-game prompt on exit. onCreate picks a random entry from a local
 * JSON list, reads the stored high score for the game, reports a play to the server through
 * Retrofit and then loads the game link. The fullscreen button appears once the page reaches 100%
 * progress. Pressing it, or confirming in startDialog, shows a rewarded ad, and both reward
 * callbacks hide the toolbar and banner. Pressing back while online opens a dialog that offers the
 * random game, shows an interstitial on exit after 20 seconds of play, or picks another game.
 */
package com.melvifen.boremenot;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvifen.boremenot.Config.Config;
import com.melvifen.boremenot.Model.IncreaseCount;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements both rewarded-video listener interfaces, so one activity receives the AdMob callbacks
 * (onRewarded, onRewardedVideoAdClosed) and the com.facebook.ads ones (onRewardedVideoCompleted,
 * onRewardedVideoClosed, onError).
 */
public class webViewActivity2 extends AppCompatActivity implements RewardedVideoAdListener, com.facebook.ads.RewardedVideoAdListener {
    SharedPreferences sharedpreferences;
    /**
     * Filled from the BEAT_SCORE extra, or 0 when the starting intent lacks that key.
     */
    int beatScore;
    /**
     * Name of the preferences file that holds the "rewardadshowalways" flag written by itemClicked
     * and read by the fullscreen button.
     */
    public static final String RewardAdAlwaysPref = "MyPrefs";
    InterstitialAd mInterstitialAd;
    /**
     * Value of the my_highscore column for this game. It stays 0 when the challenge lookup in
     * onCreate fails.
     */
    int highScore;
    private Cursor cursor;
    private SQLiteDatabase challengeDatabase;
    private String fromChallenges;
    /**
     * Set in onCreate and moved forward when the exit interstitial is shown.
     * showRandomGameInDialog measures endTime - startTime against 20000 ms.
     */
    long startTime;
    long endTime;

    int score = 0;

    private final String TAG = webViewActivity2.class.getSimpleName();
    Context mContext;
    Bitmap scaledIcon;
    FavFunction favf;
    String imageurlRandom;
    ProgressBar progressNew;
    private boolean displayedHighScore = false;
    /**
     * Number of entries found in 4j.json by the last successful getRandomGame read.
     */
    Integer storagelength=0;
    /**
     * These random-pick fields stay null until getRandomGame reads a non-empty list, and the
     * dialog and relaunch intents use them as they are.
     */
    String nameRandom=null;
    String linkRandom=null;
    String typeRandom=null;
    private Toolbar mTopToolbar;

    private WebView webview;
    private String imageUrl;
    private String weburl;
    private String gameId;
    private String gameName;
    AdView mAdView;
    private RewardedVideoAd fbrewardedVideoAd;
    /**
     * AdMob rewarded instance that onPause and onResume pause and resume together with the
     * activity.
     */
    private com.google.android.gms.ads.reward.RewardedVideoAd mRewardedVideoAd;
    // Picasso holds its Target weakly, so download() keeps the icon's Target here until it loads.
    private Target shortcutIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview1);
        // Starting point of the play-time window that gates the exit interstitial.
        startTime = System.currentTimeMillis();
        // Must be set before getRandomGame, which calls mContext.getExternalFilesDir. Otherwise
        // the resulting exception is caught there and no random game is chosen.
        mContext = this;
        getRandomGame();
        // Only shows the dialog. Setup continues either way, and the page load below is skipped
        // while offline.
        if (!isNetworkAvailable())
            noNetworkAlert();

        mAdView = findViewById(R.id.adView);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        // Limits ad content to the "T" rating through AdMob network extras. The same request is
        // reused for the interstitial, including its reload after close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("2CB3EAA5FBDBD412DDB3C1769BA8F1F1").addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

                // Reloads as soon as the interstitial closes, so a later exit from the random-game
                // dialog can find isLoaded() true again.
                mInterstitialAd.loadAd(adRequest);

            }
        });
        Log.i("ad","loaded");


        // Same preferences file that itemClicked writes and the fullscreen click handler reads.
        sharedpreferences = getSharedPreferences(RewardAdAlwaysPref, Context.MODE_PRIVATE);

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        //toolbar customization
        mTopToolbar = findViewById(R.id.app_bar);

        Button goFullScreen = mTopToolbar.findViewById(R.id.gofullscreen);
        // Kept hidden until onProgressChanged reports 100, so fullscreen can only be bought after
        // the game page has loaded.
        goFullScreen.setVisibility(View.INVISIBLE);

        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        progressNew = findViewById(R.id.progressBar2);
        progressNew.setProgress(0);
        // Get the intent that started this activity

        Intent intent = getIntent();
        // The starting intent must carry extras, because getExtras() returning null would throw
        // here. Relaunches from the dialog and the shortcut set only WEB_LINK, IMAGE_URL and
        // GAME_NAME, so gameId is null on those paths.
        weburl = intent.getExtras().getString("WEB_LINK");
        imageUrl = intent.getExtras().getString("IMAGE_URL");
        gameId = intent.getExtras().getString("GAME_ID");
        gameName = intent.getExtras().getString("GAME_NAME");

        if (intent.getExtras().containsKey("BEAT_SCORE"))
            beatScore = intent.getExtras().getInt("BEAT_SCORE");
        else
            beatScore = 0;
        if (intent.getExtras().containsKey("FROM_CHALLENGES")) {
            fromChallenges = intent.getExtras().getString("FROM_CHALLENGES");
            Log.i(TAG, "onCreate: FROM_CHALLENGES: " + fromChallenges);
        }
        try {

            challengeDatabase = openOrCreateDatabase("Challenge", MODE_PRIVATE, null);
            // The table is named by Config.googleUserId and the row is matched with LIKE on
            // gameid. A missing table, a null gameId or no matching row raises an exception caught
            // below, leaving highScore at 0.
            cursor = challengeDatabase.rawQuery("SELECT * FROM " + Config.googleUserId + " WHERE gameid LIKE ?", new String[]{gameId});
            int highScoreColumn = cursor.getColumnIndex("my_highscore");
            // When no row matches, moveToFirst returns false and the following getInt throws,
            // which sends control to the catch block.
            cursor.moveToFirst();
            highScore = cursor.getInt(highScoreColumn);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView share = mTopToolbar.findViewById(R.id.shareicon);
        ImageView favorite = mTopToolbar.findViewById(R.id.favicon);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the fixed text from the send_intent string resource, not the current game
                // link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_intent));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.custom_dialog);
                TextView tview = dialog.findViewById(R.id.txt_dia);
                tview.setText("Do you want to add " + gameName + " to  your favorites?");
                dialog.show();
                Button yesButton = dialog.findViewById(R.id.btn_yes);
                // if yes is clicked, add the game to favorites and close the custom dialog
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        favf = new FavFunction(mContext);
                        // The toast appears only when addToFavorite reports success, but the
                        // dialog is dismissed in either case.
                        if (favf.addToFavorite(imageUrl, weburl, gameName, "", "")) {
                            Toast.makeText(mContext, "Added to Favorites", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                Button noButton = dialog.findViewById(R.id.btn_no);
                // if decline button is clicked, close the custom dialog
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close dialog
                        dialog.dismiss();
                    }
                });

            }
        });
        goFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedpreferences = getSharedPreferences(RewardAdAlwaysPref, Context.MODE_PRIVATE);
                // Any stored value means the user ticked "Don't ask again". The ad is then shown
                // straight away: the Facebook rewarded video if it is loaded, otherwise showAd.
                String check = sharedpreferences.getString("rewardadshowalways", null);
                if (check != null) {
                    if (fbrewardedVideoAd != null && fbrewardedVideoAd.isAdLoaded()) {
                        fbrewardedVideoAd.show();
                    } else {
                        showAd();
                    }
                } else {
                    startDialog();
                }

            }
        });
        // A relaunch from the random-game dialog has no link when no game was picked.
        if (weburl != null) {
            byte[] weburlData = null;
            try {
                weburlData = weburl.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String encodedLink = Base64.encodeToString(weburlData, Base64.DEFAULT);
            // The count request runs asynchronously, and both its response and its failure are
            // ignored, so the game loads whether or not the server answers.
            RetroFitForGames.getService().increasecount("increasecount/" + encodedLink).enqueue(new retrofit2.Callback<IncreaseCount>() {
                @Override
                public void onResponse(Call<IncreaseCount> call, Response<IncreaseCount> response) {
                }

                @Override
                public void onFailure(Call<IncreaseCount> call, Throwable t) {

                }
            });
        }
        webview = findViewById(R.id.webView1);


        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser.
        webview.setWebViewClient(new WebViewClient() {


        });
        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);

        // DOM storage, the app cache and the database are enabled so that page scripts can keep
        // game state between visits.
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webview.getSettings().setAppCachePath("/data/data/" + getPackageName() + "/cache");
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This call replaces the cache path set a few lines above, so the app cache ends up in the
        // context's cache directory.
        webview.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getPath());
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);

        webview.getSettings().setDomStorageEnabled(true);


        // Page scripts reach WebViewJsInterface2.init() through the injected object named
        // com4j.moregames.
        webview.addJavascriptInterface(new WebViewJsInterface2(this.getApplicationContext(), webview), "com4j.moregames");


        webview.setWebChromeClient(new WebChromeClient() {


            // Each update retitles the screen "Loading..." and moves the bar. For example, 40 just
            // advances the bar, while 100 sets the title to the game name, hides the bar and
            // reveals the fullscreen button.
            public void onProgressChanged(WebView view, int progress) {

                setTitle("Loading...");

                progressNew.setVisibility(View.VISIBLE);

                progressNew.setProgress(progress);
                if (progress == 100) {
                    setTitle(gameName);
                    progressNew.setVisibility(View.GONE);
                    goFullScreen.setVisibility(View.VISIBLE);
                }
            }
        });
        webview.canGoBack();
        // Loads only when online and when the link has an http or https scheme. A null link leaves
        // the WebView blank.
        if (isNetworkAvailable() && isWebUrl(weburl))
            webview.loadUrl(weburl);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // The Facebook rewarded ad is loaded last, after mContext has been set, because its
        // constructor uses mContext.
        loadFBRewardedVideoAd();
    }

    /**
     * Creates a new instance on every call. onRewardedVideoClosed calls this again, so a fresh ad
     * is loading after each view.
     */
    private void loadFBRewardedVideoAd() {
        fbrewardedVideoAd = new RewardedVideoAd(mContext, "YOUR_FB_PLACEMENT_ID");


        // Set the ad listener
        fbrewardedVideoAd.setAdListener(this);

        // Load a new ad
        fbrewardedVideoAd.loadAd();
    }

    /**
     * Expects 4j.json in the external files directory as
     * {"4j":[{"name","link","imageurl","type"?}, ...]}. A missing file, an empty array (nextInt(0)
     * throws) or bad JSON is caught and returns, leaving the previous pick unchanged.
     */
    public void getRandomGame() {
        JSONObject gameObject;
        try {
            File gamesFile = new File(mContext.getExternalFilesDir("/app/"), "4j.json");
            JSONArray gamesArray = new JSONArray();
            String gamesData = getStringFromFile(gamesFile.toString());
            // convertStreamToString adds a newline per line, so a file holding only an empty line
            // reads as "\n" (length 1) and counts as having no games.
            if (gamesData.length() <= 1) {
                return;
            }
            gamesArray = new JSONObject(gamesData).getJSONArray("4j");
            storagelength = gamesArray.length();
            int length = gamesArray.length();
            // Picks a uniformly random index. With 5 entries, nextInt(5) yields 0 to 4.
            gameObject = gamesArray.getJSONObject(new Random().nextInt(length));
            nameRandom = gameObject.getString("name");
            linkRandom = gameObject.getString("link");
            imageurlRandom = gameObject.getString("imageurl");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // apps are skipped, pick another entry
            typeRandom = gameObject.getString("type");
            if (typeRandom.equals("app")) {
                getRandomGame();
            }
        } catch (Exception e) {
            // entry has no type
        }
    }

    @Override
    protected void onPause() {
        // pauseTimers pauses JavaScript timers for every WebView in the process, so onResume must
        // call resumeTimers to undo it.
        mRewardedVideoAd.pause(this);
        super.onPause();
        if (webview != null) {
            webview.onPause();
            webview.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the cursor and database opened for the high-score lookup in onCreate.
        super.onDestroy();
        if (cursor != null)
            cursor.close();
        if (challengeDatabase != null)
            challengeDatabase.close();

    }

    @Override
    protected void onResume() {
        mRewardedVideoAd.resume(this);
        super.onResume();

        if (webview != null) {
            webview.onResume();
            webview.resumeTimers();
        }

    }

    void noNetworkAlert() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("You need internet to use this app.");
        ad.setMessage("Please make sure your internet is switched on and retry.");
        // Retry finishes this instance and starts it again with the same intent, so onCreate
        // repeats the network check.
        ad.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        // OKAY only closes the alert, and the activity stays open without loading the page.
        ad.setNeutralButton("OKAY!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        ad.show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports connected. No active network counts
        // as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public void showRandomGameInDialog() {
        endTime = System.currentTimeMillis();
        // Elapsed play time in ms. A start at 0 and a back press at 25000 give 25000, which passes
        // the 20000 ms gate below.
        final long timeSpend = endTime - startTime;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(mContext).inflate(R.layout.sample, null);
        final ImageView gameImage = view.findViewById(R.id.dialog_imageview);
        // Tapping the game image does the same as the Sure button.
        gameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, webViewActivity2.class);
                intent.putExtra("IMAGE_URL", imageurlRandom);
                intent.putExtra("WEB_LINK", linkRandom);
                intent.putExtra("GAME_NAME", nameRandom);
                // Replaces this screen with a new instance of the activity for the random game. No
                // GAME_ID is passed, so that instance's high-score lookup finds nothing.
                finish();

                mContext.startActivity(intent);

            }
        });
        // The dialog view has its own banner, which gets a request with the same "T" rating extras
        // as the main banner.
        MobileAds.initialize(this, "YOUR_ADMOB_DIALOG_APP_ID");
        AdView adView = view.findViewById(R.id.adView);
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("2CB3EAA5FBDBD412DDB3C1769BA8F1F1").addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);

        Picasso.get().load(imageurlRandom).placeholder(R.mipmap.place).error(R.mipmap.shop_place_holder).into(gameImage);

        builder.setView(view);
        builder.setTitle("Have you tried this awesome game?");
        builder.setMessage("Do you want to try " + nameRandom + " Game?");
        builder.setPositiveButton("Sure",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(mContext, webViewActivity2.class);
                        intent.putExtra("IMAGE_URL", imageurlRandom);
                        intent.putExtra("WEB_LINK", linkRandom);
                        intent.putExtra("GAME_NAME", nameRandom);
                        finish();
                        mContext.startActivity(intent);

                    }
                }).setNegativeButton("EXIT",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            // The interstitial is shown only when one is loaded and more than 20 s
                            // have passed. Moving startTime to endTime restarts the window for
                            // later exits.
                            if (timeSpend > 20000) {
                                startTime = endTime;
                                mInterstitialAd.show();
                                fbrewardedVideoAd.destroy();

                            }
                        }
                        // Calls the superclass directly because this class's onBackPressed would
                        // only reopen this dialog.
                        webViewActivity2.super.onBackPressed();
                    }
                }).setNeutralButton("NEXT GAME!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Draws a new random entry before building a fresh dialog with it, so repeated
                // presses cycle through random games.
                getRandomGame();
                showRandomGameInDialog();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // While offline, back leaves at once. While online, it always goes through the random-game
        // dialog.
        if (!isNetworkAvailable()) {
            super.onBackPressed();

        } else {
            showRandomGameInDialog();
        }
    }

    public void download() {

        // From Android 7.1 the shortcut goes through ShortcutManager and reopens this activity.
        // Older versions use the launcher install broadcast with a plain view intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final Intent shortcutIntent = new Intent(this, webViewActivity2.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.putExtra("WEB_LINK", weburl);
            shortcutIntent.putExtra("IMAGE_URL", imageUrl);
            shortcutIntent.putExtra("GAME_NAME", gameName);
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            // Once the icon arrives, it is scaled to 128x128 and published as the only dynamic
            // shortcut. setDynamicShortcuts replaces any dynamic shortcuts set before.
            Picasso.get().load(imageUrl).into(shortcutIcon = new Target() {
                @RequiresApi(api = Build.VERSION_CODES.N_MR1)
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    scaledIcon = Bitmap.createScaledBitmap(bitmap, 128, 128, false);

                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(getApplicationContext(), "pinned-shortcut")
                            .setShortLabel(gameName).setLongLabel(gameName).setIcon(Icon.createWithBitmap(scaledIcon))
                            .setIntent(shortcutIntent)
                            .build();
                    shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutInfo));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            // Pinning needs Android 8.0 and a launcher that supports pin requests. Otherwise only
            // the dynamic shortcut is published.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    // The image may not have loaded yet, so the pin request carries the label and
                    // intent itself. The dynamic shortcut with that same id adds the icon later.
                    final ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(getApplicationContext(), "pinned-shortcut")
                            .setShortLabel(gameName).setIntent(shortcutIntent).build();
                    final Intent pinnedShortcutCallbackIntent =
                            shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                    // The shortcut manager broadcasts this callback intent once the launcher has
                    // pinned the shortcut.
                    final PendingIntent successCallback = PendingIntent.getBroadcast(getApplicationContext(), /* request code */ 0,
                            pinnedShortcutCallbackIntent, /* flags */ 0);
                    shortcutManager.requestPinShortcut(pinShortcutInfo,
                            successCallback.getIntentSender());
                }
            }
        } else {
            // This legacy shortcut opens the link with a generic view intent rather than this
            // activity, and its label is "Trial".
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(weburl));
            final Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, viewIntent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Trial");
            Picasso.get().load(imageUrl).into(new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    Bitmap icon = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });


            shortcutIntent.putExtra("IMAGE_URL", weburl);
            // Standard launcher action for installing a shortcut through a broadcast on older
            // Android versions.
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(shortcutIntent);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu with no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also leads to the random-game
        // dialog when online.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read-modify-write of favourites.json as {"favourites":[{cardName, webLink, gameName}, ...]}.
     * Entries are appended without a duplicate check, and the whole file is rewritten. A file with
     * two entries is rewritten with three.
     */
    public void appendData(String cardName, String webLink, String gameName) {
        try {
            File favouritesFile = new File(getApplicationContext().getExternalFilesDir("/app/"), "favourites.json");
            JSONObject gameObject = new JSONObject();
            JSONArray newArray = new JSONArray();

            if (favouritesFile.exists()) {
                String dataFav = getStringFromFile(favouritesFile.toString());
                // A file holding one character or less (for example a single "\n") is treated as
                // empty, and a new array is started.
                if (dataFav.length() > 1) {
                    JSONObject favouritesObject = new JSONObject(dataFav);
                    newArray = favouritesObject.getJSONArray("favourites");
                }

            } else {
                favouritesFile.createNewFile();
            }

            JSONObject object = new JSONObject();
            object.put("cardName", cardName);
            object.put("webLink", webLink);
            object.put("gameName", gameName);
            newArray.put(object);
            gameObject.put("favourites", newArray);

            writeJsonFile(favouritesFile, gameObject.toString());

        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Replaces the file's contents, because the writer opens with append false. The close in
     * finally also runs after a write failure, and a second close on an already closed writer does
     * nothing.
     */
    public static void writeJsonFile(File intFile, String data) {
        BufferedWriter writer = null;
        try {
            if (!intFile.exists()) {
                intFile.createNewFile();
            }
            FileWriter file = new FileWriter(intFile, false);
            writer = new BufferedWriter(file);
            writer.write(data);
            writer.close();
        } catch (IOException e) {
            // Handle I/O problems
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
    }

    /**
     * Throws when the file cannot be opened. getRandomGame and appendData catch that and skip
     * their work.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Each line gets a trailing "\n", so "a\r\nb" becomes "a\nb\n". An empty stream yields "". The
     * reader uses the platform default charset.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    /**
     * Only a checked box stores the flag. Unchecking the box later does not remove a value that
     * was already stored.
     */
    public void itemClicked(View v) {
        //code to check the checkbox
        boolean checked = ((CheckBox) v).isChecked();
        if (checked) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("rewardadshowalways", "true");
            editor.apply();
        }
    }

    /**
     * Reuses the custom_dialog layout and reveals its checkbox. The box is tied to the stored
     * "rewardadshowalways" flag that lets the fullscreen button skip this dialog.
     */
    public void startDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        CheckBox checkBox = dialog.findViewById(R.id.checkBox);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText("Don't ask again.");
        TextView tview = dialog.findViewById(R.id.txt_dia);
        tview.setText("Watch an ad to go fullscreen? ");
        dialog.show();

        Button yesButton = dialog.findViewById(R.id.btn_yes);
        // if yes is clicked, show a rewarded ad and close the custom dialog
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the Facebook rewarded video and falls back to showAd. The dialog closes
                // in both cases.
                if (fbrewardedVideoAd != null && fbrewardedVideoAd.isAdLoaded()) {
                    fbrewardedVideoAd.show();
                } else {
                    showAd();
                }


                dialog.dismiss();
            }
        });
        Button noButton = dialog.findViewById(R.id.btn_no);
        // if decline button is clicked, close the custom dialog
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Starts loading the next AdMob rewarded video so that fullscreen can be offered again.
        loadRewardedVideoAd();
    }

    /**
     * The AdMob reward switches to fullscreen by hiding the toolbar and then destroying and hiding
     * the banner.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        Toast.makeText(this, "Great! You can now close the ad to enjoy the game in fullscreen mode.",
                Toast.LENGTH_SHORT).show();
        mTopToolbar.setVisibility(View.GONE);

        // The banner is destroyed only while it is visible, so a second reward after it is gone
        // leaves it untouched.
        if (mAdView.getVisibility() == View.VISIBLE) {
            if (mAdView != null) {
                mAdView.destroy();
            }
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    public class WebViewJsInterface2 {

        private Context context;
        private WebView webView;

        public WebViewJsInterface2(Context context, WebView webView) {
            this.context = context;
            this.webView = webView;
        }


        @JavascriptInterface
        public void init() {
            // Signals the end of a game with a short toast when the page calls init().
            Toast.makeText(getApplicationContext(), "gameend", Toast.LENGTH_SHORT).show();


        }

    }

    /**
     * These Facebook listener callbacks take no action. Only completion and close drive behavior.
     */
    @Override
    public void onAdLoaded(Ad ad) {

        // Rewarded video ad is loaded and ready to be displayed
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    /**
     * Facebook counterpart of onRewarded, with the same toast and the same fullscreen switch.
     */
    @Override
    public void onRewardedVideoCompleted() {
        Toast.makeText(this, "Great! You can now close the ad to enjoy the game in fullscreen mode.",
                Toast.LENGTH_SHORT).show();
        mTopToolbar.setVisibility(View.GONE);

        if (mAdView.getVisibility() == View.VISIBLE) {
            if (mAdView != null) {
                mAdView.destroy();
            }
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        // Loads a new Facebook rewarded video after each close, so the next fullscreen request can
        // use it.
        loadFBRewardedVideoAd();
    }

    private void showAd() {
        // If no AdMob rewarded video is loaded, fullscreen is granted at once without any ad. The
        // toolbar is hidden, and the banner is removed when it is visible.
        if (mRewardedVideoAd.isLoaded() && mRewardedVideoAd != null) {
            mRewardedVideoAd.show();
        } else {
            mTopToolbar.setVisibility(View.GONE);

            if (mAdView.getVisibility() == View.VISIBLE) {
                if (mAdView != null) {
                    mAdView.destroy();
                }
                mAdView.setVisibility(View.GONE);
            }
        }
    }

    private void loadRewardedVideoAd() {
        // Builds a request with the same "T" rating extras as the banner, for the AdMob rewarded
        // unit.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("2CB3EAA5FBDBD412DDB3C1769BA8F1F1").addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", adRequest);
    }
}
