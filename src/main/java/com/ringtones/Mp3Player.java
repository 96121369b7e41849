/*
 * Gives every caller the same MediaPlayer from a static field, so its state, such as isPlaying, is
 * shared by all code that uses it.
 */
package com.ringtones;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer that every row plays through, created on the first call.
 */
public class Mp3Player {
    private static MediaPlayer mediaPlayer = null;

    public static MediaPlayer getInstance() {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }
}
