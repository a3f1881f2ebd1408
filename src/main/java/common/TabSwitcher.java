/*
 * Lets PicDialogHelper bring its activity's similar tab forward.
 */
package common;

public interface TabSwitcher {
    void showSimilarTab();
}
