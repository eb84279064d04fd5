/*
 * Runs DNS-SD service discovery through Android's NsdManager and reports to Flutter on four event
 * channels: discovered, resolved, lost and running state. A method channel starts discovery, stops
 * it and replays the services found so far. Each found service is sent on the discovered stream
 * and then handed to resolveService. A resolve refused because another one is active goes into a
 * queue, and every finished or failed resolve polls that queue, so queued resolves run one after
 * another. The channels are created on engine attach, but the running handler needs the activity,
 * so discovery can start only after onAttachedToActivity.
 */
package mdns.discovery

import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.util.Log
import app.events.DiscoveryRunningHandler
import app.events.ServiceInfoEventHandler
import app.events.ServiceInfoListener
import app.events.ServiceInfoStreamHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class MdnsDiscoveryPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var activity: Activity
    /**
     * Null until the first startDiscovery, which replaces it on every start.
     */
    private var nsdManager: NsdManager? = null
    /**
     * Set to null on stop; stopDiscovery treats null as "nothing running".
     */
    private var discoveryListener: NsdManager.DiscoveryListener? = null
    private lateinit var mDiscoveryRunningHandler: DiscoveryRunningHandler
    /**
     * Built once in init and used only by resolveNext for queued services. As a result, only those
     * results are added to resolvedServices.
     */
    private var resolveListener: NsdManager.ResolveListener? = null
    private lateinit var serviceDiscoveredChannel: EventChannel
    private lateinit var serviceResolved: EventChannel
    private lateinit var serviceLost: EventChannel
    private lateinit var discoveryRunning: EventChannel
    /**
     * Appended from the callback thread on every found event and read on the main thread, so it is
     * copy-on-write. Cleared when discovery starts, not on stop.
     */
    private val discoveredServices = CopyOnWriteArrayList<NsdServiceInfo>()
    private val resolving = AtomicBoolean(false)
    /**
     * Holds services whose resolve was refused with FAILURE_ALREADY_ACTIVE; resolveNext takes them
     * in arrival order.
     */
    private val pendingServices = ConcurrentLinkedQueue<NsdServiceInfo>()
    /**
     * Only appended to, from resolveListener, and never cleared.
     */
    val resolvedServices: MutableList<NsdServiceInfo> =
        Collections.synchronizedList(ArrayList())

    private val serviceDiscoveredHandler = ServiceInfoStreamHandler()
    private val serviceResolvedHandler = ServiceInfoEventHandler()
    private val serviceLostHandler = ServiceInfoListener()

    init {
        // Runs at construction, so resolveListener exists before any callback can reach
        // resolveNext.
        createResolveListener()
    }

    private fun createResolveListener() {
        resolveListener = object : NsdManager.ResolveListener {
            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                resolveNext()
            }

            override fun onServiceResolved(service: NsdServiceInfo) {
                resolvedServices.add(service)
                serviceResolvedHandler.sendServiceInfo(toMap(service))
                resolveNext()
            }
        }
    }

    private fun resolveNext() {
        // poll returns null when the queue is empty, which ends the chain.
        val nsdServiceInfo = pendingServices.poll()

        if (nsdServiceInfo != null) {
            // The shared listener's callbacks both call resolveNext again, so the queue drains one
            // service at a time. For example, with two services queued, the second starts only
            // after the first resolves or fails.
            nsdManager?.resolveService(nsdServiceInfo, resolveListener)
        } else {
            // Nothing is left to resolve, so the flag drops back to false.
            resolving.set(false)
        }
    }


    /**
     * Needs an attached activity and running handler, because the lateinit fields throw before
     * onAttachedToActivity. Each call first stops the discovery before it, then replaces the
     * manager and listener.
     */
    private fun startDiscovery(serviceType: String?) {
        // Stopping first unregisters the previous listener before a new one replaces it.
        stopDiscovery()
        discoveredServices.clear()
        nsdManager = activity.getSystemService(Context.NSD_SERVICE) as NsdManager
        discoveryListener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {
                mDiscoveryRunningHandler.notifyStarted()
            }

            override fun onServiceFound(nsdServiceInfo: NsdServiceInfo) {
                discoveredServices.add(nsdServiceInfo)
                serviceDiscoveredHandler.sendServiceInfo(toMap(nsdServiceInfo))

                // nsdManager was assigned before discoverServices was called, so it is set by the
                // time this callback fires.
                nsdManager!!.resolveService(nsdServiceInfo, object : NsdManager.ResolveListener {
                    override fun onResolveFailed(nsdServiceInfo: NsdServiceInfo, errorCode: Int) {

                        when (errorCode) {
                            // Another resolve is still running: the service waits in the queue,
                            // which moves on when that resolve ends.
                            NsdManager.FAILURE_ALREADY_ACTIVE -> {
                                pendingServices.add(nsdServiceInfo)
                                return
                            }
                            // Other failures are only logged (unlisted codes not even that) and
                            // send no resolved event.
                            NsdManager.FAILURE_INTERNAL_ERROR -> {
                                Log.e(TAG, "FAILURE_INTERNAL_ERROR")
                            }
                            NsdManager.FAILURE_MAX_LIMIT -> {
                                Log.e(TAG, "FAILURE_MAX_LIMIT")
                            }
                        }
                        // This resolve has ended, so the next queued service may resolve.
                        resolveNext()
                    }

                    override fun onServiceResolved(nsdServiceInfo: NsdServiceInfo) {
                        // Unlike resolveListener, this path sends the event but does not add to
                        // resolvedServices.
                        serviceResolvedHandler.sendServiceInfo(toMap(nsdServiceInfo))
                        resolveNext()
                    }

                })
            }

            override fun onServiceLost(nsdServiceInfo: NsdServiceInfo) {
                Log.d(TAG, "Lost Service : $nsdServiceInfo")
                serviceLostHandler.sendServiceInfo(toMap(nsdServiceInfo))
            }

            override fun onDiscoveryStopped(serviceType: String) {
                mDiscoveryRunningHandler.notifyStopped()
            }

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                val msg = String.format(
                    Locale.US,
                    "Discovery failed to start on %s with error : %d",
                    serviceType,
                    errorCode
                )
                Log.e(TAG, msg)
                // A failed start reports stopped, so the running stream does not stay at started.
                mDiscoveryRunningHandler.notifyStopped()
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                val msg = String.format(
                    Locale.US,
                    "Discovery failed to stop on %s with error : %d",
                    serviceType,
                    errorCode
                )
                Log.e(TAG, msg)
                // A failed stop reports started, because discovery is taken to be still running.
                mDiscoveryRunningHandler.notifyStarted()
            }
        }

        // The request is asynchronous; the running stream turns to started only when
        // onDiscoveryStarted arrives.
        nsdManager!!.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
    }

    private fun stopDiscovery() {
        // Stopping before any start, or once stopped, does nothing.
        if (nsdManager == null || discoveryListener == null) {
            return
        }
        nsdManager!!.stopServiceDiscovery(discoveryListener)
        // Cleared right after the stop request, so a second stopDiscovery returns early even
        // before onDiscoveryStopped arrives.
        discoveryListener = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        mDiscoveryRunningHandler = DiscoveryRunningHandler(activity)
        // The running stream gets its handler here, not on engine attach, because
        // DiscoveryRunningHandler is built from the activity.
        discoveryRunning.setStreamHandler(mDiscoveryRunningHandler)
        // Set again here because onDetachedFromActivity removes it.
        serviceDiscoveredChannel.setStreamHandler(serviceDiscoveredHandler)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
        val context = flutterPluginBinding.applicationContext

        serviceDiscoveredChannel = EventChannel(
            flutterPluginBinding.binaryMessenger,
            "com.tripleacode.service.mdns_service_discovery/discovered"
        )
        serviceDiscoveredChannel.setStreamHandler(serviceDiscoveredHandler)

        serviceResolved = EventChannel(
            flutterPluginBinding.binaryMessenger,
            "com.tripleacode.service.mdns_service_discovery/resolved"
        )
        serviceResolved.setStreamHandler(serviceResolvedHandler)

        // No handler is set yet; onAttachedToActivity supplies one.
        discoveryRunning = EventChannel(
            flutterPluginBinding.binaryMessenger,
            "com.tripleacode.service.mdns_service_discovery/running"
        )

        serviceLost = EventChannel(
            flutterPluginBinding.binaryMessenger,
            "com.tripleacode.service.mdns_service_discovery/lost"
        )
        serviceLost.setStreamHandler(serviceLostHandler)
    }

    /**
     * Nothing is released, so discovery and every stream carry on across the configuration change.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    /**
     * Only the discovered stream is detached here, until the next activity attaches, and the other
     * handlers stay until engine detach.
     */
    override fun onDetachedFromActivity() {
        serviceDiscoveredChannel.setStreamHandler(null)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Stops discovery first, while the manager and listener are still set, and only then
        // detaches the channels.
        stopDiscovery()
        channel.setMethodCallHandler(null)
        serviceDiscoveredChannel.setStreamHandler(null)
        serviceResolved.setStreamHandler(null)
        serviceLost.setStreamHandler(null)
        discoveryRunning.setStreamHandler(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startDiscovery" -> {
                // call.argument gives null when the Dart side omits "serviceType", and that null
                // is passed through unchanged.
                startDiscovery(call.argument("serviceType"))
                result.success(null)
            }

            "requestDiscoveredServices" -> {
                // Services found so far are sent again on the discovered stream
                for (si in discoveredServices) {
                    serviceDiscoveredHandler.sendServiceInfo(toMap(si))
                }
                result.success(null)
            }

            "stopDiscovery" -> {
                stopDiscovery()
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    companion object {
        private const val CHANNEL_NAME = "mdns_service_discovery"

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private fun toMap(info: NsdServiceInfo): Map<String, Any> {
            val infoMap = HashMap<String, Any>()
            val attributes = if (info.attributes != null) info.attributes else emptyMap()
            infoMap["attr"] = attributes

            val name = if (info.serviceName != null) info.serviceName else ""
            infoMap["name"] = name

            val type = if (info.serviceType != null) info.serviceType else ""
            infoMap["type"] = type

            val hostName = if (info.host != null) info.host.hostName else ""
            infoMap["hostName"] = hostName

            val address = if (info.host != null) info.host.hostAddress else ""
            infoMap["address"] = address

            val port = info.port
            // The port is stored as an Int, whatever value NsdServiceInfo holds.
            infoMap["port"] = port
            return infoMap
        }
    }
}
