/*
 * The PIN screen either logs a member in or completes an SMS sign-up, chosen once in onCreate from
 * an intent flag. Digits from the number keyboard build up a PIN in the entry view, and as soon as
 * it holds four characters a Retrofit call runs on an RxJava IO thread. On success the user
 * profile is written to UserPref, the login day is stamped and the app moves to MainActivity. A
 * biometric prompt can type the stored PIN into the same entry view, so it reuses the four-digit
 * submit path. EventBus events refresh the banner texts or flash the connection banner, and the Rx
 * subscriptions live in one CompositeDisposable that is cleared in onDestroy.
 */
package com.taldeno.venues.activities.signup

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.utils.MDUtil
import com.chibatching.kotpref.bulk
import com.davidmiguel.numberkeyboard.NumberKeyboardListener
import com.taldeno.venues.App
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.events.AppThemeEvent
import com.taldeno.venues.events.UnsuccessfulNetworkRequestEvent
import com.taldeno.venues.extensions.setupConnectionListener
import com.taldeno.venues.jobs.GetVenueThemeJob
import com.taldeno.venues.preferences.PinEntryPref
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.rest.request.CompleteSignUpRequestBody
import com.taldeno.venues.rest.request.LoginBody
import com.vladan.networkchecker.NetworkLiveData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.Executor

import kotlinx.android.synthetic.main.activity_pin.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All state sits in plain fields on the activity, which the keyboard, the network callbacks, the
 * biometric callbacks and the EventBus handlers all read and change on the main thread.
 */
class PinActivity : BaseActivity() {

    private val networkLiveData = NetworkLiveData.get()
    /**
     * Set only in sign-up mode, from the SMS code extra; doCompleteSmsSignUpRequest reads it.
     */
    var smsCode: String? = null
    /**
     * Picks which request a full PIN sends. It also decides whether a biometric outcome moves on
     * to the main screen (sign-up) or leaves the keypad in place (login).
     */
    var AUTH_IS_SIGN_UP_MODE = false
    /**
     * Digits typed on the keyboard; each key press writes it back into the entry view. A biometric
     * fill writes the view directly and leaves this string as it was, and resetPinDisplayView
     * clears both.
     */
    var pinCodeString = ""
    /**
     * True from the start of a banner fade-in until the end action of its fade-out. Connection
     * events that arrive in between are ignored.
     */
    var inAnimation = false
    /**
     * These three are assigned only in the BIOMETRIC_SUCCESS branch of showBiometricAndroidDialog
     * and are rebuilt on every call.
     */
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var executor: Executor
    var BIOMETRIC_REQUEST_CODE = 1002
    /**
     * Used in milliseconds for both the banner fade-in and its fade-out, and added to the banner
     * hold delay.
     */
    private val appearDuration = 500L
    /**
     * Holds the login and sign-up subscriptions so that onDestroy can dispose of any still
     * running.
     */
    private val disposables = CompositeDisposable()

    override fun getLayoutResource(): Int {
        return R.layout.activity_pin
    }

    override fun shouldSubscribeEventBus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        // The !! means the activity must be started with an extras bundle, or onCreate throws
        // here. The mode is read before the listeners that depend on it are set up.
        AUTH_IS_SIGN_UP_MODE = intent.extras!!.getBoolean(PhoneSignUpActivity.SIGN_UP_MODE_KEY, false)
        // finishAffinity finishes this activity and those below it in the task with the same
        // affinity. The rest of onCreate still runs.
        if (intent.extras!!.getBoolean("FINISH_ALL", false)) {
            finishAffinity()
        }

        if (AUTH_IS_SIGN_UP_MODE) {
            smsCode = intent.extras!!.getString(PhoneSignUpActivity.SMS_CODE_KEY, null)
            tvEnterPin.text = "Enter your Member Pin Code\nto Complete Sign Up"
        }
        // The texts set from VenueConfigPref here are set again by the AppThemeEvent handler
        // whenever that event arrives.
        loginHelperText.text = VenueConfigPref.loginPageBottomText

