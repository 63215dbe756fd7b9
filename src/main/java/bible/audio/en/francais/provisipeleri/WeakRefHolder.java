package bible.audio.en.francais.provisipeleri;

import java.lang.ref.WeakReference;

public enum WeakRefHolder {
    INSTANCE;

    public void wrapWeak(p.f_2 activity) {
        // The reference is local and dropped on return, so nothing is kept.
        @SuppressWarnings("unused")
        WeakReference<p.f_2> ref = new WeakReference<>(activity);
    }
}
