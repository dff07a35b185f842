/*
 * A MediaPlayer, its Effect and the queue list are shared here. position points at the loaded
 * track, while isPlay and changeMusic hold the state the binder reports. Binder methods move
 * position and call select, which resets and prepares the player for one track and redraws the
 * widget. start plays, tells the MusicEvent and posts the foreground notification. When a track
 * ends, the completion listener calls next(true), so the queue plays on and stops after the last
 * track. The Effect methods on the binder only pass through.
 */
package com.syrora.musicplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import com.syrora.musicplayer.Data.AlbumArt;
import com.syrora.musicplayer.Data.MusicData;
import com.syrora.musicplayer.Effect.Effect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import k3.app.Exmuisc.R;

/**
 * The player inside MusicService: one MediaPlayer with its Effect, the play queue, and the
 * binder (interfaceImpl_) through which the screens, the widget and the service drive them.
 */
public class PlayMusic {

    private static final String TAG = "PlayMusic";

    /** Told when a track starts or playback pauses. */
    public interface MusicEvent {
        void play(MusicData data);

        void pouse();
    }

    /**
     * Whether the player is actually playing, not just prepared; select clears it and start sets
     * it.
     */
    public boolean isPlay = false;
    public MediaPlayer mp;
    public AlbumArt art;
    public MusicServiceInterface.Stub interfaceImpl_;

    private final Context context;
    private final SharedPreferences sp;
    private final MusicEvent event;
    private final Effect effect;
    private final ArrayList<MusicData> list = new ArrayList<MusicData>();
    /**
     * Index of the loaded track in list, meaningful only while list is not empty.
     */
    private int position = 0;
    // Raised when the playing song or state changes; the main screen reads and clears it.
    private boolean changeMusic = false;

