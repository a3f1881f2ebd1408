/*
 * Keeps the app's shared static state and the logic behind it: scanPhotos reads the media store
 * and rebuilds the exact and similar groups, clearing both tabs' selections and delete queues;
 * counts and sizes are worked out from the groups on each call; the backups serialize deleted
 * items into the app's files directory. Fragments, dialogs and screens all read and change these
 * same lists, so scanPhotos must run before any screen shows them, and a change made through one
 * view is seen by every other.
 */
package common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The photo scan, its groups, the tabs' selections and the deleted photos' backups. */
public class Utils {
    public static final String finderScreenName = "DuplicateFinder", similarTabLabel = "SimilarTab", deleteLabel = "Delete";

    /**
     * One selection per tab, filled by the list's check boxes and cleared by each scan.
     */
    public static final ArrayList<ImageItem> selectedExact = new ArrayList<>(), selectedSimilar = new ArrayList<>();
    /**
     * One queue per tab for deleting single photos; PicDialogHelper picks one by selectedTab.
     */
    public static final ArrayList<ImageItem> exactToDelete = new ArrayList<>(), similarToDelete = new ArrayList<>();
    private static List<List<ImageItem>> exactGroups = new ArrayList<>(), similarGroups = new ArrayList<>();
    /**
     * 0 for the exact tab, any other value for the similar tab, as every reader here compares it
     * with 0.
     */
    private static int selectedTab;

    /** Groups the photos anew: same size and digest, then among the rest hashes within 10 bits of a group's first. */
    public static void scanPhotos(Context context) {
        List<ImageItem> items = new ArrayList<>();
        String[] columns = {Media._ID, Media.DATA, Media.SIZE, Media.WIDTH, Media.HEIGHT, Media.DATE_TAKEN};
        // The cursor getters below read by position, so this column order must stay as it is.
        try (Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            while (cursor.moveToNext()) {
                // Resolution is kept as display text, such as 1200 x 900.
                items.add(new ImageItem(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getInt(3) + " x " + cursor.getInt(4), cursor.getLong(5)));
            }
        }
        Map<Object, List<ImageItem>> sameSize = new LinkedHashMap<>(), sameBytes = new LinkedHashMap<>(), closeHashes = new LinkedHashMap<>();
        // A file whose size no other file shares can't be byte-identical to one, so only same-size
        // buckets are read and digested.
        items.forEach(item -> sameSize.computeIfAbsent(item.getSizeOfTheFile(), key -> new ArrayList<>()).add(item));
        for (List<ImageItem> group : groupsOfTwoOrMore(sameSize)) {
            // Digest buckets span all size buckets; because each digest is taken only within a
            // size bucket, equal digests mean equal size too.
            group.forEach(item -> sameBytes.computeIfAbsent(digest(item.getImage()), key -> new ArrayList<>()).add(item));
        }
        exactGroups = groupsOfTwoOrMore(sameBytes);
        for (ImageItem item : items) {
            // Photos already in an exact group are skipped, so a photo shows on one tab only; an
            // undecodable file also gives null and stays out.
            Long hash = exactGroups.stream().anyMatch(group -> group.contains(item)) ? null : averageHash(item.getImage());
            if (hash != null) {
                // The first existing key within 10 differing bits wins, in insertion order, or the
                // hash starts its own group. Photos are compared with that key only, not with each
                // other, so hashes 8 bits either side of one key join the same group although they
                // are 16 bits apart.
                Object first = closeHashes.keySet().stream()
                        .filter(key -> Long.bitCount((Long) key ^ hash) <= 10).findFirst().orElse(hash);
                closeHashes.computeIfAbsent(first, key -> new ArrayList<>()).add(item);
            }
        }
        similarGroups = groupsOfTwoOrMore(closeHashes);
        // A new scan drops the old selections and queues, since they may name photos no longer
        // grouped.
        selectedExact.clear();
        selectedSimilar.clear();
        exactToDelete.clear();
        similarToDelete.clear();
    }

    private static List<List<ImageItem>> groupsOfTwoOrMore(Map<Object, List<ImageItem>> groups) {
        // The map's order is kept, so groups come out in the order of their first photos.
        List<List<ImageItem>> result = new ArrayList<>(groups.values());
        result.removeIf(group -> group.size() < 2);
        return result;
    }

