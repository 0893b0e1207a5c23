/*
 * Runs a game delivered as an HTML string inside a full-screen WebView and reports its outcome to
 * the server. onCreate reads the game id, token and markup from the launching intent, configures
 * the WebView and exposes WebAppInterface to the page as PEAndroid before loading it. The page
 * reports its end through endGameCallback, which stores endGameResult and either submits at once
 * or asks for confirmation first. A back press offers to abandon instead. Both routes reach
 * doGameCompletion, which posts the result, finishes on success and offers a retry on failure.
 */
package com.taldeno.venues.activities

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.taldeno.venues.R
import com.taldeno.venues.jobs.GetGamesJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.request.CompleteGameRequestBody
import kotlinx.android.synthetic.main.activity_game.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GameActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.activity_game
    var gameId: Long? = null
    var gameToken: String? = null
    var gameCode: String? = null
    /**
     * Stays null until the page calls endGameCallback or an abandon fills it in; doGameCompletion
     * reads its selections and timestamp.
     */
    var endGameResult: EndGameResult? = null
    /**
     * A non-cancelable dialog built in onCreate. It is shown and hidden through the main
     * dispatcher because doGameCompletion can be entered from the JavaScript bridge thread.
     */
    private lateinit var submittingLoader: AlertDialog

    /**
     * The WebView teardown is queued on the main dispatcher, so finish() is requested before the
     * music is paused and the bridge removed.
     */
    fun finishActivity() {
        GlobalScope.launch(Dispatchers.Main) {
            webview.evaluateJavascript("backgroundMusic.pause()", null)
            webview.removeJavascriptInterface("PEAndroid")
            webview.destroy()
        }
        finish()
    }

    /**
     * Confirming here submits with result "0" through the abandon path, even if the page never
     * reported an outcome.
     */
    override fun onBackPressed() {
        MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_rounded)
            .setTitle("Are you sure you wish to abandon this game?")
            .setMessage("Your game results have not been submitted and you will forfeit any potential winnings.")
            .setPositiveButton("Abandon") { _, _ -> doGameCompletion(true) }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    /**
     * finishActivity may already have destroyed the WebView, so any exception here is swallowed
     * and super.onDestroy still runs.
     */
    override fun onDestroy() {
        println("ZZ onDestroy remove js interface")
        try {
            webview.removeJavascriptInterface("PEAndroid")
            webview.destroy()
        } catch (e: Exception) {

        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Relies on the loaded page defining a global backgroundMusic object; the script's result
        // is ignored.
        webview.evaluateJavascript("backgroundMusic.pause()", null)
    }

    override fun onResume() {
        super.onResume()
        webview.evaluateJavascript("backgroundMusic.play()", null)
        // Reapplies the same immersive flags set in onCreate each time the activity returns to the
        // foreground.
        this.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        submittingLoader = MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_rounded)
            .setMessage("Recording Results...")
            .setCancelable(false)
            .create()

        val decorView = this.window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions

        gameId = intent.extras!!.getLong("gameId")
        gameToken = intent.extras!!.getString("gameToken")
        gameCode = intent.extras!!.getString("gameCode")

        // A missing or blank token or markup ends the activity without loading anything.
        if (gameId == null || gameToken.isNullOrBlank() || gameCode.isNullOrBlank()) {
            finishActivity()
        } else {
            val webSettings: WebSettings = webview.settings
            // Together with overview mode and the wide viewport, a scale of 1 lets the page zoom
            // out to fit its full width.
            webview.setInitialScale(1)

            webSettings.javaScriptEnabled = true
            webSettings.loadsImagesAutomatically = true
            // Lets the game's audio start without the player first tapping the page.
            webSettings.mediaPlaybackRequiresUserGesture = false
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = true
            webview.isVerticalScrollBarEnabled = false
            webview.isHorizontalScrollBarEnabled = false

            // The interface must be registered before loading so the page can call
            // PEAndroid.endGameCallback.
            webview.addJavascriptInterface(WebAppInterface(this), "PEAndroid")
            webview.loadDataWithBaseURL(null, gameCode!!, "text/html; charset=UTF-8;", "charset=UTF-8", null)
            webview.visibility = View.VISIBLE
        }
    }

    fun doGameCompletion(isAbandon: Boolean) {
        GlobalScope.launch(Dispatchers.Main) { submittingLoader.show() }

        // When not abandoning, the page must already have reported a result. Otherwise
        // endGameResult!! throws.
        var result = if(isAbandon) "0" else endGameResult!!.gameFinishedResult

        // An abandon before any page report gets a synthetic result: "0", empty selections and the
        // current time in milliseconds.
        if(endGameResult == null && isAbandon) {
            endGameResult = EndGameResult("0", "", System.currentTimeMillis())
        }

        val body = CompleteGameRequestBody(gameToken = gameToken!!, gameFinishedResult = result, gameFinishedSelections = endGameResult!!.gameFinishedSelections, gameFinishedDateTimeEpoch = endGameResult!!.gameFinishedDateTimeEpoch)
        getPeService().completeGame(UserPref.userId, gameId!!, body).enqueue(object : Callback<Unit> {
            override fun onFailure(call: Call<Unit>, t: Throwable) {
                hideSubmitLoader()
                showRetryCompleteDialog(isAbandon)
            }

            override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                // Any non-2xx response is treated like a network failure and offers a retry. On
                // success, a GetGamesJob is queued before the activity closes.
                if (response.isSuccessful) {
                    this@GameActivity.jobManager.addJobInBackground(GetGamesJob())
                    hideSubmitLoader()
                    finish()
                    finishActivity()
                } else {
                    hideSubmitLoader()
                    showRetryCompleteDialog(isAbandon)
                }
            }
        })
    }

    fun hideSubmitLoader() {
        GlobalScope.launch(Dispatchers.Main) { submittingLoader.hide() }
    }

    /**
     * Retry rebuilds the request from the retained endGameResult with the same isAbandon flag.
     * Dismiss leaves the game open and unsubmitted.
     */
    fun showRetryCompleteDialog(isAbandon: Boolean) {
        MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_rounded)
            .setTitle("Failed to submit game results")
            .setMessage("Please check your internet connection and try again")
            .setPositiveButton("Retry") { dialog, _ -> dialog.dismiss(); doGameCompletion(isAbandon) }
            .setNegativeButton("Dismiss") { dialog, _ -> dialog.dismiss()}
            .create()
            .show()
    }

    /**
     * Its methods are invoked by page JavaScript on the WebView's bridge thread, not on the main
     * thread.
     */
    inner class WebAppInterface(private val gameActivity: GameActivity) {
        @JavascriptInterface
        fun endGameCallback(gameFinishedResult: String, gameFinishedSelections: String, gameFinishedDateTimeEpoch: Long) {
            endGameResult = EndGameResult(gameFinishedResult, gameFinishedSelections, gameFinishedDateTimeEpoch)

            // A result of "0", or "abandon" in any letter case, requires confirmation before
            // submitting. For example, "Abandon" matches, but "abandoned" goes straight to
            // submission.
            if(gameFinishedResult == "0" || gameFinishedResult.lowercase() == "abandon") {
                // The page calls this on the WebView's bridge thread; the dialog belongs on the main one.
                gameActivity.runOnUiThread {
                    MaterialAlertDialogBuilder(gameActivity, R.style.MaterialAlertDialog_rounded)
                        .setTitle("Are you sure you wish to abandon this game?")
                        .setMessage("Your game results have not been submitted and you will forfeit any potential winnings.")
                        .setPositiveButton("Abandon") { _, _ -> gameActivity.doGameCompletion(false)}
                        .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                        .create()
                        .show()
                }
            } else {
                gameActivity.doGameCompletion(false)
            }
        }
    }
}
