package com.brisaren.duplicatephotofinder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisaren.duplicatephotofinder.activity.ActDuplicateFinder;
import com.brisaren.duplicatephotofinder.activity.ActMain;

import common.R;

import media.MediaProviderStandIn;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos written to the emulated Pictures folder, and the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A picture split in a dark and a white half, side by side or one above the other. */
    protected static File writePhoto(String name, int width, int height, boolean sideBySide, int dark) throws IOException {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (sideBySide ? i % width < width / 2 : i < pixels.length / 2) ? dark : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = photo(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static File photo(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
    }

    /** Two byte-identical pairs, a similar pair and one picture like none of them. */
    protected static void writeSamplePhotos() throws IOException {
        Files.copy(writePhoto("exact1a.png", 64, 48, true, Color.RED).toPath(), photo("exact1b.png").toPath());
        Files.copy(writePhoto("exact2a.png", 64, 48, false, Color.BLUE).toPath(), photo("exact2b.png").toPath());
        writePhoto("similar1.png", 64, 48, true, Color.BLACK);
        writePhoto("similar2.png", 64, 48, true, 0xFF202020);
        writePhoto("other.png", 64, 48, false, Color.BLACK);
    }

    /** Starts the launcher as the user would, with the media store and the read permission. */
    protected static ActDuplicateFinder startApp() {
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ActMain launcher = Robolectric.buildActivity(ActMain.class).setup().get();
        ActDuplicateFinder finder = Robolectric.buildActivity(ActDuplicateFinder.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        return finder;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photo rows of the page of the given class. */
    protected static List<View> rows(ActDuplicateFinder finder, Class<? extends Fragment> page) {
        List<View> rows = new ArrayList<>();
        for (Fragment fragment : finder.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                ViewGroup list = fragment.requireView().findViewById(R.id.photo_list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (list.getChildAt(i).findViewById(R.id.check) != null) {
                        rows.add(list.getChildAt(i));
                    }
                }
            }
        }
        return rows;
    }

    protected static View row(ActDuplicateFinder finder, Class<? extends Fragment> page, String name) {
        for (View row : rows(finder, page)) {
            if (text(row, R.id.name).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
