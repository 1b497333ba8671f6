/*
 * Hands each download the WebView starts to another app through an ACTION_VIEW intent on its URL;
 * the user agent, disposition, MIME type and length go unused.
 */
package app.prayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.sherazahmad.vaktija.MainActivity;

public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onDownloadStart(
            String url,
            String userAgent,
            String contentDisposition,
            String mimeType,
            long contentLength
    ) {
        Uri uri = Uri.parse(url);

        try {
            // If no installed app can view the URL, the exception is swallowed and nothing
            // happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
