/*
 * Binds the list page to Utils's exact groups and the exact selection list.
 */
package common;

import java.util.List;

public class ExactFragment extends PhotoGroupFragment {
    @Override
    protected List<List<ImageItem>> getGroups() {
        return Utils.getExactGroups();
    }

    @Override
    protected List<ImageItem> getSelection() {
        return Utils.selectedExact;
    }
}
