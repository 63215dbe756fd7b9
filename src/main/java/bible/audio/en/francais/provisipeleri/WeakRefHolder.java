/*
 * An enum singleton whose one method wraps an activity in a WeakReference that is kept only in a
 * local variable.
 */
package bible.audio.en.francais.provisipeleri;

import java.lang.ref.WeakReference;

public enum WeakRefHolder {
    INSTANCE;

    public void wrapWeak(androidx.core.app.ComponentActivity activity) {
        @SuppressWarnings("unused")
        WeakReference<androidx.core.app.ComponentActivity> ref = new WeakReference<>(activity);
    }
}
