package com.melvifen.boremenot;

import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;

public class PlayerTest extends AppTest {
    @Test
    public void theStartSendsIncreaseCountForTheLink() throws Exception {
        replies.put("/increasecount/", "{\"count\":1}");
        play(startApp(), 0);
        String path = "/increasecount/" + Base64.encodeToString("https://games.example.com/car-race/".getBytes(), Base64.NO_WRAP);
        assertTrue(waitFor(() -> paths.contains(path)));
    }
}
