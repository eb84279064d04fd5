package support

import android.app.Activity
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An error reply or event, as the Dart side sees it. */
data class Failure(val code: String?, val message: String?)

/** The reply of a method that is not implemented. */
object NotImplemented

/** A method channel's result that keeps each reply as the Dart side sees it. */
class RecordingResult : MethodChannel.Result {
    val replies = mutableListOf<Any?>()

    override fun success(result: Any?) { replies.add(result) }

    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
        replies.add(Failure(errorCode, errorMessage))
    }

    override fun notImplemented() { replies.add(NotImplemented) }
}

/**
 * Does the engine's part: attaches plug-ins to one messenger and to the activity, and, as the Dart
 * side, calls their channels and listens to their streams.
 */
class DartSide(private val activity: Activity?) {
    private val platform = BinaryMessenger()
    private val dart = BinaryMessenger(platform)

    fun attach(plugin: FlutterPlugin) {
        val context = (activity ?: RuntimeEnvironment.getApplication()).applicationContext
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(context, platform))
        if (activity != null && plugin is ActivityAware) plugin.onAttachedToActivity(ActivityPluginBinding(activity))
    }

    /** Calls a method and waits for its reply. */
    fun call(channel: String, method: String, arguments: Any? = null): Any? =
        invoke(channel, method, arguments).also { replies -> idleUntil { replies.isNotEmpty() } }.single()

    /** Calls a method; the list fills with its reply when it comes. */
    fun invoke(channel: String, method: String, arguments: Any? = null): List<Any?> =
        RecordingResult().also { MethodChannel(dart, channel).invokeMethod(method, arguments, it) }.replies

    /** Sends a message on a basic message channel and returns its reply. */
    fun send(channel: String, message: Any?): Any? {
        var reply: Any? = null
        BasicMessageChannel<Any?>(dart, channel, StandardMessageCodec()).send(message) { reply = it }
        return reply
    }

    /** Listens to a stream; the list fills with its events as they come. */
    fun listen(channel: String): MutableList<Any?> {
        val events = mutableListOf<Any?>()
        EventChannel(dart, channel).receiveBroadcastStream(null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                events.add(Failure(errorCode, errorMessage))
            }
            override fun endOfStream() {}
        })
        return events
    }
}

/** Runs the main looper until the condition holds, giving background work time to finish. */
fun idleUntil(seconds: Int = 10, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}
