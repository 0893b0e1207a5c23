// Views of activity_game, as the retired kotlin-android-extensions plugin gave them
@file:Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
package kotlinx.android.synthetic.main.activity_game

import android.app.Activity
import android.webkit.WebView
import com.taldeno.venues.R

val Activity.webview: WebView get() = findViewById(R.id.webview)