    /** The MD5 of the file, or its path when it can't be read. */
    private static String digest(String path) {
        try {
            // Signum 1 keeps the number positive; toString(16) drops leading zeros, which does no
            // harm because the digests are only compared with each other.
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(path)))).toString(16);
        } catch (Exception e) {
            // Paths differ from file to file, so unreadable files are kept apart from each other.
            return path;
        }
    }

    /** A bit for each pixel of an 8x8 grey thumbnail, set where it is brighter than the mean. */
    private static Long averageHash(String path) {
        // Decoding at no less than 32 x 32 saves building the 8 x 8 grid from the full-size image.
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(path, 32, 32);
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[64];
        Bitmap.createScaledBitmap(bitmap, 8, 8, true).getPixels(pixels, 0, 8, 0, 0, 8, 8);
        int sum = 0;
        for (int i = 0; i < 64; i++) {
            // Brightness as red plus green plus blue, from 0 to 765; the sum peaks at 64 x 765 =
            // 48960, well inside an int.
            pixels[i] = Color.red(pixels[i]) + Color.green(pixels[i]) + Color.blue(pixels[i]);
            sum += pixels[i];
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) {
            // pixel * 64 > sum is pixel > mean without dividing: with a sum of 6400 the mean is
            // 100, so 101 sets the bit and 100 doesn't. Bit i stands for pixel i in row order.
            hash |= pixels[i] * 64 > sum ? 1L << i : 0;
        }
        return hash;
    }

    public static List<List<ImageItem>> getExactGroups() {
        return exactGroups;
    }

    public static List<List<ImageItem>> getSimilarGroups() {
        return similarGroups;
    }

    /** The extra copies: each group's size less one. */
    public static int getExactCount() {
        // Each group keeps its first photo: groups of 3 and 2 give 2 + 1 = 3.
        return extraCopies(exactGroups).size();
    }

    public static int getSimilarCount() {
        return extraCopies(similarGroups).size();
    }

    public static String getExactRegainedSpace() {
        // The space freed by deleting all but the first photo of each group.
        return formatFileSize(totalSize(extraCopies(exactGroups)));
    }

    public static String getSimilarRegainedSpace() {
        return formatFileSize(totalSize(extraCopies(similarGroups)));
    }

    private static List<ImageItem> extraCopies(List<List<ImageItem>> groups) {
        List<ImageItem> copies = new ArrayList<>();
        for (List<ImageItem> group : groups) {
            // subList(1, size) skips the first photo; a group of one would add nothing.
            copies.addAll(group.subList(1, group.size()));
        }
        return copies;
    }

    private static long totalSize(List<ImageItem> items) {
        return items.stream().mapToLong(ImageItem::getSizeOfTheFile).sum();
    }

    public static int getSelectedTab() {
        return selectedTab;
    }

    public static void setSelectedTab(int tab) {
        selectedTab = tab;
    }

    public static String getSelectedSizeText() {
        // Sums the selection of the selected tab, as formatFileSize text.
        return formatFileSize(totalSize(selectedTab == 0 ? selectedExact : selectedSimilar));
    }

    public static String formatFileSize(long bytes) {
        int unit = 0;
        double size = bytes;
        // Divides by 1024 at most four times, so the largest unit is TB: 1536 gives 1.5 KB and
        // 2411725 gives 2.3 MB.
        for (; size >= 1024 && unit < 4; unit++) {
            size /= 1024;
        }
        // Below 1024 the exact byte count shows, such as 512 B; above it, one decimal with a dot,
        // whatever the device locale, because Locale.US is fixed.
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %cB", size, "KMGT".charAt(unit - 1));
    }

    public static String getTitleSuffix(Context context) {
        try {
            // A leading space so the result can go straight after a title; an empty string when
            // the package lookup fails.
            return " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String buildDeleteMessage(int count, int tab) {
        // One photo on tab 0 gives 1 duplicate photo deleted; two on tab 1 give 2 similar photos
        // deleted.
        return count + (tab == 0 ? " duplicate photo" : " similar photo") + (count == 1 ? "" : "s") + " deleted";
    }

    /** null when none was ever saved. */
    public static ArrayList<ImageItem> getExactBackup(Context context) {
        return readBackup(context, "exact_backup");
    }

    public static ArrayList<ImageItem> getSimilarBackup(Context context) {
        return readBackup(context, "similar_backup");
    }

    public static void saveExactBackup(Context context, ArrayList<ImageItem> items) {
        writeBackup(context, "exact_backup", items);
    }

    public static void saveSimilarBackup(Context context, ArrayList<ImageItem> items) {
        writeBackup(context, "similar_backup", items);
    }

    public static boolean isExactBackupEmpty(Context context) {
        return isEmpty(getExactBackup(context));
    }

    public static boolean isSimilarBackupEmpty(Context context) {
        return isEmpty(getSimilarBackup(context));
    }

    private static boolean isEmpty(List<ImageItem> backup) {
        // A missing or unreadable backup counts the same as an empty list.
        return backup == null || backup.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ImageItem> readBackup(Context context, String name) {
        // Any failure, a missing file included, gives null instead of an exception.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), name)))) {
            return (ArrayList<ImageItem>) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeBackup(Context context, String name, ArrayList<ImageItem> items) {
        // FileOutputStream replaces the whole file, so the list saved is the complete backup and
        // is not appended to what was there.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(items);
        } catch (Exception e) {
            // A failed save is only logged and never reaches the caller.
            Log.e("Utils", "Backup " + name + " not saved", e);
        }
    }
}
