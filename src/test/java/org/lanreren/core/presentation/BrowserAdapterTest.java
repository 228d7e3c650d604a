/*
 * Checks the two list adapters of the book browser: BrowserAdapter lists a directory, and
 * UriBrowserAdapter lists a set of URIs. Rows are inflated into a bare FrameLayout and read back
 * through their text and icon views. The icon is identified by the resource it was created from.
 */
package org.lanreren.core.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import ehubly.upcoin.R;

/** Job L1: the file and URI browser rows. */
@RunWith(RobolectricTestRunner.class)
public class BrowserAdapterTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A parent for inflating rows; the rows are never attached to it.
     */
    private final FrameLayout parent = new FrameLayout(app);

    private String text(View row) {
        return ((TextView) row.findViewById(R.id.browserItemText)).getText().toString();
    }

    private int icon(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.browserItemIcon)).getDrawable();
        // Gives the resource id the row's icon was loaded from.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void listsParentThenFoldersThenFilesByName() throws Exception {
        File dir = temp.newFolder("books");
        new File(dir, "zeta").mkdir();
        new File(dir, "Alpha").mkdir();
        new File(dir, "b.epub").createNewFile();
        new File(dir, "a.epub").createNewFile();
        BrowserAdapter adapter = new BrowserAdapter(app, null);
        adapter.setCurrentDirectory(dir);

        assertEquals(5, adapter.getCount());
        // Expected order: the parent directory's full path with the up-arrow icon, then the
        // folders, then the files, each group in name order.
        String[] names = {dir.getParentFile().getAbsolutePath(), "Alpha", "zeta", "a.epub", "b.epub"};
        int[] icons = {R.drawable.arrowup, R.drawable.folderopen, R.drawable.folderopen, R.drawable.book, R.drawable.book};
        for (int i = 0; i < names.length; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(names[i], text(row));
            assertEquals(icons[i], icon(row));
        }
        assertEquals(dir, adapter.getCurrentDirectory());
    }

    @Test
    public void unlistableFolderGivesJustItsParent() throws Exception {
        // A plain file taken as the directory cannot be listed, so only the parent row (the temp
        // root) is left.
        File notADir = temp.newFile("plain.txt");
        BrowserAdapter adapter = new BrowserAdapter(app, null);
        adapter.setCurrentDirectory(notADir);

        assertEquals(1, adapter.getCount());
        assertEquals(temp.getRoot(), adapter.getItem(0));
        assertEquals(R.drawable.arrowup, icon(adapter.getView(0, null, parent)));
    }

    @Test
    public void uriRowsShowLastSegment() {
        UriBrowserAdapter adapter = new UriBrowserAdapter();
        // Each URI row shows the last path segment, whatever its scheme; both the content and the
        // file URI get the book icon.
        adapter.setUris(Arrays.asList(Uri.parse("content://books/shelf/one.epub"), Uri.parse("file:///sdcard/two.fb2")));

        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, parent);
        assertEquals("two.fb2", text(row));
        assertEquals(R.drawable.book, icon(row));
        assertEquals("one.epub", text(adapter.getView(0, null, parent)));
    }
}
