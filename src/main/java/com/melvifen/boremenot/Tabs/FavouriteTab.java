/*
 * Shows the user's saved favourites as a two-column grid, read from racingfavourites.json in the
 * app's external files directory. onCreateView inflates the layout. onActivityCreated caches the
 * root view, sets up the grid, hides both status panels and then calls getFav, which needs v and
 * gridView to be set already. getFav parses the file, drops entries whose link repeats and hands
 * the cards to GridAdapter in "fav" mode; a missing, empty or unreadable file shows the retry
 * panel with a no-favourites message instead. An observer on the adapter brings that message back
 * once the adapter's item count drops to zero.
 */
package com.melvifen.boremenot.Tabs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvifen.boremenot.CardContainer;
import com.melvifen.boremenot.GridAdapter;
import com.melvifen.boremenot.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteTab extends Fragment {

    String TAG;
    /**
     * Holds the same cards as listCards, but as separate CardContainer objects; GridAdapter
     * receives both collections.
     */
    Vector<Object> cards = new Vector<Object>();
    ArrayList<CardContainer> listCards = new ArrayList<>();
    HashSet<String> currentCards = new HashSet<>();
    HashSet<String> preCards = new HashSet<>();
    /**
     * Root view from getView, set in onActivityCreated; every panel lookup in getFav and its
     * observer goes through it, so they can only run after that point.
     */
    View v = null;
    GridAdapter adapter = null;
    private RecyclerView gridView;
    private int gridPosition;
    protected LinearLayout linlaProgressBar;
    protected LinearLayout linlaRetry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // This local shadows the field v, which is filled later from getView.
        View v = inflater.inflate(R.layout.imagegrid, container,false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        v = getView();
        gridView = v.findViewById(R.id.gridView1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridView.setLayoutManager(gridLayoutManager);
        linlaProgressBar = v.findViewById(R.id.linlaProgress);
        linlaProgressBar.setVisibility(View.GONE);
        linlaRetry = v.findViewById(R.id.linlaRetry);
        linlaRetry.setVisibility(View.GONE);
        getFav();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void getFav()
    {
        JSONArray favourites = null;
        try {
            // The expected content is an object with a "favourites" array whose entries carry
            // name, link and imageurl, plus optional type and packagename.
            File myFile = new File(getContext().getExternalFilesDir("/app/"),"racingfavourites.json");
            favourites = new JSONArray();
            if (myFile.exists()){
                String jsonData = getStringFromFile(myFile.toString());
                // getStringFromFile appends a newline after every line, so a file holding one
                // blank line reads as "\n" with length 1 and is skipped, leaving favourites as the
                // empty array set above.
                if (jsonData.length() > 1){
                    JSONObject obj = new JSONObject(jsonData);
                    favourites = obj.getJSONArray("favourites");
                }
                listCards.clear();
                cards.clear();
                // Only the first entry for each link is kept: entries with links x, y, x yield two
                // cards, for x and y.
                HashSet<String> linkset = new HashSet<>();
                for (int i = 0; i < favourites.length(); i++){
                    JSONObject jsonObject = favourites.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String link = jsonObject.getString("link");
                    String imageurl = jsonObject.getString("imageurl");
                    String type = null;
                    // An absent type or packagename stays null instead of failing, while name,
                    // link and imageurl are required: getString throws without them and control
                    // goes to the catch below.
                    if (jsonObject.has("type"))
                        type = jsonObject.getString("type");
                    String packagename = null;
                    if (jsonObject.has("packagename"))
                        packagename = jsonObject.getString("packagename");

                    if (!linkset.contains(link)) {
                        linkset.add(link);
                        listCards.add(new CardContainer(name, link, imageurl, type, packagename, null));
                        cards.add(new CardContainer(name, link, imageurl, type, packagename, null));
                    }
                }
            // The test counts raw entries, before duplicate links are dropped.
            if (favourites.length() == 0)
            {
                linlaRetry = v.findViewById(R.id.linlaRetry);
                linlaRetry.setVisibility(View.VISIBLE);
                TextView ErrorText = linlaRetry.findViewById(R.id.textView5);
                ErrorText.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
                ImageView imageView = linlaRetry.findViewById(R.id.imageView2);
                imageView.setImageResource(R.mipmap.sad);
            }
            else
                {
                    adapter = new GridAdapter(getContext(), listCards, cards,"fav");
                    gridView.setAdapter(adapter);
                    gridView.setVisibility(View.VISIBLE);
                    // Only onChanged is overridden, so the empty message comes back after
                    // notifyDataSetChanged, not after per-item range notifications.
                    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            checkEmpty();
                            super.onChanged();
                        }
                        void checkEmpty() {
                            if (adapter.getItemCount() == 0) {
                                linlaRetry = v.findViewById(R.id.linlaRetry);
                                linlaRetry.setVisibility(View.VISIBLE);
                                TextView ErrorText = linlaRetry.findViewById(R.id.textView5);
                                ErrorText.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
                                ImageView imageView = linlaRetry.findViewById(R.id.imageView2);
                                imageView.setImageResource(R.mipmap.sad);
                            }
                        }
                    });
                }
        }
        else
            {
                linlaRetry = v.findViewById(R.id.linlaRetry);
                linlaRetry.setVisibility(View.VISIBLE);
                TextView ErrorText = linlaRetry.findViewById(R.id.textView5);
                ErrorText.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
                ImageView imageView = linlaRetry.findViewById(R.id.imageView2);
                imageView.setImageResource(R.mipmap.sad);
            }
        }catch (Exception e){e.printStackTrace();
            linlaRetry = v.findViewById(R.id.linlaRetry);
            linlaRetry.setVisibility(View.VISIBLE);
            TextView ErrorText = linlaRetry.findViewById(R.id.textView5);
            ErrorText.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
            ImageView imageView = linlaRetry.findViewById(R.id.imageView2);
            imageView.setImageResource(R.mipmap.sad);
        }
    }

    private void refreshList(){
        // The Handler binds to the calling thread's looper, so getFav runs once on that thread
        // after 30000 ms (30 s) per call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFav();

            }
        }, 30000);
    }

    public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public static String convertStreamToString(InputStream is) throws Exception {
        // Decodes with the platform default charset, one line at a time.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Line endings are normalised to "\n" and one is added after the final line too, so
            // "a\r\nb" becomes "a\nb\n" and an empty file gives an empty string.
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
}
