package com.brisaren.duplicatephotofinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.brisaren.duplicatephotofinder.activity.ActDuplicateFinder;
import com.brisaren.duplicatephotofinder.activity.ActMain;

import common.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {
    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void startOpensExactTabWithCountsTitleAndMemoryPopUp() throws Exception {
        writeSamplePhotos();
        ActDuplicateFinder finder = startApp();
        assertEquals(0, finder.viewPager.getCurrentItem());
        assertEquals("EXACT(2)", finder.tabLayout.getTabAt(0).getText().toString());
        assertEquals("SIMILAR(1)", finder.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Duplicate Photo Finder 1.0", finder.getSupportActionBar().getTitle().toString());
        AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Duplicate photos found: 2", title(popUp));
        long regained = photo("exact1b.png").length() + photo("exact2b.png").length();
        assertEquals("Space you can regain: " + Utils.formatFileSize(regained), shadowOf(popUp).getMessage().toString());
    }

    @Test
    public void startWithoutDuplicatesSaysNoneFound() throws Exception {
        writePhoto("other.png", 64, 48, false, Color.BLACK);
        startApp();
        assertEquals("No duplicate photos found", title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void refusedPermissionShowsToastAndNoResults() {
        ActMain launcher = Robolectric.buildActivity(ActMain.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Without access to your photos, duplicates can't be found", ShadowToast.getTextOfLatestToast());
        shadowOf(launcher).getNextStartedActivity(); // the permission request
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void similarTabRelabelsAndShowsItsPopUpOnlyBeforeExactTabIsPicked() throws Exception {
        writeSamplePhotos();
        ActDuplicateFinder finder = startApp();
        finder.tabLayout.getTabAt(1).select();
        AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Similar photos found: 1", title(popUp));
        assertEquals(1, Utils.getSelectedTab());
        assertEquals(1, finder.viewPager.getCurrentItem());
        assertEquals("SIMILAR(1)", finder.tabLayout.getTabAt(1).getText().toString());
        finder.tabLayout.getTabAt(0).select();
        assertEquals(0, Utils.getSelectedTab());
        finder.tabLayout.getTabAt(1).select();
        assertSame(popUp, ShadowAlertDialog.getLatestAlertDialog());
    }
}
