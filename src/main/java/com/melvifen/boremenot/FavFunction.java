/*
 * Keeps a list of favourite cards as a JSON file in the app's external files directory, and
 * creates launcher shortcuts for cards. addToFavorite and removeFromFavorite each read the whole
 * file through getStringFromFile, change the "favourites" array in memory and write the whole
 * document back with writeJsonFile. Entries are matched only by their "link" value. The
 * addShortcut overloads build an Intent for the target screen. On Android O and later they hand it
 * to ShortcutManager as a dynamic shortcut and a pin request; on older versions they send the
 * launcher's install-shortcut broadcast instead.
 */
package com.melvifen.boremenot;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavFunction {
    private Vector<CardContainer> cards;
    Context mContext;
    /**
     * scaledIcon and dynamicIntent hold the icon and intent built by the most recent addShortcut
     * call.
     */
    Bitmap scaledIcon=null;
    Boolean alreadyFav=false;
    Intent dynamicIntent=null;
    public FavFunction(Context context){
        mContext=context;
    }
    /**
     * Returns true both when a new entry was written and when an entry with the same link already
     * existed and nothing changed. Returns false when any step throws, for example on malformed
     * JSON, a missing "favourites" key or a stored entry without a "link" field.
     */
    public boolean addToFavorite(String imageurl,String link,String name,String type,String packagename){
        try {
            // Both addToFavorite and removeFromFavorite use this same directory and file name, so
            // they always operate on one shared file.
            File sdcard = mContext.getExternalFilesDir("/app/");
            File file = new File(sdcard, "racingfavourites.json");
            JSONArray fav = new JSONArray();
            if (file.exists()){
                Log.i("Object","file exists");
                String jsonStr = getStringFromFile(file.toString());
                // getStringFromFile adds a newline after every line it reads. An empty file
                // therefore gives "" and a single blank line gives "\n" (length 1). Neither is
                // parsed, and fav stays an empty array.
                if(jsonStr.length()>1){
                    JSONObject obj = new JSONObject(jsonStr);
                    fav = obj.getJSONArray("favourites");
                }
                // Each stored entry is compared by link only, so a card with the same link but a
                // different name or image counts as already present.
                for (int i = 0; i < fav.length(); i++) {
                    JSONObject jsonObj = fav.getJSONObject(i);
                    if(jsonObj.getString("link").equals(link)){
                        alreadyFav=true;
                        Log.i("Object",alreadyFav.toString());
                    }
                }
            }
            else{
                // A newly created file is empty, so the new card becomes the first element of a
                // fresh array.
                file.createNewFile();
            }
            // The file is rewritten only when no matching link was found. The new entry goes at
            // the end, so file order is the order in which cards were added.
            if(alreadyFav==false){
                JSONObject newcard = new JSONObject();
                newcard.put("name",name);
                newcard.put("link",link);
                newcard.put("imageurl",imageurl);
                newcard.put("type",type);
                newcard.put("packagename",packagename);
                fav.put(newcard);
                JSONObject favourites = new JSONObject();
                favourites.put("favourites",fav);
                Log.i("Objectno",favourites.toString());
                writeJsonFile(file, favourites.toString());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns the array index of the matching entry, or -1 when nothing matched or any step threw.
     * A missing file makes getStringFromFile throw FileNotFoundException, which also gives -1.
     * GridAdapter removes the same index from its own list, so that list must follow the file's
     * order.
     */
    public int removeFromFavorite(String link){
        try {
            File sdcard = mContext.getExternalFilesDir("/app/");
            File file = new File(sdcard, "racingfavourites.json");
            JSONArray fav = new JSONArray();
            String  jsonStr = getStringFromFile(file.toString());
            if(jsonStr.length()>1){
                JSONObject obj = new JSONObject(jsonStr);
                fav = obj.getJSONArray("favourites");
            }
            int itemPosition=-1;
            for (int i = 0; i < fav.length(); i++) {
                JSONObject jsonObj = fav.getJSONObject(i);
                if(jsonObj.getString("link").equals(link)){
                    // JSONArray.remove exists only from API 19 (KITKAT). Older versions rebuild
                    // the array without element i instead.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        fav.remove(i);
                    }else{
                        fav=RemoveJSONArray(fav, i);
                    }
                    // When several entries share the link, the index of the last match seen is
                    // returned.
                    itemPosition=i;
                }
            }
            JSONObject favourites = new JSONObject();
            favourites.put("favourites",fav);
            // The file is written back even when nothing matched. That rewrite normalises the JSON
            // text but keeps the same entries.
            writeJsonFile(file, favourites.toString());
            return itemPosition;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    /**
     * Returns a new array holding every element except the one at pos, leaving jarray untouched.
     * For example, [a, b, c] with pos 1 gives [a, c]. A pos outside the range gives a full copy.
     */
    public static JSONArray RemoveJSONArray(JSONArray jarray, int pos) {
        JSONArray newArray = new JSONArray();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (i != pos)
                    newArray.put(jarray.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArray;
    }
    /**
     * Builds a shortcut that opens ShopWebview with the link passed as the "SHOP_URL" extra.
     */
    public boolean addShortcut(String name, String link, String imageurl, Bitmap icon){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dynamicIntent  = new Intent(mContext, ShopWebview.class);
            dynamicIntent.setAction(Intent.ACTION_VIEW);
            dynamicIntent.putExtra("SHOP_URL", link);
            ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
            // The icon is scaled to 128×128 with filtering off. The Bitmap passed in must be
            // non-null.
            scaledIcon = Bitmap.createScaledBitmap(icon, 128, 128, false);
            // The shortcut id is the name, so calling again with the same name updates that
            // shortcut rather than adding another.
            ShortcutInfo shortcut = new ShortcutInfo.Builder(mContext, name)
                    .setShortLabel(name)
                    .setLongLabel(name)
                    .setIcon(Icon.createWithBitmap(scaledIcon))
                    .setIntent(dynamicIntent)
                    .build();
            // setDynamicShortcuts replaces the app's whole set of dynamic shortcuts with this
            // single one.
            shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));
            if (shortcutManager.isRequestPinShortcutSupported()) {
                // The pin request carries only the id. The launcher takes label, icon and intent
                // from the dynamic shortcut with the same id published just above, so that step
                // must come first.
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(mContext, name).build();
                Intent pinnedShortcutCallbackIntent =
                        shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                PendingIntent.getBroadcast(mContext, /* request code */ 0,
                        pinnedShortcutCallbackIntent, /* flags */ 0);
                shortcutManager.requestPinShortcut(pinShortcutInfo,
                        null);
            }
        }
        else{
            // Before Android O there is no ShortcutManager. The target intent is wrapped in the
            // legacy EXTRA_SHORTCUT_* extras instead.
            dynamicIntent =new Intent(mContext, ShopWebview.class);
            dynamicIntent.setAction(Intent.ACTION_VIEW);
            dynamicIntent.putExtra("SHOP_URL",link);
            Intent shortcutintent = new Intent();
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, dynamicIntent);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            scaledIcon = Bitmap.createScaledBitmap(icon, 128, 128, false);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledIcon);
            // This is the legacy launcher action. The broadcast gives no result back, and only
            // launchers that listen for it create the shortcut.
            shortcutintent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            mContext.sendBroadcast(shortcutintent);
        }
        return true;
    }
    /**
     * Works like the other overload, but picks the target screen from type. A type of null, "game"
     * or the literal text "null" opens webViewActivity2. Any other type opens MainTabActivity with
     * FROM_SHORTCUT set, plus the type and package name extras.
     */
    public boolean addShortcut(String name, String link, String imageurl, String type, String packageName, Bitmap icon){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The null test comes first so that type.equals is never called on null.
            if(type==null || type.equals("game") || type.equals("null")) {
                dynamicIntent = new Intent(mContext, webViewActivity2.class);
                dynamicIntent.setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("IMAGE_URL", imageurl);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("GAME_NAME", name);
            }
            else{
                dynamicIntent = new Intent(mContext, MainTabActivity.class);
                dynamicIntent.setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("FROM_SHORTCUT", true);
                dynamicIntent.putExtra("GAME_NAME", name);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("IMAGE_URL", imageurl);
                dynamicIntent.putExtra("GAME_TYPE", type);
                dynamicIntent.putExtra("GAME_PACKAGE_NAME", packageName);
            }
            ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
            scaledIcon = Bitmap.createScaledBitmap(icon, 128, 128, false);
            ShortcutInfo shortcut = new ShortcutInfo.Builder(mContext, name)
                    .setShortLabel(name)
                    .setLongLabel(name)
                    .setIcon(Icon.createWithBitmap(scaledIcon))
                    .setIntent(dynamicIntent)
                    .build();
            shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));
            if (shortcutManager.isRequestPinShortcutSupported()) {
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(mContext, name).build();
                Intent pinnedShortcutCallbackIntent =
                        shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                PendingIntent.getBroadcast(mContext, /* request code */ 0,
                        pinnedShortcutCallbackIntent, /* flags */ 0);
                shortcutManager.requestPinShortcut(pinShortcutInfo,
                        null);
            }
        }
        else{
            // Same routing rule as the Android O branch, so a shortcut opens the same screen on
            // every version.
            if(type==null || type.equals("game") || type.equals("null")) {
                dynamicIntent =new Intent(mContext, webViewActivity2.class);
                dynamicIntent.setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("IMAGE_URL", imageurl);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("GAME_NAME",name);
            }
            else {
                dynamicIntent = new Intent(mContext, MainTabActivity.class);
                dynamicIntent.setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("FROM_SHORTCUT", true);
                dynamicIntent.putExtra("GAME_NAME", name);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("IMAGE_URL", imageurl);
                dynamicIntent.putExtra("GAME_TYPE", type);
                dynamicIntent.putExtra("GAME_PACKAGE_NAME", packageName);
            }
            Intent shortcutintent = new Intent();
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, dynamicIntent);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            scaledIcon = Bitmap.createScaledBitmap(icon, 128, 128, false);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledIcon);
            shortcutintent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            mContext.sendBroadcast(shortcutintent);
        }
        return true;
    }
    public static int favAndShort(){
        return 45;
    }
    /**
     * Any IOException is only printed and is not reported to the caller. addToFavorite therefore
     * still returns true when this write fails.
     */
    public static void writeJsonFile(File file, final String jsonString) {
        BufferedWriter buf = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            // Append is false, so the file is truncated and the whole document replaces the old
            // content.
            FileWriter fileWriter = new FileWriter(file, false);

            buf = new BufferedWriter(fileWriter);
            buf.write(jsonString);


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // close flushes the BufferedWriter. Without it the buffered text may never reach the
            // file.
            if (buf != null)
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
    /**
     * Reads the whole file as text. It throws when the file is missing or cannot be opened, and
     * callers catch that in their own try blocks.
     */
    public static String getStringFromFile (String filePath) throws Exception {
        File fl  = new File(filePath);
        FileInputStream fin= new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * readLine drops each line terminator and a "\n" is added back. So "a\r\nb" becomes "a\nb\n",
     * and any non-empty input ends in a newline. Bytes are decoded with the platform default
     * charset.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
}
