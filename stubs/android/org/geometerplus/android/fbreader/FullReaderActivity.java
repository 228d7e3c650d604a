// A stand-in for FBReader's reader screen, FullReaderActivity (org.geometerplus.android.fbreader): the
// reader is not rebuilt; it opens the EPUB file given as the intent's data and shows the book's title.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.epub.EpubReader;

public class FullReaderActivity extends Activity {
    public static final String ACTION_CHANGE_NUMBER_COMMENT = "ACTION_CHANGE_NUMBER_COMMENT_" + FullReaderActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        setContentView(title);
        String path = getIntent().getData().getPath();
        try (InputStream in = new FileInputStream(path)) {
            title.setText(new EpubReader().readEpub(in).getTitle());
        } catch (IOException e) {
            Log.w("FullReaderActivity", path, e);
        }
    }
}
