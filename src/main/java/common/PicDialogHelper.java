/*
 * Drives deletion for both screens: a dialog asks, requestDelete gets the system's consent where
 * needed, and a confirm method removes the files, strips them from Utils's groups and updates the
 * UI. The list screen passes its selection and ends in ActDuplicateFinder.deleteSelectedPhotos,
 * which uses deletePhotos; the photo screen uses the queue of the selected tab and finishes after
 * deleting. On the list path the activity is cast to ActDuplicateFinder and to TabSwitcher, so it
 * must be both.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brisaren.duplicatephotofinder.activity.ActDuplicateFinder;
import com.brisaren.duplicatephotofinder.helper.MyApp;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Both screens' dialogs and the deleting, which from SDK 30 waits for the system's consent. */
public class PicDialogHelper {
    private final AppCompatActivity activity;

    public PicDialogHelper(Context context, AppCompatActivity activity) {
        this.activity = activity;
    }

    public void showDeleteDialog(ActivityResultLauncher<IntentSenderRequest> launcher, String title, String message,
                                 List<ImageItem> items, List<List<ImageItem>> groups, boolean similar) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.delete, (dialog, which) -> requestDelete(launcher, items, this::onDeleteConfirmed))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Below SDK 30 requestDelete calls this straight from the dialog's button.
     */
    public void onDeleteConfirmed() {
        ((ActDuplicateFinder) activity).deleteSelectedPhotos();
    }

    /** Shows the pages anew, on the similar tab when no exact group is left. */
    public void deletePhotos(List<ImageItem> items, String label, String message, List<List<ImageItem>> groups) {
        // The files and group entries go before items is cleared, because delete reads that same
        // list.
        delete(items, groups);
        items.clear();
        MyApp.trackEvent(activity, label);
        // Needs a layout set through MyApp.setCoordinatorLayout; the message text comes from the
        // caller.
        Snackbar.make(MyApp.getCoordinatorLayout(), message, Snackbar.LENGTH_LONG).show();
        // Every fragment the manager holds is cast, so only PhotoGroupFragment pages may be
        // attached; each rebuilds from the trimmed groups.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            ((PhotoGroupFragment) page).showGroups();
        }
        // Once the last exact group is gone, for example after one photo of each pair is deleted,
        // the similar tab comes forward.
        if (Utils.getExactGroups().isEmpty()) {
            ((TabSwitcher) activity).showSimilarTab();
        }
    }

    public void showSingleDeleteDialog(ActivityResultLauncher<IntentSenderRequest> launcher, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.delete, (dialog, which) -> requestDelete(launcher, queue(), this::onSingleDeleteConfirmed))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onSingleDeleteCancelled())
                .show();
    }

    public void onSingleDeleteConfirmed() {
        // Tab 0 is the exact tab; the selected tab picks the groups, the selection and the queue
        // alike, so it must not change between the dialog and the confirmation.
        boolean exact = Utils.getSelectedTab() == 0;
        // The deleted photos also leave the tab's selection, so the list's check boxes don't point
        // at gone files.
        delete(queue(), exact ? Utils.getExactGroups() : Utils.getSimilarGroups());
        (exact ? Utils.selectedExact : Utils.selectedSimilar).removeAll(queue());
        queue().clear();
        ToastUtil.show(activity, activity.getString(R.string.deleted));
        // The photo screen closes, as its photo no longer exists.
        activity.finish();
    }

    public void onSingleDeleteCancelled() {
        // Emptying the queue keeps a later delete from carrying this photo along.
        queue().clear();
    }

    public void showMessageDialog(String title, String message, Activity activity) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Tab 0 uses exactToDelete, any other value similarToDelete.
     */
    private static List<ImageItem> queue() {
        return Utils.getSelectedTab() == 0 ? Utils.exactToDelete : Utils.similarToDelete;
    }

    private void requestDelete(ActivityResultLauncher<IntentSenderRequest> launcher, List<ImageItem> items, Runnable confirmed) {
        // Before SDK 30 there is no consent screen, so confirmed runs at once; from SDK 30
        // confirmed is not run here and the outcome arrives through the launcher's result instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            confirmed.run();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        for (ImageItem item : items) {
            // createDeleteRequest takes content URIs, so each media-store id is appended to the
            // images URI.
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getId()));
        }
        launcher.launch(new IntentSenderRequest.Builder(
                MediaStore.createDeleteRequest(activity.getContentResolver(), uris).getIntentSender()).build());
    }

    /** A group left with under two photos goes. */
    private static void delete(List<ImageItem> items, List<List<ImageItem>> groups) {
        // Each item leaves every group it is in, matched by path through ImageItem.equals.
        for (ImageItem item : items) {
            new File(item.getImage()).delete();
            groups.forEach(group -> group.remove(item));
        }
        // From [a, b, c] minus a, [b, c] stays; from [a, b] minus a, [b] is dropped, since one
        // photo alone is no duplicate.
        groups.removeIf(group -> group.size() < 2);
    }
}
