package bible.audio.en.francais.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import bible.audio.en.francais.R;

/**
 * Verse rows of the reader: binds the "from" columns to the "to" views like SimpleCursorAdapter
 * and keeps each row's views in a ViewHolder set as the row's tag, for the reader to fill the
 * rest.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView verseNumberView;
        public TextView verseView;
        public TextView commentView;
        public TextView noteView;
        public TextView headerView;
        public ImageView settingsView;
        public ImageView shareView;
    }

    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.verseNumberView = row.findViewById(R.id.dretourPatria);
        holder.verseView = row.findViewById(R.id.dsauroRestit);
        holder.commentView = row.findViewById(R.id.verse_comment);
        holder.noteView = row.findViewById(R.id.xpaissaRiche);
        holder.headerView = row.findViewById(R.id.verse_header);
        holder.settingsView = row.findViewById(R.id.verse_menu);
        holder.shareView = row.findViewById(R.id.verse_share);
        row.setTag(holder);
        return row;
    }
}
