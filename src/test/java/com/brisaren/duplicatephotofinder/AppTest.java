/*
 * Runs the whole app under Robolectric: startApp registers a media provider class for the media
 * store authority, grants the photo permission, starts ActMain and builds ActDuplicateFinder from
 * the intent the launcher started, so the extras and the scan behave as they do on a device.
 * Photos are PNGs written into the emulated Pictures folder before each start. Tests act through
 * clicks, menu items and dialog buttons, answer the system's consent screens themselves, and check
 * the files on disk, the views, and the static groups and selections in Utils.
 */
package com.brisaren.duplicatephotofinder;

import static common.Utils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisaren.duplicatephotofinder.activity.ActDuplicateFinder;
import com.brisaren.duplicatephotofinder.activity.ActMain;
import com.brisaren.duplicatephotofinder.activity.DisplayPhotoSample;
import com.brisaren.duplicatephotofinder.helper.MyApp;

import common.ImageItem;
import common.R;

import media.MediaProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The app started from its launcher on photos in the emulated Pictures folder, used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String STORE_PAGE = "play.google.com/store/apps/details?id=com.example.duplicatephotofinder";

    /** One picture, dark and white halves side by side or stacked, under each name. */
    static File writePhoto(int width, int height, boolean sideBySide, int dark, String... names) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // sideBySide makes the columns left of width / 2 dark; otherwise the first half of the
            // pixel array, that is the top rows. For 64 x 48 that is 32 dark columns or 24 dark
            // rows.
            pixels[i] = (sideBySide ? i % width < width / 2 : i < pixels.length / 2) ? dark : Color.WHITE;
        }
        for (String name : names) {
            // Every name gets the same bitmap compressed the same way, which is what makes the
            // exact pairs byte-identical.
            try (FileOutputStream out = new FileOutputStream(photo(name))) {
                Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A write failure fails the test at once.
                throw new AssertionError(e);
            }
        }
        // The first name's file, for the tests that open it.
        return photo(names[0]);
    }

    static File photo(String name) {
        // The same folder serves for writing photos and for checking whether they still exist.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
    }

    /** Two byte-identical pairs, two similar pictures and one like none. */
    static ActDuplicateFinder startOnSamples() {
        // Each exact pair shares its bytes, so the scan groups it by size and then by digest.
        writePhoto(64, 48, true, Color.RED, "exact1a.png", "exact1b.png");
        writePhoto(64, 48, false, Color.BLUE, "exact2a.png", "exact2b.png");
        // similar1 and similar2 share the side-by-side layout, so their average hashes match
        // closely; exact1 has that layout too but is skipped as an exact photo.
        writePhoto(64, 48, true, Color.BLACK, "similar1.png");
        writePhoto(64, 48, true, Color.DKGRAY, "similar2.png");
        // other.png shares exact2's stacked layout, but exact2 is skipped, and stacked against
        // side-by-side differs in about half of the 64 bits, far past 10, so it stays alone.
        writePhoto(64, 48, false, Color.BLACK, "other.png");
        return startApp().get();
    }

    static ActivityController<ActDuplicateFinder> startApp() {
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        // ActMain asks for READ_MEDIA_IMAGES from SDK 33 on; with it granted, the launcher skips
        // the request and opens the results directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // setup runs onCreate, which scans and starts the finder before the launcher finishes.
        ActMain launcher = Robolectric.buildActivity(ActMain.class).setup().get();
        // Building from the launcher's own intent carries its exact-tab and memory pop-up extras.
        var finder = Robolectric.buildActivity(ActDuplicateFinder.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // Runs the work posted to the main looper during startup before the test checks anything.
        idle();
        return finder;
    }

    static void idle() {
        // Under Robolectric's paused looper, queued tasks run only when the test asks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Snackbar's message; it then times out, as its manager outlives the test. */
    static String snackbarText(ActDuplicateFinder finder) {
        String text = text(finder.findViewById(com.google.android.material.R.id.snackbar_text));
        // Five seconds outlasts the long Snackbar duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return text;
    }

    static ViewGroup page(ActDuplicateFinder finder, int tab) {
        // The fragment's root is the ScrollView from PhotoGroupFragment, whose only child is the
        // column of rows.
        return (ViewGroup) ((ViewGroup) ((ActDuplicateFinder.TabsAdapter) finder.viewPager.getAdapter()).fragments.get(tab).requireView()).getChildAt(0);
    }

    static View row(ActDuplicateFinder finder, int tab, String name) {
        for (int i = 0; ; i++) {
            // With no matching row the loop runs past the end, where getChildAt gives null and the
            // test fails with an exception.
            View row = page(finder, tab).getChildAt(i);
            // Matching the name plus the newline keeps a name from matching a longer one that
            // begins the same.
            if (text(row.findViewById(R.id.label)).startsWith(name + "\n")) {
                return row;
            }
        }
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogTitle() {
        return shadowOf(latestDialog()).getTitle().toString();
    }

    static void tapDelete(ActDuplicateFinder finder, int tab, String... names) {
        for (String name : names) {
            // Each click toggles the box, so a name listed twice ends unchecked.
            row(finder, tab, name).findViewById(R.id.check).performClick();
        }
        // The floating button opens the delete dialog, or only toasts when nothing is selected.
        finder.floatingButton.performClick();
    }

    /** Confirms the latest dialog, then answers the system's consent screen. */
    static void confirm(Activity activity, int consent) {
        // The positive button starts the consent request through the activity's result launcher.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Expects the activity started for a result, which requestDelete launches from SDK 30 on;
        // RESULT_OK lets the deletion go ahead, RESULT_CANCELED leaves the files alone.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, consent, null);
        idle();
    }

    static DisplayPhotoSample openPhoto(ActDuplicateFinder finder, int tab, String name) {
        row(finder, tab, name).performClick();
        // The row's click intent carries the tapped item, so the photo screen opens just as it
        // does from the list.
        return Robolectric.buildActivity(DisplayPhotoSample.class, shadowOf(finder).getNextStartedActivity()).setup().get();
    }

    /** The photo screen as the list opens it. */
    static ActivityController<DisplayPhotoSample> openPhoto(File file) {
        // 2048 bytes shows as 2.0 KB; the path is the file's, whether or not it exists.
        ImageItem item = new ImageItem(1, file.getPath(), 2048, "1200 x 900", 1700000000000L);
        return Robolectric.buildActivity(DisplayPhotoSample.class, new Intent().putExtra("imageItem", item)).setup();
    }

    @Test
    public void startOnTheExactTab() {
        ActDuplicateFinder finder = startOnSamples();
        assertEquals(0, finder.viewPager.getCurrentItem());
        // The tab counts are extra copies: two exact pairs give 2, one similar pair gives 1.
        assertEquals("EXACT(2) SIMILAR(1)", finder.tabLayout.getTabAt(0).getText() + " " + finder.tabLayout.getTabAt(1).getText());
        assertEquals("Duplicate Photo Finder 1.0", finder.getSupportActionBar().getTitle());
        // The memory pop-up, asked for by the launcher's extra.
        assertEquals("Duplicate photos found: 2", dialogTitle());
        // The space to regain counts each group's second file, since the first is kept.
        long regained = photo("exact1b.png").length() + photo("exact2b.png").length();
        assertEquals("Space you can regain: " + formatFileSize(regained), shadowOf(latestDialog()).getMessage());
    }

    @Test
    public void startRefusedOrWithoutDuplicates() {
        // No permission is granted here, so the launcher requests it.
        ActMain launcher = Robolectric.buildActivity(ActMain.class).setup().get();
        var request = shadowOf(launcher).getLastRequestedPermission();
        // Answers the request as refused.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Duplicates can't be found without access to photos", ShadowToast.getTextOfLatestToast());
        // The first started activity is the permission request itself; nothing follows it, so the
        // results never opened.
        shadowOf(launcher).getNextStartedActivity(); // the permission request
        assertTrue(shadowOf(launcher).getNextStartedActivity() == null && launcher.isFinishing());
        // A single photo can't form a group of either kind.
        writePhoto(64, 48, false, Color.BLACK, "other.png");
        startApp();
        assertEquals("No duplicate photos found", dialogTitle());
    }

    @Test
    public void groupsCountsAndSizes() {
        // A third copy of exact1 joins its group: (3 - 1) + (2 - 1) gives a count of 3.
        writePhoto(64, 48, true, Color.RED, "exact1c.png");
        startOnSamples();
        assertEquals("[[exact1a.png, exact1b.png, exact1c.png], [exact2a.png, exact2b.png]]", getExactGroups().toString());
        assertEquals("[[similar1.png, similar2.png]]", getSimilarGroups().toString());
        assertEquals(3, getExactCount());
        // 1536 / 1024 = 1.5 and 2411725 / 1024 / 1024 ≈ 2.3.
        assertEquals("512 B 1.5 KB 2.3 MB", formatFileSize(512) + " " + formatFileSize(1536) + " " + formatFileSize(2411725));
    }

    @Test
    public void checkBoxesAndTheDeleteButton() {
        ActDuplicateFinder finder = startOnSamples();
        var popUp = latestDialog();
        // With nothing selected the button only toasts, and the pop-up stays the latest dialog.
        finder.floatingButton.performClick();
        assertEquals("No photos selected", ShadowToast.getTextOfLatestToast());
        assertSame(popUp, latestDialog());
        assertEquals("exact1a.png\n" + formatFileSize(photo("exact1a.png").length()), text(row(finder, 0, "exact1a.png").findViewById(R.id.label)));
        // exact2a is tapped twice, so only exact1a stays checked.
        tapDelete(finder, 0, "exact1a.png", "exact2a.png", "exact2a.png");
        assertEquals("[exact1a.png]", selectedExact.toString());
        // One selected photo gives the singular title.
        assertEquals("Delete this photo?", dialogTitle());
        tapDelete(finder, 0, "exact2b.png");
        assertEquals("Delete these photos?", dialogTitle());
        // A refused consent changes nothing: the files, both selections and both groups remain.
        confirm(finder, Activity.RESULT_CANCELED);
        assertTrue(photo("exact1a.png").exists() && selectedExact.size() == 2 && getExactGroups().size() == 2);
    }

    @Test
    public void exactDeleteAndBackups() {
        ActDuplicateFinder finder = startOnSamples();
        // No backup file exists yet, so it reads as null and counts as empty.
        assertTrue(getExactBackup(finder) == null && isExactBackupEmpty(finder));
        // A saved empty list counts as empty too.
        saveExactBackup(finder, new ArrayList<>());
        assertTrue(isExactBackupEmpty(finder));
        tapDelete(finder, 0, "exact1a.png", "exact1b.png");
        // Deleting both photos of exact1 drops that group at once.
        confirm(finder, Activity.RESULT_OK);
        assertEquals("2 duplicate photos deleted", snackbarText(finder));
        tapDelete(finder, 0, "exact2a.png");
        // exact2b left alone ends the last exact group, which brings the similar tab forward.
        confirm(finder, Activity.RESULT_OK);
        assertEquals("1 duplicate photo deleted", snackbarText(finder));
        assertFalse(photo("exact1a.png").exists() || photo("exact2a.png").exists() || !photo("exact2b.png").exists());
        assertTrue(getExactGroups().isEmpty() && selectedExact.isEmpty());
        // The exact page now shows its empty text.
        assertEquals("None found", text(page(finder, 0).getChildAt(0)));
        // The backup lists every deleted exact photo in the order deleted, across both
        // confirmations.
        assertEquals("[exact1a.png, exact1b.png, exact2a.png]", getExactBackup(finder).toString());
        assertEquals(1, finder.viewPager.getCurrentItem());
    }

    @Test
    public void similarTabAndItsDelete() {
        ActDuplicateFinder finder = startOnSamples();
        // Selecting tab 1 sets the selected tab in Utils and shows the similar pop-up once.
        finder.tabLayout.getTabAt(1).select();
        var popUp = latestDialog();
        assertEquals("Similar photos found: 1", dialogTitle());
        assertEquals("SIMILAR(1) 1", finder.tabLayout.getTabAt(1).getText() + " " + getSelectedTab());
        finder.tabLayout.getTabAt(0).select();
        // Coming back to the tab shows no second pop-up.
        finder.tabLayout.getTabAt(1).select();
        assertSame(popUp, latestDialog());
        finder.tabLayout.getTabAt(0).select();
        // A second finder opened straight on the similar tab, with the recover pop-up extra
        // instead of the memory one.
        finder = Robolectric.buildActivity(ActDuplicateFinder.class, new Intent().putExtra("tS", "similar").putExtra("memoryPopUpAndRecoverPopUp", "showRecoverPopUp")).setup().get();
        tapDelete(finder, 1, "similar2.png");
        // similar1 left alone ends the only similar group.
        confirm(finder, Activity.RESULT_OK);
        assertFalse(photo("similar2.png").exists());
        assertTrue(getSimilarGroups().isEmpty());
        assertEquals("None found", text(page(finder, 1).getChildAt(0)));
        // The similar backup keeps the deleted photo's path.
        assertEquals(photo("similar2.png").getPath(), getSimilarBackup(finder).get(0).getImage());
        assertEquals("1 similar photo deleted", snackbarText(finder));
    }

    @Test
    public void tappedPhotoOpensAndDeletes() {
        // Opened from the exact list, so the photo screen works on the exact tab's queue.
        DisplayPhotoSample screen = openPhoto(startOnSamples(), 0, "exact1a.png");
        assertEquals("Path: " + photo("exact1a.png"), text(screen.pathView));
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        // A refused consent keeps the file and empties the queue.
        confirm(screen, Activity.RESULT_CANCELED);
        assertTrue(photo("exact1a.png").exists() && exactToDelete.isEmpty());
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        // With consent exact1a goes, and its pair drops below two, leaving one exact group.
        confirm(screen, Activity.RESULT_OK);
        assertFalse(photo("exact1a.png").exists());
        assertEquals(1, getExactGroups().size());
        assertEquals("Photo deleted", ShadowToast.getTextOfLatestToast());
        // The photo screen finishes after the toast.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoScreenShowsThePhotoOrAPlaceholderAndAdsOnlyOnline() {
        DisplayPhotoSample screen = openPhoto(writePhoto(1200, 900, true, Color.BLACK, "big.png")).get();
        assertEquals(600, ((BitmapDrawable) screen.photoView.getDrawable()).getBitmap().getWidth());
        // 2048 bytes, from the item openPhoto builds.
        assertEquals("Size: 2.0 KB", text(screen.sizeView));
        assertEquals("Resolution: 1200 x 900", text(screen.resolutionView));
        // The pattern allows two days, since the day shown depends on the time zone.
        assertTrue(text(screen.dateView).matches("Date: Nov 1[45],2023 ..:..:20 "));
        // Online, the banner shows and loads.
        assertTrue(screen.adView.getVisibility() == View.VISIBLE && screen.adView.isLoaded());
        // Without an active network the next screen sees the device as offline.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen = openPhoto(photo("gone.png")).get();
        assertFalse(screen.adView.getVisibility() == View.VISIBLE || screen.adView.isLoaded());
        // Only the first screen, opened online, showed the interstitial.
        assertEquals(1, MyApp.photoSampleAd.getShowCount());
        // A missing file still opens, with a not-found path and a placeholder image.
        assertEquals("File not found: " + photo("gone.png"), text(screen.pathView));
        assertNotNull(screen.photoView.getDrawable());
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        // Deleting a missing file toasts at once, and no alert dialog appears.
        assertEquals("Photo deleted", ShadowToast.getTextOfLatestToast());
        assertNull(latestDialog());
    }

    @Test
    public void shareAndRate() {
        DisplayPhotoSample screen = openPhoto(photo("gone.png")).get();
        // Share wraps its text in a chooser, read back through EXTRA_INTENT.
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Find and delete duplicate photos with this app: https://" + STORE_PAGE + " \n\n", shared.getStringExtra(Intent.EXTRA_TEXT));
        // Rate first tries the store app's own scheme.
        shadowOf(screen).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.example.duplicatephotofinder", shadowOf(screen).getNextStartedActivity().getDataString());
        var webPage = Uri.parse("http://" + STORE_PAGE);
        // From here started activities must resolve, and only the web page intent does, so rate
        // falls back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, webPage), new ResolveInfo());
        shadowOf(screen).clickMenuItem(R.id.action_rate);
        assertEquals(webPage, shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void comingBackRotatingAndLeaving() {
        var notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        var screen = openPhoto(photo("gone.png"));
        var finder = startApp();
        for (ActivityController<?> controller : Arrays.asList(screen, finder)) {
            notifications.notify(0, new Notification());
            // Pausing and resuming either screen must clear every posted notification.
            controller.pause().resume();
            assertEquals(0, shadowOf(notifications).size());
        }
        DisplayPhotoSample photoScreen = screen.get();
        var photoView = photoScreen.photoView;
        var landscape = new Configuration(photoScreen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity handles the change itself: same instance, new views, and the path text
        // restored.
        screen.configurationChange(landscape);
        assertTrue(photoScreen == screen.get() && photoView != photoScreen.photoView);
        assertEquals("File not found: " + photo("gone.png"), text(photoScreen.pathView));
        // Home on the photo screen and back on the finder both finish their screens.
        shadowOf(photoScreen).clickMenuItem(android.R.id.home);
        finder.get().onBackPressed();
        assertTrue(photoScreen.isFinishing() && finder.get().isFinishing());
    }
}
