/*
 * Makes a window draw its content behind the system bars instead of inside them.
 */
package app.prayer;

import android.view.Window;

public abstract class WindowUtils {
    public static void enableEdgeToEdge(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
