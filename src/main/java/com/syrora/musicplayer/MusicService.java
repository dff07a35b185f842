/*
 * Runs playback as an Android service. onCreate builds a PlayMusic player and returns its binder
 * stub from onBind, then routes system events into that stub. A static receiver turns headset,
 * noisy-audio and the app's own action broadcasts into calls on the stub, and a phone listener
 * calls pause when a call rings and again when the line goes idle. On API 14 and later, the first
 * play creates a RemoteControlClient that shows song metadata and takes media buttons. The player
 * and the stub are static so the receiver can reach them, which means they exist only after
 * onCreate has run; onDestroy undoes the registrations and releases the MediaPlayer.
 */
package com.syrora.musicplayer;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteControlClient.MetadataEditor;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syrora.musicplayer.Data.MusicData;

import java.util.ArrayList;

public class MusicService extends Service implements MusicFocusable {

    private static final String TAG = "MusicService";

    public static final String ACTION_TOGGLE_PLAYBACK = "com.syrora.exmusic.TOGGLE_PLAYBACK";

    public static final String ACTION_PLAY_PAUSE = "com.syrora.exmusic.play_pouse";
    public static final String ACTION_PAUSE = "com.syrora.exmusic.pouse";
    public static final String ACTION_NEXT = "com.syrora.exmusic.next";
    public static final String ACTION_PREVIOUS = "com.syrora.exmusic.previous";
    public static final String ACTION_STOP = "com.syrora.exmusic.stop";
    public static final String ACTION_CHANGE_TEXT = "com.syrora.Exmuisc.CHANGE_TEXT";

    /**
     * Both are assigned in onCreate and read by the static receiver and by the phone listener.
     */
    private static PlayMusic music;
    private static MusicServiceInterface.Stub interfaceImpl_;
    private SharedPreferences sp;

    private TelephonyManager mTelephonyManager;
    /**
     * Set only when a ringing call paused playback, so the idle state calls pause again only for
     * playback that the call interrupted.
     */
    private boolean callFlag = false;

    private RemoteControlClient mRemoteControlClient;
    private ComponentName myEventReceiver;
    private AudioManager mAudioManager;

    private AudioFocusHelper mAudioFocusHelper = null;

    /**
     * Starts without focus; below Froyo there is no helper, and focus is recorded as held for
     * good.
     */
    private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    /**
     * Registered in onCreate and unregistered in onDestroy; because it is static, its headphone
     * flag lives on across service instances.
     */
    public static final BroadcastReceiver receiver = new BroadcastReceiver() {
        private boolean headphone = false;

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

                // The state extra is 1 when a headset is plugged in; a missing extra reads as 0
                // and is treated as unplugged.
                boolean plugged = intent.getIntExtra("state", 0) == 1;

                // Unplugging pauses only if a plug event was seen earlier and music is playing,
                // and the flag is cleared only when that pause is sent; an unplug while stopped
                // leaves the flag set.
                if (plugged) {
                    headphone = true;
                } else if (music.isPlay & headphone) {
                    headphone = false;
                    try {
                        interfaceImpl_.freeze_puose();
                    } catch (RemoteException e) {
                    }
                }

            } else if (intent.getAction().equals(
                    AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                    || intent.getAction().equals(ACTION_PAUSE)) {

                // Both the system's noisy-audio event and the app's own pause action go through
                // freeze_puose.
                try {
                    interfaceImpl_.freeze_puose();
                } catch (RemoteException e) {
                }

            } else if (intent.getAction().equals(ACTION_PREVIOUS)) {
                try {
                    interfaceImpl_.back();
                } catch (RemoteException e) {
                }
            } else if (intent.getAction().equals(ACTION_PLAY_PAUSE)) {
                try {
                    interfaceImpl_.pause();
                    music.setChangeMusic(true);
                } catch (RemoteException e) {
                }
            } else if (intent.getAction().equals(ACTION_NEXT)) {
                try {
                    interfaceImpl_.next(false);
                } catch (RemoteException e) {
                }

            } else if (intent.getAction().equals("com.syrora.Exmuisc.UPDT_ACTION")) {

                // Refreshes the widget first, then rebuilds the notification from the player's
                // current state.
                try {
                    interfaceImpl_.setWidget();
                    music.makeNotification();

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals(ACTION_STOP)) {

                // The queue is emptied and the widget refreshed before the service stops, so
                // setWidget runs against an empty list.
                try {
                    interfaceImpl_.setList(new ArrayList<Long>());
                    interfaceImpl_.setWidget();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Stopping the service leads to onDestroy, which unregisters this receiver and
                // releases the player.
                context.stopService(new Intent(context, MusicService.class));

            } else if (intent.getAction().equals(ACTION_CHANGE_TEXT)) {

                try {
                    interfaceImpl_.setWidgetArtist();

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing pauses only when music is playing, and callFlag is set only if that pause
            // did not throw.
            if (state == TelephonyManager.CALL_STATE_RINGING) {

                if (music.isPlay) {
                    try {
                        interfaceImpl_.pause();

                        callFlag = true;
                    } catch (Exception e) {
                    }
                }

            }
            if (state == TelephonyManager.CALL_STATE_IDLE) {

                if (callFlag) {
                    try {
                        interfaceImpl_.pause();

                        callFlag = false;
                    } catch (Exception e) {

                    }
                }

            }
        }
    };

    public MusicService() {

    }

    @Override
    public void onCreate() {

        super.onCreate();

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The audio focus API needs Froyo or later; older releases get no helper, and with focus
        // marked as held, both tryToGetAudioFocus and giveUpAudioFocus do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(),
                    this);
        else
            mAudioFocus = AudioFocus.Focused;

        // The player reports play and pause through these callbacks so the lock-screen controls
        // can follow its state.
        music = new PlayMusic(this, sp, new PlayMusic.MusicEvent() {

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void play(MusicData data) {
                // Runs only on API 14 and later, the same check that sets mAudioManager and
                // myEventReceiver in onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                    tryToGetAudioFocus();

                    // Created on the first play and reused after that; its media-button intent
                    // targets MusicIntentReceiver, so hardware button presses reach the app.
                    if (mRemoteControlClient == null) {

                        Intent mediaButtonIntent = new Intent(
                                Intent.ACTION_MEDIA_BUTTON);

                        mediaButtonIntent.setComponent(myEventReceiver);
                        PendingIntent mediaPendingIntent = PendingIntent
                                .getBroadcast(getApplicationContext(), 0,
                                        mediaButtonIntent, 0);

                        mRemoteControlClient = new RemoteControlClient(
                                mediaPendingIntent);
                        mRemoteControlClient
                                .setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                                        | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                                        | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);

                        mAudioManager
                                .registerRemoteControlClient(mRemoteControlClient);
                    }

                    // The playback state is updated before the metadata, and setMusicData relies
                    // on the client existing by this point.
                    mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    setMusicData(data);
                }

            }

            @Override
            public void pouse() {
                // Null before the first play on API 14 and later, and always null below it.
                if (mRemoteControlClient != null)
                    mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }

        });

        // This one stub serves bound clients through onBind and also serves the receiver and the
        // phone listener.
        interfaceImpl_ = music.interfaceImpl_;

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            myEventReceiver = new ComponentName(getPackageName(),
                    MusicIntentReceiver.class.getName());

            mAudioManager.registerMediaButtonEventReceiver(myEventReceiver);

        }

