// Stand-in for the engine's package parser compat: the framework's PackageParser.
package com.lody.virtual.helper.compat

import android.content.pm.PackageParser
import java.io.File

object n_2 {
    fun b(file: File) = PackageParser()

    fun h(parser: PackageParser, file: File, flags: Int): PackageParser.Package = parser.parsePackage(file, flags)
}
