/*
 * Binds a WakelockApi to two Flutter message channels, toggle and isEnabled, both using
 * StandardMessageCodec. Each handler makes the API call and replies with a map holding either a
 * result entry or an error entry built by WakelockPigeon.toErrorMap. Exceptions therefore reach
 * the caller as data instead of escaping the handler. Passing a null api clears both handlers.
 */
package wakelock.pigeon;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;

public final class WakelockApiSetup {

    /** Sets up an instance of `Api` to handle messages from the `binaryMessenger`. */
    public static void setUp(BinaryMessenger binaryMessenger, final WakelockPigeon.WakelockApi api) {
        {
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WakelockApi.toggle", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> {
                            HashMap<String, HashMap> wrapped = new HashMap<>();
                            try {
                                // The message must be a HashMap; a null message or one of another
                                // type throws, and the catch turns that into an error reply.
                                api.toggle(WakelockPigeon.ToggleMessage.fromMap((HashMap) message));
                                // toggle returns nothing, so success is signalled by a result key
                                // mapped to null.
                                wrapped.put("result", null);
                            } catch (Exception exception) {
                                wrapped.put("error", WakelockPigeon.toErrorMap(exception));
                            }
                            reply.reply(wrapped);
                        });
            } else {
                // With the handler removed, later messages on this channel find no handler.
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WakelockApi.isEnabled", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> {
                            HashMap<Object, Object> wrapped = new HashMap<>();
                            try {
                                final WakelockPigeon.StatusMessage output = api.isEnabled();
                                // If isEnabled returns null, the toMap call throws and the caller
                                // receives an error reply.
                                wrapped.put("result", output.toMap());
                            } catch (Exception exception) {
                                wrapped.put("error", WakelockPigeon.toErrorMap(exception));
                            }
                            reply.reply(wrapped);
                        });
            } else {
                channel.setMessageHandler(null);
            }
        }
    }
}
