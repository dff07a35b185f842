/*
 * Drives the settings screen under Robolectric by clicking its preferences and their dialogs, then
 * checks the saved shared preferences, the summaries, the home-screen widget and the favourites
 * database. setUp builds a host like a phone's before Setting is built: a media library from the
 * track list, granted permissions, one MusicWidget and a bound MusicService whose list is song id
 * 1. Work that a click posts to the main looper only runs on idle, so each step that posts is
 * followed by idle before a result is read.
 */
package com.syrora.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrora.musicplayer.Data.DatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import host.Host;
import k3.app.Exmuisc.R;

/** The settings screen, bound to MusicService. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private Setting setting;
    private SharedPreferences sp;
    /**
     * Robolectric's record of widgets; getViewFor inflates the RemoteViews last applied to a
     * widget, so it reflects each redraw.
     */
    private ShadowAppWidgetManager widgets;
    private int widget;

    @Before
    public void setUp() throws Exception {
        Host.library(Host.TRACKS);
        Host.grant();
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        widget = widgets.createWidget(MusicWidget.class, R.layout.widget);
        // Host.service registers a fresh service for bindService; through its AIDL binder the
        // service is given a list holding only song id 1.
        MusicServiceInterface.Stub.asInterface(Host.service().onBind(null)).setList(Arrays.asList(1L));
        setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Runs what Setting's creation posted to the main looper, such as the service connection,
        // before any preference is read.
        idle();
        sp = PreferenceManager.getDefaultSharedPreferences(setting);
    }

    private static void idle() {
        // In Robolectric's paused looper mode, posted tasks wait in the queue; idle runs every
        // task that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findPreference gives null for an unknown key, so a mistyped key fails here with a
     * NullPointerException.
     */
    private Preference click(String key) {
        Preference preference = setting.findPreference(key);
        preference.performClick(setting.getPreferenceScreen());
        idle();
        return preference;
    }

    /**
     * The dialog that click just opened is the latest one; the row at index item is passed as both
     * position and id.
     */
    private void choose(String key, int item) {
        click(key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void sortOrderShowsItsSummary() {
        assertEquals("Default", setting.findPreference("pref_sort").getSummary());
        // Index 2 is the third entry; it is stored as "3", one above the index, and the summary
        // becomes Artist.
        choose("pref_sort", 2);
        assertEquals("Artist", setting.findPreference("pref_sort").getSummary());
        assertEquals("3", sp.getString("pref_sort", "1"));
    }

    @Test
    public void artistOnWidgetRedrawsTheWidget() {
        View view = widgets.getViewFor(widget);
        assertEquals("Mira Sol", ((TextView) view.findViewById(R.id.widget_text)).getText().toString());
        // The widget text differs before and after the switch is turned off, which shows that the
        // widget was redrawn and not merely that the value was saved.
        click("w_showArtist");
        assertFalse(sp.getBoolean("w_showArtist", true));
        assertEquals("Blue Harbor", ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_text)).getText().toString());
    }

    @Test
    public void aWidgetColourFromThePickerReachesTheWidget() {
        click("pref_W_backColor");
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker is reached by position: child 0 of the content frame holds the rows, rows 1
        // to 4 each hold at child 1 the SeekBar for alpha, red, green and blue in that order, and
        // child 5 is the view clicked to confirm.
        ViewGroup layout = (ViewGroup) picker.findViewById(android.R.id.content);
        ViewGroup rows = (ViewGroup) layout.getChildAt(0);
        int[] argb = {200, 10, 20, 30};
        for (int i = 0; i < 4; i++) {
            ((SeekBar) ((ViewGroup) rows.getChildAt(i + 1)).getChildAt(1)).setProgress(argb[i]);
        }
        rows.getChildAt(5).performClick();
        idle();

        assertFalse(picker.isShowing());
        // Color.argb(200, 10, 20, 30) packs to 0xC80A141E; that int must be both the saved value
        // and the widget's background colour.
        assertEquals(Color.argb(200, 10, 20, 30), sp.getInt("wid_back_color", 0));
        assertEquals(Color.argb(200, 10, 20, 30),
                ((ColorDrawable) widgets.getViewFor(widget).getBackground()).getColor());
    }

    @Test
    public void textSizeIsSaved() {
        click("text_size");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
        // The dialog's own view is the NumberPicker, which opens at the saved size; 20 is the
        // value when none is saved.
        assertEquals(20, picker.getValue());
        picker.setValue(25);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(25, sp.getInt("text_size", 20));
        assertEquals("size : 25", setting.findPreference("text_size").getSummary());
    }

    @Test
    public void deleteAllFavouritesOnlyOnYes() {
        DatabaseOpenHelper db = new DatabaseOpenHelper(setting);
        db.AddFavorite("/sdcard/Music/a.mp3");
        click("deleatDB");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(db.isFavorite("/sdcard/Music/a.mp3"));
        click("deleatDB");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that yes posted before the database is read again.
        idle();
        assertFalse(db.isFavorite("/sdcard/Music/a.mp3"));
    }

    @Test
    public void versionDialogClosesAndMails() {
        click("version");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ver:1.0.7", shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());

        click("version");
        ShadowDialog.getLatestDialog().findViewById(R.id.mail).performClick();
        // getNextStartedActivity returns, and removes, the intent that the mail button started.
        Intent mail = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@mail.example", mail.getDataString());

        // With no mail app the dialog still closes and the screen stays.
        shadowOf(setting.getApplication()).checkActivities(true);
        // With checkActivities on, startActivity throws ActivityNotFoundException because no
        // activity resolves SENDTO, and the test needs the click to survive that and to leave the
        // latest dialog closed.
        click("version");
        ShadowDialog.getLatestDialog().findViewById(R.id.mail).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
