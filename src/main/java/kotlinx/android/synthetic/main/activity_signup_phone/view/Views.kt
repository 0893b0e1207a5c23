// Views inside activity_signup_phone's status container, as the retired kotlin-android-extensions plugin gave them
@file:Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
package kotlinx.android.synthetic.main.activity_signup_phone.view

import android.view.View
import android.widget.LinearLayout
import com.taldeno.venues.R

val View.llLoadingView: LinearLayout get() = findViewById(R.id.llLoadingView)
val View.llErrorView: LinearLayout get() = findViewById(R.id.llErrorView)
