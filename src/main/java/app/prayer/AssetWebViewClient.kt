package app.prayer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sherazahmad.vaktija.MainActivity
import java.io.ByteArrayInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Serves the site's pages inside the WebView: a fresh download when online,
 * else the copy saved in the files dir, else the copy bundled in the assets (www/).
 *
 * Only GET requests to the site's own host for known files are intercepted.
 * Links to other hosts, and the site's /downloads/ links, are handed to an
 * external app (shouldOverrideUrlLoading below).
 */
class AssetWebViewClient(@JvmField val activity: MainActivity) : WebViewClient() {

    // Prefers a fresh download, then the saved copy, then the bundled asset
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        if (request.method != "GET" || request.url.host != "prayer-site.example") return null
        val ctx = activity.applicationContext
        // An empty path or "/" maps to index.html.
        val path = request.url.path.orEmpty().trimStart('/').ifEmpty { "index.html" }
        // Paths missing from this map return null, and the WebView loads them itself.
        val mime = MimeTypes.mimeTypes[path] ?: return null
        val cached = File(ctx.filesDir, "site/$path")
        val rel = if (path == "index.html") "" else path

        // Any exception or non-200 status yields null, so the saved copy is used next, then the
        // bundled asset.
        val bytes = (try {
            val conn = (URL("https://prayer-site.example/$rel").openConnection() as HttpURLConnection).apply {
                // Caps the wait at 4 s to connect and 6 s to read before falling back.
                connectTimeout = 4000; readTimeout = 6000; useCaches = false
            }
            try { if (conn.responseCode == 200) conn.inputStream.use { it.readBytes() } else null }
            finally { conn.disconnect() }
        } catch (e: Exception) { null })?.also { fresh ->
            cached.parentFile?.mkdirs()
            // Write to a temp file, then rename it over the saved copy.
            File("${cached.path}.tmp").let { tmp -> tmp.outputStream().use { it.write(fresh) }; tmp.renameTo(cached) }
        } ?: cached.takeIf(File::exists)?.readBytes() ?: ctx.assets.open("www/$path").use { it.readBytes() }

        // The offline fallback is not saved to disk.
        return WebResourceResponse(mime, "utf-8", ByteArrayInputStream(bytes))
    }

    /**
     * Returning true stops the WebView from loading the URL. If no app can open it, the tap does
     * nothing.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
        (request.url.host != "prayer-site.example" || request.url.path?.startsWith("/downloads/") == true).also { override ->
            // Other hosts and downloads open in an external app
            if (override) try { activity.startActivity(Intent(Intent.ACTION_VIEW, request.url)) } catch (e: ActivityNotFoundException) {}
        }
}
