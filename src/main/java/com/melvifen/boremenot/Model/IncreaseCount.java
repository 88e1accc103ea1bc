package com.melvifen.boremenot.Model;

/**
 * The server's reply to increasecount: {"count": the link's new play count}.
 */
public class IncreaseCount {
    /**
     * Gson fills it from the "count" key, so the field name must stay "count".
     */
    private int count;
}
