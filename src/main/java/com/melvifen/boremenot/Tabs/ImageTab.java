/*
 * Shows a vendor's game list as a three-column grid, loading it first from a per-vendor JSON cache
 * and then refreshing that cache from the server. The key in which comes from the "params"
 * argument, with "4j" as the default. It names both the cache file which + ".json" and the request
 * path "getvendorgamesv2/" + which. onActivityCreated sets up the grid and calls getRecent, which
 * seeds the cache from a bundled asset if needed, shows the cached cards and starts updateCache.
 * getRetroData instead fills the grid straight from the server and shows a retry panel on failure.
 * Both network paths write the cache as an object holding its array under the key which, the shape
 * getRecent reads.
 */
package com.melvifen.boremenot.Tabs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvifen.boremenot.CardContainer;
import com.melvifen.boremenot.FavFunction;
import com.melvifen.boremenot.GridAdapter;
import com.melvifen.boremenot.Model.AllData;
import com.melvifen.boremenot.R;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageTab extends Fragment {
    /**
     * Set on every onCreateView, so it holds the context of this ImageTab's current activity.
     */
    private Context mContext = null;

    private final String TAG = ImageTab.class.getSimpleName();
    Vector<Object> cards = new Vector<Object>();
    ArrayList<CardContainer> listCards = new ArrayList<>();
    HashSet<String> currentCards = new HashSet<>();
    HashSet<String> preCards = new HashSet<>();
    View v = null;
    int count = 0;
    boolean refreshing = false;
    GridAdapter adapter = null;
    String which = "4j";
    /**
     * Number of entries in the cache array at the last getRecent read, counted before duplicate
     * links are dropped.
     */
    Integer storagelength = 0;
    private RecyclerView gridView;
    private int gridPosition;
    protected LinearLayout linlaProgressBar;
    protected LinearLayout linlaRetry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // Taken when the view is created; getRecent and both network callbacks use mContext for
        // file paths and assets.
        this.mContext = this.getContext();
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.imagegrid, container,false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (this.getArguments() != null) {
            // Bundle.getString gives null when the arguments lack "params", so which would become
            // null and the file name would read "null.json".
            which = this.getArguments().getString("params");
        }
        v = getView();
        linlaProgressBar = v.findViewById(R.id.linlaProgress);
        TextView progressText = linlaProgressBar.findViewById(R.id.textView2);
        progressText.setText("Fetching games from the server...");
        gridView = v.findViewById(R.id.gridView1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Both branches return 1, so every item, the first included, takes one of the three
        // columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                if (pos == 0) {
                    return 1;
                } else {
                    return 1;
                }
            }

        });
        gridView.setLayoutManager(gridLayoutManager);
        // Stays invisible until a cached list or a server response is bound to it.
        gridView.setVisibility(View.INVISIBLE);

        getRecent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void refreshList(){
        Handler handler = new Handler();
        // The callback fires once, after 60000 ms (one minute), on the thread whose looper the
        // Handler took.
        refreshing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRetroData();

            }
        }, 60000);
    }

    private void getRetroData()
    {
        // Retrofit's enqueue runs the request in the background and, on Android, delivers
        // onResponse or onFailure on the main thread, so the view work in both is done there.
        RetroFitForGames.getService().getall("getvendorgamesv2/" + which).enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, Response<AllData> response) {
                // Both panels are hidden on any response, including an error status; that case
                // then reaches onFailure, which shows the retry panel again.
                linlaProgressBar = v.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);
                linlaRetry = v.findViewById(R.id.linlaRetry);
                linlaRetry.setVisibility(View.GONE);
                AllData data = response.body();
                // An error status gives a null body, which is handled as a failure.
                if (data == null) {
                    // Calling onFailure directly reuses its retry-panel setup; t is null here, and
                    // onFailure does not read it.
                    onFailure(call, null);
                    return;
                }
                if (!data.getResults().isEmpty())
                    Log.i("DATA", String.valueOf(data.getResults().get(0).getName()));
                JSONArray games = new JSONArray();
                // Each result becomes one JSON entry for the cache and one card in each list.
                for(int i = 0; i < data.getResults().size(); i++)
                {
                    String link = String.valueOf(data.getResults().get(i).getLink());
                    String imageurl = String.valueOf(data.getResults().get(i).getThumb());
                    String name = String.valueOf(data.getResults().get(i).getName());
                    // For object values, String.valueOf turns null into the text "null", so type
                    // and packagename are written even when the server leaves them out.
                    String type = String.valueOf(data.getResults().get(i).getType());
                    String packagename = String.valueOf(data.getResults().get(i).getPackageName());
                    // If building the entry throws, the empty catch drops it from the cache only;
                    // the card is still added below.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", name);
                        jsonObject.put("link", link);
                        jsonObject.put("imageurl", imageurl);
                        jsonObject.put("type", type);
                        jsonObject.put("packagename", packagename);
                        games.put(jsonObject);
                    } catch (Exception ex) {
                    }

                    listCards.add(new CardContainer(name, link, imageurl, type,packagename,null));
                    cards.add(new CardContainer(name, link, imageurl, type,packagename,null));
                    // A new adapter is built and set on each pass, so after the loop the grid
                    // holds the one made for the last result, covering the whole lists; with zero
                    // results no adapter is set and the grid keeps its earlier state.
                    adapter = new GridAdapter(getContext(),listCards, cards,"image");
                    gridView.setAdapter(adapter);
                    gridView.setVisibility(View.VISIBLE);
                }
                try{

                    // The file is deleted and recreated so the write starts from an empty file,
                    // and the content takes the form {which: [entries]}.
                    File myFile = new File(mContext.getExternalFilesDir("/app/"),which+".json");
                    if (myFile.exists())
                        myFile.delete();
                    myFile.createNewFile();
                    JSONObject mjson = new JSONObject();
                    mjson.put(which,games);
                    FavFunction.writeJsonFile(myFile,mjson.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AllData> call, Throwable t) {
                // The grid is fetched again and given a fresh layout manager as in
                // onActivityCreated, then hidden so only the retry panel shows.
                gridView = v.findViewById(R.id.gridView1);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int pos) {
                        if (pos == 0) {
                            return 1;
                        } else {
                            return 1;
                        }
                    }

                });
                gridView.setLayoutManager(gridLayoutManager);
                gridView.setVisibility(View.GONE);
                linlaProgressBar = v.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);
                linlaRetry = v.findViewById(R.id.linlaRetry);
                linlaRetry.setVisibility(View.VISIBLE);
                // Each failure replaces the click listener; a tap starts a fresh request, and any
                // response to it hides the panel again.
                linlaRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getRetroData();
                    }
                });
            }
        });
    }

    /**
     * Shows the cached list, then calls updateCache() to refresh the cache for the next load.
     * The grid therefore shows the previous fetch, not this one.
     */
    public void getRecent()
    {
        JSONArray games = null;
        // Any read, parse or copy error below is only logged by the catch at the end, and no panel
        // is changed.
        try {
            // The same path that updateCache and getRetroData write.
            File myFile = new File(mContext.getExternalFilesDir("/app/"),which+".json");
            games = new JSONArray();
            // On first run the bundled 4j.json is copied to this vendor's file. The method then
            // calls itself once to read it.
            if (!myFile.exists()) {
                // Every vendor's first run starts from the same bundled asset, and its array is
                // then read under the key which; if that key is absent, getJSONArray throws and
                // the grid stays invisible.
                InputStream is = mContext.getAssets().open("4j.json");
                OutputStream output = new FileOutputStream(myFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
                output.close();
                is.close();
                // The recursion goes one level deep: the file now exists, so the second call takes
                // the else branch.
                getRecent();
            }
            else {
                String jsonData = FavouriteTab.getStringFromFile(myFile.toString());
                Log.i(TAG, "getRecent: " + jsonData);
                // A file holding only a newline, length 1, is skipped, leaving the grid invisible
                // and starting no cache update.
                if (jsonData.length() > 1) {
                    JSONObject obj = new JSONObject(jsonData);
                    games = obj.getJSONArray(which);
                    storagelength = games.length();
                    listCards.clear();
                    cards.clear();
                    // Duplicate links are dropped and the first is kept: cached links p, q, p give
                    // two cards, while storagelength records 3.
                    HashSet<String> linkset = new HashSet<>();
                for (int i = 0; i < games.length(); i++) {
                    JSONObject jsonObject = games.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String link = jsonObject.getString("link");
                    String imageurl = jsonObject.getString("imageurl");
                    String type = null;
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
                    linlaProgressBar = v.findViewById(R.id.linlaProgress);
                    linlaProgressBar.setVisibility(View.GONE);
                    adapter = new GridAdapter(getContext(), listCards, cards, "image");
                    gridView.setAdapter(adapter);
                    gridView.setVisibility(View.VISIBLE);
                    // Started only after the cached list is on screen, so its result is seen on
                    // the next getRecent.
                    updateCache();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public void updateCache()
    {
        RetroFitForGames.getService().getall("getvendorgamesv2/" + which).enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, Response<AllData> response) {
                // Only the progress panel is hidden here; the grid already shows the cached cards
                // and is left alone.
                linlaProgressBar = v.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);
                AllData data = response.body();
                // An error status gives a null body, so the old cache stays as on a failure.
                if (data == null)
                    return;
                // Builds the same entry shape as getRetroData but touches neither the card lists
                // nor the adapter.
                JSONArray games = new JSONArray();
                for(int i = 0; i < data.getResults().size(); i++)
                {
                    String link = String.valueOf(data.getResults().get(i).getLink());
                    String imageurl = String.valueOf(data.getResults().get(i).getThumb());
                    String name = String.valueOf(data.getResults().get(i).getName());
                    String type = String.valueOf(data.getResults().get(i).getType());
                    String packagename = String.valueOf(data.getResults().get(i).getPackageName());
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", name);
                        jsonObject.put("link", link);
                        jsonObject.put("imageurl", imageurl);
                        jsonObject.put("type", type);
                        jsonObject.put("packagename", packagename);
                        games.put(jsonObject);
                    } catch (Exception ex) {
                    }
                }
                try{

                    // Overwrites the cache that getRecent read, so these results appear only when
                    // getRecent next runs.
                    File myFile = new File(mContext.getExternalFilesDir("/app/"),which+".json");
                    if (myFile.exists())
                        myFile.delete();
                    myFile.createNewFile();
                    JSONObject mjson = new JSONObject();
                    mjson.put(which,games);
                    FavFunction.writeJsonFile(myFile,mjson.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // A network failure leaves the existing cache file and the grid untouched.
            @Override
            public void onFailure(Call<AllData> call, Throwable t) {

            }
        });
    }
}
