/*
 * Exposes the device's launchable apps and their icons to Flutter code. The method channel named
 * by TAG answers icon requests with PNG bytes or with the path of a cached PNG file, and the event
 * channel "$TAG/list" pushes a sorted list of package names and labels. Work runs in coroutines on
 * a Job made at engine attach, resuming on the main thread while icon drawing and package queries
 * move to IO or Default threads. onAttachedToEngine must run first, and icon calls and list
 * refreshes need an activity, which exists only between activity attach and detach.
 */
package app.applist

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.Log

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.ByteArrayOutputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements CoroutineScope itself, so every bare launch below becomes a child of job.
 */
class AppListHelper : PluginComponent, CoroutineScope {

    private lateinit var methodChannel: MethodChannel
    private lateinit var appListEventChannel: EventChannel
    /**
     * Non-null only while Dart listens; a refresh with no sink sends nothing.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * The package manager, cache directory and receiver registration all come from this activity.
     */
    private var activity: Activity? = null

    // Refreshes the app list whenever a package is installed or removed.
    private val appChangeReceiver = object : BroadcastReceiver() {
        // The action is only logged; any add or remove rebuilds the whole list.
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "receive ${intent.action}")
            retrieveAppList()
        }
    }

    /**
     * Cancelling it in onDetachedFromEngine also cancels every icon or list coroutine still
     * running.
     */
    private lateinit var job: Job

    /**
     * With Main, each launch body and its channel reply run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onDetachedFromEngine() {
        job.cancel()
        methodChannel.setMethodCallHandler(null)
        appListEventChannel.setStreamHandler(null)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // A cancelled Job cannot start new children, so each engine attach gets a fresh one.
        job = Job()

        methodChannel = MethodChannel(binding.binaryMessenger, TAG)
        appListEventChannel = EventChannel(binding.binaryMessenger, "$TAG/list")
        appListEventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(o: Any?, eventSink: EventChannel.EventSink) {
                this@AppListHelper.eventSink = eventSink
                // Sends the current list at once rather than waiting for a package broadcast.
                retrieveAppList()
            }

            override fun onCancel(o: Any?) {
                eventSink = null
            }
        })

        methodChannel.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                when (call.method) {
                    "getIconFilePath" -> {
                        // A missing argument or absent activity throws here, before launch, so no
                        // reply is sent through result.
                        val packageName: String = requireNotNull(call.argument<String>("packageName"))
                        val size: Int = requireNotNull(call.argument<Int>("size"))
                        // Captured now so a later activity detach does not affect the running
                        // coroutine.
                        val currentActivity = requireNotNull(activity)
                        launch {
                            // A package that is not installed, or was just removed, gets an error
                            // reply, and the failure stays out of the shared job.
                            try {
                                val path: String? = getIconFilePath(currentActivity, packageName, size)
                                result.success(path)
                            } catch (e: PackageManager.NameNotFoundException) {
                                result.error("NameNotFoundException", e.message, null)
                            }
                        }
                    }
                    "getIconBytes" -> {
                        val packageName: String = requireNotNull(call.argument<String>("packageName"))
                        val size: Int = requireNotNull(call.argument<Int>("size"))
                        val currentActivity = requireNotNull(activity)
                        launch {
                            try {
                                // Unlike the file path route, bytes are rendered fresh on every
                                // call with no cache.
                                val bytes: ByteArray = getIconBytes(currentActivity, packageName, size)
                                result.success(bytes)
                            } catch (e: PackageManager.NameNotFoundException) {
                                result.error("NameNotFoundException", e.message, null)
                            }
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        })
    }

    /**
     * Draws the drawable scaled to width by height; for size 48 that is a 48x48 ARGB_8888 bitmap
     * holding 48*48*4 = 9216 bytes of pixels. setBounds changes the bounds of the drawable passed
     * in.
     */
    suspend fun getBitmapFromDrawable(drawable: Drawable, width: Int, height: Int): Bitmap {
        return withContext(Dispatchers.Default) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
            return@withContext bitmap
        }
    }

    suspend fun getIconBytes(activity: Activity, packageName: String, size: Int): ByteArray {
        return withContext(Dispatchers.IO) {
            val packageManager = activity.packageManager
            val drawable = packageManager.getApplicationIcon(packageName)
            val bitmap = getBitmapFromDrawable(drawable, size, size)
            return@withContext ByteArrayOutputStream().use {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                it.toByteArray()
            }
        }
    }

    suspend fun getIconFilePath(activity: Activity, packageName: String, size: Int): String? {
        return withContext(Dispatchers.IO) {
            val packageManager = activity.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // An unknown package makes getPackageInfo throw NameNotFoundException, which the
            // handler turns into an error reply; a null lastUpdateTime gives Dart a null path.
            val lastUpdateTime = packageInfo?.lastUpdateTime ?: return@withContext null
            val cacheDir = activity.cacheDir.resolve("app_icons")
            // One file per package and size, so "pkg-48.png" and "pkg-96.png" coexist.
            val cachedFile = cacheDir.resolve("$packageName-$size.png")
            // Reuse the cached icon unless the app was updated after it was written.
            if (cachedFile.exists() && cachedFile.length() != 0L && cachedFile.lastModified() >= lastUpdateTime) {
                return@withContext cachedFile.absolutePath
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            val drawable = packageManager.getApplicationIcon(packageName)
            val bitmap = getBitmapFromDrawable(drawable, size, size)
            // Opening the stream overwrites any stale or empty file of the same name.
            cachedFile.outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            return@withContext cachedFile.absolutePath
        }
    }

    fun retrieveAppList() {
        if (activity == null) {
            return
        }
        // Read on the calling thread; the activity can be cleared before the coroutine runs.
        val packageManager = activity!!.packageManager
        launch {
            // Checked inside the coroutine, so a listener cancelled before it runs gets nothing.
            val sink = eventSink ?: return@launch
            val list: List<Map<String, Any>> = withContext(Dispatchers.IO) {
                packageManager.getInstalledPackages(0)
                    .asSequence()
                    .filter { packageManager.getLaunchIntentForPackage(it.packageName) != null }
                    .map {
                        mapOf(
                            "packageName" to it.packageName,
                            "appName" to it.applicationInfo!!.loadLabel(packageManager).toString()
                        )
                    }
                    .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it["appName"] as String })
                    .toList()
            }
            Log.d(TAG, "retrieved app list: ${list.size}")
            sink.success(list)
        }
    }


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        activity = binding.activity
        binding.activity.apply {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            // Package broadcasts carry package: data URIs, and without this scheme the filter
            // would not match them.
            filter.addDataScheme("package")
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            registerReceiver(appChangeReceiver, filter)
        }
    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
        // Unregisters from the same activity the receiver was registered on.
        activity?.unregisterReceiver(appChangeReceiver)
        activity = null
    }


    companion object {
        /**
         * Also names the method channel and prefixes the event channel.
         */
        private const val TAG = "AppListHelper"
    }

}
