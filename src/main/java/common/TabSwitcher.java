package common;

/**
 * A screen whose pager can be turned to the similar photos.
 */
public interface TabSwitcher {
    void showSimilarTab();
}
