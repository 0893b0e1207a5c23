/*
 * Runs a three-step phone sign-up screen. The user types an Australian mobile number on an
 * on-screen number keyboard, then a membership number if the server asks for one, then a six-digit
 * SMS code, and the screen then hands off to PinActivity. Each keystroke goes by currentEntryState
 * into mobileNumber, cmsPlayerId or smsCode, and that text is copied into the matching field.
 * Steps appear by scrolling a horizontal view to multiples of the device width. Each step runs a
 * blocking Retrofit call on the IO scheduler and handles the reply on the main thread, and the
 * steps pass the number and user id to each other through UserPref.
 */
package com.taldeno.venues.activities.signup

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.utils.MDUtil.textChanged
import com.chibatching.kotpref.bulk.bulkEdit
import com.davidmiguel.numberkeyboard.NumberKeyboardListener
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.utils.sizeDp
import com.taldeno.venues.App
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.events.AppThemeEvent
import com.taldeno.venues.extensions.children
import com.taldeno.venues.extensions.contains
import com.taldeno.venues.extensions.getStatusBarHeight
import com.taldeno.venues.extensions.setupConnectionListener
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.rest.request.SendSmsUserRequestBody
import com.taldeno.venues.rest.request.VerifyPhoneNumberRequestBody
import com.taldeno.venues.rest.request.VerifySmsSignUpRequestBody
import com.taldeno.venues.rest.response.SendSmsUserResponseBody
import com.taldeno.venues.rest.response.VerifyPhoneNumberResponseBody
import com.taldeno.venues.rest.response.VerifySmsSignUpResponseBody
import com.taldeno.venues.ui.LockableHorizontalScrollView
import com.taldeno.venues.utilities.Installation
import com.taldeno.venues.utilities.SmsBroadcastReceiver
import com.taldeno.venues.utilities.dpToPixels
import com.vladan.networkchecker.NetworkLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_signup_phone.*
import kotlinx.android.synthetic.main.activity_signup_phone.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Response

class PhoneSignUpActivity : BaseActivity() {
    /**
     * Request code for the SMS consent screen; onActivityResult matches it to know the result
     * carries the SMS text.
     */
    val REQ_USER_CONSENT = 1051
    companion object {
        /**
         * Extra keys put on the intent that starts PinActivity after SMS verification: a true
         * sign-up flag and the verified code.
         */
        const val SIGN_UP_MODE_KEY = "101"
        const val SMS_CODE_KEY = "102"
    }

    /**
     * Only the goTo methods change the step, and they only move it forward: mobile number, then
     * the optional account number, then the SMS code.
     */
    enum class EntryStates {
        MOBILE_NUMBER,
        ACCOUNT_NUMBER,
        SMS_CODE
    }

    /**
     * These messages are passed unchanged to showErrorMessage when the server rejects the number,
     * the membership match or the code.
     */
    val MOBILE_ERROR_MESSAGE = "Apologies, your mobile number is not on record.\nPlease see Reception Staff at Club"

    val CMSPLAYERID_ERROR_MESSAGE = "Apologies, this phone number does not match the provided membership number. Please see Reception Staff at Club"

    val SMSCODE_ERROR_MESSAGE = "Sorry, the SMS code was incorrect, please try again"

    /**
     * With a value of 1, the verify button appears as soon as one membership digit is typed.
     */
    val CMSPLAYERID_MIN_LENGTH = 1

    /**
     * Keeps the status container after onCreate detaches it from the layout, so the show and hide
     * methods can attach it again.
     */
    private lateinit var llStatusMessageContainerView: ViewGroup

    private val networkLiveData = NetworkLiveData.get()

    private val phoneUtil = PhoneNumberUtil.getInstance()

    private var currentEntryState = EntryStates.MOBILE_NUMBER
    /**
     * Holds the formatted text, spaces included, such as "0412 345 678". The backspace logic
     * depends on those spaces.
     */
    private var mobileNumber = ""

    private var cmsPlayerId = ""

    private var smsCode = ""

    /**
     * Stays null until the SMS step registers a receiver. onDestroy unregisters it only if it is
     * set.
     */
    private var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    /**
     * Collects the subscriptions of the three requests so onDestroy can dispose of any that are
     * still running.
     */
    private val disposables = CompositeDisposable()

    override fun getLayoutResource() = R.layout.activity_signup_phone

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the layout draw under the status bar, which is why the logo's top margin is set to
        // the status bar height below.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        // reset local details so that any previous authentication is removed
        resetAuthenticationState()

        App.activityComponent.inject(this)