    public PlayMusic(Context context, SharedPreferences sp, MusicEvent musicEvent) {
        this.context = context;
        this.sp = sp;
        this.event = musicEvent;
        art = new AlbumArt(context);
        mp = new MediaPlayer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                try {
                    // The Stub type declares RemoteException, so this direct call must catch it
                    // even though this implementation throws none.
                    interfaceImpl_.next(true);
                } catch (RemoteException e) {
                }
            }
        });
        effect = new Effect(context, mp);

        interfaceImpl_ = new MusicServiceInterface.Stub() {

            /** Only pauses: headset unplug and becoming noisy. */
            @Override
            public void freeze_puose() {
                // The guard is needed because pause toggles and would otherwise start a paused
                // player.
                if (isPlay) pause();
            }

            @Override
            public void back() {
                // At the first track this does nothing. Otherwise the previous track loads and
                // plays only if the current one was playing.
                if (position > 0) select(position - 1, isPlay);
            }

            /** Toggles between playing and paused. */
            @Override
            public void pause() {
                // With no queue there is nothing prepared to start or pause.
                if (list.isEmpty()) return;
                if (isPlay) {
                    mp.pause();
                    isPlay = false;
                    event.pouse();
                } else {
                    start();
                }
            }

            /**
             * auto is set when a track has ended: the next one then plays, and after the last
             * playback stops. Otherwise the next track keeps the playing or paused state.
             */
            @Override
            public void next(boolean auto) {
                // For example, with three tracks at position 2, a manual next does nothing, while
                // an automatic one marks playback stopped and raises changeMusic for the screen.
                if (position + 1 < list.size()) {
                    select(position + 1, auto || isPlay);
                } else if (auto) {
                    isPlay = false;
                    event.pouse();
                    changeMusic = true;
                }
            }

            @Override
            public void setWidget() {
                // An empty queue draws the widget blank.
                MusicWidget.draw(context, list.isEmpty() ? null : list.get(position), art);
            }

            /** Replaces the queue with the songs of these audio ids; an empty list empties it. */
            @Override
            public void setList(List ids) {
                list.clear();
                position = 0;
                for (Object id : ids) {
                    // One query runs per id, so ids with no MediaStore row are skipped and the
                    // queue can be shorter than the list given.
                    Cursor c = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Audio.Media._ID + "=?", new String[]{"" + id}, null);
                    if (c != null) {
                        if (c.moveToFirst()) list.add(new MusicData(c));
                        c.close();
                    }
                }
                // With nothing found, the player is reset and the screen is told, since select
                // needs at least one track.
                if (list.isEmpty()) {
                    mp.reset();
                    isPlay = false;
                    changeMusic = true;
                } else {
                    // The first track is loaded paused; callers such as play start it afterwards.
                    select(0, false);
                }
            }

            @Override
            public void setWidgetArtist() {
                // commit writes the flipped value before setWidget reads it back in
                // MusicWidget.draw.
                sp.edit().putBoolean("w_showArtist", !sp.getBoolean("w_showArtist", true)).commit();
                setWidget();
            }

            @Override
            public void addList(List<MusicData> songs) {
                boolean empty = list.isEmpty();
                list.addAll(songs);
                // Only a queue that was empty loads its new first track, paused; adding to a live
                // queue leaves playback alone.
                if (empty && !list.isEmpty()) select(0, false);
            }

            @Override
            public void setEnabled(boolean on_off) {
                effect.setEnabled(on_off);
            }

            @Override
            public void commit() {
                effect.commit();
            }

            @Override
            public void setBandLevel(int band, int level) {
                effect.setBandLevel(band, level);
            }

            @Override
            public int getReverb() {
                return effect.getReverb();
            }

            @Override
            public void setReverb(int level) {
                effect.setReverb(level);
            }

            @Override
            public int getAudioSessionId() {
                return mp.getAudioSessionId();
            }

            @Override
            public int getBassLevel() {
                return effect.getBassLevel();
            }

            @Override
            public void setBassLevel(int level) {
                effect.setBassLevel(level);
            }

            @Override
            public int get_bands() {
                return effect.get_bands();
            }

            @Override
            public int get_minEQLevel() {
                return effect.get_minEQLevel();
            }

            @Override
            public int get_maxEQLevel() {
                return effect.get_maxEQLevel();
            }

            @Override
            public int getBandLevel(int band) {
                return effect.getBandLevel(band);
            }

            @Override
            public void setVolume(int volume, int pan) {
                effect.setVolume(pan, volume);
            }

            @Override
            public int getPan() {
                return effect.getPan();
            }

            @Override
            public int getVolume() {
                return effect.getVolume();
            }

            @Override
            public void play(int position) {
                select(position, true);
            }

            @Override
            public MusicData getMusicData() {
                return list.isEmpty() ? null : list.get(position);
            }

            @Override
            public boolean isChangeMusic() {
                // Reading clears the flag, so each change is reported once, to one caller.
                boolean changed = changeMusic;
                changeMusic = false;
                return changed;
            }
        };
    }

    public void setChangeMusic(boolean changeMusic) {
        this.changeMusic = changeMusic;
    }

    /** Loads track i of the queue; it starts only when play is set. */
    private void select(int i, boolean play) {
        // Requires a non-empty list and i within it. The old track's row is cleared before
        // position moves.
        list.get(position).isPlay = false;
        position = i;
        MusicData data = list.get(i);
        data.isPlay = true;
        // State is reset before preparing, so a failed track leaves the player shown as stopped.
        isPlay = false;
        changeMusic = true;
        try {
            mp.reset();
            mp.setDataSource(data.FilePath);
            mp.prepare();
        } catch (IOException e) {
            Log.e(TAG, "can't play " + data.FilePath);
            return;
        }
        // start runs only after prepare has succeeded, since MediaPlayer cannot start from the
        // reset state.
        if (play) start();
        try {
            interfaceImpl_.setWidget();
        } catch (RemoteException e) {
        }
    }

    private void start() {
        mp.start();
        isPlay = true;
        changeMusic = true;
        // The MusicEvent hears of the track before the notification is posted.
        event.play(list.get(position));
        makeNotification();
    }

    /** Puts the service in the foreground with the playing song and its controls. */
    public void makeNotification() {
        if (list.isEmpty()) return;
        MusicData data = list.get(position);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
        views.setTextViewText(R.id.n_title, data.song_title);
        views.setTextViewText(R.id.n_artist, data.artist);
        // n_color "2" turns both texts white; any other value keeps the layout's colours.
        if (sp.getString("n_color", "1").equals("2")) {
            views.setTextColor(R.id.n_title, Color.WHITE);
            views.setTextColor(R.id.n_artist, Color.WHITE);
        }
        views.setOnClickPendingIntent(R.id.n_back, MusicWidget.broadcast(context, MusicService.ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.n_play, MusicWidget.broadcast(context, MusicService.ACTION_PLAY_PAUSE));
        views.setOnClickPendingIntent(R.id.n_next, MusicWidget.broadcast(context, MusicService.ACTION_NEXT));
        views.setOnClickPendingIntent(R.id.n_stop, MusicWidget.broadcast(context, MusicService.ACTION_STOP));

        // Reposting with id 1 replaces the earlier notification, and a tap on it opens
        // MainActivity. context must be a Service for the cast used by startForeground.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContent(views)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        new Intent(context, MainActivity.class), 0))
                .build();
        ((Service) context).startForeground(1, notification);
    }
}
