/*
 * Drives the loading screen under Robolectric as the game list would, then checks what the launch
 * left behind: the started intent, the ROM's permissions, the core install, the arc folder's files
 * and the data the extension process received. Every test goes through launch, which drains the
 * activity's executor before idling the main looper. LaunchGame reuses launch for a manual run set
 * by system properties and prints the results instead of asserting them.
 */
package com.lorrenia.mgps

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.os.c_2
import com.lody.virtual.server.extension.e_2
import com.lorrenia.mgps.Util.EmuConstants.ARC_PACKAGE_NAME
import com.lorrenia.mgps.activity.EmuLoadingActivity
import com.wufan.test2019081396885443.R
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission.*
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Starts the screen as the game list does, then waits for the launch work and the 2 s close. */
fun launch(meta: String, netBattle: Int = 0): EmuLoadingActivity {
    val intent = Intent(getApplication(), EmuLoadingActivity::class.java)
    intent.putExtra("meta", meta).putExtra("netBattle", netBattle)
    val activity = Robolectric.buildActivity(EmuLoadingActivity::class.java, intent).setup().get()
    // shutdown must come first, because awaitTermination only returns early once the executor is
    // shut down and its queued tasks are done; otherwise it would sit out the full 30 s.
    activity.executor.shutdown()
    activity.executor.awaitTermination(30, TimeUnit.SECONDS)
    // Advances the main looper's clock, so that work posted back from the executor and the delayed
    // close both run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    return activity
}

@RunWith(RobolectricTestRunner::class)
class EmuLoadingActivityTest {
    /**
     * Kotlin needs the get: target to put the annotation on the getter, because JUnit needs a
     * public member and the backing field is private.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private fun started() = shadowOf(getApplication()).nextStartedActivity

    private fun meta(rom: File = tmp.newFile()) = """{"romPath":"$rom"}"""

    @Test
    fun launchesGameWithRomReadableAndItsLinkResolved() {
        val rom = tmp.newFile("game.zip")
        // With owner-only read, the later OTHERS_READ check shows that the launch work widened the
        // permissions.
        Files.setPosixFilePermissions(rom.toPath(), setOf(OWNER_READ))
        val link = Files.createSymbolicLink(File(tmp.root, "link.zip").toPath(), rom.toPath()).toFile()
        val activity = launch(meta(link))
        val status = activity.findViewById<TextView>(R.id.tv_launch_status).text
        assertEquals(activity.getString(R.string.loading_preparing_files), status)
        assertTrue((activity.findViewById<ImageView>(R.id.iv_loading).drawable as AnimationDrawable).isRunning)
        val intent = started()
        assertEquals(ARC_PACKAGE_NAME, intent.`package`)
        assertEquals(rom.canonicalPath, intent.getStringExtra("romPath"))
        // The default is true, so this passes only when the extra is present and false, which
        // follows from netBattle 0.
        assertFalse(intent.getBooleanExtra("netBattle", true))
        assertTrue(OTHERS_READ in Files.getPosixFilePermissions(rom.toPath()))
        assertTrue(VirtualCore.get().S(ARC_PACKAGE_NAME))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun launchesNetBattle() {
        launch(meta(), 1)
        assertTrue(started().getBooleanExtra("netBattle", false))
    }

    @Test
    fun closesAndStartsNothingWithoutRomOrArcBase() {
        assertTrue(launch("""{"romPath":""}""").isFinishing)
        assertNull(started())
        assertFalse(VirtualCore.get().S(ARC_PACKAGE_NAME))
        // Replaces the arc folder with an empty plain file, so no arc base can be read from it.
        c_2.Q().apply { delete() }.writeText("")
        assertTrue(launch(meta()).isFinishing)
        assertNull(started())
    }

    @Test
    fun deletesArcFileOfOtherHostVersionAndKeepsCurrentOne() {
        val stale = File(c_2.Q(), "${getApplication().packageName}_0_old_arc.apk")
        stale.writeText("old")
        launch(meta())
        assertFalse(stale.exists())
        val arc = c_2.Q().listFiles()!!.single()
        arc.setLastModified(1000)
        launch(meta())
        assertEquals(1000, arc.lastModified())
    }

    /** Robolectric keeps an APK it parsed by its path, so this file is made bad before any parse. */
    @Test
    fun replacesUnparsableArcFileAndInstallsIt() {
        // Unlike the _0_old_ name above, the test expects this name to be kept as current, so only
        // its bad content can make the launch work replace it.
        File(c_2.Q(), "${getApplication().packageName}_1_1.0_arc.apk").writeText("not an apk")
        launch(meta())
        val data = e_2.received!!
        assertEquals("updateArcBase", data.getString("action"))
        assertEquals(ARC_PACKAGE_NAME, data.getString("packageName"))
        // The stamp must be that of the installed base.apk, so the launch work has to read it
        // after the copy.
        assertEquals(c_2.c0(ARC_PACKAGE_NAME).lastModified(), data.getLong("lastModified"))
    }
}

/** The start: runs the screen as the game list would, with -Dmeta='{"romPath":...}' and -DnetBattle. */
@RunWith(RobolectricTestRunner::class)
class LaunchGame {
    @Test
    fun run() {
        // Integer.getInteger reads -DnetBattle as an int and gives 0 when the property is absent
        // or not a number.
        val activity = launch(System.getProperty("meta"), Integer.getInteger("netBattle", 0))
        val core = VirtualCore.get()
        val started = shadowOf(getApplication()).nextStartedActivity
        println("status: " + activity.findViewById<TextView>(R.id.tv_launch_status).text)
        println("core versionCode: " + if (core.S(ARC_PACKAGE_NAME)) core.v(ARC_PACKAGE_NAME, 0).h(0).versionCode else "none")
        println("extension received: " + e_2.received)
        println("started: " + started?.`package` + " " + started?.extras)
        println("finished: " + activity.isFinishing)
    }
}
