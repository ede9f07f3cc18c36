// Stand-in for the engine's folders, kept under the host's files folder.
package com.lody.virtual.os

import com.lody.virtual.client.core.VirtualCore
import java.io.File

object c_2 {
    private fun root() = File(VirtualCore.get().n().filesDir, "virtual")

    fun Q() = File(root(), "arc").apply { mkdirs() }

    fun c0(packageName: String) = File(root(), "app/$packageName/base.apk")
}
