// Views of activity_pin, as the retired kotlin-android-extensions plugin gave them
@file:Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
package kotlinx.android.synthetic.main.activity_pin

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.chaos.view.PinView
import com.davidmiguel.numberkeyboard.NumberKeyboard
import com.taldeno.venues.R

/**
 * Each getter runs findViewById on every read against the activity it is called on; nothing is
 * cached, so repeated reads repeat the search.
 */
val Activity.contentContainer: LinearLayout get() = findViewById(R.id.contentContainer)
val Activity.splashImage: ImageView get() = findViewById(R.id.splashImage)
val Activity.tvEnterPin: TextView get() = findViewById(R.id.tvEnterPin)
val Activity.rlPinView: RelativeLayout get() = findViewById(R.id.rlPinView)
/**
 * PinView comes from the com.chaos.view library, the same type the sign-up file uses for
 * smsCodeEntryView.
 */
val Activity.pinCodeEntryView: PinView get() = findViewById(R.id.pinCodeEntryView)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.loginHelperText: TextView get() = findViewById(R.id.loginHelperText)
val Activity.numberKeyboard: NumberKeyboard get() = findViewById(R.id.numberKeyboard)
/**
 * These five share their names and receiver with getters in activity_main and
 * activity_signup_phone, so a file that imports two of these packages must qualify which one it
 * means.
 */
val Activity.connectionTopContainer: LinearLayout get() = findViewById(R.id.connectionTopContainer)
val Activity.connectionMiddleContainer: LinearLayout get() = findViewById(R.id.connectionMiddleContainer)
val Activity.topBannerMessage: TextView get() = findViewById(R.id.topBannerMessage)
val Activity.networkConfigHeader: TextView get() = findViewById(R.id.networkConfigHeader)
val Activity.networkConfigMessage: TextView get() = findViewById(R.id.networkConfigMessage)
