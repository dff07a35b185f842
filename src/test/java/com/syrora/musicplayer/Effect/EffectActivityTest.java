/*
 * Runs EffectActivity with a MusicService bound through Host.service(). It checks that clicks and
 * drags reach both the service, read back through the MusicServiceInterface proxy, and the default
 * SharedPreferences. setUp gives the window focus and drains the main looper before any test reads
 * view sizes to work out touch points. touch() sends one MotionEvent straight to a view's
 * dispatchTouchEvent. The final test builds a fresh Effect to check that volume, pan and a band
 * level stored through the service are read back.
 */
package com.syrora.musicplayer.Effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.syrora.musicplayer.MusicServiceInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import host.Host;
import k3.app.Exmuisc.R;

/** The effects screen, bound to MusicService. */
@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {

    private EffectActivity activity;
    private MusicServiceInterface player;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        Host.grant();
        // onBind(null) gives the service's binder, and Stub.asInterface wraps it so the test can
        // call the service directly.
        player = MusicServiceInterface.Stub.asInterface(Host.service().onBind(null));
        ActivityController<EffectActivity> controller = Robolectric.buildActivity(EffectActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant, and metaState is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theVisualizerShowsThePlayersSound() throws Exception {
        VisualizerView view = (VisualizerView) activity.findViewById(R.id.visualizer_view);
        // The view's own Visualizer, read by reflection, must already be enabled once the screen
        // is up.
        Visualizer visualizer = ReflectionHelpers.getField(view, "visualizer");
        assertTrue(visualizer.getEnabled());
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // Every waveform byte becomes (byte) 200, which is -56 as a signed Java byte.
                Arrays.fill(waveform, (byte) 200);
                return Visualizer.SUCCESS;
            }
        });
        shadow.triggerDataCapture();
        // One triggered capture must leave a 1024-byte buffer in the view's bytes field.
        assertEquals(1024, ((byte[]) ReflectionHelpers.getField(view, "bytes")).length);
    }

    @Test
    public void effectsGoOffAndOn() throws Exception {
        // Effects start on, so the first press turns them off and stores effect_on as false. While
        // they are off, the preset button opens no dialog.
        activity.findViewById(R.id.effect_button).performClick();
        assertFalse(Effect.get_effect_on());
        assertFalse(sp.getBoolean("effect_on", true));
        activity.findViewById(R.id.preset).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.effect_button).performClick();
        assertTrue(sp.getBoolean("effect_on", false));
    }

    @Test
    public void aPresetSetsTheFiveBands() throws Exception {
        activity.findViewById(R.id.preset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 2 must set all five bands, both in the service and in the
        // EQ_Value0..EQ_Value4 preferences.
        dialog.getListView().performItemClick(null, 2, 2); // Bass Booster
        int[] levels = {800, 500, -200, 0, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals(levels[i], player.getBandLevel(i));
            assertEquals(levels[i], sp.getInt("EQ_Value" + i, -1));
        }
    }

    @Test
    public void aDraggedBarSetsItsBand() throws Exception {
        View eq = activity.findViewById(R.id.equalizer_view);
        // The horizontal inset is 5% of the view height: a height of 400 gives 20 px. That puts x
        // at band 0's knob.
        int pad = (int) (eq.getHeight() * 0.1 / 2);
        // Band 0's knob sits at the left, half way down while the band is flat.
        touch(eq, MotionEvent.ACTION_DOWN, pad, eq.getHeight() / 2f);
        touch(eq, MotionEvent.ACTION_MOVE, pad, 0);
        touch(eq, MotionEvent.ACTION_UP, pad, 0);
        // Dragging the knob to the top edge gives the top level, 1500, and leaves band 1 at 0.
        assertEquals(1500, player.getBandLevel(0));
        assertEquals(0, player.getBandLevel(1));
        assertEquals(1500, sp.getInt("EQ_Value0", 0));
    }

    @Test
    public void bassBoostFollowsTheTouch() throws Exception {
        View bass = activity.findViewById(R.id.bass_view);
        touch(bass, MotionEvent.ACTION_DOWN, bass.getWidth() / 2f, bass.getHeight() / 2f);
        touch(bass, MotionEvent.ACTION_UP, bass.getWidth() / 2f, bass.getHeight() / 2f);
        // A touch at mid-height lands strictly between 400 and 600, and the same level is stored
        // as bassLevel.
        assertTrue(player.getBassLevel() > 400 && player.getBassLevel() < 600);
        assertEquals(player.getBassLevel(), sp.getInt("bassLevel", 0));

        // An ACTION_UP alone, with no ACTION_DOWN before it, still sets the level. The bottom row
        // (height - 1) gives 0.
        touch(bass, MotionEvent.ACTION_UP, bass.getWidth() / 2f, bass.getHeight() - 1);
        assertEquals(0, player.getBassLevel());
    }

    private int light(int id) {
        // getCreatedFromResId shows which drawable resource the image was last given, so it tells
        // whether a reverb light is on or off.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aReverbButtonPressedTwiceTurnsItOnAndOff() throws Exception {
        activity.findViewById(R.id.m_r_b).performClick();
        // Pressing m_r_b selects PRESET_MEDIUMROOM, lights its own lamp and leaves the l_h_r lamp
        // off. A second press sets reverb 0 and turns the lamp off.
        assertEquals(PresetReverb.PRESET_MEDIUMROOM, player.getReverb());
        assertEquals(R.drawable.reverb_on, light(R.id.m_r_r));
        assertEquals(R.drawable.reverb_off, light(R.id.l_h_r));

        activity.findViewById(R.id.m_r_b).performClick();
        assertEquals(0, player.getReverb());
        assertEquals(R.drawable.reverb_off, light(R.id.m_r_r));
    }

    @Test
    public void theServicesReverbIsKeptAndPressedOff() throws Exception {
        player.setReverb(PresetReverb.PRESET_SMALLROOM);
        // The activity is built after the service's reverb is set, so it must pick up SMALLROOM.
        // One press of s_r_b then turns it off rather than on.
        activity = Robolectric.buildActivity(EffectActivity.class).setup().get();
        activity.findViewById(R.id.s_r_b).performClick();
        assertEquals(0, player.getReverb());

        player.setReverb(PresetReverb.PRESET_SMALLROOM);
        player.setEnabled(false);
        activity = Robolectric.buildActivity(EffectActivity.class).setup().get();
        // With effects disabled in the service, turning them back on keeps the service's SMALLROOM
        // reverb and lights the s_s_r lamp.
        activity.findViewById(R.id.effect_button).performClick();
        assertEquals(PresetReverb.PRESET_SMALLROOM, player.getReverb());
        assertEquals(R.drawable.reverb_on, light(R.id.s_s_r));
    }

    @Test
    public void thePadSetsVolumeAndPanAndTheValuesComeBack() throws Exception {
        View pad = activity.findViewById(R.id.volume_view);
        // The bottom-left corner gives volume 0 and pan 0.
        touch(pad, MotionEvent.ACTION_DOWN, 0, pad.getHeight());
        assertEquals(0, player.getVolume());
        assertEquals(0, player.getPan());
        int left = ReflectionHelpers.getField(pad, "pad_left"), right = ReflectionHelpers.getField(pad, "pad_right");
        // x is the middle of the area inside pad_left and pad_right. For example, left 10, right
        // 10 and width 210 give (10 + 200) / 2 = 105, which gives pan 50.
        touch(pad, MotionEvent.ACTION_MOVE, (left + pad.getWidth() - right) / 2f, 0);
        assertEquals(50, player.getPan());
        // The top-right corner gives volume 100 and pan 100.
        touch(pad, MotionEvent.ACTION_MOVE, pad.getWidth(), 0);
        assertEquals(100, player.getVolume());
        assertEquals(100, player.getPan());
        activity.findViewById(R.id.l_h_b).performClick();
        player.setBandLevel(3, -700);
        // The band change is committed before a new Effect, built on a fresh MediaPlayer, is
        // expected to read it back with the volume and pan.
        player.commit();

        Effect effect = new Effect(activity, new MediaPlayer());
        assertEquals(100, effect.getVolume());
        assertEquals(100, effect.getPan());
        assertEquals(-700, effect.getBandLevel(3));
        // The l_h_b press above is stored as PRESET_LARGEHALL under reverb_value.
        assertEquals(PresetReverb.PRESET_LARGEHALL, sp.getInt("reverb_value", 0));
    }
}
