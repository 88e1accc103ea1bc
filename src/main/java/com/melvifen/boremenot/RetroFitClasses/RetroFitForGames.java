/*
 * Holds one lazily built Retrofit client. Its three GET calls take a whole relative path through
 * @Url and decode the JSON reply with Gson into AllData, HideGame or IncreaseCount.
 */
package com.melvifen.boremenot.RetroFitClasses;

import com.melvifen.boremenot.Config.Config;
import com.melvifen.boremenot.Model.AllData;
import com.melvifen.boremenot.Model.HideGame;
import com.melvifen.boremenot.Model.IncreaseCount;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The game catalogue server at Config.baseUrl. Each call takes its path relative to that URL.
 */
public class RetroFitForGames {
    public interface Service {
        @GET
        Call<AllData> getall(@Url String path);

        @GET
        Call<HideGame> hidegame(@Url String path);

        @GET
        Call<IncreaseCount> increasecount(@Url String path);
    }

    private static Service service;
    private static String serviceUrl;

    /**
     * Built once, and again whenever Config.baseUrl has changed since.
     */
    public static Service getService() {
        // AppTest points Config.baseUrl at a new server before each test; this comparison makes
        // the next call use that URL rather than a client built for the old one.
        if (service == null || !Config.baseUrl.equals(serviceUrl)) {
            serviceUrl = Config.baseUrl;
            service = new Retrofit.Builder()
                    .baseUrl(serviceUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Service.class);
        }
        return service;
    }
}
