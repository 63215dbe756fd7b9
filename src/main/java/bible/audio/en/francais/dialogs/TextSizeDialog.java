package bible.audio.en.francais.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import bible.audio.en.francais.R;
import bible.audio.en.francais.provisipeleri.AppHelper;

/**
 * Text-size picker: stores the reading size as the "fontSize" pref (the screens scale their text
 * by "1." + fontSize) and reopens the screen so that it takes the new size: the reader on the
 * same book, chapter and verse when a book is given, otherwise the calling screen itself.
 */
public enum TextSizeDialog {
    INSTANCE;

    private static final float SAMPLE_SIZE = 17f;

    private Dialog dialog;

    public void show(final Context ctx, final int verseNumber, final int bookId, final int chapterNumber,
                     final int chapterCount, final String bookName, final int dailyMode) {
        dismiss();
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_text_size);

        int fontSize = AppHelper.INSTANCE.getPreferences(ctx)
                .getInt("fontSize", Integer.parseInt(ctx.getString(R.string.jpoissTrenten)));
        final TextView sample = dialog.findViewById(R.id.text_size_sample);
        final SeekBar bar = dialog.findViewById(R.id.text_size_bar);
        bar.setProgress(fontSize);
        showSample(sample, fontSize);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showSample(sample, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dialog.findViewById(R.id.text_size_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.INSTANCE.getPreferences(ctx).edit().putInt("fontSize", bar.getProgress()).apply();
                dismiss();
                if (bookName != null && !bookName.isEmpty()) {
                    if (ctx instanceof Activity) {
                        ((Activity) ctx).finish();
                    }
                    AppHelper.INSTANCE.openChapter(ctx, bookName, chapterNumber, bookId, verseNumber, chapterCount, dailyMode);
                } else if (ctx instanceof Activity) {
                    ((Activity) ctx).recreate();
                }
            }
        });
        dialog.show();
    }

    // Shows the sample at the scale the screens apply for this size
    private void showSample(TextView sample, int fontSize) {
        float scale = Float.parseFloat("1." + fontSize + "f");
        sample.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SAMPLE_SIZE * scale);
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
