/*
 * Main screen that hosts the home list fragment and shows stored unseen messages as timed flash
 * alerts, one at a time. It also handles location permission and the GPS service, a once-a-day PIN
 * gate, a forced upgrade dialog and the connection banners. The Realm instance opened in onCreate
 * owns the live message results and their change listener, and onDestroy tears both down.
 * Event-bus handlers react to config, theme, failed-request and PIN-reauthorisation events, all on
 * the main thread.
 */
package com.taldeno.venues.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.app.AlertDialog
import com.afollestad.assent.GrantResult.DENIED
import com.afollestad.assent.GrantResult.GRANTED
import com.afollestad.assent.GrantResult.PERMANENTLY_DENIED
import com.afollestad.assent.Permission
import com.afollestad.assent.askForPermissions
import com.afollestad.assent.isAllGranted
import com.google.firebase.messaging.FirebaseMessaging
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.taldeno.venues.App
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.R
import com.taldeno.venues.activities.signup.PhoneSignUpActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.bootservice.GPSService
import com.taldeno.venues.events.AppConfigEvent
import com.taldeno.venues.events.AppThemeEvent
import com.taldeno.venues.events.ForceNewPinAuthorisationEvent
import com.taldeno.venues.events.UnsuccessfulNetworkRequestEvent
import com.taldeno.venues.extensions.isServiceRunning
import com.taldeno.venues.extensions.setupConnectionListener
import com.taldeno.venues.fragments.HomeRVFragment
import com.taldeno.venues.jobs.GetNotificationMessageHistoryJob
import com.taldeno.venues.jobs.GetVenueConfigJob
import com.taldeno.venues.jobs.GetVenueThemeJob
import com.taldeno.venues.jobs.RegisterNotificationTokenJob
import com.taldeno.venues.jobs.SetNotificationSeenJob
import com.taldeno.venues.preferences.PinEntryPref
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.storage.FlashMessage
import com.tapadoo.alerter.Alerter
import com.vladan.networkchecker.NetworkLiveData
import io.realm.Realm
import io.realm.RealmResults
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.leolin.shortcutbadger.ShortcutBadger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Gates the middle-banner handler: while true, a new failed-request event returns without
     * showing a banner. The fade-out end action sets it back to false.
     */
    var inAnimation = false
    private var dialog: DialogPlus? = null
    /**
     * Set only when the upgrade dialog opens. From then on, the results listener shows no more
     * flash alerts for this activity instance.
     */
    private var blockAlerts: Boolean = false
    /**
     * Each flash alert auto-hides after 15 seconds, which is 15000 ms.
     */
    private val alertDurationMillis = TimeUnit.SECONDS.toMillis(15)
    private var flashAlert: Alerter? = null
    /**
     * Held in a field so the change listener stays attached to live results, and so onDestroy can
     * remove it before the Realm closes.
     */
    private var messageResults: RealmResults<FlashMessage>? = null
    /**
     * Id of the flash message now on screen. markFlashMessageSeen looks it up, and both that
     * method and openUpgradeDialogue reset it to null.
     */
    private var currentMessageId: Long? = null
    /**
     * Opened in onCreate, owns messageResults and is closed in onDestroy after the listeners are
     * removed.
     */
    private lateinit var realm: Realm

    private val networkLiveData = NetworkLiveData.get()
    /**
     * True from show until the message is marked seen or the upgrade dialog opens. It keeps the
     * results listener from stacking a second alert over the first.
     */
    private var flashAlertShowing = false
    /**
     * Fade duration in ms, also added to the middle banner's on-screen delay.
     */
    private val appearDuration = 500L


    override fun getLayoutResource(): Int {
        return R.layout.activity_main
    }

    override fun shouldSubscribeEventBus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //LAY OUT CONTENT BEHIND THE SYSTEM BARS
        window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        // The home list fragment is added on the first create; after a configuration change the
        // fragment manager restores it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, HomeRVFragment())
                .commit()
        }

        //-----------------------------
        // NOTIFICATION HISTORY
        //-----------------------------
        realm = Realm.getDefaultInstance()
        // Unseen messages ordered oldest first, so the listener below always picks the oldest
        // waiting one.
        messageResults = FlashMessage.getAllUnseenOrderByOldest(realm)
        // Fires whenever the query results change. With three unseen messages and no alert up,
        // only the oldest is shown; the others wait until a later change fires while no alert is
        // showing and alerts are not blocked.
        messageResults!!.addChangeListener { changeList ->
            if (!flashAlertShowing && !blockAlerts) {
                changeList.firstOrNull()?.let {
                    displayFlashAlert(it)
                }
            }
        }

        registerNotifications()


        //-----------------------------
        // START GPS SERVICE IF ENABLED
        //-----------------------------
        setupConnectionMessageRemoteValues()
        // True only when both fine and coarse location are already granted.
        val geoNotNeeded = isAllGranted(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)
        // Three days is 259,200,000 ms. If the user was last asked at time T, the rationale prompt
        // is held back until T plus that amount.
        val geoDialogueOnCooldown = System.currentTimeMillis() < UserPref.geoPermissionLastAskedMillis + TimeUnit.DAYS.toMillis(3)
        // No prompt is shown if the permission was permanently denied, is already granted or is on
        // cooldown; of those cases, only the granted one starts the service. Otherwise a delayed
        // rationale prompt is scheduled.
        if (UserPref.geoPermissionPermaDenied || geoNotNeeded || geoDialogueOnCooldown) {
            if (geoNotNeeded) {
                startGeoService()
            }
        } else {
            startGeoDialogueTimer()
        }

        //SETUP CONNECTION MESSAGE
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing itself first makes this run once, after the first layout pass, so the
                // banner containers are laid out when they are handed over.
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setupConnectionListener(this@MainActivity, networkLiveData, connectionTopContainer, connectionMiddleContainer)
            }
        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UnsuccessfulNetworkRequestEvent) {
        println("YYYY: UnsuccessfulNetworkRequestEvent MAIN ACTIVITY")
        // The handler already runs on the main thread; the coroutine exists so delay can suspend
        // without blocking it.
        CoroutineScope(Dispatchers.Main).launch {

            if (inAnimation)
                return@launch

            //SHOW MIDDLE BANNER
            withContext(Dispatchers.Main) {
                showMiddleBanner(this@MainActivity)
            }

            //DISMISS MIDDLE BANNER AFTER DELAY
            delay(VenueConfigPref.middleBannerDuration + appearDuration)
            withContext(Dispatchers.Main) {
                val anim = connectionMiddleContainer.animate().alpha(0.0f)
                    .apply {
                        duration = appearDuration
                        interpolator = AccelerateDecelerateInterpolator()
                    }.withEndAction {
                        // GONE after the fade, so the hidden container takes no layout space.
                        connectionMiddleContainer.visibility = View.GONE
                        inAnimation = false
                    }
                    anim.start()
            }

        }


    }

    /**
     * Copies the banner texts from stored venue config into the views. The theme event handler
     * repeats the same three assignments.
     */
    fun setupConnectionMessageRemoteValues() {
        topBannerMessage.setText(VenueConfigPref.topBannerMessage)
        networkConfigHeader.setText(VenueConfigPref.middleBannerHeader)
        networkConfigMessage.setText(VenueConfigPref.middleBannerMessage)
    }

    fun startGeoDialogueTimer() {
        val timer = Timer()
        // TimerTask runs on the timer's own background thread, which is why the dialog is launched
        // on the main dispatcher.
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Each check has its own Timer, which ends with it.
                timer.cancel()
                if (hasWindowFocus()) {
                    GlobalScope.launch(Dispatchers.Main) {
                        promptGeoPermissionDialog()
                    }

                } else if (!isDestroyed) {
                    // If another window has focus, the check is rescheduled every 2000 ms on a new
                    // Timer until this activity's window has focus again or the activity is destroyed.
                    startGeoDialogueTimer()
                }
            }

        }, 2000)
    }

    override fun onResume() {
        super.onResume()

        //START GEO SERVICE IF PERMISSION ON
        if (!isServiceRunning(GPSService::class.java) && isAllGranted(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)) {
            startGeoService()
        }

        //CHECK IF NEW DAY, IF SO PROMPT PIN ENTRY
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val cal = Calendar.getInstance()
        val todaysDate = sdf.format(cal.time)
        val hasNotSeenPinToday = PinEntryPref.dayStringKey != todaysDate
        // Date.hours gives the local hour from 0 to 23, so at 07:59 the value is 7 and the gate
        // waits until 8.
        val isPastEightAmCurrently = cal.time.hours >= 8

        if (hasNotSeenPinToday && isPastEightAmCurrently) {
            // The key is stored before leaving, so the gate fires once per day. A resume at 09:00
            // sets today's key, and later resumes that day skip it.
            PinEntryPref.dayStringKey = todaysDate
            PinEntryPref.hasLoggedInToday = false

            exitToPinActivity()
        }

        // Clears the launcher icon badge count.
        ShortcutBadger.removeCount(this)

        //REFRESH NOTIFICATION HISTORY
        jobManager.addJobInBackground(GetNotificationMessageHistoryJob())

        //Refresh Venue Config
        jobManager.addJobInBackground(GetVenueConfigJob())
        jobManager.addJobInBackground(GetVenueThemeJob())

    }


    override fun onDestroy() {
        // Listeners must be removed before closing the Realm that the results belong to.
        messageResults?.removeAllChangeListeners()
        realm.close()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back sends the task to the background instead of finishing, so the activity and its
        // Realm listener stay alive.
        moveTaskToBack(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppConfigEvent(event: AppConfigEvent) {
        // Checked on each config event, so a raised minimum build opens the dialog even
        // mid-session.
        if (needsAppVersionUpgrade()) {
            openUpgradeDialogue()
        }
    }

    //=========================================================================
    // THEME
    //=========================================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppThemeEvent) {
        topBannerMessage.setText(VenueConfigPref.topBannerMessage)
        networkConfigHeader.setText(VenueConfigPref.middleBannerHeader)
        networkConfigMessage.setText(VenueConfigPref.middleBannerMessage)
    }

    //=====================================================
    // PIN ENTRY REQUIRED
    //=====================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInvalidUserToken(event: ForceNewPinAuthorisationEvent) {
        println("ZZX onInvalidUserToken")
        // Unregistering first stops further events from reaching this finishing activity and
        // calling exitToPinActivity again.
        EventBus.getDefault().unregister(this)
        exitToPinActivity()
    }

    private fun exitToPinActivity() {
        val clearStackIntent = Intent(this, PinActivity::class.java)
        // With NEW_TASK and finishAffinity, this activity and those below it in the task with the
        // same affinity are finished before PinActivity starts. The extra passes false for sign-up
        // mode.
        clearStackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        clearStackIntent.putExtra(PhoneSignUpActivity.SIGN_UP_MODE_KEY, false)
        finishAffinity()
        startActivity(clearStackIntent)
    }

    private fun needsAppVersionUpgrade(): Boolean {
        // Any configured minimum build code above this build's version code opens the upgrade dialog.
        return VenueConfigPref.minimumBuildCode > BuildConfig.VERSION_CODE
    }

    private fun openUpgradeDialogue() {
        // Alerts are blocked before the current one is hidden, so the results listener cannot show
        // a new alert while the dialog is up.
        blockAlerts = true

        if (Alerter.isShowing()) {
            Alerter.hide()
        }
        flashAlertShowing = false
        currentMessageId = null

        val activity = this
        dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.app_upgrade))
            .setCancelable(false)
            .setGravity(Gravity.CENTER)
            .setExpanded(false)
            .setOnClickListener { d, v ->
                if (v.id == R.id.appUpgradeBtn) {
                    val packageName = activity.packageName
                    try {
                        // A market URI needs a store app. If no activity handles it,
                        // ActivityNotFoundException falls back to the web store URL.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (anfe: ActivityNotFoundException) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }

                }
            }
            .create()
        dialog?.show()
    }

    private fun displayFlashAlert(flashMessage: FlashMessage) {

        // The OK button, a tap and any hide, including the 15-second timeout, all call
        // markFlashMessageSeen.
        flashAlert = Alerter.create(this)
            .setDuration(alertDurationMillis)
            .hideIcon()
            .setBackgroundColorRes(R.color.b)
            .setTextAppearance(R.style.AlertText_Text)
            .setTitleAppearance(R.style.AlertText_Title)
            .addButton("OK", R.style.AlertButton) {
                markFlashMessageSeen()
           }.setOnClickListener {
                markFlashMessageSeen()
        }.setOnHideListener {
            markFlashMessageSeen()
        }

        // Title and text are set only when present and not blank.
        if (flashMessage.title != null && flashMessage.title?.isNotBlank()!!) {
            flashAlert?.setTitle(flashMessage.title!!)
        }

        if (flashMessage.message != null && flashMessage.message?.isNotBlank()!!) {
            flashAlert?.setText(flashMessage.message!!)
        }
        // The id is recorded before show, so every dismissal callback can find the message.
        currentMessageId = flashMessage.flashMessageId

        flashAlertShowing = true
        flashAlert?.show()
    }

    private fun markFlashMessageSeen() {
        // Uses its own Realm instance, closed on both the not-found path and the normal path.
        val realm = Realm.getDefaultInstance()
        val flashMessage = FlashMessage.getById(realm, currentMessageId)

        if (flashMessage == null){
            realm.close()
            return
        }

        // The seen status is sent through a background job; the local record is not changed here.
        jobManager.addJobInBackground(SetNotificationSeenJob(flashMessage.flashMessageId!!))
        realm.close()

        // Hides the alert if it is still up, as when the OK button or a tap triggered this call.
        if (Alerter.isShowing()){
            Alerter.hide()
        }
        flashAlertShowing = false
        currentMessageId = null
    }

    private fun registerNotifications(){
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful && task.result.isNotEmpty()) {
                jobManager.addJobInBackground(RegisterNotificationTokenJob(task.result))
            }
        }

    }

    private fun promptGeoPermissionDialog() {
        AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
            .setTitle(R.string.geo_rationale_title)
            .setMessage(R.string.geo_rationale_msg)
            .setNegativeButton("No Thanks") { _, _ ->
                UserPref.geoPermissionLastAskedMillis = System.currentTimeMillis()
            }
            .setPositiveButton("Enable Location") { _, _ ->
                requestGeoPermissions()
            }
            .setCancelable(false)
            .show()

    }

    fun startGeoService() {
        // Started from the application object rather than this activity.
        App.get.startService(Intent(this, GPSService::class.java))
    }

    fun requestGeoPermissions() {
        askForPermissions(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION) { result ->
            when (result[Permission.ACCESS_FINE_LOCATION]) {
                GRANTED -> {
                    startGeoService()
                }
                DENIED -> {
                }
                PERMANENTLY_DENIED -> {
                    println("XXX was perma denied")
                    UserPref.geoPermissionPermaDenied = true
                }
            }
            // The timestamp is set after every result, so granted, denied and permanently denied
            // all start the cooldown.
            UserPref.geoPermissionLastAskedMillis = System.currentTimeMillis()
        }
    }
}
