// Stand-in for the engine's activity manager: starts the installed app's activity through the host.
package com.lody.virtual.client.ipc

import android.content.Intent
import com.lody.virtual.client.core.VirtualCore

class f_2 {
    /** Nothing here reads the flag. */
    fun Y(packageName: String, flag: Boolean, userId: Int) {}

    fun startActivity(intent: Intent, userId: Int) {
        VirtualCore.get().n().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private val manager = f_2()

        fun j() = manager
    }
}
