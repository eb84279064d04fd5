/*
 * Checks MdnsDiscoveryPlugin against Robolectric's NsdManager shadow. Each test starts discovery
 * through the method channel, takes the discovery or resolve listener the plugin registered with
 * the shadow, and calls it as the network would. Results are read from the event-stream lists,
 * which fill while idleUntil runs the main looper, so every assertion first waits for the expected
 * count. The running and discovered streams are listened to in setUp, before any call, so none of
 * their events is missed.
 */
package mdns.discovery

import android.app.Activity
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNsdManager
import support.DartSide
import support.idleUntil
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class MdnsDiscoveryPluginTest {
    private lateinit var nsd: ShadowNsdManager
    private lateinit var dart: DartSide
    private lateinit var running: List<Any?>
    private lateinit var discovered: List<Any?>

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The shadow exposes the listeners the plugin registers, so tests can drive them directly.
        nsd = shadowOf(activity.getSystemService(Context.NSD_SERVICE) as NsdManager)
        dart = DartSide(activity)
        dart.attach(MdnsDiscoveryPlugin())
        running = dart.listen("$STREAMS/running")
        discovered = dart.listen("$STREAMS/discovered")
    }

    private fun call(method: String, arguments: Any? = null) = dart.call("mdns_service_discovery", method, arguments)

    /** Starts discovery and returns the listener that the network calls. */
    private fun start(): NsdManager.DiscoveryListener {
        call("startDiscovery", mapOf("serviceType" to TYPE))
        // The running event can come after the call's reply, so wait for it before fetching the
        // listener. single() fails unless exactly one listener is registered for TYPE.
        idleUntil { running.isNotEmpty() }
        return nsd.getDiscoveryListeners(TYPE)!!.single()
    }

    /**
     * Only the name and type are set; host and port stay unset until a test fills them before
     * resolving.
     */
    private fun service(name: String) = NsdServiceInfo().apply { serviceName = name; serviceType = TYPE }

    private fun names(events: List<Any?>) = events.map { (it as Map<*, *>)["name"] }

    @Test
    fun discoveryReportsRunningFoundResolvedAndLostServices() {
        val resolved = dart.listen("$STREAMS/resolved")
        val lost = dart.listen("$STREAMS/lost")
        val listener = start()
        assertEquals(listOf(true), running)

        val printer = service("printer")
        listener.onServiceFound(printer)
        listener.onServiceFound(service("camera"))
        idleUntil { discovered.size == 2 }
        // An unresolved service is expected with an empty host name and address, port 0 and no
        // attributes.
        assertEquals(mapOf("name" to "printer", "type" to TYPE, "hostName" to "", "address" to "", "port" to 0, "attr" to emptyMap<String, ByteArray>()),
            discovered[0])
        assertEquals(listOf("printer", "camera"), names(discovered))

        printer.host = InetAddress.getByAddress("printer.local", byteArrayOf(127, 0, 0, 1))
        printer.port = 631
        nsd.getResolveListeners(printer)!!.single().onServiceResolved(printer)
        idleUntil { resolved.isNotEmpty() }
        assertEquals(listOf("printer.local", "127.0.0.1", 631), listOf("hostName", "address", "port").map { (resolved.single() as Map<*, *>)[it] })

        listener.onServiceLost(service("camera"))
        idleUntil { lost.isNotEmpty() }
        assertEquals(listOf("camera"), names(lost))

        // A failed start is expected to end running with false.
        listener.onStartDiscoveryFailed(TYPE, NsdManager.FAILURE_INTERNAL_ERROR)
        idleUntil { running.size == 2 }
        assertEquals(listOf(true, false), running)
    }

    @Test
    fun resolveThatMeetsAnotherWaitsForItWithoutBeingFoundAgain() {
        val resolved = dart.listen("$STREAMS/resolved")
        val listener = start()
        val printer = service("printer")
        val camera = service("camera")
        listener.onServiceFound(printer)
        listener.onServiceFound(camera)
        // Camera's first resolve fails as already active while printer's is pending. The plugin is
        // expected to resolve camera again once printer's resolve finishes, and last() takes that
        // second listener.
        nsd.getResolveListeners(camera)!!.single().onResolveFailed(camera, NsdManager.FAILURE_ALREADY_ACTIVE)
        nsd.getResolveListeners(printer)!!.single().onServiceResolved(printer)
        nsd.getResolveListeners(camera)!!.last().onServiceResolved(camera)

        idleUntil { resolved.size == 2 }
        assertEquals(listOf("printer", "camera"), names(resolved))
        // The retry must not add camera to discovered a second time.
        assertEquals(listOf("printer", "camera"), names(discovered))
    }

    @Test
    fun discoveredStreamWorksAgainOnceAnotherActivityAttaches() {
        val plugin = MdnsDiscoveryPlugin()
        val dartSide = DartSide(Robolectric.buildActivity(Activity::class.java).setup().get()).apply { attach(plugin) }
        // Detaching and then attaching a new activity, without touching the engine, must leave the
        // discovered stream working. single() below holds because setUp's plugin never started
        // discovery.
        plugin.onDetachedFromActivity()
        plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))
        val found = dartSide.listen("$STREAMS/discovered")
        dartSide.call("mdns_service_discovery", "startDiscovery", mapOf("serviceType" to TYPE))
        nsd.getDiscoveryListeners(TYPE)!!.single().onServiceFound(service("printer"))

        idleUntil { found.isNotEmpty() }
        assertEquals(listOf("printer"), names(found))
    }

    @Test
    fun stopDiscoveryStopsAndDoesNothingBeforeStart() {
        assertEquals(null, call("stopDiscovery"))
        // Runs the looper once, so a stray running event would show up before the empty check.
        idleUntil { true }
        assertEquals(emptyList<Any>(), running)

        start()
        call("stopDiscovery")
        idleUntil { running.size == 2 }
        assertEquals(listOf(true, false), running)
        // Stopping must also unregister the discovery listener from the shadow.
        assertEquals(emptyList<Any>(), nsd.getDiscoveryListeners(TYPE).orEmpty())
    }

    @Test
    fun requestDiscoveredServicesSendsThemAgain() {
        val listener = start()
        listener.onServiceFound(service("printer"))
        idleUntil { discovered.size == 1 }

        // Services already found are sent on discovered again, so printer appears twice.
        call("requestDiscoveredServices")
        idleUntil { discovered.size == 2 }
        assertEquals(listOf("printer", "printer"), names(discovered))
    }

    companion object {
        private const val TYPE = "_http._tcp."
        private const val STREAMS = "com.tripleacode.service.mdns_service_discovery"
    }
}
