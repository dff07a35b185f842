/*
 * Checks the foreground notification and the home-screen widget that MusicService keeps up to
 * date. The notification test plays from a two-song queue, inflates the notification's RemoteViews
 * and clicks its buttons. It rebuilds the view after an UPDT_ACTION broadcast to see the colour
 * preference applied. The widget test adds a widget before the service exists, then starts one and
 * follows the widget through the art button, next, a colour change and stop. idle() drains the
 * main looper after each click or broadcast, so the receivers have run before the asserts.
 */
package com.syrora.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import host.Host;
import k3.app.Exmuisc.R;

/** The notification and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class NotificationWidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        Host.library(Host.TRACKS);
        Host.grant();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsWork() throws Exception {
        MusicService service = Host.service();
        MusicServiceInterface player = MusicServiceInterface.Stub.asInterface(service.onBind(null));
        // Ids 1 and 2 are Low Tide and First Light.
        player.setList(Arrays.asList(1L, 2L));
        player.play(0);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // apply inflates the RemoteViews into a real View, so its texts, colours and click intents
        // can be checked.
        View view = notification.contentView.apply(app, null);
        assertEquals("Low Tide", text(view, R.id.n_title));
        assertEquals("Mira Sol", text(view, R.id.n_artist));
        // The default text colour is not white.
        assertNotEquals(Color.WHITE, color(view, R.id.n_title));

        view.findViewById(R.id.n_next).performClick();
        idle();
        assertEquals("First Light", player.getMusicData().song_title);
        view.findViewById(R.id.n_back).performClick();
        idle();
        assertEquals("Low Tide", player.getMusicData().song_title);
        view.findViewById(R.id.n_play).performClick();
        idle();
        // The static PlayMusic is read by reflection. n_play toggles it from playing to paused.
        assertEquals(false, ((PlayMusic) ReflectionHelpers.getStaticField(MusicService.class, "music")).isPlay);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("n_color", "2").commit();
        app.sendBroadcast(new Intent("com.syrora.Exmuisc.UPDT_ACTION"));
        idle();
        // The view inflated earlier does not change, so it is inflated again from the latest
        // notification. n_color "2" makes both texts white.
        view = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals(Color.WHITE, color(view, R.id.n_title));
        assertEquals(Color.WHITE, color(view, R.id.n_artist));

        view.findViewById(R.id.n_stop).performClick();
        idle();
        // n_stop must stop MusicService itself.
        assertEquals(MusicService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theWidgetShowsTheSongInTheChosenColours() throws Exception {
        int id = widgets.createWidget(MusicWidget.class, R.layout.widget);
        idle();
        // Added while the service is not running: the colours and buttons, no song.
        View view = widgets.getViewFor(id);
        // Before the service runs, the widget shows its buttons and a translucent black background
        // but no song title.
        assertEquals("", text(view, R.id.widget_title));
        assertEquals(Color.argb(65, 0, 0, 0), ((ColorDrawable) view.getBackground()).getColor());

        MusicServiceInterface player = MusicServiceInterface.Stub.asInterface(Host.service().onBind(null));
        // setList alone, without play, is enough for the widget to show the first song, Overpass.
        player.setList(Arrays.asList(4L, 5L));
        view = widgets.getViewFor(id);
        assertEquals("Overpass", text(view, R.id.widget_title));
        assertEquals("The Lanterns", text(view, R.id.widget_text));
        assertEquals(Color.WHITE, color(view, R.id.widget_title));

        // The art button switches widget_text from the artist to the album name.
        view.findViewById(R.id.widget_art).performClick();
        idle();
        assertEquals("Night Drive", text(widgets.getViewFor(id), R.id.widget_text));

        view.findViewById(R.id.widget_next).performClick();
        idle();
        assertEquals("Neon Rain", text(widgets.getViewFor(id), R.id.widget_title));

        // wid_title_color only takes effect after the UPDT_ACTION broadcast.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("wid_title_color", Color.RED).commit();
        app.sendBroadcast(new Intent("com.syrora.Exmuisc.UPDT_ACTION"));
        idle();
        assertEquals(Color.RED, color(widgets.getViewFor(id), R.id.widget_title));

        app.sendBroadcast(new Intent(MusicService.ACTION_STOP));
        idle();
        // ACTION_STOP clears both widget texts.
        assertEquals("", text(widgets.getViewFor(id), R.id.widget_title));
        assertEquals("", text(widgets.getViewFor(id), R.id.widget_text));
    }
}
