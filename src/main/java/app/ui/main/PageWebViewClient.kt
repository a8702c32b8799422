package app.ui.main

import android.graphics.Bitmap
import android.view.View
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

    // This form hears only the page's own failures, not those of the resources in it.
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        fragment.view?.findViewById<View>(R.id.errorview)?.visibility = View.VISIBLE
    }
}
