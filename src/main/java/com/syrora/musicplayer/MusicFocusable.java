/*
 * Callbacks for gaining audio focus and for losing it, with a flag that says whether lowering the
 * volume is allowed.
 */
package com.syrora.musicplayer;

public interface MusicFocusable {

    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck);
}
