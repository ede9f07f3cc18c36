package com.lorrenia.mgps.va.utils

import java.io.File

object VaUtils {
    /** The emulator runs in the engine's own process, so the ROM must be readable by others. */
    fun prepareRomPath(romPath: String) {
        File(romPath).setReadable(true, false)
    }

    /** The engine's apps don't see the host's links, so they get the path with links resolved. */
    fun convertRomPath(romPath: String): String = File(romPath).canonicalPath
}
