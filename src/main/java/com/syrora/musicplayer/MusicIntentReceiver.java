/*
 * Reads the KeyEvent carried by a media-button intent and rebroadcasts it as the matching
 * MusicService action, the same actions the widget's buttons send.
 */
package com.syrora.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * The media-button receiver: turns the play/pause and headset-hook keys, next and previous into
 * MusicService's broadcasts. Only key presses count, not releases.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Ignoring the key release keeps a single press from acting twice.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return;

        String action = null;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = MusicService.ACTION_PLAY_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = MusicService.ACTION_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = MusicService.ACTION_PREVIOUS;
                break;
        }
        // Keys with no mapping leave action null, and nothing is sent.
        if (action != null) context.sendBroadcast(new Intent(action));
    }
}
