// Stand-in for the engine's install parameters.
package com.lody.virtual.remote

class VAppInstallerParams(installFlags: Int, mode: Int)
