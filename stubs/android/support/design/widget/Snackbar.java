// Stand-in for the support library's Snackbar (not served): shows its text as a Toast on the main looper,
// so show() works from any thread.
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public class Snackbar {
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    private final View view;
    private final CharSequence text;
    private final int duration;

    private Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public void show() {
        // A Toast here, where the support library shows a bar.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(view.getContext(), text, duration).show());
    }
}
