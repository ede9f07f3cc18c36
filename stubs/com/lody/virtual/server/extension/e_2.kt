// Stand-in for the engine's extension process: it keeps the last data sent to it.
package com.lody.virtual.server.extension

import android.os.Bundle

object e_2 {
    var received: Bundle? = null

    fun s(data: Bundle) {
        received = data
    }
}
