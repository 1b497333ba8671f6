/*
 * Asks for the notification permission on API 33 and up, and does nothing if it is already granted
 * or on older releases.
 */
package app.prayer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sherazahmad.vaktija.MainActivity;

public final class PermissionRequest implements Runnable {
    public final WebBridge bridge;

    public PermissionRequest(WebBridge webBridge) {
        bridge = webBridge;
    }

    @Override
    public final void run() {
        MainActivity activity = bridge.activity;

        // Before API 33 notifications need no runtime grant, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        // Request code 1 identifies the answer.
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in the activity's permission callback; this call does not
            // wait for it.
            activity.requestPermissions(
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    1
            );
        }
    }
}
