package app.ui.main

import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient

/** Grants a page's geolocation prompt, since the fragment turns geolocation on. */
class PageChromeClient : WebChromeClient() {

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        callback?.invoke(origin, true, false)
    }
}
