/*
 * Builds a scrolling column of rows, one for each photo in every group, from a subclass's groups
 * and selection list. showGroups rebuilds everything from scratch, on each resume and whenever
 * PicDialogHelper deletes, so it needs onCreateView to have set list first. The check boxes write
 * straight into the shared selection list in Utils, which therefore outlives the views.
 */
package common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisaren.duplicatephotofinder.activity.DisplayPhotoSample;

import java.util.List;

/** A tab page: its groups' photos, each with a thumbnail, name, size and check box. */
public abstract class PhotoGroupFragment extends Fragment {
    private LinearLayout list;

    protected abstract List<List<ImageItem>> getGroups();

    protected abstract List<ImageItem> getSelection();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView page = new ScrollView(inflater.getContext());
        page.addView(list);
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        showGroups();
    }

    public void showGroups() {
        // Old rows go first, or each rebuild would append a second copy of every group.
        list.removeAllViews();
        if (getGroups().isEmpty()) {
            TextView none = new TextView(getContext());
            none.setText(R.string.none_found);
            list.addView(none);
        }
        for (List<ImageItem> group : getGroups()) {
            for (ImageItem item : group) {
                // Inflated against list for its layout parameters but not attached; it is added
                // once filled.
                View row = getLayoutInflater().inflate(R.layout.item_photo, list, false);
                // A gap before each group.
                row.setPadding(0, item == group.get(0) ? 48 : 0, 0, 0);
                ((ImageView) row.findViewById(R.id.thumbnail)).setImageBitmap(BitmapUtil.decodeSampledBitmap(item.getImage(), 64, 64));
                ((TextView) row.findViewById(R.id.label)).setText(item + "\n" + Utils.formatFileSize(item.getSizeOfTheFile()));
                CheckBox check = row.findViewById(R.id.check);
                // Set before the listener, so showing the saved state doesn't fire it.
                check.setChecked(getSelection().contains(item));
                check.setOnCheckedChangeListener((box, checked) -> {
                    // Removing first keeps the list free of duplicates: checking leaves one entry,
                    // unchecking none.
                    getSelection().remove(item);
                    if (checked) {
                        getSelection().add(item);
                    }
                });
                // The item itself goes as a Serializable extra, so the photo screen gets path,
                // size, resolution and date without a new query.
                row.setOnClickListener(v -> startActivity(new Intent(getActivity(), DisplayPhotoSample.class).putExtra("imageItem", item)));
                list.addView(row);
            }
        }
    }
}
