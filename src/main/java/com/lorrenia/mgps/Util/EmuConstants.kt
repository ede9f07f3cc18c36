package com.lorrenia.mgps.Util

object EmuConstants {
    /** The emulator core ("arc base"), shipped as asset arc.boot and installed into the engine. */
    const val ARC_PACKAGE_NAME = "com.lorrenia.mgps.arc"
}
