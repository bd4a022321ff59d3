package com.calsatro.xxyytbkt.word;

import android.media.MediaPlayer;
import android.widget.ImageView;

import org.xutils.x;

/** The word pages' media: URLs of a word's files, pictures and a player for its sounds. */
class WordMedia {

    /** A media base URL (it holds a query string) and a file name: the file's URL. */
    static String url(String base, String name) {
        return base + "&filename=" + name;
    }

    static void image(ImageView iv, String base, String name) {
        x.image().bind(iv, url(base, name));
    }

    /** Releases the player given (if any) and plays the source with a new one, which it returns. */
    static MediaPlayer play(MediaPlayer old, String source) {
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

    static void release(MediaPlayer player) {
        if (player != null) {
            player.release();
        }
    }
}
