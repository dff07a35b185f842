/*
 * Exercises MusicService through its binder and the static PlayMusic it holds, with a three-song
 * queue set up in setUp. assertPlaying checks the current title and requires the isPlay flag and
 * the MediaPlayer itself to agree. send() broadcasts and drains the main looper, so receivers have
 * acted before each check. The tests cover focus and metadata, stepping while playing or paused,
 * the end of a track, headset, noisy and call events, media keys, and stop.
 */
package com.syrora.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import host.Host;

/** MusicService plays, is controlled and stops. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private Application app;
    private MusicService service;
    private MusicServiceInterface player;
    private PlayMusic music;

    @Before
    public void setUp() throws Exception {
        Host.library(Host.TRACKS);
        Host.grant();
        service = Host.service();
        app = RuntimeEnvironment.getApplication();
        player = MusicServiceInterface.Stub.asInterface(service.onBind(null));
        // Read once by reflection. The assertions expect the service to keep this same object for
        // the whole test.
        music = ReflectionHelpers.getStaticField(MusicService.class, "music");
        // Low Tide, First Light, Gulls
        player.setList(Arrays.asList(1L, 2L, 3L));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlaying(String title, boolean playing) throws Exception {
        assertEquals(title, player.getMusicData().song_title);
        assertEquals(playing, music.isPlay);
        assertEquals(playing, music.mp.isPlaying());
    }

    @Test
    public void playTakesFocusAndPublishesTheSong() throws Exception {
        // play takes an index into the queue, so 1 is First Light.
        player.play(1);

        assertPlaying("First Light", true);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(am).getLastAudioFocusRequest().durationHint);
        Bundle metadata = ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "mRemoteControlClient"), "mMetadata");
        // Metadata entries are keyed by the METADATA_KEY number as a string.
        assertEquals("First Light", metadata.getString("" + MediaMetadataRetriever.METADATA_KEY_TITLE));
        assertEquals("Mira Sol", metadata.getString("" + MediaMetadataRetriever.METADATA_KEY_ARTIST));
    }

    @Test
    public void pauseTogglesAndNextAndBackKeepTheState() throws Exception {
        player.play(0);
        player.next(false);
        // next while playing keeps playing.
        assertPlaying("First Light", true);

        player.pause();
        assertPlaying("First Light", false);
        player.next(false);
        // While paused, next and back move through the queue without starting playback. At the
        // end, next stays on Gulls.
        assertPlaying("Gulls", false);
        player.next(false);
        assertPlaying("Gulls", false);
        player.back();
        assertPlaying("First Light", false);

        player.pause();
        assertPlaying("First Light", true);
        player.back();
        player.back();
        // At the start of the queue, a second back stays on Low Tide.
        assertPlaying("Low Tide", true);
    }

    @Test
    public void anEndedTrackPlaysTheNextAndTheLastStops() throws Exception {
        player.play(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(204000));
        assertPlaying("Gulls", true);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150000));
        // When the last track ends, Gulls stays current but stopped.
        assertPlaying("Gulls", false);
    }

    @Test
    public void headsetUnplugPausesOnlyAfterAPlug() throws Exception {
        player.play(0);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // An unplug with no earlier plug is ignored. Only a plug followed by an unplug pauses.
        assertPlaying("Low Tide", true);

        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertPlaying("Low Tide", true);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertPlaying("Low Tide", false);
    }

    @Test
    public void becomingNoisyOnlyPauses() throws Exception {
        player.play(0);
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertPlaying("Low Tide", false);
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // A second noisy event does not resume playback.
        assertPlaying("Low Tide", false);
    }

    @Test
    public void aRingingCallPausesAndTheEndOfItResumes() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        player.play(0);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying("Low Tide", false);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying("Low Tide", true);

        // Paused by the user before the call: the end of the call leaves it paused.
        player.pause();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        // Here the looper is drained only after both state changes.
        assertPlaying("Low Tide", false);
    }

    private void key(int action, int code) {
        // The explicit component sends the key straight to MusicIntentReceiver.
        send(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, MusicIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
    }

    @Test
    public void mediaKeysDriveThePlayer() throws Exception {
        player.play(0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlaying("First Light", true);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying("Low Tide", true);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPlaying("Low Tide", false);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        // Only ACTION_DOWN acts. HEADSETHOOK then toggles like play/pause.
        assertPlaying("Low Tide", false);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertPlaying("Low Tide", true);
    }

    @Test
    public void stopEmptiesTheQueueAndStopsTheService() throws Exception {
        player.play(0);
        send(new Intent(MusicService.ACTION_STOP));

        assertNull(player.getMusicData());
        assertFalse(music.isPlay);
        assertEquals(MusicService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After stop the queue is empty, and pause must not start playback.
        player.pause();
        assertFalse(music.isPlay);
    }
}
