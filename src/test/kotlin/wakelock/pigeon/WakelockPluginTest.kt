/*
 * Tests WakelockPlugin's two Pigeon channels through DartSide.send. It reads the reply maps, which
 * hold a result or an error, and checks the activity window's FLAG_KEEP_SCREEN_ON.
 */
package wakelock.pigeon

import android.app.Activity
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import support.DartSide

@RunWith(RobolectricTestRunner::class)
class WakelockPluginTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun DartSide.toggle(enable: Any) = send("dev.flutter.pigeon.WakelockApi.toggle", hashMapOf("enable" to enable))

    private fun DartSide.isEnabled() = send("dev.flutter.pigeon.WakelockApi.isEnabled", null)

    /**
     * Valid only on error replies, where the code sits under error; a success reply fails the
     * cast.
     */
    private fun errorCode(reply: Any?) = ((reply as Map<*, *>)["error"] as Map<*, *>)["code"]

    /**
     * Infix and binds tighter than !=, so the flags are masked before the comparison with zero.
     */
    private fun keepsScreenOn() = activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun toggleSetsAndClearsKeepScreenOn() {
        val dart = DartSide(activity).apply { attach(WakelockPlugin()) }

        assertEquals(mapOf("result" to null), dart.toggle(true))
        assertEquals(true, keepsScreenOn())
        dart.toggle(false)
        assertEquals(false, keepsScreenOn())
        // A non-Boolean enable is expected to fail the plugin's cast and come back with the
        // exception's class name as the code.
        assertEquals("ClassCastException", errorCode(dart.toggle("yes")))
    }

    @Test
    fun isEnabledReportsTheWindowFlag() {
        val dart = DartSide(activity).apply { attach(WakelockPlugin()) }

        assertEquals(mapOf("result" to mapOf("enabled" to false)), dart.isEnabled())
        activity.window.addFlags(FLAG_KEEP_SCREEN_ON)
        assertEquals(mapOf("result" to mapOf("enabled" to true)), dart.isEnabled())
    }

    @Test
    fun withoutActivityRepliesNoActivityException() {
        // With no activity, the plugin is attached to the engine only.
        val dart = DartSide(null).apply { attach(WakelockPlugin()) }

        assertEquals("NoActivityException", errorCode(dart.toggle(true)))
        assertEquals("NoActivityException", errorCode(dart.isEnabled()))
    }
}
