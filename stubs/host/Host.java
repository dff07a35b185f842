package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.syrora.musicplayer.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host's part of a run under Robolectric, done for the app as a phone's system would: the
 * media store and its music, the user's grant of the permissions, and the player service with its
 * binder handed to bindService.
 */
public class Host {

    public static final String TRACKS = "stubs/tracks.txt";

    /** Registers the media store stand-in, fills it from a track list and tells MediaPlayer of each file. */
    public static void library(String file) throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            ContentValues values = new ContentValues();
            values.put("_data", f[0]);
            values.put("title", f[1]);
            values.put("artist", f[2]);
            values.put("album", f[3]);
            values.put("track", Integer.parseInt(f[4]));
            if (!f[6].isEmpty()) values.put("album_art", f[6]);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f[0]),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(f[5]), 0));
        }
    }

    public static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    /** Creates MusicService and hands its binder to bindService. */
    public static MusicService service() {
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }
}
