package common;

import java.util.List;

/**
 * The similar photos' page.
 */
public class SimilarFragment extends PhotoGroupFragment {
    @Override
    protected List<List<ImageItem>> getGroups() {
        return Utils.getSimilarGroups();
    }

    @Override
    protected List<ImageItem> getSelection() {
        return Utils.selectedSimilar;
    }
}
