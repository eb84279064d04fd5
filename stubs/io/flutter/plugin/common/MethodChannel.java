// Stand-in for the Flutter engine's MethodChannel: no registry serves the engine. A reply travels as
// an envelope, as in the engine's method codecs: [result] on success, [code, message, details] on
// error, null when the method is not implemented.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MethodChannel {
  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }

  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  /** As in the engine, an exception thrown by the handler goes back as an error reply. */
  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      try {
        handler.onMethodCall((MethodCall) message, enveloping(reply));
      } catch (RuntimeException e) {
        reply.reply(Arrays.asList("error", e.getMessage(), null));
      }
    });
  }

  /** The Dart side's call: the reply's envelope is opened into the callback. */
  public void invokeMethod(String method, Object arguments, Result callback) {
    messenger.send(name, new MethodCall(method, arguments), reply -> open(reply, callback));
  }

  static Result enveloping(BinaryMessenger.BinaryReply reply) {
    return new Result() {
      @Override
      public void success(Object result) {
        reply.reply(Collections.singletonList(result));
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        reply.reply(Arrays.asList(errorCode, errorMessage, errorDetails));
      }

      @Override
      public void notImplemented() {
        reply.reply(null);
      }
    };
  }

  static void open(Object reply, Result callback) {
    List<?> envelope = (List<?>) reply;
    if (envelope == null) {
      callback.notImplemented();
    } else if (envelope.size() == 1) {
      callback.success(envelope.get(0));
    } else {
      callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
    }
  }
}
