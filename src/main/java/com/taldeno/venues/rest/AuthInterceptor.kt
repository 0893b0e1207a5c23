/*
 * Adds headers to each request passing through the OkHttp chain, then posts EventBus events based
 * on the response before returning it unchanged. The headers are a JSON Accept, an optional bearer
 * token, the install id and a fixed build string. A 401 posts only ForceNewPinAuthorisationEvent,
 * and any other unsuccessful code posts only UnsuccessfulNetworkRequestEvent.
 */
package com.taldeno.venues.rest

import com.taldeno.venues.App
import com.taldeno.venues.events.ForceNewPinAuthorisationEvent
import com.taldeno.venues.events.UnsuccessfulNetworkRequestEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.utilities.Installation

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus

class AuthInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request()
            .newBuilder()
            .header("Accept", "application/json")
            .apply { setAuthHeader(this) }
            .header("AppBuild", "Android:5011:5.12.6.clubparkview:109")
        val response = chain.proceed(requestBuilder.build())

        when {
            // A 401 is excluded here so that it raises only the PIN event below rather than both
            // events. For example, a 500 posts only the unsuccessful event.
            response.isSuccessful || response.code == 401 -> null
            else -> EventBus.getDefault().post(UnsuccessfulNetworkRequestEvent())
        }

        when {
            response.code == 401 -> EventBus.getDefault().post(ForceNewPinAuthorisationEvent())
        }

        return response
    }

    /**
     * Set the Header Authentication using the "token" value from [UserPref].
     *
     * @param builder OkHttp request builder
     */
    private fun setAuthHeader(builder: Request.Builder) {
        val authToken = UserPref.authToken
        val signedUp = UserPref.isSignedUp

        // The bearer header is added only when the token is non-blank and the user is signed up.
        // Otherwise the request goes out with no Authorization header.
        if (!authToken.isBlank() && signedUp) {
            builder.header("Authorization", "Bearer " + UserPref.authToken)
        }

        builder.header("AppInstallId", Installation.id(App.get.applicationContext))
    }
}
