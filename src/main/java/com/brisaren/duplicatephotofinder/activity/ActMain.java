/*
 * Gets permission to read photos if it isn't already held, then scans the media store and hands
 * over to ActDuplicateFinder. Both onCreate and the permission callback end in openResults, which
 * runs Utils.scanPhotos before the next screen starts, so the groups and selections that screen
 * reads are already rebuilt. The launcher finishes on every path, whether results open or the
 * request is refused.
 */
package com.brisaren.duplicatephotofinder.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import common.R;
import common.ToastUtil;
import common.Utils;

/** The launcher: once photos may be read, scans them and opens the results. */
public class ActMain extends AppCompatActivity {
    /**
     * A field initializer, so the launcher is registered before the activity starts, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    openResults();
                } else {
                    ToastUtil.show(this, getString(R.string.photos_not_readable));
                    finish();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From SDK 33 image reading has its own permission; older devices need the general storage
        // read.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            openResults();
        } else {
            permissionLauncher.launch(permission);
        }
    }

    private void openResults() {
        Utils.scanPhotos(this);
        startActivity(new Intent(this, ActDuplicateFinder.class)
                .putExtra("tS", "exact").putExtra("memoryPopUpAndRecoverPopUp", "showMemoryPopUp"));
        finish();
    }
}
