package com.music.lite

import android.app.Application
import com.google.firebase.FirebaseApp

/** Initializes the default FirebaseApp, which MainActivity reads its remote config through. */
class MusicApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }
}
