/*
 * Persists the signed-in user's profile, loyalty-tier standing, membership dates, biometric and
 * location-permission flags, device size and auth token as typed key-value preferences through
 * Kotpref delegates. Each property reads and writes its stored entry whenever it is accessed.
 */
package com.taldeno.venues.preferences

import com.chibatching.kotpref.KotprefModel

@Suppress("unused")
object UserPref : KotprefModel() {
    var userId: String by stringPref()
    var playerAccountNum: String by stringPref()
    var cmsplayerId: String by stringPref()
    var firstName: String by stringPref()
    var lastName: String by stringPref()
    var totalPoints: Int by intPref()
    var currentPointBalance: Float by floatPref()
    var currentPointBalanceDollars: Float by floatPref()
    var pointsToQualify: Int by intPref()
    var nextTierPointLevel: Int by intPref()
    var tierLevel: Int by intPref()
    var tierLevelText: String by stringPref()
    var nextTierLevel: Int by intPref()
    var nextTierLevelText: String by stringPref()
    var digitalMemberCard: String by stringPref()
    var timeLastUpdated: Long by longPref()
    var memberExpirationTimeMillis: Long by longPref()
    var memberSinceTimeMillis: Long by longPref()
    /**
     * The nullable delegate lets an absent value read as null rather than an empty string.
     */
    var memberS3ImageFileName: String? by nullableStringPref()
    var didOptInBiometrics: Boolean by booleanPref(false)
    var biometricsUserPinCode: String by stringPref()
    var isSignedUp: Boolean by booleanPref(false)
    var authToken: String by stringPref()
    var verificationId: Int by intPref()
    /**
     * The type is inferred as Long from longPref(0), so the value reads as 0 until it is first
     * written.
     */
    var geoPermissionLastAskedMillis by longPref(0)
    var deviceWidth: Int by intPref()
    var deviceHeight: Int by intPref()
    var geoPermissionPermaDenied: Boolean by booleanPref(false)
    var mobileNumber: String by stringPref()
}
