/*
 * Shows exact and similar duplicate-photo groups as two tabs in a ViewPager, and sends the
 * floating button to a delete confirmation for whichever tab Utils reports as selected. onCreate
 * binds views and ads, builds the tabs from the "tS" extra, sets the toolbar, records the starting
 * tab and tracking, then may show a regained-space pop-up. Selection lists, counts and the
 * selected tab index are static state on Utils that this activity reads and writes. The
 * dialogHelper field links showDeleteConfirmation to deleteLauncher: the dialog starts the
 * launcher, and its callback reports a confirmed delete back to the same helper.
 */
package com.brisaren.duplicatephotofinder.activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brisaren.duplicatephotofinder.helper.MyApp;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import common.AdManager;
import common.AdPolicy;
import common.ExactFragment;
import common.ImageItem;
import common.PicDialogHelper;
import common.R;
import common.SimilarFragment;
import common.TabSwitcher;
import common.ToastUtil;
import common.Utils;

import java.util.ArrayList;
import java.util.List;

public class ActDuplicateFinder extends AppCompatActivity
        implements TabLayout.OnTabSelectedListener, TabSwitcher {
    public Context context;
    public TabLayout tabLayout;
    public CoordinatorLayout coordinatorLayout;
    public DrawerLayout drawerLayout;
    public ViewPager viewPager;
    public FloatingActionButton floatingButton;
    public AdView adView;
    /**
     * Set to true only when the exact tab is selected through onTabSelected, and nothing resets
     * it. After that, switching to the similar tab never shows the regained-space pop-up.
     */
    public boolean exactTabSelected = false;

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * registerForActivityResult requires. It is passed to PicDialogHelper.showDeleteDialog, which
     * launches the system request.
     */
    public ActivityResultLauncher deleteLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // A cancelled or failed result does nothing, and dialogHelper stays
                            // set until the next showDeleteConfirmation replaces it.
                            if (dialogHelper != null && result.getResultCode() == RESULT_OK) {
                                Log.d("ActDuplicateFinder", "Delete: yes");
                                dialogHelper.onDeleteConfirmed();
                                // Clearing the helper means a later result with no new dialog
                                // cannot call onDeleteConfirmed a second time.
                                dialogHelper = null;
                            }
                        }
                    });

    /**
     * adView is looked up even when ads are off, so onPause, onResume and onDestroy can still
     * reach it. Only when AdPolicy allows it is the view made visible, the banner loaded and an
     * interstitial requested.
     */
    public final void setupAds() {
        adView = findViewById(R.id.adView);
        if (AdPolicy.shouldShowAds(this)) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(MyApp.getAdRequest());
            AdManager.showInterstitial(this, MyApp.finderAd);
        }
    }

    /**
     * Must run after context is assigned, because Utils.getTitleSuffix reads it. The title is the
     * app name with that suffix appended.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MyApp.setActionBar(getSupportActionBar());
        MyApp.getActionBar().setTitle(getResources().getString(R.string.app_name) + Utils.getTitleSuffix(context));
    }

    /**
     * Moves the pager to position 1. Because setupTabs links the TabLayout to the pager, this also
     * selects the similar tab and runs onTabSelected.
     */
    @Override
    public void showSimilarTab() {
        viewPager.setCurrentItem(1);
    }

    public final void setupFab() {
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        MyApp.setCoordinatorLayout(coordinatorLayout);
        floatingButton = findViewById(R.id.fab);

        // The tint is set only on API 21 and above. It is a one-entry ColorStateList, so the light
        // accent colour applies to the state listed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList myList =
                    new ColorStateList(
                            new int[][]{new int[]{0}},
                            new int[]{
                                    ContextCompat.getColor(this, R.color.colorAccentLight)
                            });
            floatingButton.setBackgroundTintList(myList);
        }

        floatingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteConfirmation();
                    }
                });
    }

    /**
     * A new PicDialogHelper is created on every call, even when nothing is selected and only a
     * toast appears. The title resource is chosen by count: for example, 1 exact item uses
     * delete_item, and 3 similar items use delete_similar_items. The similar path passes true as
     * the last argument and the exact path passes false.
     */
    public final void showDeleteConfirmation() {
        dialogHelper = new PicDialogHelper(context, this);
        // Tab 0 is the exact list; any other value is treated as the similar list.
        if (Utils.getSelectedTab() == 0) {
            if (Utils.selectedExact.size() > 0) {
                if (Utils.selectedExact.size() == 1) {
                    dialogHelper.showDeleteDialog(
                            deleteLauncher,
                            getResources().getString(R.string.delete_item),
                            getResources().getString(R.string.delete_photos_confirmation),
                            Utils.selectedExact,
                            Utils.getExactGroups(),
                            false);
                } else {
                    dialogHelper.showDeleteDialog(
                            deleteLauncher,
                            getResources().getString(R.string.delete_items),
                            getResources().getString(R.string.delete_photos_confirmation),
                            Utils.selectedExact,
                            Utils.getExactGroups(),
                            false);
                }
            } else {
                ToastUtil.show(context, getResources().getString(R.string.no_photos_selected));
            }
        } else {
            if (Utils.selectedSimilar.size() > 0) {
                if (Utils.selectedSimilar.size() == 1) {
                    dialogHelper.showDeleteDialog(
                            deleteLauncher,
                            getResources().getString(R.string.delete_similar_item),
                            getResources().getString(R.string.delete_similar_photos_confirmation),
                            Utils.selectedSimilar,
                            Utils.getSimilarGroups(),
                            true);
                } else {
                    dialogHelper.showDeleteDialog(
                            deleteLauncher,
                            getResources().getString(R.string.delete_similar_items),
                            getResources().getString(R.string.delete_similar_photos_confirmation),
                            Utils.selectedSimilar,
                            Utils.getSimilarGroups(),
                            true);
                }
            } else {
                ToastUtil.show(context, getResources().getString(R.string.no_photos_selected));
            }
        }
    }

    /**
     * Must run before setupTabs, which uses the viewPager and tabLayout found here.
     */
    public final void bindViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        setupAds();
        setupFab();
    }

    /**
     * The adapter must be set before setupWithViewPager, because the tabs are created from the
     * adapter's page titles. The page-change listener keeps the tab strip in step with swipes, and
     * this activity gets the tab selections.
     */
    public void setupTabs() {
        setupAdapter(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);
    }

    /**
     * Produces the photos_tab_name text followed by the selected count and the size text in
     * brackets; with 2 similar items selected, that is the name, then "2 (", the size text and
     * ")". The size text comes from Utils.getSelectedSizeText, not from a per-tab call.
     */
    public final String buildSimilarTabTitle(Context context) {
        return context.getResources().getString(R.string.photos_tab_name)
                + Utils.selectedSimilar.size()
                + " ("
                + Utils.getSelectedSizeText()
                + ")";
    }

    /**
     * Same format as the similar title, but counts Utils.selectedExact.
     */
    public final String buildExactTabTitle(Context context) {
        return context.getResources().getString(R.string.photos_tab_name)
                + Utils.selectedExact.size()
                + " ("
                + Utils.getSelectedSizeText()
                + ")";
    }

    /**
     * Appends the selected tab's current selection to its stored backup and saves the result. If
     * the stored backup is null, nothing is written. Items are appended without checking whether
     * they are already in the backup.
     */
    public final void saveSelectedItems() {
        int i;
        if (Utils.getSelectedTab() == 0) {
            if (Utils.getExactBackup(context) != null) {
                // The backup is read a second time here, and the list from this second call is the
                // one extended and saved.
                ArrayList<ImageItem> arrayList = Utils.getExactBackup(context);
                i = 0;
                while (i < Utils.selectedExact.size()) {
                    arrayList.add(Utils.selectedExact.get(i));
                    i++;
                }
                Utils.saveExactBackup(context, arrayList);
            }
        } else {
            if (Utils.getSimilarBackup(context) != null) {
                ArrayList<ImageItem> arrayList1 = Utils.getSimilarBackup(context);
                for (i = 0; i < Utils.selectedSimilar.size(); i++) {
                    arrayList1.add(Utils.selectedSimilar.get(i));
                }
                Utils.saveSimilarBackup(context, arrayList1);
            }
        }
    }

    /**
     * Two separate events are recorded: the action first, then the label.
     */
    public final void sendTrackingEvent(String label, String action) {
        MyApp.trackEvent(this, action);
        MyApp.trackEvent(this, label);
    }

    /**
     * Back presses go only to AdManager.handleBackPress; super is not called here, so whether the
     * activity closes depends on that method.
     */
    @Override
    public void onBackPressed() {
        AdManager.handleBackPress(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Precondition: the launching intent must carry the "tS" and "memoryPopUpAndRecoverPopUp"
        // string extras, because equalsIgnoreCase is called on them directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_group);
        // The application context is kept for Utils calls, toasts and the PicDialogHelper
        // constructors.
        context = getApplicationContext();
        bindViews();
        setupTabs();
        setupToolbar();
        // With "exact", tab 0 is recorded directly. Otherwise the tab comes from the pager, which
        // setupAdapter set to 1 for "similar" or left at its default.
        if (getIntent().getStringExtra("tS").equalsIgnoreCase("exact")) {
            Utils.setSelectedTab(0);
            sendTrackingEvent(
                    getResources().getString(R.string.exactTabName) + Utils.getExactCount(),
                    Utils.finderScreenName);
        } else {
            Utils.setSelectedTab(viewPager.getCurrentItem());
            sendTrackingEvent(
                    Utils.similarTabLabel + Utils.getSimilarCount(),
                    Utils.finderScreenName);
        }
        // With "showMemoryPopUp", the exact regained-space pop-up is shown. If the exact count is
        // 0, showPopUp shows only the duplicate_movie string as the title.
        if (getIntent().getStringExtra("memoryPopUpAndRecoverPopUp").equalsIgnoreCase("showMemoryPopUp")) {
            showPopUp(
                    Utils.getExactCount(),
                    getResources().getString(R.string.regained_popup_title)
                            + Utils.getExactCount(),
                    getResources().getString(R.string.regained_popup_msg)
                            + Utils.getExactRegainedSpace(),
                    getResources().getString(R.string.duplicate_movie)
            );
        } else if (getIntent().getStringExtra("memoryPopUpAndRecoverPopUp").equalsIgnoreCase("showRecoverPopUp")) {
            // no pop-up is shown for the recover case
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it runs
        // only while the activity is in the foreground.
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
        // Each return to the foreground clears the notification with id 0.
        cancelNotification();
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager on the tapped tab, since this listener replaces the default tab-to-page
        // handling.
        this.viewPager.setCurrentItem(tab.getPosition());
        if (tab.getPosition() == 1) {
            Utils.setSelectedTab(1);
            // The tab label is rebuilt from the current count, so it can differ from the title set
            // when the adapter was built.
            tab.setText("SIMILAR(" + Utils.getSimilarCount() + ")");
            sendTrackingEvent(Utils.similarTabLabel + Utils.getSimilarCount(), buildSimilarTabTitle(getApplicationContext()));
            // getExtras() must be non-null here. A missing boolean key reads as false, so with
            // neither key present the pop-up appears only if the exact tab has not yet been
            // selected through this listener.
            if (!(this.exactTabSelected ||
                    getIntent().getExtras().getBoolean("showSimilarRegainedPopUpExact") ||
                    getIntent().getExtras().getBoolean("showSimilarRegainedPopUpSimilar")
            )) {
                showPopUp(
                        Utils.getSimilarCount(),
                        getResources().getString(R.string.similar_regained_popup_title)
                                + Utils.getSimilarCount(),
                        getResources().getString(R.string.regained_popup_msg)
                                + Utils.getSimilarRegainedSpace(),
                        getResources().getString(R.string.regained_Message));
            }
        } else if (tab.getPosition() == 0) {
            Utils.setSelectedTab(0);
            tab.setText("EXACT(" + Utils.getExactCount() + ")");
            sendTrackingEvent(getResources().getString(R.string.exactTabName) + Utils.getExactCount(), this.buildExactTabTitle(getApplicationContext()));
            // Once set, later visits to the similar tab skip the regained-space pop-up.
            exactTabSelected = true;
        }
        // An interstitial is requested on every tab selection, whichever tab it is.
        AdManager.showInterstitial(this, MyApp.finderAd);
    }

    /**
     * Nothing happens when a tab loses selection or is reselected, so tapping the current tab
     * again neither re-tracks nor re-shows the pop-up.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Position 0 is always the exact fragment and position 1 the similar one. Their titles hold
     * the counts at build time. With "tS" set to "exact" the pager goes to 0, with "similar" it
     * goes to 1, and any other value leaves the pager's default position.
     */
    public void setupAdapter(ViewPager viewPager) {
        TabsAdapter tabsAdapter = new TabsAdapter(this.getSupportFragmentManager());
        tabsAdapter.addTab(new ExactFragment(), "EXACT(" + Utils.getExactCount() + ")", "exact");

        tabsAdapter.addTab(new SimilarFragment(), "SIMILAR(" + Utils.getSimilarCount() + ")", "similar");

        viewPager.setAdapter(tabsAdapter);
        if (!this.getIntent().getStringExtra("tS").equalsIgnoreCase("exact")) {
            if (this.getIntent().getStringExtra("tS").equalsIgnoreCase("similar")) {
                viewPager.setCurrentItem(1);
            }
            return;
        }
        viewPager.setCurrentItem(0);
    }

    /**
     * Clears the notification with id 0; the Android service ignores the call if no such
     * notification exists.
     */
    public final void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
    }

    /**
     * Holds fragments, titles and tags as parallel lists that addTab keeps at equal length, so a
     * position indexes all three.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList();
        public final List<String> tags = new ArrayList();
        public final List<String> titles = new ArrayList();

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The fragment instance is created by the caller up front. FragmentPagerAdapter calls
         * getItem only when it has no existing fragment for that position.
         */
        public void addTab(Fragment fragment, String title, String tag) {
            this.fragments.add(fragment);
            this.titles.add(title);
            this.tags.add(tag);
        }

        @Override
        public int getCount() {
            // This count fixes how many pages the pager shows, so the number of addTab calls
            // decides the number of tabs.
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }

    /**
     * Set by showDeleteConfirmation, then read and cleared by the deleteLauncher callback after a
     * confirmed delete.
     */
    public PicDialogHelper dialogHelper = null;

    /**
     * With a positive count, shows the title and the message. Otherwise toastMsg is
     * shown as the title with an empty message, in a dialog rather than a toast.
     */
    public void showPopUp(int count, String title, String message, String toastMsg) {
        if (count > 0) {
            PicDialogHelper picDialogHelper = new PicDialogHelper(context, this);
            picDialogHelper.showMessageDialog(title, message, this);
        } else {
            PicDialogHelper picDialogHelper = new PicDialogHelper(context, this);
            // For example, onCreate with an exact count of 0 shows the duplicate_movie string
            // alone, with an empty message.
            picDialogHelper.showMessageDialog(toastMsg, "", this);
        }
    }

    /**
     * Backs up the selected tab's selection before calling PicDialogHelper.deletePhotos, which,
     * unlike showDeleteConfirmation, is not given the launcher. The message is built from the
     * selection size and the tab index.
     */
    public void deleteSelectedPhotos() {
        if (Utils.getSelectedTab() == 0) {

            if (Utils.selectedExact.size() > 0) {
                // An empty backup gets a fresh copy of the selection. A non-empty one is extended
                // through saveSelectedItems, which reads the tab again and skips the save when the
                // stored backup is null.
                if (Utils.isExactBackupEmpty(context)) {
                    ArrayList<ImageItem> arrayList = new ArrayList();
                    for (int i = 0; i < Utils.selectedExact.size(); i++) {
                        arrayList.add(Utils.selectedExact.get(i));
                    }
                    Utils.saveExactBackup(context, arrayList);
                } else {
                    saveSelectedItems();
                }
                PicDialogHelper picDialogHelper = new PicDialogHelper(context, this);
                picDialogHelper.deletePhotos(Utils.selectedExact, Utils.deleteLabel, Utils.buildDeleteMessage(Utils.selectedExact.size(), Utils.getSelectedTab()), Utils.getExactGroups());
            } else {
                ToastUtil.show(context, getResources().getString(R.string.no_photos_selected));
            }
        } else if (Utils.selectedSimilar.size() > 0) {
            if (Utils.isSimilarBackupEmpty(context)) {
                ArrayList<ImageItem> arrayList = new ArrayList();
                for (int i = 0; i < Utils.selectedSimilar.size(); i++) {
                    arrayList.add(Utils.selectedSimilar.get(i));
                }
                Utils.saveSimilarBackup(context, arrayList);
            } else {
                saveSelectedItems();
            }
            PicDialogHelper picDialogHelper = new PicDialogHelper(context, this);
            picDialogHelper.deletePhotos(Utils.selectedSimilar, Utils.deleteLabel, Utils.buildDeleteMessage(Utils.selectedSimilar.size(), Utils.getSelectedTab()), Utils.getSimilarGroups());
        } else {
            ToastUtil.show(context, getResources().getString(R.string.no_photos_selected));
        }
    }
}