        // Each page is one device width wide, so scrolling to deviceWidth * n lands exactly on
        // page n.
        hsvPageContainer.children().forEach {
            it.layoutParams.width = UserPref.deviceWidth
        }

        setupVenueColorTheme()

        // set appropriate drawables for edit text fields
        val phoneDrawable = IconicsDrawable(this, FontAwesome.Icon.faw_phone).apply {
            sizeDp = 20
        }
        etPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
            phoneDrawable,
            null,
            null,
            null
        )
        etPhoneNumber.compoundDrawablePadding = dpToPixels(12)
        val memberDrawable = IconicsDrawable(this, FontAwesome.Icon.faw_address_card).apply {
            sizeDp = 20
        }
        etCmsPlayerId.setCompoundDrawablesRelativeWithIntrinsicBounds(
            memberDrawable,
            null,
            null,
            null
        )
        etCmsPlayerId.compoundDrawablePadding = dpToPixels(12)

        // adjust the logo to appear below the status bar
        signUpLogo.apply {
            val params = this.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = getStatusBarHeight(this@PhoneSignUpActivity)
            layoutParams = params
        }

        // store a reference to the loading/error message views, and remove it from the sign up view
        llStatusMessageContainerView = llStatusMessageContainer
        // The container stays detached until showLoadingMessage or showErrorMessage puts it back
        // at index 2.
        clSignUpContainer.removeView(llStatusMessageContainerView)

        tvMobileSignUp.text = "Sign in using your mobile number registered\nwith Example Venue"

        // prevent soft keyboard from appearing when tapping on edit text fields
        etPhoneNumber.setOnTouchListener{ _, _ -> true }
        etCmsPlayerId.setOnTouchListener { _, _ -> true }

        // verify registration membership id
        btnVerifyCmsPlayerId.setOnClickListener {
            // The check is repeated here because the button can be tapped while hidden state and
            // text length disagree only if this guard is removed.
            if (cmsPlayerId.length >= CMSPLAYERID_MIN_LENGTH) {
                showLoadingMessage("Checking Member Number")
                doSendSmsSignUpRequest()
            }
        }

        // auto-verify SMS code when 6 digits entered
        smsCodeEntryView.textChanged {
            // The view's text length triggers the check, but the smsCode field is what gets sent.
            // Both places that set the text set smsCode first, so the two match.
            if (it.length == 6) {
                doVerifySmsSignUpRequest(smsCode)
            }
        }

        venueSpecificUiConfig()

        // setup custom keyboard view
        numberKeyboard.setListener(object : NumberKeyboardListener {
            override fun onNumberClicked(number: Int) {
                println("XXX num clicked: $number")
                hideStatusMessageViews()
                when (currentEntryState) {
                    EntryStates.MOBILE_NUMBER -> {
                        if (!etPhoneNumber.isFocused) {
                            etPhoneNumber.requestFocus()
                        }
                        // Spaces are added automatically. Typing 0,4,1,2 reaches length 4 and
                        // becomes "0412 ". After 3,4,5 it reaches length 8 and becomes "0412 345
                        // ". A "61" number gets its spaces at lengths 5 and 9 instead.
                        mobileNumber += number
                        etPhoneNumber.setText(mobileNumber)
                        etPhoneNumber.setSelection(mobileNumber.length)
                        if (mobileNumber.startsWith("04")) {
                            if (mobileNumber.length == 4 || mobileNumber.length == 8) {
                                mobileNumber += " "
                                etPhoneNumber.setText(mobileNumber)
                                etPhoneNumber.setSelection(mobileNumber.length)
                            }
                        } else if (mobileNumber.startsWith("61")) {
                            if (mobileNumber.length == 5 || mobileNumber.length == 9) {
                                mobileNumber += " "
                                etPhoneNumber.setText(mobileNumber)
                                etPhoneNumber.setSelection(mobileNumber.length)
                            }
                        }

                        // Parsing with the default region AU turns "0412 345 678" into E.164
                        // "+61412345678". Every keystroke that leaves a valid AU number sends a
                        // verification request.
                        try {
                            val parsedNumber = phoneUtil.parse(mobileNumber, "AU")
                            val phoneNumE164 = phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                            if (phoneUtil.isValidNumberForRegion(parsedNumber, "AU")) {
                                doVerifyPhoneNumberRequest(phoneNumE164)
                            }
                        } catch (e: NumberParseException){
                            // not a parseable number yet, wait for more digits
                        }
                    }
                    EntryStates.ACCOUNT_NUMBER -> {
                        if (!etCmsPlayerId.isFocused) {
                            etCmsPlayerId.requestFocus()
                        }
                        cmsPlayerId += number
                        etCmsPlayerId.setText(cmsPlayerId)
                        etCmsPlayerId.setSelection(cmsPlayerId.length)

                        // The verify button shows only while enough digits are present. The
                        // backspace branch hides it again.
                        if (cmsPlayerId.length >= CMSPLAYERID_MIN_LENGTH) {
                            btnVerifyCmsPlayerId.visibility = View.VISIBLE
                        } else {
                            btnVerifyCmsPlayerId.visibility = View.INVISIBLE
                        }
                    }
                    EntryStates.SMS_CODE -> {
                        smsCode += number
                        smsCodeEntryView.setText(smsCode)
                    }
                }
            }

            override fun onLeftAuxButtonClicked() {}

            override fun onRightAuxButtonClicked() {
                hideStatusMessageViews()
                when (currentEntryState) {
                    EntryStates.MOBILE_NUMBER -> {
                        if (!etPhoneNumber.isFocused) {
                            etPhoneNumber.requestFocus()
                        }
                        // we need to remove two characters if the last is a space
                        mobileNumber = if (mobileNumber.takeLast(1) == " ") {
                            mobileNumber.dropLast(2)
                        } else {
                            mobileNumber.dropLast(1)
                        }
                        etPhoneNumber.setText(mobileNumber)
                        etPhoneNumber.setSelection(mobileNumber.length)
                        if (mobileNumber.isEmpty()) {
                            // Clearing focus when the field is empty returns it to its unfocused
                            // look.
                            etPhoneNumber.clearFocus()
                        }
                    }
                    EntryStates.ACCOUNT_NUMBER -> {
                        if (!etCmsPlayerId.isFocused) {
                            etCmsPlayerId.requestFocus()
                        }
                        cmsPlayerId = cmsPlayerId.dropLast(1)
                        etCmsPlayerId.setText(cmsPlayerId)
                        etCmsPlayerId.setSelection(cmsPlayerId.length)
                        if (cmsPlayerId.length < CMSPLAYERID_MIN_LENGTH) {
                            btnVerifyCmsPlayerId.visibility = View.INVISIBLE
                        }
                        if (cmsPlayerId.isEmpty()) {
                            etCmsPlayerId.clearFocus()
                        }
                    }
                    EntryStates.SMS_CODE -> {
                        if (!smsCodeEntryView.isFocused) {
                            smsCodeEntryView.requestFocus()
                        }
                        smsCode = smsCode.dropLast(1)
                        smsCodeEntryView.setText(smsCode)
                        smsCodeEntryView.setSelection(smsCode.length)
                        if (smsCode.isEmpty()) {
                            smsCodeEntryView.clearFocus()
                        }
                    }
                }
            }
        })

        // setup the network connection banners once the layout is complete
        findViewById<RelativeLayout>(R.id.rootView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<RelativeLayout>(R.id.rootView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                setupConnectionListener(
                    this@PhoneSignUpActivity,
                    networkLiveData,
                    connectionTopContainer,
                    connectionMiddleContainer
                )
            }
        })

        setupConnectionMessageRemoteValues()
    }

    fun venueSpecificUiConfig() {}

    /**
     * Makes a new installation id and clears the stored user id and mobile number, so no earlier
     * sign-in stays in the preferences. onCreate calls this before anything else reads UserPref.
     */
    fun resetAuthenticationState() {
        val context = App.get.applicationContext
        Installation.generateNewId(context)
        UserPref.userId = ""
        UserPref.mobileNumber = ""
    }

    fun setupVenueColorTheme() {
        // Applies one venue colour to the spinner, the loading text and the SMS code field and its
        // underline.
        val venueStatusColor = ContextCompat.getColor(this, R.color.venue_status_color)
        prog2.indeterminateDrawable.setColorFilter(venueStatusColor, PorterDuff.Mode.SRC_IN)
        tvLoadingView.setTextColor(venueStatusColor)
        smsCodeEntryView.setTextColor(venueStatusColor)
        smsCodeEntryView.setLineColor(venueStatusColor)
    }

    fun setupConnectionMessageRemoteValues() {
        // Banner texts come from VenueConfigPref. They are applied again when an AppThemeEvent
        // arrives, after those values may have changed.
        topBannerMessage.text = VenueConfigPref.topBannerMessage
        networkConfigHeader.text = VenueConfigPref.middleBannerHeader
        networkConfigMessage.text = VenueConfigPref.middleBannerMessage
    }

    /**
     * Delivered on the main thread because it changes views. Delivery depends on
     * shouldSubscribeEventBus returning true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppThemeEvent) {
        setupConnectionMessageRemoteValues()
    }

    //=========================================================================
    // -- BEGIN SMS Handling
    //=========================================================================

    override fun shouldSubscribeEventBus() : Boolean = true

    /**
     * Called when the SMS step opens. Passing null lets a message from any sender trigger the
     * consent prompt.
     */
    private fun startSmsUserConsent() {
        SmsRetriever.getClient(this /*context*/).also {
            //We can add user phone number or leave it blank
            it.startSmsUserConsent(null)
            registerToSmsBroadcastReceiver()
        }
    }

    private fun registerToSmsBroadcastReceiver() {
        SmsBroadcastReceiver().also {
            smsBroadcastReceiver = it
            it.smsBroadcastReceiverListener = object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
                override fun onSuccess(intent: Intent?) {
                    // The consent intent is launched for a result, and the chosen message comes
                    // back to onActivityResult under REQ_USER_CONSENT.
                    intent?.let { intent -> startActivityForResult(intent, REQ_USER_CONSENT) }
                }
                override fun onFailure() {
                }
            }
            // The receiver only gets SMS_RETRIEVED_ACTION broadcasts from a sender holding Play
            // services' SEND_PERMISSION. The success callback hands over the consent intent to launch.
            registerReceiver(it, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null)
        }
    }

    override fun onDestroy() {
        smsBroadcastReceiver?.let { unregisterReceiver(it) }
        disposables.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_USER_CONSENT) {
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                //That gives all message to us.
                // We need to get the code from inside with regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)

                if (message != null) {
                    // Takes the first run of six digits in the message. "Your code is 123456"
                    // gives "123456". Setting the text fires the textChanged listener, which sends
                    // the verification.
                    val pattern = Pattern.compile("(|^)\\d{6}")
                    val matcher = pattern.matcher(message)
                    if (matcher.find()) {
                        matcher.group(0)?.let {
                            smsCode = it
                            smsCodeEntryView.setText(it)
                        }
                    }
                }

            }
        }
    }

    //=========================================================================
    // -- END SMS Handling
    //=========================================================================

    fun showLoadingMessage(message: String) {
        // Alpha picks which child, loading or error, shows inside the shared container. The
        // container is added only when absent, so repeated calls never add it twice.
        llStatusMessageContainerView.llErrorView.alpha = 0.0F
        llStatusMessageContainerView.llLoadingView.alpha = 1.0F
        llStatusMessageContainerView.llLoadingView.findViewById<TextView>(R.id.tvLoadingView).text = message
        if (!clSignUpContainer.contains(llStatusMessageContainerView)) {
            clSignUpContainer.addView(llStatusMessageContainerView, 2)
        }
    }

    fun showErrorMessage(message: String) {
        llStatusMessageContainerView.llErrorView.alpha = 1.0F
        llStatusMessageContainerView.llLoadingView.alpha = 0.0F
        llStatusMessageContainerView.llErrorView.findViewById<TextView>(R.id.tvErrorView).text = message

        if (!clSignUpContainer.contains(llStatusMessageContainerView)) {
            clSignUpContainer.addView(llStatusMessageContainerView, 2)
        }
    }

    fun hideStatusMessageViews() {
        // Hides both children and detaches the container. Every keystroke calls this, so typing
        // clears any earlier message.
        llStatusMessageContainerView.llErrorView.alpha = 0.0F
        llStatusMessageContainerView.llLoadingView.alpha = 0.0F
        if (clSignUpContainer.contains(llStatusMessageContainerView)) {
            clSignUpContainer.removeView(llStatusMessageContainerView)
        }
    }

    fun goToAccountNumberEntry() {
        // Scrolls to page 1, the membership number page. Keystrokes go to cmsPlayerId from now on.
        currentEntryState = EntryStates.ACCOUNT_NUMBER
        hsvSignUpStep.smoothScrollTo(UserPref.deviceWidth * 1, 0)
    }

    fun goToSmsNumberEntry() {
        currentEntryState = EntryStates.SMS_CODE

        // Jumps straight to page 2 and then animates to page 3, so the animation covers only one
        // page width.
        hsvSignUpStep.scrollTo(UserPref.deviceWidth * 2,0 )
        hsvSignUpStep.smoothScrollTo(UserPref.deviceWidth * 3, 0)
        // Listening for the SMS starts only once the server has reported that a code was sent.
        startSmsUserConsent()
    }

    /**
     * Stores the number in UserPref.mobileNumber only when the server finds it, because
     * doSendSmsSignUpRequest reads it from there. A unique match sends the SMS at once with an
     * empty cmsPlayerId. Otherwise the membership number step opens.
     */
    fun doVerifyPhoneNumberRequest(phoneNumber: String) {
        showLoadingMessage("Checking Mobile Number")
        val request = getPeService().signupVerifyMobileNumber(
            VerifyPhoneNumberRequestBody(
                mobile = phoneNumber,
                venueId = BuildConfig.venueId
            )
        )

        // execute runs on an IO thread, and the reply and any thrown error are delivered on the
        // main thread, where the views are changed.
        Observable.fromCallable {
            request.execute()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: Response<VerifyPhoneNumberResponseBody> ->
                if (response.isSuccessful) {
                    println("XXX found: ${response.body()?.foundNumber} unique: ${response.body()?.isUnique}")
                    // foundNumber is compared with true, so a missing body or null field counts as
                    // not found and shows the mobile error.
                    if (response.body()?.foundNumber == true) {
                        hideStatusMessageViews()
                        UserPref.mobileNumber = phoneNumber
                        if (response.body()?.isUnique == true) {
                            doSendSmsSignUpRequest()
                        } else {
                            goToAccountNumberEntry()
                        }
                    } else {
                        showErrorMessage(MOBILE_ERROR_MESSAGE)
                    }
                } else {
                        showErrorMessage("Error... Can't connect to server, please try again later")
                }
            }, { error: Throwable ->
                showErrorMessage("Error... Can't connect to server, please try again later")
            }).also { disposables.add(it) }
    }

    fun doSendSmsSignUpRequest() {
        // Sends the stored mobile number with cmsPlayerId, which is empty when reached from a
        // unique number match.
        val request = getPeService().signupSendSms(
            SendSmsUserRequestBody(
                mobile = UserPref.mobileNumber,
                venueId = BuildConfig.venueId,
                cmsPlayerId = cmsPlayerId
            )
        )

        Observable.fromCallable {
            request.execute()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: Response<SendSmsUserResponseBody> ->
                if (response.isSuccessful) {
                    hideStatusMessageViews()
                    // Only 200 and 204 are handled. Any other successful code just hides the
                    // status views and stays on the current page.
                    when (response.code()) {
                        200 -> { // mobile number and membership id matched, sms code sent
                            UserPref.bulkEdit {
                                // The user id from the 200 reply is stored before the SMS step,
                                // because doVerifySmsSignUpRequest sends UserPref.userId.
                                userId = response.body()!!.userId
                            }
                            goToSmsNumberEntry()
                        }
                        204 -> { // membership id and mobile number do not match
                            showErrorMessage(CMSPLAYERID_ERROR_MESSAGE)
                        }
                    }
                } else {
                    println("YYY response not success")
                    showErrorMessage("Error... Can't connect to server, please try again later")
                }
            }, { error: Throwable ->
                showErrorMessage("Error... Can't connect to server, please try again later")
            }).also { disposables.add(it) }
    }

    fun doVerifySmsSignUpRequest(code: String) {
        // Sends the mobile number and user id stored by the earlier steps together with the
        // entered code.
        val request = getPeService().signupVerifySms(
            VerifySmsSignUpRequestBody(
                mobileNumber = UserPref.mobileNumber,
                userId = UserPref.userId,
                smsCode = code,
                venueId = BuildConfig.venueId
            )
        )

        Observable.fromCallable {
            request.execute()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: Response<VerifySmsSignUpResponseBody> ->
                if (response.isSuccessful) {
                    when(response.code()) {
                        200 -> { // sms verification passed!
                            // Stores the returned user id and verification id so later screens can
                            // read them from UserPref.
                            UserPref.bulkEdit {
                                userId = response.body()!!.userId!!
                                verificationId = response.body()!!.verificationId!!
                            }
                            val intent = Intent(this, PinActivity::class.java).apply {
                                putExtra(SIGN_UP_MODE_KEY, true)
                                putExtra(SMS_CODE_KEY, code)
                            }
                            startActivity(intent)
                            // Finishing removes the sign-up screen from the back stack, so Back
                            // from the PIN screen does not return here.
                            finish()
                        }
                        204 -> { // sms code incorrect, show message
                            // smsCode is left as it is. The user removes digits with the backspace
                            // key before trying again.
                            showErrorMessage(SMSCODE_ERROR_MESSAGE)
                        }
                    }
                } else {
                    showErrorMessage("Error... Can't connect to server, please try again later")
                }
            }, { error: Throwable ->
                showErrorMessage("Error... Can't connect to server, please try again later")
            }).also { disposables.add(it) }
    }
}
