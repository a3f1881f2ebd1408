/*
 * Copies each file in the folder named by the photos system property to the path AppTest.photo
 * gives for its name, starts the app, then prints the action bar title, the first two tab labels,
 * the latest dialog's title and message, and Utils' exact and similar groups.
 */
package com.brisaren.duplicatephotofinder;

import static org.robolectric.Shadows.shadowOf;

import com.brisaren.duplicatephotofinder.activity.ActDuplicateFinder;

import common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Starts the app on the photos in the folder -Dphotos and prints what the results screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // An unset property or a path that is not a folder makes this line throw
        // NullPointerException.
        for (File file : new File(System.getProperty("photos")).listFiles()) {
            Files.copy(file.toPath(), AppTest.photo(file.getName()).toPath());
        }
        ActDuplicateFinder finder = AppTest.startApp().get();
        System.out.println(finder.getSupportActionBar().getTitle() + "\n" + finder.tabLayout.getTabAt(0).getText() + " "
                + finder.tabLayout.getTabAt(1).getText() + "\n" + AppTest.dialogTitle() + "\n" + shadowOf(AppTest.latestDialog()).getMessage()
                + "\nExact groups: " + Utils.getExactGroups() + "\nSimilar groups: " + Utils.getSimilarGroups());
    }
}
