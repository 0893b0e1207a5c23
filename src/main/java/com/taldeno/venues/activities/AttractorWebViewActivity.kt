/*
 * Shows one attractor, banner or about link as either a full-screen Picasso image or a WebView
 * page. The item is chosen by long Intent extras. onCreate reads the three ids and looks each one
 * up in the default Realm. It backs out when no id or no record is found, then registers itself as
 * a global layout listener. The first onGlobalLayout unregisters that listener and fills the views
 * for each record found, in the order attractor, banner, then about link. The Realm is opened when
 * the activity object is constructed and closed in onDestroy.
 */
package com.taldeno.venues.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.iconics.view.IconicsImageView
import com.taldeno.venues.R
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.AboutLink
import com.taldeno.venues.storage.Attractors
import com.taldeno.venues.storage.Banner
import com.squareup.picasso.Picasso
import io.realm.Realm

class AttractorWebViewActivity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    private var attractor: Attractors? = null
    private var banner: Banner? = null
    private var aboutLink: AboutLink? = null
    /**
     * The Realm is opened at construction so the lookups in onCreate can use it. It is closed in
     * onDestroy.
     */
    private val realm = Realm.getDefaultInstance()

    override fun getLayoutResource(): Int {
        return R.layout.activity_attractor_webview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        findViewById<IconicsImageView>(R.id.closeBtn).setOnClickListener { onBackPressed() }

        // getLongExtra returns -1 when an extra is absent, and -1 marks that kind of content as
        // not requested.
        val mobileAttractorId = intent.getLongExtra("mobileAttractorId", -1)
        val mobileBannerId = intent.getLongExtra("mobileBannerId", -1)
        val mobileAboutItemId = intent.getLongExtra("mobileAboutItemId", -1)

        // onBackPressed does not return from onCreate. The lookups and setup below still run after
        // it.
        if (mobileAttractorId == -1L && mobileBannerId == -1L && mobileAboutItemId == -1L) {
            onBackPressed()
        }

        // A null result means that kind of record is not shown in onGlobalLayout.
        attractor = Attractors.getById(mobileAttractorId, realm)
        banner = Banner.getById(mobileBannerId, realm)
        aboutLink = AboutLink.getById(mobileAboutItemId, realm)

        if (attractor == null && banner == null && aboutLink == null) {
            onBackPressed()
        }

        // Title, image and page are filled in onGlobalLayout after the window's layout pass, not
        // here.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)

        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()

        // Downloads are handed off only on API 24 (N) and later. ACTION_QUICK_VIEW is tried first,
        // then ACTION_VIEW if no activity resolves it, and then this screen is closed. On older
        // versions the download is ignored.
        findViewById<WebView>(R.id.webView).setDownloadListener {
                url, userAgent, contentDisposition, mimetype, contentLength ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                var intent = Intent(Intent.ACTION_QUICK_VIEW)
                intent.data = Uri.parse(url)

                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }

                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        realm.close()
        super.onDestroy()
    }

    override fun onGlobalLayout() {

        // Global layout fires on every later layout pass, so the listener is removed first to keep
        // the content from loading more than once.
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        if (attractor != null) {
            findViewById<TextView>(R.id.pageTitle).text = attractor!!.displayText

            // With no external link, the image is loaded only when fullscreenS3Key is set.
            // Otherwise both views keep their layout visibility.
            if (attractor!!.externalLinkUrl.isNullOrBlank()) {
                if (!attractor!!.fullscreenS3Key.isNullOrBlank()) {
                    findViewById<WebView>(R.id.webView).visibility = View.GONE

                    // resize with a height of 0 scales to deviceWidth and keeps the aspect ratio.
                    // onlyScaleDown leaves smaller images alone, so an 800 px wide image on a 1080
                    // px device stays 800 px.
                    Picasso.get().load(attractor!!.fullscreenS3Key)
                        .centerInside()
                        .resize(UserPref.deviceWidth, 0)
                        .onlyScaleDown()
                        .into(findViewById<ImageView>(R.id.imageView))
                }
            } else {
                // Links of type "WithQueryParams" carry the user's PIN in place of "{userPin}"
                val attractorLoadUrl = if (attractor!!.attractorType == "WithQueryParams") {
                    attractor!!
                        .externalLinkUrl
                        ?.replace("{userPin}",
                        UserPref.biometricsUserPinCode)} else {
                    attractor!!.externalLinkUrl
                }

                println("ZYY attractorLoadUrl: ${attractor!!.externalLinkUrl}")

                // A blank URL returns from onGlobalLayout here. Any banner or about link that was
                // also found is then never shown.
                if (attractorLoadUrl.isNullOrBlank()) {
                    return
                }

                findViewById<ImageView>(R.id.imageView).visibility = View.GONE

                // JavaScript, DOM storage, zoom, and wide-viewport overview mode let full web
                // pages run and fit the screen width. The banner and about link branches apply the
                // same settings.
                findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
                findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
                findViewById<WebView>(R.id.webView).settings.loadsImagesAutomatically = true
                findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
                findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
                findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
                findViewById<WebView>(R.id.webView).loadUrl(attractorLoadUrl)
            }
        }

        // Banners set no page title. Otherwise they follow the same image-or-page choice as
        // attractors, and their URL is loaded without PIN substitution.
        if (banner != null) {

            if (banner!!.externalLinkUrl.isNullOrBlank()) {
                if (!banner!!.fullscreenS3Key.isNullOrBlank()) {
                    findViewById<WebView>(R.id.webView).visibility = View.GONE

                    Picasso.get().load(banner!!.fullscreenS3Key)
                        .centerInside()
                        .resize(UserPref.deviceWidth, 0)
                        .onlyScaleDown().into(findViewById<ImageView>(R.id.imageView))
                }
            } else {


                findViewById<ImageView>(R.id.imageView).visibility = View.GONE

                findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
                findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
                findViewById<WebView>(R.id.webView).settings.loadsImagesAutomatically = true
                findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
                findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
                findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
                findViewById<WebView>(R.id.webView).loadUrl(banner!!.externalLinkUrl!!)
            }
        }

        // This block runs last, so when several records were found, its title and page replace the
        // earlier ones. Without a URL, only the title changes.
        if (aboutLink != null) {
            findViewById<TextView>(R.id.pageTitle).text = aboutLink!!.displayText

            if (!aboutLink!!.externalLinkUrl.isNullOrBlank()) {

                findViewById<ImageView>(R.id.imageView).visibility = View.GONE

                findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
                findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
                findViewById<WebView>(R.id.webView).settings.loadsImagesAutomatically = true
                findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
                findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
                findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
                findViewById<WebView>(R.id.webView).loadUrl(aboutLink!!.externalLinkUrl!!)
            }
        }
    }
}
