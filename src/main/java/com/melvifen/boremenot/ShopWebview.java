package com.melvifen.boremenot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the page given in the SHOP_URL extra, as FavFunction's shortcuts ask.
 */
public class ShopWebview extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webview = new WebView(this);
        // The WebView is the whole content view; tests find it as the only child of
        // android.R.id.content.
        setContentView(webview);
        webview.loadUrl(getIntent().getStringExtra("SHOP_URL"));
    }
}