        jobManager.addJobInBackground(GetVenueThemeJob())
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            window.exitTransition = null
        }
        setupVenueColorTheme()
        venueSpecificUiConfig()
        setupPinEntryListeners()
        setupRootViewAnimations()
        // The left aux key is the biometric button. It stays hidden unless processBiometricsState,
        // which runs only with biometrics enabled, shows it.
        numberKeyboard.hideLeftAuxButton()

        if (VenueConfigPref.enableBiometrics) {
            processBiometricsState()
        }
        setupConnectionMessageRemoteValues()
    }

    fun venueSpecificUiConfig() {}

    /**
     * Applies the venue colour resource to the spinner and to the entry view's text and underline.
     */
    fun setupVenueColorTheme() {
        val colorInt = ContextCompat.getColor(this, R.color.venue_color)
        progressBar.indeterminateDrawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
        pinCodeEntryView.setTextColor(colorInt)
        pinCodeEntryView.setLineColor(colorInt)
    }

    fun setupConnectionMessageRemoteValues() {
        topBannerMessage.text = VenueConfigPref.topBannerMessage
        networkConfigHeader.text = VenueConfigPref.middleBannerHeader
        networkConfigMessage.text = VenueConfigPref.middleBannerMessage
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UnsuccessfulNetworkRequestEvent) {
        println("YYYY: UnsuccessfulNetworkRequestEvent PIN ACTIVITY")
        // Shows the middle connection banner, keeps it up for the configured time, then fades it out
        CoroutineScope(Dispatchers.Main).launch {

            // An event that comes while a cycle is running neither restarts the banner nor extends
            // it.
            if (inAnimation) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                inAnimation = true
                connectionMiddleContainer.alpha = 0f
                connectionMiddleContainer.visibility = View.VISIBLE
                connectionMiddleContainer.animate().alpha(1f).setDuration(appearDuration).start()
            }

            // The delay also covers the fade-in. With middleBannerDuration at 3000, the fade-out
            // starts 3500 ms after the fade-in starts, so the banner stays fully opaque for about
            // 3000 ms.
            delay(VenueConfigPref.middleBannerDuration + appearDuration)

            withContext(Dispatchers.Main) {
                connectionMiddleContainer.animate().alpha(0f).apply {
                    duration = appearDuration
                    interpolator = AccelerateDecelerateInterpolator()
                    // The flag is cleared only once the fade-out ends, so the next event can start
                    // a fresh cycle.
                    withEndAction {
                        connectionMiddleContainer.visibility = View.GONE
                        inAnimation = false
                    }
                }.start()
            }
        }
    }

    /**
     * Waits for the first layout pass so that contentContainer.y has its real value before the
     * entrance offset is computed.
     */
    fun setupRootViewAnimations() {
        contentContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself, so the entrance animation and the connection
                // listener setup happen once.
                contentContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setupConnectionListener(this@PinActivity, networkLiveData, connectionTopContainer, connectionMiddleContainer)
                // The content starts above its place by 30% of its y and animates back down. For
                // example, y of 400 gives a start offset of -120 px.
                val yTrans = -contentContainer.y * 0.3f
                contentContainer.translationY = yTrans
                contentContainer.animate().apply {
                    alpha(1f)
                    duration = 300L
                }
                contentContainer.animate().apply {
                    translationY(0f)
                    duration = 1000L
                }
                rlPinView.animate().apply {
                    alpha(1f)
                    duration = 2000L
                }
                splashImage.animate().apply {
                    alpha(1f)
                    duration = 1000L
                }
            }
        })
    }

    /**
     * Both input sources meet at pinCodeEntryView. Keyboard presses and biometric fills both
     * change its text, and the text listener alone decides when to submit.
     */
    fun setupPinEntryListeners() {
        // Submits automatically once four digits have been entered
        with(MDUtil) {
            pinCodeEntryView.textChanged {
                // Fires on every text change, including clears to empty. Only a length of exactly
                // four submits.
                if (it.length != 4) {
                    return@textChanged
                }
                // The spinner replaces the PIN area until a response arrives. resetPinDisplayView
                // or leaving the screen undoes this.
                runOnUiThread {
                    progressBar.visibility = View.VISIBLE
                    rlPinView.visibility = View.INVISIBLE
                }
                if (AUTH_IS_SIGN_UP_MODE) {
                    doCompleteSmsSignUpRequest(it.toString())
                } else {
                    doUserLoginRequest(it.toString())
                }
            }
        }

        numberKeyboard.setListener(object : NumberKeyboardListener {
            override fun onLeftAuxButtonClicked() {
                if (!VenueConfigPref.enableBiometrics) {
                    return
                }
                // Biometric login is offered only on API 30 (R) or higher.
                if (VERSION.SDK_INT >= VERSION_CODES.R) {
                    // An opted-in user goes straight to the system prompt. A user not yet opted in
                    // is first asked to opt in, and only if a four-digit PIN was saved by an
                    // earlier login.
                    if (UserPref.didOptInBiometrics) {
                        showBiometricAndroidDialog()
                    } else {
                        if (UserPref.biometricsUserPinCode.length == 4) {
                            promptBiometricLoginDialog()
                        } else {
                            Toast.makeText(this@PinActivity.applicationContext, "Need to login once first to have the PIN Saved", Toast.LENGTH_LONG).show()
                        }
                    }
                } else {
                    Toast.makeText(this@PinActivity.applicationContext, "This device does not support Biometric Login, please update your Android version.", Toast.LENGTH_LONG).show()
                }
            }

            override fun onRightAuxButtonClicked() {
                // Backspace. Does nothing on an empty PIN.
                if (pinCodeString.length > 0) {
                    pinCodeString = pinCodeString.dropLast(1)
                    pinCodeEntryView.setText(pinCodeString)
                }
            }

            // This listener puts no cap on the length. A fifth digit gives length five, which the
            // text listener does not submit.
            override fun onNumberClicked(number: Int) {
                pinCodeString += number
                pinCodeEntryView.setText(pinCodeString)
            }
        })
    }

    /**
     * The button is shown only on API 30 or higher, in login mode, with a saved four-digit PIN,
     * and when strong biometrics are available or merely not enrolled.
     */
    fun processBiometricsState() {
        if (VERSION.SDK_INT >= VERSION_CODES.R && !AUTH_IS_SIGN_UP_MODE && UserPref.biometricsUserPinCode.length == 4 && showBiometricsButton()) {
            numberKeyboard.showLeftAuxButton()
        } else {
            numberKeyboard.hideLeftAuxButton()
        }

        // An opted-in user gets the system prompt as soon as the screen opens, whatever the button
        // state.
        if (UserPref.didOptInBiometrics) {
            showBiometricAndroidDialog()
        }
    }

    /**
     * setText(null) makes the text listener fire with length zero, so clearing never triggers a
     * submit.
     */
    fun resetPinDisplayView() {
        pinCodeString = ""
        pinCodeEntryView.setText(null)
        progressBar.visibility = View.GONE
        rlPinView.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppThemeEvent) {
        loginHelperText.text = VenueConfigPref.loginPageBottomText
        topBannerMessage.text = VenueConfigPref.topBannerMessage
        networkConfigHeader.text = VenueConfigPref.middleBannerHeader
        networkConfigMessage.text = VenueConfigPref.middleBannerMessage
    }

    /**
     * call.execute() blocks, so fromCallable runs it on an IO thread and the result is handled on
     * the main thread. An IO failure goes to the error consumer.
     */
    fun doUserLoginRequest(pinCode: String) {
        val call = peService.userLogin(UserPref.userId, LoginBody(pinCode))

        Observable.fromCallable {
            return@fromCallable call.execute()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response.code() != 200) {
                        Toast.makeText(applicationContext, "Incorrect PIN , Please try again", Toast.LENGTH_LONG).show()
                        resetPinDisplayView()
                        return@subscribe
                    }
                    // A 200 with an empty body makes this !! throw. The throw goes to the error
                    // consumer, which resets the keypad.
                    val postResponse = response.body()!!
                    if (!response.isSuccessful || postResponse.user == null) {
                        progressBar.visibility = View.GONE
                        rlPinView.visibility = View.VISIBLE
                        Toast.makeText(applicationContext, "Incorrect PIN , Please try again", Toast.LENGTH_LONG).show()
                        resetPinDisplayView()
                        return@subscribe
                    }
                    val user = postResponse.user!!
                    // Every !! below needs that field in the response. A missing one throws into
                    // the error consumer before the navigation. Missing membership times are
                    // stored as 0. The PIN is saved on each successful login, which is what later
                    // makes the biometric button show.
                    UserPref.bulk {
                        isSignedUp = true
                        biometricsUserPinCode = pinCode
                        authToken = response.body()!!.authToken!!
                        userId = user.userId!!
                        playerAccountNum = user.playerAccountNum!!
                        digitalMemberCard = user.digitalMemberCard!!
                        cmsplayerId = user.cmsplayerId!!
                        firstName = user.firstName!!
                        lastName = user.lastName!!
                        totalPoints = user.totalPoints!!
                        pointsToQualify = user.pointsToQualify!!
                        nextTierPointLevel = user.nextTierPointLevel!!
                        tierLevel = user.tierLevel!!
                        tierLevelText = user.tierLevelText!!
                        nextTierLevel = user.nextTierLevel!!
                        nextTierLevelText = user.nextTierLevelText!!
                        currentPointBalance = user.currentPointBalance!!.toFloat()
                        currentPointBalanceDollars = user.currentPointBalanceDollars!!.toFloat()
                        timeLastUpdated = user.timeLastUpdated!!
                        memberS3ImageFileName = user.memberS3ImageFileName
                        memberExpirationTimeMillis = user.memberExpirationTimeMillis ?: 0
                        memberSinceTimeMillis = user.memberSinceTimeMillis ?: 0
                    }
                    if (response.code() == 200) {
                        progressBar.visibility = View.GONE
                        // The login is recorded before the navigation, because startMainActivity
                        // finishes this activity.
                        setUserLogin()
                        startMainActivity()
                    } else {
                        resetPinDisplayView()
                        Toast.makeText(applicationContext, "Incorrect PIN Code, Please try again", Toast.LENGTH_LONG).show()
                    }
                }
            ) { e ->
                resetPinDisplayView()
                val msg = e.localizedMessage
                println(msg)
            }.also { disposables.add(it) }
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose. Cancel moves a
     * new member on, since sign-up already logged them in, and leaves a logging-in user at the
     * keypad. Enable shows the system prompt while didOptInBiometrics is still false, so a success
     * there records the opt-in.
     */
    private fun promptBiometricLoginDialog() {
        AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
            .setTitle("Set Using Biometrics")
            .setMessage("Would you like to set up logging into the application using your phones biometrics? This will making logging in much faster next time.")
            .setNegativeButton("Cancel") { dialogInterface, _ ->
                if (AUTH_IS_SIGN_UP_MODE) {
                    startMainActivity()
                } else {
                    dialogInterface.dismiss()
                }
            }
            .setPositiveButton("Enable") { _, _ ->
                showBiometricAndroidDialog()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * NONE_ENROLLED counts as true, so the button still appears. Tapping it then leads to the
     * toast asking the user to enrol biometrics.
     */
    private fun showBiometricsButton() : Boolean {
        val biometricManager = BiometricManager.from(this)
        when (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            BiometricManager.BIOMETRIC_SUCCESS -> return true
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> return true
            else -> return false
        }
    }

    /**
     * Any canAuthenticate status not listed below falls through with no action, including in
     * sign-up mode.
     */
    private fun showBiometricAndroidDialog() {
        val biometricManager = BiometricManager.from(this)
        when (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                // The main executor runs the callbacks on the UI thread, so they can touch views
                // and start activities directly.
                executor = ContextCompat.getMainExecutor(this)
                biometricPrompt = BiometricPrompt(this, executor, object: BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        Toast.makeText(applicationContext, "Biometric Login Error.. Please try again", Toast.LENGTH_SHORT).show()
                        // A member who has just signed up is logged in already; only the opt-in is dropped.
                        if (AUTH_IS_SIGN_UP_MODE) startMainActivity()
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        // Opted-in users are logged in with the stored PIN: setText fires the PIN
                        // listener, which sends the login. Otherwise this success is the opt-in
                        // confirmation: it records the opt-in, then a new member (already logged in
                        // by the sign-up) goes to the main screen and anyone else logs in the same way.
                        if (UserPref.didOptInBiometrics) {
                            pinCodeEntryView.setText(UserPref.biometricsUserPinCode)
                        } else {
                            UserPref.bulk { didOptInBiometrics = true }
                            if (AUTH_IS_SIGN_UP_MODE) startMainActivity() else pinCodeEntryView.setText(UserPref.biometricsUserPinCode)
                        }
                    }

                    // A non-matching attempt. The system prompt stays open for another try, so no
                    // navigation happens here.
                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                        Toast.makeText(applicationContext, "Biometric Login Error.. Please try again", Toast.LENGTH_SHORT).show()
                    }
                })
                // With only BIOMETRIC_STRONG allowed, the prompt needs a negative button text, or
                // build() throws.
                promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Biometric login for my app")
                    .setSubtitle("Log in using your biometric credential")
                    .setNegativeButtonText("Cancel")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .build()
                biometricPrompt.authenticate(promptInfo)
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                Toast.makeText(applicationContext, "Please setup your biometric login on your Android Phone, before trying to use it within this application.", Toast.LENGTH_LONG).show()
                if (AUTH_IS_SIGN_UP_MODE) startMainActivity()
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                Toast.makeText(applicationContext, "This Android device does not support Biometric Login.", Toast.LENGTH_LONG).show()
                if (AUTH_IS_SIGN_UP_MODE) startMainActivity()
            }
        }
    }

    /**
     * Sends the mobile number, the venue id from the build config, the stored verification id, the
     * SMS code and the new PIN. On success it stores the profile in the same way as a login.
     */
    fun doCompleteSmsSignUpRequest(pinCode: String) {
        val userId = UserPref.userId
        val venueId: Int = BuildConfig.venueId
        val mobileNumber = UserPref.mobileNumber
        // In sign-up mode, smsCode must have come from the SMS code extra. Otherwise this throws
        // before any request is made.
        val call = peService.signupComplete(userId, CompleteSignUpRequestBody(mobileNumber, venueId, UserPref.verificationId, smsCode!!, pinCode, "GCM"))
        Observable.fromCallable {
            return@fromCallable call.execute()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response.code() != 200) {
                        progressBar.visibility = View.GONE
                        rlPinView.visibility = View.VISIBLE
                        resetPinDisplayView()
                        return@subscribe
                    }
                    val postResponse = response.body()!!
                    if (!response.isSuccessful || postResponse.user == null) {
                        progressBar.visibility = View.GONE
                        rlPinView.visibility = View.VISIBLE
                        // RxJava's lambda subscriber routes exceptions thrown in onNext, including
                        // failed `!!` checks, to the error consumer below, which logs and restores the
                        // PIN entry.
                        throw Exception()
                    }
                    val user = response.body()!!.user!!
                    UserPref.bulk {
                        isSignedUp = true
                        biometricsUserPinCode = pinCode
                        authToken = response.body()!!.authToken!!
                        this.userId = user.userId!!
                        playerAccountNum = user.playerAccountNum!!
                        digitalMemberCard = user.digitalMemberCard!!
                        cmsplayerId = user.cmsplayerId!!
                        firstName = user.firstName!!
                        lastName = user.lastName!!
                        totalPoints = user.totalPoints!!
                        pointsToQualify = user.pointsToQualify!!
                        nextTierPointLevel = user.nextTierPointLevel!!
                        tierLevel = user.tierLevel!!
                        tierLevelText = user.tierLevelText!!
                        nextTierLevel = user.nextTierLevel!!
                        nextTierLevelText = user.nextTierLevelText!!
                        currentPointBalance = user.currentPointBalance!!.toFloat()
                        currentPointBalanceDollars = user.currentPointBalanceDollars!!.toFloat()
                        timeLastUpdated = user.timeLastUpdated!!
                        memberS3ImageFileName = user.memberS3ImageFileName
                        memberExpirationTimeMillis = user.memberExpirationTimeMillis ?: 0
                        memberSinceTimeMillis = user.memberSinceTimeMillis ?: 0
                    }
                    // The login is recorded before the opt-in question. On API 30 or higher with
                    // biometrics enabled, Cancel and the handled biometric outcomes each end in
                    // startMainActivity.
                    setUserLogin()
                    if (VERSION.SDK_INT >= VERSION_CODES.R && VenueConfigPref.enableBiometrics) {
                        promptBiometricLoginDialog()
                    } else {
                        startMainActivity()
                    }
                }
            ) { e ->
                val msg = e.message
                println(msg)
                resetPinDisplayView()
            }.also { disposables.add(it) }
    }

    override fun onDestroy() {
        // Disposing first stops pending response callbacks from touching views after the activity
        // is gone.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * finishAffinity removes this screen and the sign-up screens below it in the task, so Back
     * from the main screen does not return to PIN entry.
     */
    fun startMainActivity() {
        val i = Intent(this, MainActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        finishAffinity()
        startActivity(i)
    }

    /**
     * Logs the user id through App, marks that the user logged in today and stores today's date in
     * the default time zone as two-digit day, two-digit month and four-digit year, separated by
     * slashes.
     */
    fun setUserLogin() {
        App.get.logUser(UserPref.userId)
        PinEntryPref.hasLoggedInToday = true
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val currentDate = sdf.format(Calendar.getInstance().time)
        PinEntryPref.dayStringKey = currentDate
    }
}
