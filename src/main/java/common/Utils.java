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
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The photo scan and its groups, the selections of both tabs and the backups of deleted photos.
 */
public class Utils {
    public static final String finderScreenName = "DuplicateFinder", similarTabLabel = "SimilarTab", deleteLabel = "Delete";
    /** At most this many of the 64 hash bits differ between similar photos. */
    static final int SIMILAR_HASH_BITS = 10;

    public static final ArrayList<ImageItem> selectedExact = new ArrayList<>(), selectedSimilar = new ArrayList<>();
    public static final ArrayList<ImageItem> exactToDelete = new ArrayList<>(), similarToDelete = new ArrayList<>();
    private static List<List<ImageItem>> exactGroups = new ArrayList<>(), similarGroups = new ArrayList<>();
    private static int selectedTab;

    /**
     * Reads the device's photos and groups them anew: byte-identical files, then among the rest
     * photos whose thumbnail hashes are close to their group's first photo's.
     */
    public static void scanPhotos(Context context) {
        List<ImageItem> items = new ArrayList<>();
        String[] columns = {Media._ID, Media.DATA, Media.SIZE, Media.WIDTH, Media.HEIGHT, Media.DATE_TAKEN};
        try (Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            while (cursor.moveToNext()) {
                items.add(new ImageItem(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getInt(3) + " x " + cursor.getInt(4), cursor.getLong(5)));
            }
        }
        Map<String, List<ImageItem>> sameBytes = new LinkedHashMap<>();
        for (ImageItem item : items) {
            sameBytes.computeIfAbsent(item.getSizeOfTheFile() + "/" + digest(item.getImage()), key -> new ArrayList<>()).add(item);
        }
        exactGroups = new ArrayList<>(sameBytes.values());
        exactGroups.removeIf(group -> group.size() < 2);
        similarGroups = new ArrayList<>();
        List<Long> hashes = new ArrayList<>();
        for (ImageItem item : items) {
            Long hash = averageHash(item.getImage());
            if (hash == null || exactGroups.stream().anyMatch(group -> group.contains(item))) {
                continue;
            }
            int index = 0;
            while (index < hashes.size() && Long.bitCount(hashes.get(index) ^ hash) > SIMILAR_HASH_BITS) {
                index++;
            }
            if (index == hashes.size()) {
                similarGroups.add(new ArrayList<>());
                hashes.add(hash);
            }
            similarGroups.get(index).add(item);
        }
        similarGroups.removeIf(group -> group.size() < 2);
        selectedExact.clear();
        selectedSimilar.clear();
        exactToDelete.clear();
        similarToDelete.clear();
    }

    /** The MD5 of the file, or its path when it can't be read. */
    private static String digest(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, read);
            }
            return new BigInteger(1, md5.digest()).toString(16);
        } catch (Exception e) {
            return path;
        }
    }

    /** A bit for each pixel of an 8x8 grey thumbnail, set where it is brighter than the mean. */
    private static Long averageHash(String path) {
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(path, 32, 32);
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[64];
        Bitmap.createScaledBitmap(bitmap, 8, 8, true).getPixels(pixels, 0, 8, 0, 0, 8, 8);
        int sum = 0;
        for (int i = 0; i < 64; i++) {
            pixels[i] = Color.red(pixels[i]) + Color.green(pixels[i]) + Color.blue(pixels[i]);
            sum += pixels[i];
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) {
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

    /** How many photos are extra copies: each group's size less one. */
    public static int getExactCount() {
        return extraCopies(exactGroups).size();
    }

    public static int getSimilarCount() {
        return extraCopies(similarGroups).size();
    }

    public static String getExactRegainedSpace() {
        return formatFileSize(totalSize(extraCopies(exactGroups)));
    }

    public static String getSimilarRegainedSpace() {
        return formatFileSize(totalSize(extraCopies(similarGroups)));
    }

    private static List<ImageItem> extraCopies(List<List<ImageItem>> groups) {
        List<ImageItem> copies = new ArrayList<>();
        for (List<ImageItem> group : groups) {
            copies.addAll(group.subList(1, group.size()));
        }
        return copies;
    }

    private static long totalSize(List<ImageItem> items) {
        return items.stream().mapToLong(ImageItem::getSizeOfTheFile).sum();
    }

    /** 0 for the exact tab, 1 for the similar one. */
    public static int getSelectedTab() {
        return selectedTab;
    }

    public static void setSelectedTab(int tab) {
        selectedTab = tab;
    }

    public static String getSelectedSizeText() {
        return formatFileSize(totalSize(selectedTab == 0 ? selectedExact : selectedSimilar));
    }

    /** For example "512 B", "1.5 KB", "2.3 MB". */
    public static String formatFileSize(long bytes) {
        int unit = 0;
        double size = bytes;
        for (; size >= 1024 && unit < 4; unit++) {
            size /= 1024;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %cB", size, "KMGT".charAt(unit - 1));
    }

    public static String getTitleSuffix(Context context) {
        try {
            return " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** For example "3 duplicate photos deleted" or "1 similar photo deleted". */
    public static String buildDeleteMessage(int count, int tab) {
        return count + (tab == 0 ? " duplicate photo" : " similar photo") + (count == 1 ? "" : "s") + " deleted";
    }

    /** The saved list, or null when none was ever saved. */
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
        ArrayList<ImageItem> backup = getExactBackup(context);
        return backup == null || backup.isEmpty();
    }

    public static boolean isSimilarBackupEmpty(Context context) {
        ArrayList<ImageItem> backup = getSimilarBackup(context);
        return backup == null || backup.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ImageItem> readBackup(Context context, String name) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), name)))) {
            return (ArrayList<ImageItem>) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeBackup(Context context, String name, ArrayList<ImageItem> items) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(items);
        } catch (Exception e) {
            Log.e("Utils", "Backup " + name + " not saved", e);
        }
    }
}
