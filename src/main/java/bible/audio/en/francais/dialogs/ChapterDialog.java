/*
 * Keeps at most one chapter picker open, in the single enum instance. show first closes any open
 * picker, then fills a grid with the numbers 1 to chapterCount. A tap saves the chapter and hands
 * the reader the book, chapter and count.
 */
package bible.audio.en.francais.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bible.audio.en.francais.R;
import bible.audio.en.francais.provisipeleri.AppHelper;

/**
 * Chapter picker: lists the chapters of a book and opens the reader on the chosen one, saving
 * it as the book's last chapter read.
 */
public enum ChapterDialog {
    INSTANCE;

    /**
     * The open picker, or null; every caller shares it through INSTANCE.
     */
    private Dialog dialog;

    public void show(final Context ctx, final int bookId, final int chapterCount, final String bookName) {
        dismiss();
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chapters);
        ((TextView) dialog.findViewById(R.id.chapter_dialog_title)).setText(bookName);

        List<String> chapters = new ArrayList<>();
        // A chapterCount of 0 or less gives an empty grid.
        for (int chapter = 1; chapter <= chapterCount; chapter++) {
            chapters.add(String.valueOf(chapter));
        }
        GridView grid = dialog.findViewById(R.id.chapter_dialog_grid);
        grid.setAdapter(new ArrayAdapter<>(ctx, R.layout.dialog_chapter_cell, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so position 4 is chapter 5, stored as the text "5".
                int chapter = position + 1;
                // This is the same key, "last" + bookName, that AppHelper.getLastChapter reads.
                AppHelper.INSTANCE.getPreferences(ctx).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();
                dismiss();
                // Verse 0 opens the chapter at no particular verse, and daily 0 does not record it
                // as the day's reading.
                AppHelper.INSTANCE.openChapter(ctx, bookName, chapter, bookId, 0, chapterCount, 0);
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the field makes a second dismiss, like the one at the start of show, do
            // nothing.
            dialog = null;
        }
    }
}
