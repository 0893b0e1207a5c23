/*
 * Filters out every action but SMS_RETRIEVED_ACTION and reads the Status extra. It calls onSuccess
 * with the consent intent on SUCCESS and onFailure for any other code or a missing status; a
 * broadcast without extras gets no callback.
 */
package com.taldeno.venues.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS User Consent broadcast and hands its consent intent to the listener.
 */
class SmsBroadcastReceiver : BroadcastReceiver() {
    /**
     * While this is null, each broadcast is dropped without a callback.
     */
    var smsBroadcastReceiverListener: SmsBroadcastReceiverListener? = null

    /**
     * Covers the untyped Bundle.get and getParcelable calls below.
     */
    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status
        when (status?.statusCode) {
            CommonStatusCodes.SUCCESS ->
                smsBroadcastReceiverListener?.onSuccess(extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT))
            else -> smsBroadcastReceiverListener?.onFailure()
        }
    }

    interface SmsBroadcastReceiverListener {
        fun onSuccess(intent: Intent?)
        fun onFailure()
    }
}
