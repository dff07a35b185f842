/*
 * Drives MainActivity under Robolectric, with a MusicService bound in setUp, and checks the list
 * rows, the now-playing texts and the dialogs. open() grants permissions and then calls start().
 * start() builds the activity and drains the main looper. click, tap and menu each perform one UI
 * action and then drain the looper, so posted work has run before the assertions. Playback is read
 * back through the player proxy. The last test checks that the quit menu item finishes every open
 * screen and stops the service.
 */
package com.syrora.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.musicplayer.Data.DatabaseOpenHelper;
import com.syrora.musicplayer.Data.MusicData;
import com.syrora.musicplayer.Data.PlayList;
import com.syrora.musicplayer.Effect.EffectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import host.Host;
import k3.app.Exmuisc.R;

/** The main screen: browsing, opening, playing, the long-press menu, favourites and quitting. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;
    private MusicServiceInterface player;

    @Before
    public void setUp() throws Exception {
        Host.library(Host.TRACKS);
        // Bound before any activity exists, so the tests can check what the screen has sent to the
        // service.
        player = MusicServiceInterface.Stub.asInterface(Host.service().onBind(null));
    }

    private void open() {
        Host.grant();
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.list);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MusicData row(int position) {
        // Rows are read through the adapter rather than child views, so no layout is needed.
        return (MusicData) list.getAdapter().getItem(position);
    }

    private String[] rows() {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            MusicData d = row(i);
            rows[i] = d.State == 1 ? d.album : d.State == 2 ? d.artist : d.song_title;
        }
        return rows;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void tap(int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    private void menu(int position, String item) {
        // Calls the long-press listener directly, then clicks every dialog entry whose text equals
        // item. If no entry matches, nothing is clicked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (item.equals(dialog.getListView().getItemAtPosition(i))) {
                dialog.getListView().performItemClick(null, i, i);
            }
        }
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSongsAreListedOnceThePermissionsAreGranted() {
        start();
        // Without permissions the list stays empty.
        assertEquals(0, list.getAdapter().getCount());

        Host.grant();
        // Answers the last request with code 100 and three PERMISSION_GRANTED results. That must
        // fill the song list.
        activity.onRequestPermissionsResult(100, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{"Low Tide", "First Light", "Gulls", "Overpass", "Neon Rain", "Wind Study"}, rows());
    }

    @Test
    public void albumsShowTheirArtAndOpenInTrackOrderAndArtistsOpenTheirSongs() {
        // AsyncTask work then runs on the calling thread, so album art has loaded by the idle()
        // that follows getView.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
        click(R.id.albums);
        assertArrayEquals(new String[]{"Blue Harbor", "Field Notes", "Night Drive"}, rows());
        ImageView withArt = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.alubleListButton);
        ImageView without = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.alubleListButton);
        idle();
        // Blue Harbor has art, and Field Notes falls back to the emptycase drawable.
        assertNotEquals(R.drawable.emptycase, shadowOf(withArt.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.emptycase, shadowOf(without.getDrawable()).getCreatedFromResId());

        tap(0);
        assertArrayEquals(new String[]{"First Light", "Low Tide", "Gulls"}, rows());

        click(R.id.artists);
        assertArrayEquals(new String[]{"Mira Sol", "The Lanterns"}, rows());
        tap(1);
        assertArrayEquals(new String[]{"Overpass", "Neon Rain"}, rows());
    }

    @Test
    public void playListsAreMadeByNameAndOpened() {
        open();
        click(R.id.lists);
        assertArrayEquals(new String[]{"make NewList", "All List", "Favorite"}, rows());

        tap(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, list.getAdapter().getCount());
        tap(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Road");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{"make NewList", "All List", "Favorite", "Road"}, rows());

        tap(3);
        // Road is still empty. All List (row 1) shows all six songs.
        assertEquals(0, list.getAdapter().getCount());
        click(R.id.lists);
        tap(1);
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void aTappedSongPlaysTheShownSongsFromItAndIsDrawnPlaying() throws Exception {
        open();
        click(R.id.albums);
        tap(2);
        // Album row 2 is Night Drive, and its row 1, Neon Rain, starts playing with the shown
        // songs as the queue.
        tap(1);
        assertEquals("Neon Rain", player.getMusicData().song_title);
        assertEquals("Neon Rain", text(R.id.now_title));
        assertEquals("The Lanterns", text(R.id.now_artist));
        assertTrue(row(1).isPlay);
        assertFalse(row(0).isPlay);

        // back moves to the previous song in that queue, Overpass, and the playing mark moves to
        // row 0.
        click(R.id.back);
        assertEquals("Overpass", text(R.id.now_title));
        assertTrue(row(0).isPlay);
        // The playing row's title is drawn in white.
        int white = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.song_list_title)).getCurrentTextColor();
        assertEquals(Color.WHITE, white);

        // The next song starts on its own; the screen follows the player's changeMusic flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(233000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Neon Rain", text(R.id.now_title));
        // Neon Rain follows Overpass in the queue, so the playing mark moves from row 0 to row 1.
        assertTrue(row(1).isPlay);
    }

    @Test
    public void theLongPressMenuQueuesAddsToAPlayListAndDeletesIt() throws Exception {
        open();
        PlayList playList = new PlayList(activity, activity.getContentResolver());
        int road = playList.addPlaylist("Road");
        click(R.id.albums);
        menu(2, "AddPlayList");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(2, playList.getPlayListMenbers(road).length);

        tap(1);
        // The list still shows albums, so this opens Field Notes and plays its only song, Wind
        // Study.
        tap(0);
        click(R.id.songs);
        menu(0, "AddQue");
        click(R.id.lists);
        menu(3, "AddQue");
        // Low Tide is queued from the songs list, then Road's two songs. The last next at the end
        // of the queue stays on Neon Rain, so it shows twice.
        String[] queue = {"Wind Study", "Low Tide", "Overpass", "Neon Rain", "Neon Rain"};
        for (String song : queue) {
            assertEquals(song, player.getMusicData().song_title);
            player.next(false);
        }

        menu(3, "Deleat");
        assertArrayEquals(new String[]{"make NewList", "All List", "Favorite"}, rows());
        // Deleting the only user list leaves the three fixed rows, and getAllPlayList returns
        // null.
        assertNull(playList.getAllPlayList());
    }

    @Test
    public void theFavouriteMarkFollowsThePlayingSong() {
        open();
        // Song row 2 is Gulls. An empty star means it is not yet a favourite.
        tap(2);
        assertEquals("☆", text(R.id.fav));
        click(R.id.fav);
        assertEquals("★", text(R.id.fav));
        // The mark is stored as the song's file path.
        assertTrue(new DatabaseOpenHelper(activity).isFavorite("/sdcard/Music/Blue Harbor/03 Gulls.mp3"));

        click(R.id.lists);
        tap(2);
        // Row 2 of the play list screen is Favorite, which now holds only Gulls.
        assertArrayEquals(new String[]{"Gulls"}, rows());
        click(R.id.fav);
        assertEquals("☆", text(R.id.fav));
    }

    @Test
    public void theSettingsTextSizeIsAppliedOnResume() {
        open();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("text_size", 30).commit();
        // The size is read on resume, so the activity is paused and resumed for the new value to
        // apply.
        controller.pause().resume();
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.song_list_title);
        // 30 is in sp, so the title's pixel size is 30 × scaledDensity.
        assertEquals(30 * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.1);
    }

    @Test
    public void theMenuOpensTheScreensAndQuitClosesThemAll() {
        open();
        // Item 1 starts EffectActivity, item 2 starts Setting and item 3 quits.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(EffectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(2);
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(Setting.class.getName(), setting.getComponent().getClassName());
        // Both screens are actually built, so the quit has live activities to finish.
        Setting settingScreen = Robolectric.buildActivity(Setting.class, setting).setup().get();
        EffectActivity effects = Robolectric.buildActivity(EffectActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(3);
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(settingScreen.isFinishing());
        assertTrue(effects.isFinishing());
        assertEquals(MusicService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
