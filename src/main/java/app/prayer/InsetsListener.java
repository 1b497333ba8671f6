/*
 * Pads a view by the system-bar insets so its content stays clear of the status and navigation
 * bars.
 */
package app.prayer;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars());

        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        // Returned unconsumed, so child views still receive the insets.
        return windowInsets;
    }
}
