/*
 * Shows a loading screen while one background thread prepares a base APK file, passes it to
 * VirtualCore when needed, and hands the intent's game metadata to EmuLauncher. onCreate starts
 * the animation and submits launchGame to the single-thread executor. launchGame checks the ROM
 * path, runs prepareArcBase, adjusts the path, chooses a normal or net-battle start, then
 * schedules finish two seconds later. The metadata and the netBattle flag are read lazily from the
 * "meta" and "netBattle" extras.
 */
package com.lorrenia.mgps.activity

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageParser
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.android.app.common.utils.JsonMapper
import com.lorrenia.mgps.Util.EmuConstants
import com.lorrenia.mgps.Util.EmuLauncher
import com.lorrenia.mgps.Util.StartGameMeta
import com.lorrenia.mgps.va.utils.VaUtils
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.ipc.f_2
import com.lody.virtual.helper.compat.d_2
import com.lody.virtual.helper.compat.n_2
import com.lody.virtual.helper.utils.l_2
import com.lody.virtual.os.c_2
import com.lody.virtual.remote.VAppInstallerParams
import com.lody.virtual.server.extension.e_2
import com.wufan.test2019081396885443.R
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EmuLoadingActivity : AppCompatActivity() {

    /**
     * Parsed once on first access, so launchGame's later overwrite of romPath is what the launcher
     * receives.
     */
    private val gameMetaLazy = lazy {
        JsonMapper.getInstance().fromJson(intent.getStringExtra("meta"),
                                          StartGameMeta::class.java)
    }

    /**
     * A missing extra gives 0, which takes the normal startGame branch; only 1 selects
     * startNetBattleGame.
     */
    private val netBattleLazy = lazy { intent.getIntExtra("netBattle", 0) }

    val gameMeta: StartGameMeta
        get() = gameMetaLazy.value

    val netBattle: Int
        get() = netBattleLazy.value

    /**
     * One thread, so any submitted work runs strictly in order, off the main thread.
     */
    val executor: ExecutorService = Executors.newFixedThreadPool(1)

    /**
     * Created while the activity is constructed, so it posts to the main looper.
     */
    private val handler = Handler()

    /**
     * Returns false only when an IOException escapes the extract or install steps; a stale or
     * unparseable current-version file is deleted so that the extract step below recreates it.
     */
    private fun prepareArcBase(): Boolean {
        val vclient: VirtualCore = VirtualCore.get()
        val hostContext: Context = vclient.n()
        // For example, package "com.x" at versionCode 12 and versionName "1.2" gives the tag
        // "com.x_12_1.2" and the file "com.x_12_1.2_arc.apk".
        var arcBaseTag = hostContext.packageName
        val gamePackageName = EmuConstants.ARC_PACKAGE_NAME
        var needUpgrade = false

        try {
            val pi: PackageInfo? = hostContext.packageManager
                .getPackageInfo(hostContext.packageName, 0)
            // Without package info the tag stays as the bare package name.
            if (pi != null) {
                arcBaseTag += String.format("_%d_%s",
                                            pi.versionCode,
                                            pi.versionName)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val arcBasePath = File(c_2.Q(),
                               arcBaseTag + "_arc.apk")

        // listFiles gives null when the directory cannot be listed, and the scan is then skipped.
        for (f in c_2.Q().listFiles() ?: arrayOf()) {
            if (f.name.endsWith("_arc.apk")) {
                if (f.name == arcBasePath.name) {
                    try {
                        val pp: PackageParser =
                            n_2.b(f)
                        if (d_2.k()) {
                            pp.setCallback(PackageParser.CallbackImpl(VirtualCore.B()))
                        }
                        val p: PackageParser.Package =
                            n_2.h(pp,
                                  f,
                                  0)
                        // Deleting here leaves arcBasePath missing, which forces re-extraction and
                        // the install block below.
                        if (VirtualCore.get()
                                .S(gamePackageName) && VirtualCore.get()
                                .v(
                                        gamePackageName,
                                        0).h(0).versionCode != p.mVersionCode
                        ) {
                            f.delete()
                        }
                    } catch (e: Throwable) {
                        // Any parse failure also discards the file, so a corrupt copy is never
                        // reused.
                        e.printStackTrace()
                        f.delete()
                    }
                    // The scan stops at the current-version file, so leftovers listed after it
                    // stay until a later run.
                    break
                } else {
                    // Remove arc base files left over from other versions of the host app
                    val tag = f.name.substring(0,
                                               f.name.indexOf("_"))
                    if (tag == hostContext.packageName) {
                        f.delete()
                    }
                }
            }
        }

        try {
            // A zero-length file counts as missing, for example a copy left empty by an
            // interrupted write.
            val doExtract = (!arcBasePath.exists()
                             || arcBasePath.length() == 0L)
            if (doExtract) {
                // extract arc base
                l_2.p(arcBasePath)
                l_2.i(vclient.n(),
                      "arc.boot",
                      arcBasePath)
                // Forces the install block even when S already reports the package.
                needUpgrade = true
            }

            if (!VirtualCore.get().S(gamePackageName) || needUpgrade) {
                val params =
                    VAppInstallerParams(2,
                                        1)
                // Q is only called when a file is actually present on disk.
                if (arcBasePath.exists()) {
                    VirtualCore.get()
                        .Q(Uri.fromFile(arcBasePath),
                           params)
                }

                if (VirtualCore.get()
                        .g0(
                                gamePackageName)
                ) {
                    val arcApk =
                        c_2.c0(
                                gamePackageName)
                    // The bundle carries the action, the package name and the lastModified time of
                    // the file c_2.c0 returns.
                    val data = Bundle()
                    data.putString("action",
                                   "updateArcBase")
                    data.putString("packageName",
                                   gamePackageName)
                    data.putLong("lastModified",
                                 arcApk.lastModified())
                    e_2.s(
                            data)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true

    }

    fun launchGame() {
        // Null or empty romPath ends the activity without touching the base APK.
        if (gameMeta.romPath.isNullOrEmpty()) {
            finish()
            return
        }
        if (!prepareArcBase()) return finish()
        // Uses the original path, before the conversion below may replace it.
        VaUtils.prepareRomPath(gameMeta.romPath!!)
        val packageName: String = EmuConstants.ARC_PACKAGE_NAME
        VirtualCore.get()
            .m0(packageName,
                0)
        f_2.j().Y(
                packageName, false, 0)
        if (!VirtualCore.get()
                    .a0()) {
            // The converted path is stored back into gameMeta, so the launcher receives it.
            gameMeta.romPath = VaUtils.convertRomPath(gameMeta.romPath!!)
        }

        if (netBattle == 1) {
            EmuLauncher.getInstance(this)
                .startNetBattleGame(
                    this,
                    gameMeta)
        } else {
            EmuLauncher.getInstance(this)
                .startGame(
                    this,
                    gameMeta)
        }

        // The handler belongs to the main looper, so finish runs two seconds after the launch call
        // returns.
        handler.postDelayed({
                                runOnUiThread {
                                    finish()
                                }
                            }, 2000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emu_loading)
        val ivLoading = findViewById<ImageView>(R.id.iv_loading)
        val tvLaunchStatus = findViewById<TextView>(R.id.tv_launch_status)
        tvLaunchStatus.text = getString(R.string.loading_preparing_files)
        (ivLoading.drawable as AnimationDrawable).start()


        // Kept off the main thread because prepareArcBase does file extraction and installation.
        executor.submit(Runnable {
            launchGame()
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdownNow interrupts a launch that is still running when the activity is destroyed.
        if (!executor.isShutdown) {
            executor.shutdownNow()
        }
    }
}
