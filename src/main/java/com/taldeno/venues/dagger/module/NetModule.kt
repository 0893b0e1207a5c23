package com.taldeno.venues.dagger.module

import android.os.Handler
import android.os.Looper
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.Config
import com.taldeno.venues.rest.AuthInterceptor
import com.taldeno.venues.rest.PEService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor())
        .build()

    /**
     * The system property "venues.api.url", when set, replaces the environment's URL. Callbacks run on
     * the main thread, as Retrofit does by default only when it detects Android's VM.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("venues.api.url")
            ?: if (BuildConfig.ENVIRONMENT == "PRODUCTION") Config.PROD_URL else Config.DEV_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()

    @Provides
    @Singleton
    fun providePEService(retrofit: Retrofit): PEService = retrofit.create(PEService::class.java)
}
