package com.calsatro.xxyytbkt.word;

import android.media.MediaPlayer;
import android.widget.ImageView;

import org.xutils.x;

/**
 * The media of words (the word pages, a sentence pattern's page): URLs of a word's files, pictures
 * and a player for its sounds.
 */
public class WordMedia {

    /** A media base URL (it holds a query string) and a file name: the file's URL. */
    public static String url(String base, String name) {
        return base + "&filename=" + name;
    }

    public static void image(ImageView iv, String base, String name) {
        x.image().bind(iv, url(base, name));
    }

    /** Releases the player given (if any) and plays the source with a new one, which it returns. */
    public static MediaPlayer play(MediaPlayer old, String source) {
        release(old);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(source);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    public static void release(MediaPlayer player) {
        if (player != null) {
            player.release();
        }
    }
}
