/*
 * Checks PrefManager against the app's preferences under Robolectric. Before anything is stored,
 * the values come from AppConst defaults. Categories are stored through one instance and read back
 * through a fresh one, sorted without regard to case.
 */
package com.Util;

import com.Utility.AppConst;
import com.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PrefManagerTest {

    @Test
    public void defaultsBeforeAnythingIsStored() {
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        assertEquals(AppConst.NUM_OF_COLUMNS, prefManager.getNoOfGridColumns());
        assertEquals(AppConst.APP_FOLDER_NAME, prefManager.getGalleryName());
        // With no category list stored, the result reads as null, not as an empty list.
        assertNull(prefManager.getCategories());
    }

    @Test
    public void categoriesReadBackSortedIgnoringCase() {
        new PrefManager(RuntimeEnvironment.getApplication()).storeCategories(
                Arrays.asList(new Category("banjo"), new Category("Classic"), new Category("Acoustic")));

        // A new PrefManager reads the categories, so the order comes from what was stored, not
        // from the object that stored it.
        List<Category> categories = new PrefManager(RuntimeEnvironment.getApplication()).getCategories();

        assertEquals(3, categories.size());
        // A case-sensitive sort would put "banjo" after "Classic"; ignoring case puts it between
        // "Acoustic" and "Classic".
        assertEquals("Acoustic", categories.get(0).getTitle());
        assertEquals("banjo", categories.get(1).getTitle());
        assertEquals("Classic", categories.get(2).getTitle());
    }
}
