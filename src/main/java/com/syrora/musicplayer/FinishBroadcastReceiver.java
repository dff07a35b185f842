/*
 * Relays a stop broadcast to a callback: when the received intent's action equals
 * MusicService.ACTION_STOP, the supplied Lisner's finish method runs, and any other action is
 * ignored.
 */
package com.syrora.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FinishBroadcastReceiver extends BroadcastReceiver {

    private final Lisner lisner;

    public FinishBroadcastReceiver(Lisner lisner) {
        this.lisner = lisner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(MusicService.ACTION_STOP)) {

            lisner.finish();

        }
    }

    public interface Lisner {
        void finish();
    }

}
