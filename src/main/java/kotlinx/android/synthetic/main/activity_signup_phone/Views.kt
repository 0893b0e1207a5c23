// Views of activity_signup_phone, as the retired kotlin-android-extensions plugin gave them
@file:Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
package kotlinx.android.synthetic.main.activity_signup_phone

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.chaos.view.PinView
import com.davidmiguel.numberkeyboard.NumberKeyboard
import com.taldeno.venues.R
import com.taldeno.venues.ui.LockableHorizontalScrollView

/**
 * Each getter runs findViewById on every read against whichever activity calls it; nothing is
 * stored between reads.
 */
val Activity.clSignUpContainer: LinearLayout get() = findViewById(R.id.clSignUpContainer)
val Activity.signUpLogo: ImageView get() = findViewById(R.id.signUpLogo)
val Activity.tvMobileSignUp: TextView get() = findViewById(R.id.tvMobileSignUp)
val Activity.llStatusMessageContainer: LinearLayout get() = findViewById(R.id.llStatusMessageContainer)
val Activity.tvLoadingView: TextView get() = findViewById(R.id.tvLoadingView)
/**
 * Typed as LockableHorizontalScrollView, so callers can set its scrollable flag to allow or block
 * user scrolling while scrollTo still moves it.
 */
val Activity.hsvSignUpStep: LockableHorizontalScrollView get() = findViewById(R.id.hsvSignUpStep)
val Activity.hsvPageContainer: LinearLayout get() = findViewById(R.id.hsvPageContainer)
val Activity.etPhoneNumber: EditText get() = findViewById(R.id.etPhoneNumber)
val Activity.etCmsPlayerId: EditText get() = findViewById(R.id.etCmsPlayerId)
val Activity.btnVerifyCmsPlayerId: Button get() = findViewById(R.id.btnVerifyCmsPlayerId)
/**
 * The same PinView type that the pin file uses for pinCodeEntryView.
 */
val Activity.smsCodeEntryView: PinView get() = findViewById(R.id.smsCodeEntryView)
val Activity.prog2: ProgressBar get() = findViewById(R.id.prog2)
/**
 * Shares its name with numberKeyboard in the pin package; only the import tells the two apart at a
 * call site.
 */
val Activity.numberKeyboard: NumberKeyboard get() = findViewById(R.id.numberKeyboard)
/**
 * Same names as the connection getters in activity_main and activity_pin; these return the views
 * from whichever activity they are called on.
 */
val Activity.connectionTopContainer: LinearLayout get() = findViewById(R.id.connectionTopContainer)
val Activity.connectionMiddleContainer: LinearLayout get() = findViewById(R.id.connectionMiddleContainer)
val Activity.topBannerMessage: TextView get() = findViewById(R.id.topBannerMessage)
val Activity.networkConfigHeader: TextView get() = findViewById(R.id.networkConfigHeader)
val Activity.networkConfigMessage: TextView get() = findViewById(R.id.networkConfigMessage)
