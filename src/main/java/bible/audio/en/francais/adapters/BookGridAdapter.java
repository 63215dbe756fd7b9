package bible.audio.en.francais.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.widget.SimpleCursorAdapter;

/**
 * Book grid of the home screen: binds the columns in from to the views in to of each cell.
 * The item id is the row's _id (libros._id), which the home screen passes on as the book.
 */
public class BookGridAdapter extends SimpleCursorAdapter {

    public BookGridAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    // Watches the grid's data.
    public static class Observer extends DataSetObserver {
    }
}
