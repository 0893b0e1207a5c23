package com.taldeno.venues.rest.response

/**
 * The member as the server sends it; PinActivity copies it into UserPref.
 */
class User(
    val userId: String?,
    val playerAccountNum: String?,
    val digitalMemberCard: String?,
    val cmsplayerId: String?,
    val firstName: String?,
    val lastName: String?,
    val totalPoints: Int?,
    val pointsToQualify: Int?,
    val nextTierPointLevel: Int?,
    val tierLevel: Int?,
    val tierLevelText: String?,
    val nextTierLevel: Int?,
    val nextTierLevelText: String?,
    val currentPointBalance: Double?,
    val currentPointBalanceDollars: Double?,
    val timeLastUpdated: Long?,
    val memberS3ImageFileName: String?,
    val memberExpirationTimeMillis: Long?,
    val memberSinceTimeMillis: Long?
)
