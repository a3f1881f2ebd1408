/*
 * Shows one photo, passed as the serializable "imageItem" extra, together with its size,
 * resolution, date and path, and offers delete, rate and share from the options menu. onCreate and
 * onConfigurationChanged run the same setup: set the layout, then the context, toolbar, ad and
 * views. Deleting queues the item on Utils.exactToDelete or Utils.similarToDelete, depending on
 * the tab ActDuplicateFinder last recorded, and opens PicDialogHelper.showSingleDeleteDialog with
 * deleteLauncher. The launcher callback then reports confirm or cancel to the helper stored in
 * dialogHelper.
 */
package com.brisaren.duplicatephotofinder.activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.brisaren.duplicatephotofinder.customviews.ZoomableImageView;
import com.brisaren.duplicatephotofinder.helper.MyApp;
import com.google.android.gms.ads.AdView;

import common.AdManager;
import common.AdPolicy;
import common.BitmapUtil;
import common.ImageItem;
import common.PicDialogHelper;
import common.R;
import common.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DisplayPhotoSample extends AppCompatActivity {
    public TextView sizeView, resolutionView, dateView, pathView;
    public ZoomableImageView photoView;
    public Context context;
    public Toolbar toolbar = null;
    public AdView adView;
    public ImageItem imageItem;

    /**
     * Both RESULT_OK and RESULT_CANCELED are forwarded, and other codes are ignored. The helper is
     * cleared whenever it was set, so each dialog gets at most one callback.
     */
    public ActivityResultLauncher deleteLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (dialogHelper != null) {
                                if (result.getResultCode() == RESULT_OK) {
                                    Log.d("DisplayPhotoSample", "Delete: yes");
                                    dialogHelper.onSingleDeleteConfirmed();
                                } else if (result.getResultCode() == RESULT_CANCELED) {
                                    dialogHelper.onSingleDeleteCancelled();
                                }
                                dialogHelper = null;
                            }
                        }
                    });

    /**
     * Clears the notification with id 0 each time the activity resumes.
     */
    public final void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
    }

    /**
     * Because onConfigurationChanged also calls this, a rotation loads the banner again and
     * requests another interstitial.
     */
    public final void setupAd() {
        adView = findViewById(R.id.adView);
        if (AdPolicy.shouldShowAds(this)) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(MyApp.getAdRequest());
            AdManager.showInterstitial(this, MyApp.photoSampleAd);
        }
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() may return null, so the up-button calls are guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Needs context set first, because the placeholder bitmap is decoded through it. If the intent
     * has no extras, imageItem keeps its previous value, which on first creation is null.
     */
    public final void bindViews() {
        photoView = findViewById(R.id.photo_view);
        sizeView = findViewById(R.id.size_item);
        resolutionView = findViewById(R.id.resolution_item);
        dateView = findViewById(R.id.date_item);
        pathView = findViewById(R.id.path_item);
        // intent stuff
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imageItem = (ImageItem) bundle.getSerializable("imageItem");
        }
        String pathName = imageItem.getImage();
        File file = new File(pathName);
        // A missing file still shows size, resolution and date, because those come from the
        // imageItem metadata and not from the file.
        if (!file.exists()) {
            // file is missing, show the placeholder image
            Bitmap notFouneImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_not_found);
            photoView.setImageBitmap(notFouneImage);
            pathView.setText(getResources().getString(R.string.not_found) + pathName);
        } else {
            // Requests a sampled decode at 300 by 300 from BitmapUtil rather than loading the full
            // image.
            Bitmap bm = BitmapUtil.decodeSampledBitmap(pathName, 300, 300);
            photoView.setImageBitmap(bm);
            pathView.setText(getResources().getString(R.string.path_item) + pathName);
        }

        sizeView.setText(getResources().getString(R.string.size_item) + Utils.formatFileSize(imageItem.getSizeOfTheFile()));
        resolutionView.setText(getResources().getString(R.string.reolution_item) + imageItem.getImageResolution());
        // The pattern gives an abbreviated month, day, comma, year with no space, 24-hour time and
        // a trailing space, using the default locale and time zone. The Date constructor treats
        // the stored value as milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss ");
        Date resultdate = new Date(imageItem.getDateAndTime());
        dateView.setText(getResources().getString(R.string.date_item) + sdf.format(resultdate));
    }

    /**
     * The interstitial is requested before the activity finishes, and the reverse transition is
     * applied after super.onBackPressed so it replaces the default animation.
     */
    public void onBackPressed() {
        AdManager.showInterstitial(this, MyApp.photoSampleAd);
        super.onBackPressed();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * The layout is rebuilt rather than kept. The old banner is destroyed first, because setupAd
     * looks up a new adView from the new layout. bindViews reads imageItem from the same intent
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adView.destroy();
        setContentView(R.layout.activity_photo_detail);
        context = getApplicationContext();
        setupToolbar();
        setupAd();
        bindViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        context = getApplicationContext();
        setupToolbar();
        setupAd();
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_detail, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button takes the same path as the back key, including the interstitial
        // and the animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {
            File file = new File(imageItem.getImage());
            // If the file is already gone, only a toast is shown; nothing is queued and no dialog
            // opens.
            if (!file.exists()) {
                Toast.makeText(context, getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            } else {
                dialogHelper = new PicDialogHelper(context, this);
                // Utils.getSelectedTab() is the value ActDuplicateFinder records on tab changes;
                // anything other than 0 is treated as the similar list.
                if (Utils.getSelectedTab() != 0) {
                    // The item is queued before the dialog opens; removing it after a cancel is
                    // left to the helper's callbacks.
                    Utils.similarToDelete.add(imageItem);
                    dialogHelper.showSingleDeleteDialog(deleteLauncher, getResources().getString(R.string.sure_delete_similar_photo_confirmation));
                } else {
                    Utils.exactToDelete.add(imageItem);
                    dialogHelper.showSingleDeleteDialog(deleteLauncher, getResources().getString(R.string.sure_delete_photo_confirmation));
                }
            }
            return true;
        }
        if (item.getItemId() == R.id.action_rate) {
            Uri uri = Uri.parse("market://details?id=com.example.duplicatephotofinder");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the store page in its own task and keeps it out of this activity's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=com.example.duplicatephotofinder")));
            }
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            // Any failure while building or launching the share chooser is swallowed, and the menu
            // item still reports as handled.
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "com.example.duplicatephotofinder");
                String sAux = getResources().getString(R.string.share_message);
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.example.duplicatephotofinder \n\n";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.menu_share_menubar)));
            } catch (Exception e) {

            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // As in the finder screen, the banner is paused before super and resumed after it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        cancelNotification();
    }

    /**
     * Set when the delete dialog opens and cleared by the deleteLauncher callback.
     */
    public PicDialogHelper dialogHelper = null;
}
