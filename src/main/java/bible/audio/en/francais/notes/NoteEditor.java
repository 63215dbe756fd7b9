package bible.audio.en.francais.notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.bible.database.BibleDatabase;
import bible.audio.en.francais.R;
import bible.audio.en.francais.activities.CouvrPhilos;
import bible.audio.en.francais.activities.FondeesVerront;
import bible.audio.en.francais.activities.NotesListActivity;
import bible.audio.en.francais.activities.ServantRepondr;

/**
 * The note editor: a dialog that writes, changes or deletes the user's note on one verse
 * (versiculos._id). After a change it brings back the screen that opened it, given by mode
 * (0 reader, 1 favourites, 2 notes, 3 highlights), with the "From" extra: 1 when the note was
 * saved, 2 when it was deleted, so the screen reloads and confirms.
 */
public enum NoteEditor {
    instance;

    private AlertDialog dialog;

    public void open(final Context ctx, int verseId, final int mode) {
        release();
        final BibleDatabase db = BibleDatabase.getInstance(ctx);
        Cursor verse = db.getVerseById(verseId);
        if (verse == null) {
            return;
        }
        if (verse.getCount() == 0) {
            verse.close();
            return;
        }
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        int bookId = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        verse.close();
        final int bookNumber = db.getBookNumber(bookId);
        // getNoteText gives "text|date|_id": the text is all before the last two bars.
        final String note = db.getNoteText(bookNumber, chapter, number);
        View view = LayoutInflater.from(ctx).inflate(R.layout.note_editor, null);
        TextView reference = view.findViewById(R.id.note_verse);
        reference.setText(db.getBookNameById(bookId) + " " + chapter + ":" + number);
        final EditText editText = view.findViewById(R.id.note_text);
        if (note != null) {
            editText.setText(note.substring(0, note.lastIndexOf('|', note.lastIndexOf('|') - 1)));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(note == null ? R.string.verse_note : R.string.nremetSacer)
                .setView(view)
                .setNegativeButton(R.string.note_cancel, null)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = editText.getText().toString().trim();
                        // An empty note is not stored: it deletes the note there was, if any.
                        if (!text.isEmpty()) {
                            db.saveNote(bookNumber, chapter, number, text);
                            returnTo(ctx, mode, 1);
                        } else if (note != null) {
                            db.deleteNote(db.getNoteId(bookNumber, chapter, number));
                            returnTo(ctx, mode, 2);
                        }
                    }
                });
        if (note != null) {
            builder.setNeutralButton(R.string.note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    db.deleteNote(db.getNoteId(bookNumber, chapter, number));
                    returnTo(ctx, mode, 2);
                }
            });
        }
        dialog = builder.show();
    }

    public void release() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * CLEAR_TOP brings the calling screen back to the top: the reader (SINGLE_TOP here, as it
     * opens other chapters as new screens) and the notes list (singleTop) get the intent in
     * onNewIntent, the favourites and highlights lists are made anew and so load the change.
     */
    private void returnTo(Context ctx, int mode, int from) {
        Class<?> screen = mode == 1 ? FondeesVerront.class
                : mode == 2 ? NotesListActivity.class
                : mode == 3 ? ServantRepondr.class
                : CouvrPhilos.class;
        Intent intent = new Intent(ctx, screen);
        intent.putExtra("From", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mode == 0) intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
