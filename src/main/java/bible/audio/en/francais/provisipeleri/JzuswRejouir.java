/*
 * A Preference subclass that only forwards the three standard constructors to Preference, so it
 * can be declared in preference XML and inflated like a plain preference.
 */
package bible.audio.en.francais.provisipeleri;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class JzuswRejouir extends Preference {

    public JzuswRejouir(Context context) {
        super(context);
    }

    public JzuswRejouir(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JzuswRejouir(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
