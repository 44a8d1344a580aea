package com.sellarel.mcloud.background.audio;

import android.media.AudioManager;
import android.util.Log;

/**
 * Focus listener for the music-stream focus AudioRouter takes while the meter is on the jack.
 * The router keeps the focus for as long as it is started, so changes are only logged.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    /**
     * The router is not kept: nothing here acts on it.
     */
    AudioFocusListener(AudioRouter owner) {
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.i("AudioRouter", "audio focus change " + focusChange);
    }
}
