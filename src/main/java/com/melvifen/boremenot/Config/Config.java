package com.melvifen.boremenot.Config;

/**
 * Tests assign baseUrl to their own server, and RetroFitForGames rebuilds its service when it
 * changes.
 */
public class Config {
    /**
     * The game catalogue server that RetroFitForGames talks to.
     */
    public static String baseUrl = "http://localhost:8079/";
    /**
     * Names the player's high-score table. Sign-in, which would set it, is not part of this app.
     */
    public static String googleUserId = "guest";
}
