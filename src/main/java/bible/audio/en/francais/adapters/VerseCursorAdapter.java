package bible.audio.en.francais.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.audio.en.francais.R;

/**
 * Verse rows of the favourites, notes and highlights lists. The columns are bound as by
 * SimpleCursorAdapter, and each row carries a ViewHolder of its views as its tag, which the
 * screens read in their getView and context menus.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * listType tells the list the adapter serves (0 favourites, 1 highlights, 2 notes); the rows
     * differ only by their layout and bound columns, so nothing more reads it.
     */
    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to,
                              int flags, int listType) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        row.setTag(new ViewHolder(row));
        return row;
    }

    /**
     * A reused row starts without the note of the verse it showed before: the screens fill the
     * note view in only for a verse that has one, and their context menus read it back.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((ViewHolder) view.getTag()).note.setText("");
        super.bindView(view, context, cursor);
    }

    /**
     * The three screens call some views by several names: each name holds the same view.
     */
    public static class ViewHolder {
        public final TextView verseNumber, verseText, bookName;
        public final TextView chapter, chapterNumber;
        public final TextView commentary, comment;
        public final TextView note, userNote, footNote;
        public final ImageView menuIcon, moreButton;
        public final ImageView shareIcon, shareButton, facebookIcon;

        public ViewHolder(View row) {
            verseNumber = row.findViewById(R.id.edecouvAutou);
            verseText = row.findViewById(R.id.dsauroRestit);
            bookName = row.findViewById(R.id.verse_book);
            chapter = chapterNumber = row.findViewById(R.id.pfaisaConfi);
            commentary = comment = row.findViewById(R.id.verse_comment);
            note = userNote = footNote = row.findViewById(R.id.xpaissaRiche);
            menuIcon = moreButton = row.findViewById(R.id.verse_menu);
            shareIcon = shareButton = facebookIcon = row.findViewById(R.id.verse_share);
        }
    }
}
