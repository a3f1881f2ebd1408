package common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisaren.duplicatephotofinder.activity.DisplayPhotoSample;

import java.io.File;
import java.util.List;

/**
 * A tab page: its groups, each photo with a thumbnail, name, size and a box that is checked
 * while the photo is in the tab's selection.
 */
public abstract class PhotoGroupFragment extends Fragment {
    protected abstract List<List<ImageItem>> getGroups();

    protected abstract List<ImageItem> getSelection();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_groups, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        showGroups();
    }

    public void showGroups() {
        LinearLayout list = requireView().findViewById(R.id.photo_list);
        list.removeAllViews();
        requireView().findViewById(R.id.empty).setVisibility(getGroups().isEmpty() ? View.VISIBLE : View.GONE);
        for (List<ImageItem> group : getGroups()) {
            TextView header = new TextView(getContext());
            header.setText(getString(R.string.group_title, getGroups().indexOf(group) + 1));
            list.addView(header);
            for (ImageItem item : group) {
                View row = getLayoutInflater().inflate(R.layout.item_photo, list, false);
                ((ImageView) row.findViewById(R.id.thumbnail)).setImageBitmap(BitmapUtil.decodeSampledBitmap(item.getImage(), 64, 64));
                ((TextView) row.findViewById(R.id.name)).setText(new File(item.getImage()).getName());
                ((TextView) row.findViewById(R.id.size)).setText(Utils.formatFileSize(item.getSizeOfTheFile()));
                CheckBox check = row.findViewById(R.id.check);
                check.setChecked(getSelection().contains(item));
                check.setOnCheckedChangeListener((box, checked) -> {
                    getSelection().remove(item);
                    if (checked) {
                        getSelection().add(item);
                    }
                });
                row.setOnClickListener(v -> startActivity(new Intent(getActivity(), DisplayPhotoSample.class).putExtra("imageItem", item)));
                list.addView(row);
            }
        }
    }
}
