package com.taldeno.venues

import com.taldeno.venues.activities.signup.PhoneSignUpActivity
import com.taldeno.venues.activities.signup.SplashActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTestBase() {
    @Test
    fun launcherOpensSignUpWhenNotSignedUp() {
        launch(SplashActivity::class.java)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        nextStarted(PhoneSignUpActivity::class.java)
    }
}
