/*
 * Starts the emulator core inside the engine with the ROM path and a net-battle flag as extras.
 * Both public methods go through one private builder and differ only in that flag.
 */
package com.lorrenia.mgps.Util

import android.content.Context
import android.content.Intent
import com.lody.virtual.client.ipc.f_2

/** Starts the emulator core's main activity inside the engine, where alone the core is installed. */
class EmuLauncher private constructor() {
    fun startGame(context: Context, meta: StartGameMeta) = start(meta, false)

    fun startNetBattleGame(context: Context, meta: StartGameMeta) = start(meta, true)

    private fun start(meta: StartGameMeta, netBattle: Boolean) {
        // Only an action and a package are set, with no class, so the engine resolves the arc
        // package's ACTION_MAIN activity.
        val intent = Intent(Intent.ACTION_MAIN).setPackage(EmuConstants.ARC_PACKAGE_NAME)
        f_2.j().startActivity(intent.putExtra("romPath", meta.romPath).putExtra("netBattle", netBattle), 0)
    }

    companion object {
        private val launcher = EmuLauncher()

        fun getInstance(context: Context) = launcher
    }
}
