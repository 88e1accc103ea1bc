package com.melvifen.boremenot.Model;

/**
 * The server's reply to hidegame: {"message": ...}, which GridAdapter toasts.
 */
public class HideGame {
    /**
     * Gson fills it from the "message" key; it stays null when the key is missing.
     */
    private String message;

    @Override
    public String toString() {
        return message;
    }
}
