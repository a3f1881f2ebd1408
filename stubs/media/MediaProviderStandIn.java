// Stand-in for Android's media provider, which Robolectric lacks: lists the images in Pictures and
// DCIM; answers a delete request with a PendingIntent for the consent screen.
package media;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.Arrays;

public class MediaProviderStandIn extends ContentProvider {
    private long id;

    /**
     * Ignores selection, arguments and order, unlike Android's provider, which filters and sorts;
     * rows come in sorted path order, with ids renumbered from 1 on each query.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        id = 0;
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            addImages(cursor, Environment.getExternalStoragePublicDirectory(folder));
        }
        return cursor;
    }

    private void addImages(MatrixCursor cursor, File folder) {
        File[] files = folder.listFiles();
        Arrays.sort(files == null ? files = new File[0] : files);
        for (File file : files) {
            addImages(cursor, file);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            if (bounds.outWidth > 0) {
                cursor.newRow().add(Media._ID, ++id).add(Media.DATA, file.getPath()).add(Media.SIZE, file.length())
                        .add(Media.WIDTH, bounds.outWidth).add(Media.HEIGHT, bounds.outHeight)
                        .add(Media.DATE_TAKEN, file.lastModified());
            }
        }
    }

    @Override
    public Bundle call(String method, String argument, Bundle extras) {
        Bundle result = new Bundle();
        // Ignores the extras; the intent's action is just the method name.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Deletes nothing and reports 0 rows, unlike Android's provider.
     */
    @Override
    public int delete(Uri uri, String selection, String[] arguments) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
        return 0;
    }
}
