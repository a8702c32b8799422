package app.ui.main

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.music.lite.R

/** Shows the fragment's progress bar while a page loads, and its error view when a load fails. */
class PageWebViewClient(private val fragment: WebPageFragment) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        fragment.progressBar?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        fragment.progressBar?.visibility = View.GONE
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        fragment.view?.findViewById<View>(R.id.errorview)?.visibility = View.VISIBLE
    }
}
