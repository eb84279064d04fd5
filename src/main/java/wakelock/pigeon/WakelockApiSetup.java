package wakelock.pigeon;

import h.a.e.a.a;
import h.a.e.a.b;
import h.a.e.a.r;

import java.util.HashMap;

public final class WakelockApiSetup {

    /** Sets up an instance of `Api` to handle messages from the `binaryMessenger`. */
    public static void setUp(b binaryMessenger, final WakelockPigeon.WakelockApi api) {
        {
            a channel =
                    new a<>(binaryMessenger, "dev.flutter.pigeon.WakelockApi.toggle", new r());
            if (api != null) {
                channel.e(
                        (message, reply) -> {
                            // The reply holds exactly one key. "result" (null for toggle) means
                            // success, "error" means failure.
                            HashMap<String, HashMap> wrapped = new HashMap<>();
                            try {
                                // Map conversion errors, such as a non-Boolean "enable", are
                                // caught below and returned as an error.
                                api.toggle(WakelockPigeon.ToggleMessage.fromMap((HashMap) message));
                                wrapped.put("result", null);
                            } catch (Exception exception) {
                                wrapped.put("error", WakelockPigeon.toErrorMap(exception));
                            }
                            // Runs on both paths, so every message gets exactly one reply.
                            reply.a(wrapped);
                        });
            } else {
                channel.e(null);
            }
        }
        {
            a channel =
                    new a<>(binaryMessenger, "dev.flutter.pigeon.WakelockApi.isEnabled", new r());
            if (api != null) {
                channel.e(
                        (message, reply) -> {
                            HashMap<Object, Object> wrapped = new HashMap<>();
                            try {
                                // A null result from isEnabled makes toMap throw. That exception
                                // is also caught and returned as an error.
                                final WakelockPigeon.StatusMessage output = api.isEnabled();
                                wrapped.put("result", output.toMap());
                            } catch (Exception exception) {
                                wrapped.put("error", WakelockPigeon.toErrorMap(exception));
                            }
                            reply.a(wrapped);
                        });
            } else {
                channel.e(null);
            }
        }
    }
}