        // Every action the receiver branches on is listed here; any action left out would never
        // reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.ACTION_PAUSE);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(ACTION_TOGGLE_PLAYBACK);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PLAY_PAUSE);
        filter.addAction(ACTION_PREVIOUS);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_CHANGE_TEXT);
        filter.addAction("com.syrora.Exmuisc.UPDT_ACTION");

        registerReceiver(receiver, filter);

    }

    /**
     * The receiver is unregistered first so no broadcast reaches the player during teardown; then
     * focus is released, the foreground notification removed, and the MediaPlayer stopped,
     * released and set to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);

        giveUpAudioFocus();

        stopForeground(true);

        music.mp.stop();
        music.mp.release();
        music.mp = null;

        mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

    }

    /**
     * editMetadata(true) clears the earlier values, so fields from the previous song do not stay
     * behind; artwork is added only when a bitmap is found for the album ID.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setMusicData(MusicData data) {

        Log.e(TAG, "setMusicData");
        if (data != null) {

            Bitmap albumArt = music.art.getAlubmArt2("" + data.albumID);

            MetadataEditor editor = mRemoteControlClient.editMetadata(true);

            editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                    data.artist);

            editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                    data.album);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                    data.song_title);

            if (albumArt != null) {
                editor.putBitmap(
                        MetadataEditor.BITMAP_KEY_ARTWORK,
                        albumArt);
            }

            editor.apply();
        }

    }

    /**
     * Hands out the PlayMusic stub, so bound clients call straight into the player.
     */
    @Override
    public IBinder onBind(Intent intent) {

        Log.d(TAG, "onBind");

        return interfaceImpl_;
    }

    /**
     * Only logs; the start intent carries no command that is handled.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "service onStart");
    }

    @Override
    public void onGainedAudioFocus() {

    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {

    }

    /**
     * Focus is recorded as dropped only when it was held, a helper exists and the helper reports
     * that abandoning worked; otherwise the state stays as it was.
     */
    private void giveUpAudioFocus() {

        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    /**
     * Asks only while focus is not held, and records Focused only when the helper reports success.
     */
    private void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.requestFocus())
            mAudioFocus = AudioFocus.Focused;
    }

    /**
     * Holds the service's view of its audio focus, which tryToGetAudioFocus and giveUpAudioFocus
     * read and update.
     */
    enum AudioFocus {
        NoFocusNoDuck, // we don't have audio focus, and can't duck
        NoFocusCanDuck, // we don't have focus, but can play at a low volume
        // ("ducking")
        Focused
        // we have full audio focus
    }
}
