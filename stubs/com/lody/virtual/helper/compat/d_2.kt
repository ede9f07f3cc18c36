// Stand-in for the engine's build compat.
package com.lody.virtual.helper.compat

import android.os.Build

object d_2 {
    /** Android 9 or later. */
    fun k() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
