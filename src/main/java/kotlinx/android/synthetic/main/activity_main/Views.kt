// Views of activity_main, as the retired kotlin-android-extensions plugin gave them
@file:Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.taldeno.venues.R

/**
 * Each getter calls findViewById on every read and caches nothing, so a view used many times is
 * best held in a local.
 */
val Activity.rootView: RelativeLayout get() = findViewById(R.id.rootView)
/**
 * The five connection getters share their names with those in the pin and sign-up packages; the
 * import decides which one a call resolves to.
 */
val Activity.connectionTopContainer: LinearLayout get() = findViewById(R.id.connectionTopContainer)
val Activity.connectionMiddleContainer: LinearLayout get() = findViewById(R.id.connectionMiddleContainer)
val Activity.topBannerMessage: TextView get() = findViewById(R.id.topBannerMessage)
val Activity.networkConfigHeader: TextView get() = findViewById(R.id.networkConfigHeader)
val Activity.networkConfigMessage: TextView get() = findViewById(R.id.networkConfigMessage)
