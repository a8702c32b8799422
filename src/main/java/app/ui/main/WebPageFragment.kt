/*
 * Shows one app item's page in a WebView inside a tab. onCreate takes the serialized AppItem from
 * the arguments and puts it into the PageViewModel's item; onCreateView inflates the layout and
 * observes the view model's url, configuring the WebView and loading each url it emits.
 * onViewCreated binds the WebView and progress bar and finishes the host activity when there is no
 * connected network.
 */
package app.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.typeface
import com.music.lite.R

class WebPageFragment : Fragment() {

    @JvmField var webView: WebView? = null
    var progressBar: ProgressBar? = null
    /**
     * Assigned in onCreate, which runs before onCreateView reads it to register the observer.
     */
    lateinit var pageViewModel: PageViewModel
    @JvmField var appItem: AppItem? = null

    @SuppressLint("FragmentLiveDataObserve")
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_main, container, false)
        val textView: TextView = root.findViewById(R.id.section_label)

        // The observer is tied to the fragment's lifecycle, so LiveData delivers only once the
        // fragment is started, after onViewCreated has set webView.
        pageViewModel.url.observe(this, Observer<Any> { value ->
            val url = value as String
            // Third-party cookie acceptance needs API 21; older versions only get the global
            // cookie switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
            } else {
                CookieManager.getInstance().setAcceptCookie(true)
            }

            webView?.setWebChromeClient(PageChromeClient())
            webView?.setWebViewClient(PageWebViewClient(this))

            webView?.settings?.userAgentString = ""
            webView?.settings?.domStorageEnabled = true
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.setGeolocationEnabled(true)
            webView?.settings?.setAppCacheEnabled(true)
            webView?.settings?.databaseEnabled = true
            webView?.loadUrl(url)
        })

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (ViewModelProviders.of(this).get(PageViewModel::class.java) ).apply {
            // The non-nullable cast throws if the app_item argument is absent, so the fragment
            // must be created with it.
            appItem = arguments?.getSerializable("app_item") as AppItem
            item.value = appItem
            pageViewModel = this
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = view.findViewById<WebView>(R.id.wv)
        progressBar = view.findViewById<ProgressBar>(R.id.progressbar)
        val context = activity!!
        val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        val networkInfo = connectivityManager!!.activeNetworkInfo
        // With no active network or a disconnected one, a toast is shown and the activity
        // finished; the rest of this method still runs.
        if (networkInfo == null || !networkInfo.isConnected) {
            Toast.makeText(activity!!, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show()
            activity!!.finish()
        }

        val errorView: TextView = view.findViewById(R.id.errorview)
        errorView.typeface = typeface
    }

}
