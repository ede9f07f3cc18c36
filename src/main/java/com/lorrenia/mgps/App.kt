/*
 * Hands the base context to the engine's core as soon as the application gets one, before onCreate
 * runs.
 */
package com.lorrenia.mgps

import android.app.Application
import android.content.Context
import com.lody.virtual.client.core.VirtualCore

class App : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        VirtualCore.get().startup(base)
    }
}
