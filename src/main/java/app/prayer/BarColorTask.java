/*
 * Applies a colour string sent by the web page to the activity's root view and, below API 35, also
 * to the status and navigation bars.
 */
package app.prayer;

import android.graphics.Color;
import android.os.Build;

import com.sherazahmad.vaktija.MainActivity;

public final class BarColorTask implements Runnable {
    public final WebBridge bridge;
    public final String hex;

    public BarColorTask(WebBridge webBridge, String hex) {
        bridge = webBridge;
        this.hex = hex;
    }

    @Override
    public final void run() {
        MainActivity activity = bridge.activity;

        int color;
        try {
            color = Color.parseColor(hex);
        } catch (Throwable e) {
            // A string that Color.parseColor rejects leaves every colour as it was, instead of
            // throwing on the UI thread.
            return;
        }

        activity.root.setBackgroundColor(color);
        // Status and navigation bars follow the page colour only below API 35.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            activity.getWindow().setStatusBarColor(color);
            activity.getWindow().setNavigationBarColor(color);
        }
    }
}
