/*
 * Sets up a two-page pager, games first and favourites second, bound to the tab strip. When
 * launched from a pinned shortcut, it also routes that shortcut's extras to the right target. The
 * pager adapter builds each page only when asked for it. The shortcut is handled once the tabs
 * exist, and only on the first creation. The GAME_TYPE extra picks the target: an installed app, a
 * browser or the player.
 */
package com.melvifen.boremenot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.melvifen.boremenot.Tabs.FavouriteTab;
import com.melvifen.boremenot.Tabs.ImageTab;

/**
 * The launcher: the games tab and the favourites tab. Started by a shortcut with FROM_SHORTCUT,
 * it also opens that shortcut's app, website or game.
 */
public class MainTabActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the favourites page; getCount keeps positions to
                // 0 and 1.
                return position == 0 ? new ImageTab() : new FavouriteTab();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Games" : "Favourites";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // A recreate passes a non-null bundle, so after a rotation, for example, the shortcut's
        // target is not opened a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra("FROM_SHORTCUT", false)) {
            openShortcut(getIntent());
        }
    }

    /**
     * As a card click does: an app is launched when installed, else its store page opens; a
     * website opens in a browser, Chrome first; any other type opens the player.
     */
    private void openShortcut(Intent shortcut) {
        String packageName = shortcut.getStringExtra("GAME_PACKAGE_NAME");
        String type = shortcut.getStringExtra("GAME_TYPE");
        if ("app".equals(type)) {
            // This is null when the package is not installed or has no launcher activity.
            Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                startActivity(launch);
            } else {
                GridAdapter.openAppRating(this, packageName);
            }
        } else if (!"website".equals(type)) {
            startActivity(new Intent(this, webViewActivity2.class)
                    .putExtra("IMAGE_URL", shortcut.getStringExtra("IMAGE_URL"))
                    .putExtra("WEB_LINK", shortcut.getStringExtra("WEB_LINK"))
                    .putExtra("GAME_NAME", shortcut.getStringExtra("GAME_NAME")));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shortcut.getStringExtra("WEB_LINK")));
            // Without Chrome, startActivity throws ActivityNotFoundException, and the same intent
            // is sent again with no package so that any browser may take it.
            intent.setPackage("com.android.chrome");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                startActivity(intent.setPackage(null));
            }
        }
    }
}
