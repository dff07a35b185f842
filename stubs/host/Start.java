/*
 * Runs as a Robolectric test that asserts nothing; NATIVE graphics mode lets the decor view draw
 * real pixels into the saved bitmap.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syrora.musicplayer.Data.MusicData;
import com.syrora.musicplayer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import k3.app.Exmuisc.R;

/**
 * The start: opens the main screen under Robolectric with the music of a track list
 * (-Dtracks=file, else stubs/tracks.txt), prints its rows and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.library(System.getProperty("tracks", Host.TRACKS));
        Host.grant();
        Host.service();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        System.out.println("Main screen, " + adapter.getCount() + " songs:");
        for (int i = 0; i < adapter.getCount(); i++) {
            MusicData d = (MusicData) adapter.getItem(i);
            System.out.println("  " + d.song_title + " - " + d.artist + " (" + d.album + ")");
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/main-screen.png");
    }
}
