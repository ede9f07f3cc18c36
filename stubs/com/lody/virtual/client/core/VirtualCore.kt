// Stand-in for the virtual-app engine's core: installs live as APK files in the engine's folder.
package com.lody.virtual.client.core

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.lody.virtual.helper.compat.n_2
import com.lody.virtual.helper.utils.l_2
import com.lody.virtual.os.c_2
import com.lody.virtual.remote.VAppInstallerParams
import java.io.File

class VirtualCore {
    private lateinit var context: Context

    fun startup(context: Context) {
        this.context = context
    }

    fun n(): Context = context

    fun Q(uri: Uri, params: VAppInstallerParams) {
        val apk = File(uri.path!!)
        val target = c_2.c0(n_2.h(n_2.b(apk), apk, 0).packageName)
        l_2.p(target)
        apk.copyTo(target, true)
    }

    fun S(packageName: String) = c_2.c0(packageName).exists()

    fun v(packageName: String, flags: Int) = InstalledAppInfo(c_2.c0(packageName))

    /** Every installed app runs in the extension process. */
    fun g0(packageName: String) = S(packageName)

    /** Nothing runs here to stop. */
    fun m0(packageName: String, userId: Int) {}

    fun a0() = false

    class InstalledAppInfo(private val apk: File) {
        fun h(userId: Int) = PackageInfo().apply { versionCode = n_2.h(n_2.b(apk), apk, 0).mVersionCode }
    }

    companion object {
        private val core = VirtualCore()

        fun get() = core

        fun B(): PackageManager = core.context.packageManager
    }
}
