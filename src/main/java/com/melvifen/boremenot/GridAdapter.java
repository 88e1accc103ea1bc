/*
 * Shows cards in a RecyclerView grid and handles what the user can do with each one. Binding reads
 * each item from the cards vector, cast to CardContainer; listCards is only forwarded to
 * webViewActivity2. Each item loads its image with Picasso and shows its name, plus a badge for
 * type "app". A hide button asks a Retrofit service to hide the game and drops the card when the
 * reply is successful. A tap opens the card by its link and type. A long press either removes the
 * card from FavFunction's favourites file (screen "fav") or adds it there, optionally with a
 * home-screen shortcut, and then recreates the host Activity.
 */
package com.melvifen.boremenot;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvifen.boremenot.Model.HideGame;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    /**
     * Bundle key under which listCards is passed to webViewActivity2.
     */
    public static final String PARCEL = "mylist";
    FavFunction favf;
    private final String TAG = GridAdapter.class.getSimpleName();
    Context mContext;
    private LayoutInflater inflater;
    List<CardContainer> listCards=new ArrayList<CardContainer>();
    private Vector<Object> cards;
    public static HashSet<Integer> selectedCards;
    /**
     * "fav" makes a long press offer removal from favourites; any other value makes it offer
     * adding to favourites.
     */
    private String screen;
    /**
     * listCards and objects are kept apart. Item count and binding use objects, while listCards is
     * only forwarded when a web game is opened.
     */
    public GridAdapter(Context context, List<CardContainer> listCards, Vector<Object> objects,String screen){
        inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        mContext=context;
        this.listCards=listCards;
        this.screen=screen;
        cards=objects;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,final int viewType) {
        View view;
        // getItemViewType always returns 1, so every item uses the recycle layout.
        if (viewType==1) {
            view = inflater.inflate(R.layout.recycle, parent, false);
        }else{
            view = inflater.inflate(R.layout.ad_layout, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(view,viewType);
        return viewHolder;
    }
    @Override
    public int getItemViewType(int position) {
        return 1;
    }
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        try {
            // Every element of cards must be a CardContainer. Any exception from the cast or from
            // image loading is swallowed, so the name and listeners below still get bound.
            String url = ((CardContainer) cards.get(position)).imageurl;
            if (url != null) {
                try {
                    url = url.replace("http:", "https:");
                } catch (Exception e) {
                }
                // The place image shows while loading and shop_place_holder shows if the load
                // fails.
                Picasso.get().load(url)
                        .placeholder(R.mipmap.place)
                        .error(R.mipmap.shop_place_holder)
                        .into(viewHolder.imageView);
            }
        } catch (Exception e) {
        }
        TextView textView = viewHolder.itemView.findViewById(R.id.name);
        Button button = viewHolder.itemView.findViewById(R.id.hide);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value fixed at bind time, so the card itself is kept for the
                // reply, which may come after another card has left the grid.
                final Object card = cards.get(position);
                // Base64 of the link's UTF-8 bytes is sent as the path segment after "hidegame/".
                // UTF-8 is supported on every Java platform, so data is filled here.
                String upLink = ((CardContainer) card).link;
                byte[] data = null;
                try {
                    data = upLink.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String link = Base64.encodeToString(data, Base64.DEFAULT);
                Call<HideGame> call = RetroFitForGames.getService().hidegame("hidegame/"+link);
                call.enqueue(new Callback<HideGame>() {
                    @Override
                    public void onResponse(Call<HideGame> call, Response<HideGame> response) {
                        // The toast shows the body's string form, or "null" when Retrofit gives no
                        // body, as for error statuses.
                        Toast.makeText(mContext, String.valueOf(response.body()), Toast.LENGTH_SHORT).show();
                        // onResponse runs for any HTTP reply, so an error status keeps the card.
                        if (response.isSuccessful()) {
                            // The card is removed by object rather than by index, so the right
                            // card goes even if positions have shifted since the click.
                            cards.remove(card);
                            notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onFailure(Call<HideGame> call, Throwable t) {
                        Toast.makeText(mContext,"failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        textView.setText(((CardContainer) cards.get(position)).name);
        // type must be non-null here; "app" shows the badge and any other value hides it.
        if (((CardContainer) cards.get(position)).type.equals("app")) {
            ImageView img = viewHolder.itemView.findViewById(R.id.adlogo);
            img.setVisibility(View.VISIBLE);
        } else {
            ImageView img = viewHolder.itemView.findViewById(R.id.adlogo);
            img.setVisibility(View.INVISIBLE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Store links are opened in the store by package id. split with limit 2 keeps
                // everything after the first "id=". For example, "...details?id=com.a.b&hl=en"
                // gives "com.a.b&hl=en".
                if (((CardContainer) cards.get(position)).link.contains("play.google.com")) {
                    String link = ((CardContainer) cards.get(position)).link;
                    String gameUrl = link.split("id=", 2)[1];
                    openAppRating(mContext, gameUrl);
                } else {
                    String link = ((CardContainer) cards.get(position)).link;
                    String imageurl = ((CardContainer) cards.get(position)).imageurl;
                    String name = ((CardContainer) cards.get(position)).name;
                    String type = ((CardContainer) cards.get(position)).type;
                    String packagename = ((CardContainer) cards.get(position)).packageName;
                    // An empty, "game" or "null" type opens the web game screen. listCards travels
                    // with it as a parcelable list, so it must be an ArrayList of parcelable
                    // cards.
                    if (type.length() == 0 || type == null || type.equals("game") || type.equals("null")) {
                        Intent intent = new Intent(mContext, webViewActivity2.class);
                        intent.putExtra("IMAGE_URL", imageurl);
                        intent.putExtra("WEB_LINK", link);
                        intent.putExtra("GAME_NAME", name);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(PARCEL, (ArrayList) listCards);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else {
                        final PackageManager pm = mContext.getPackageManager();
                        // isInstalled becomes true when any installed package other than
                        // com.android.chrome has exactly the card's package name.
                        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                        boolean isInstalled = false;
                        for (int i = 0; i < packages.size(); i++) {
                            if (!"com.android.chrome".equals(packages.get(i).packageName)) {
                                ApplicationInfo packageInfo = packages.get(i);
                                if (packagename.equals(packageInfo.packageName)) {
                                    isInstalled = true;
                                }
                            }
                        }
                        if (type.equals("app")) {
                            Log.e(TAG, "1");
                            if (isInstalled) {
                                Log.e(TAG, "2");
                                // Installed apps are started through their launcher intent.
                                Intent in = pm.getLaunchIntentForPackage(packagename);
                                mContext.startActivity(in);
                            } else {
                                try {
                                    Log.e(TAG, "3");
                                    // The market: link is tried first. If no activity handles it,
                                    // startActivity throws and the same page is opened over https
                                    // instead.
                                    Intent openAppIntent = new Intent(Intent.ACTION_VIEW);
                                    openAppIntent.setData(Uri.parse("market://details?id=" + packagename));
                                    mContext.startActivity(openAppIntent);
                                } catch (Exception e) {
                                    Log.e(TAG, "4");
                                    Intent openAppIntent = new Intent(Intent.ACTION_VIEW)
                                            .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
                                    mContext.startActivity(openAppIntent);
                                    Log.d(TAG, "Exception: " + e.getMessage());
                                }
                            }
                        } else if (type.equals("website")) {
                            Log.e(TAG, "5");
                            // Websites open in Chrome when it is installed. Otherwise
                            // ActivityNotFoundException clears the package and lets the system
                            // pick a browser. Types other than "app" and "website" do nothing on
                            // tap.
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.chrome");//Check if Chrome is available
                            try {
                                Log.e(TAG, "6");
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                intent.setPackage(null);
                                mContext.startActivity(intent);
                                Log.d(TAG, "Exception: " + ex.getMessage());
                            }
                        }
                    }
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            // The card's fields are copied when the listener is created at bind time. A long press
            // therefore always acts on the card this item was bound to, even if cards changes
            // before the press.
            String name = ((CardContainer) cards.get(position)).name;
            String link = ((CardContainer) cards.get(position)).link;
            String imageurl = ((CardContainer) cards.get(position)).imageurl;
            String type = ((CardContainer) cards.get(position)).type;
            String packageName = ((CardContainer) cards.get(position)).packageName;
            Bitmap bitmap = null;

            @Override
            public boolean onLongClick(View v) {
                // The image view's current drawable must be a BitmapDrawable, either the loaded
                // image or the placeholder. That bitmap becomes the shortcut icon.
                bitmap = ((BitmapDrawable) viewHolder.imageView.getDrawable()).getBitmap();
                if (screen.equals("fav")) {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.setContentView(R.layout.custom_dialog);
                    TextView txt = dialog.findViewById(R.id.txt_dia);
                    txt.setText("Do you want to remove " + name + " from your favorites?");
                    dialog.show();
                    Button yesButton = dialog.findViewById(R.id.btn_yes);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            favf = new FavFunction(mContext);
                            // The index is the entry's position in the favourites file and is used
                            // as a position in cards. The fav screen's list must therefore hold
                            // the file's entries in file order. A result of -1 leaves the list
                            // unchanged.
                            int index = favf.removeFromFavorite(link);
                            if (index >= 0) {
                                cards.remove(index);
                                notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        }
                    });
                    Button noButton = dialog.findViewById(R.id.btn_no);
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    return true;
                } else {
                    final Dialog dialog =
                            new Dialog(mContext);
                    dialog.setContentView(R.layout.custom_dialog);
                    TextView txt = dialog.findViewById(R.id.txt_dia);
                    txt.setText("Adding " + name + " " + "to favorites... Do you also want to create it's homescreen shortcut?");
                    dialog.show();
                    Button yesButton = dialog.findViewById(R.id.btn_yes);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            favf = new FavFunction(mContext);
                            // Adds the favourite and then a shortcut. addShortcut runs even when
                            // adding the favourite failed.
                            Boolean value = favf.addToFavorite(imageurl, link, name, type, packageName);
                            favf.addShortcut(name, link, imageurl, type, packageName, bitmap);
                            if (value) {
                                ((Activity) mContext).recreate();
                            }
                            dialog.dismiss();
                        }
                    });
                    Button noButton = dialog.findViewById(R.id.btn_no);
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            favf = new FavFunction(mContext);
                            // The "no" choice still adds the favourite; it only skips the
                            // shortcut.
                            Boolean value = favf.addToFavorite(imageurl, link, name, type, packageName);
                            if (value) {
                                ((Activity) mContext).recreate();
                            }
                            dialog.dismiss();
                        }
                    });
                    return true;
                }
            }
        });
    }
    @Override
    public long getItemId(int i) {
        // Positions double as stable ids.
        return i;
    }
    /**
     * Returns the vector the adapter binds from, so changes made through it appear after the
     * adapter is notified.
     */
    public Vector<Object> getCards() {
        return cards;
    }

        /**
         * Caches the image view, name text and hide button for one grid item. onBindViewHolder
         * reads only imageView from it and finds the name and button again through itemView.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private ImageView nativeAdIcon;
            private TextView tv;
            private TextView nativeAdTitle;
            private TextView nativeAdSocialContext;
            private TextView  nativeAdBody;
            private Button button;
            private Button nativeAdCallToAction;
            private int viewType;
            public ViewHolder(View itemView,int viewtype){
                super(itemView);
                viewType = viewtype;
                imageView = itemView.findViewById(R.id.image_view);
                tv = itemView.findViewById(R.id.name);
                button = itemView.findViewById(R.id.hide);
            }

        }

        /**
         * Looks for an activity of the com.android.vending package among those that resolve the
         * market: link and launches that one directly. NEW_TASK allows starting from any Context,
         * and CLEAR_TOP with RESET_TASK_IF_NEEDED keeps repeated launches from stacking store
         * screens. The loop stops at the first match.
         */
        public static void openAppRating(Context context, String packageName) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));

            PackageManager pm = context.getPackageManager();
            boolean marketFound = false;
            final List<ResolveInfo> otherApps = pm.queryIntentActivities(marketIntent, 0);
            for (ResolveInfo otherApp : otherApps) {
                if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

                    ActivityInfo otherAppActivity = otherApp.activityInfo;
                    ComponentName componentName = new ComponentName(
                            otherAppActivity.applicationInfo.packageName,
                            otherAppActivity.name
                    );
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    marketIntent.setComponent(componentName);
                    context.startActivity(marketIntent);
                    marketFound = true;
                    break;
                }
            }
            // Without the store app the same page opens over https in whatever handles web links.
            if (!marketFound) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                context.startActivity(webIntent);
            }
        }
    @Override
    public int getItemCount() {
        // The count comes from cards, not listCards, so removals from cards show after
        // notifyDataSetChanged.
        return cards.size();
    }
}
