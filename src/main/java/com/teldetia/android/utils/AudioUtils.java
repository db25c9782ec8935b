package com.teldetia.android.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the short sounds that tell the result of a scan.
 */
public class AudioUtils {

    private AudioUtils() {
    }

    /**
     * Plays a raw sound once and frees the player when it ends. A sound that cannot be opened
     * (MediaPlayer.create gives null) is skipped.
     */
    public static void playSound(Context context, int soundResId) {
        MediaPlayer player = MediaPlayer.create(context, soundResId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        player.start();
    }
}
