/*
 * A text view that paints a translucent black box behind each line of its text, then draws the
 * text over the boxes.
 */
package bible.audio.en.francais.provisipeleri;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MaitrSourc extends AppCompatTextView {
    public MaitrSourc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {

        Layout layout = getLayout();

        // The layout is null before the first layout pass, and the text is then drawn without
        // boxes.
        if (layout != null) {

            int count = layout.getLineCount();

            Rect r = new Rect();
            Paint paintRect = new Paint();
            paintRect.setColor(Color.BLACK);
            paintRect.setAlpha(200);

            // the line index advances inside the bottom calculation
            for (int i = 0; i < count; ) {
                r.top = getLayout().getLineTop(i);
                r.left = (int) (getLayout().getLineLeft(i) - 10);
                r.right = (int) getLayout().getLineRight(i) + 10;
                r.bottom = (int) (getLayout().getLineBottom(i) - (++i == count ? 0 : getLayout().getSpacingAdd()));

                canvas.drawRect(r, paintRect);
            }
        }
        super.draw(canvas);
    }
}
