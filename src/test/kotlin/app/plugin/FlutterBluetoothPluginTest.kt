package app.plugin

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.DartSide
import support.NotImplemented

@RunWith(RobolectricTestRunner::class)
class FlutterBluetoothPluginTest {
    @Test
    fun platformVersionAndNothingElse() {
        val dart = DartSide(null).apply { attach(FlutterBluetoothPlugin()) }

        assertEquals("Android 15", dart.call("flutter_bluetooth_plugin", "getPlatformVersion"))
        assertEquals(NotImplemented, dart.call("flutter_bluetooth_plugin", "scan"))
    }
}
