package bible.audio.en.francais.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Chapter grid of one book: binds the columns in from to the views in to of each cell. Each cell
 * carries a ViewHolder as its tag, whose textView is the cell's first bound view (the chapter
 * number). The item id is the row's _id.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    public ChapterAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = view.findViewById(mTo[0]);
        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
