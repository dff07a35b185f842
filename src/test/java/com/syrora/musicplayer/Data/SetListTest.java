/*
 * Fills one shared list through SetList's song, album, artist, play list and favourite methods,
 * with the Host.TRACKS fixture and permissions set up first, and checks the titles that come back.
 * titles() labels each row by its State field. The play list test works through setList.myPlayList
 * and reopens the list after each change to see its effect. The last test denies one permission
 * and checks that SetAll leaves the list alone and asks for permissions instead.
 */
package com.syrora.musicplayer.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import host.Host;

/**
 * Browsing, opening and making play lists, and the long-press play list actions, through SetList
 * and PlayList.
 */
@RunWith(RobolectricTestRunner.class)
public class SetListTest {

    private Activity activity;
    private SetList setList;
    /**
     * Reused by every call in a test. The repeated SetAll calls still give exactly six titles, so
     * each call replaces the contents rather than appending to them.
     */
    private final ArrayList<MusicData> list = new ArrayList<MusicData>();

    @Before
    public void setUp() throws Exception {
        Host.library(Host.TRACKS);
        Host.grant();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        setList = new SetList(activity);
    }

    private String[] titles() {
        String[] titles = new String[list.size()];
        for (int i = 0; i < titles.length; i++) {
            MusicData d = list.get(i);
            // State 1 rows are albums and show the album, State 2 rows are artists, and any other
            // value is a song row showing its title.
            titles[i] = d.State == 1 ? d.album : d.State == 2 ? d.artist : d.song_title;
        }
        return titles;
    }

    @Test
    public void songsFollowTheSortSetting() {
        setList.SetAll(list);
        assertArrayEquals(new String[]{"Low Tide", "First Light", "Gulls", "Overpass", "Neon Rain", "Wind Study"}, titles());
        // With pref_sort "2" the songs come back in alphabetical order. The default order starts
        // with Low Tide.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_sort", "2").commit();
        setList.SetAll(list);
        assertArrayEquals(new String[]{"First Light", "Gulls", "Low Tide", "Neon Rain", "Overpass", "Wind Study"}, titles());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_sort", "4").commit();
        setList.SetAll(list);
        // For "4" the test checks only that the fourth row is Wind Study as a plain song row
        // (State 0).
        assertEquals("Wind Study", list.get(3).song_title);
        assertEquals(0, list.get(3).State);
    }

    @Test
    public void albumsArtistsAndTheirSongs() {
        setList.SetAllAlbum(list);
        assertArrayEquals(new String[]{"Blue Harbor", "Field Notes", "Night Drive"}, titles());
        // Row 0 is Blue Harbor. Its songs come back in track order, so Low Tide, track 2, sits at
        // index 1.
        setList.SetAlbum(list, list.get(0).albumID);
        assertArrayEquals(new String[]{"First Light", "Low Tide", "Gulls"}, titles());
        assertEquals(2, list.get(1).track_number);
        assertEquals("/sdcard/Music/Blue Harbor/02 Low Tide.mp3", list.get(1).FilePath);

        setList.SetAllArtist(list);
        assertArrayEquals(new String[]{"Mira Sol", "The Lanterns"}, titles());
        // Row 1 is The Lanterns.
        setList.SetArtist(list, list.get(1).artistID);
        assertArrayEquals(new String[]{"Overpass", "Neon Rain"}, titles());
    }

    @Test
    public void playListsAreMadeFilledOpenedAndDeleted() {
        PlayList playList = setList.myPlayList;
        // addPlaylist returns the new list's id, which SetPlayList later puts in that row's id
        // field.
        int road = playList.addPlaylist("Road");
        setList.SetPlayList(list);
        // Three fixed rows come before any user list, so Road is at index 3.
        assertArrayEquals(new String[]{"make NewList", "All List", "Favorite", "Road"}, titles());
        assertEquals(road, list.get(3).id);

        playList.addMusicToPlaylist(road, 5);
        playList.addMusicToPlaylist(road, 2);
        // After two adds the highest play order is 2. OpenPlayList then returns the songs in the
        // order they were added (song 5 before song 2), not by id.
        assertEquals(2, playList.getUserListMaxPlayOrder(road));
        setList.OpenPlayList(list, road);
        assertArrayEquals(new String[]{"Neon Rain", "First Light"}, titles());
        // The song's id, not the member row's.
        assertEquals(5, list.get(0).id);
        assertEquals(road, list.get(0).inPlayList);
        // Removal is by song id, so only Neon Rain (id 5) goes.
        playList.removeMusicFromPlaylists(road, new int[]{5});
        setList.OpenPlayList(list, road);
        assertArrayEquals(new String[]{"First Light"}, titles());

        playList.removePlaylist(road);
        setList.SetPlayList(list);
        // With Road deleted, only the three fixed rows remain.
        assertEquals(3, list.size());
    }

    @Test
    public void favouritesListTheStoredPaths() {
        DatabaseOpenHelper db = new DatabaseOpenHelper(activity);
        setList.SetFavoriteALL(list, db.getReadableDatabase());
        // No favourites stored yet gives an empty list, not an error.
        assertEquals(0, list.size());
        assertTrue(db.AddFavorite("/sdcard/Music/Field Notes/01 Wind Study.mp3"));
        db.AddFavorite("/sdcard/Music/Night Drive/01 Overpass.mp3");
        setList.SetFavoriteALL(list, db.getReadableDatabase());
        // The rows come back as Overpass then Wind Study, which is not the order they were added.
        assertArrayEquals(new String[]{"Overpass", "Wind Study"}, titles());
    }

    @Test
    public void withoutPermissionTheListStaysAndPermissionIsAsked() {
        // Denying RECORD_AUDIO alone is enough. The placeholder row stays, and all three
        // permissions are requested in this order.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        list.add(new MusicData());
        setList.SetAll(list);
        assertEquals(1, list.size());
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
