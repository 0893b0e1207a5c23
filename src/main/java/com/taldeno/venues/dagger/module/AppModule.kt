/*
 * Binds the Application given at construction, so that JobModule can ask for it.
 */
package com.taldeno.venues.dagger.module

import android.app.Application
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {

    @Provides
    @Singleton
    fun provideApplication(): Application = application
}
