/*
 * Wraps the system AudioManager for music playback: requestFocus and abandonFocus register this
 * object as the focus listener, and each focus change after that is mapped onto the MusicFocusable
 * given at construction.
 */
package com.syrora.musicplayer;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus for music, and passes focus changes on to its MusicFocusable.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager mAudioManager;
    private final MusicFocusable mFocusable;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /** True when focus was granted. */
    public boolean requestFocus() {
        // The request asks for lasting focus on the music stream; any result other than granted
        // returns false.
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /** True when focus was given up. */
    public boolean abandonFocus() {
        return mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent and transient losses both report no ducking, only the can-duck loss passes
        // true, and any other change is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
        }
    }
}
