/*
 * Binds the list page to Utils's similar groups and the similar selection list.
 */
package common;

import java.util.List;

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
