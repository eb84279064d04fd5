// Stand-in for the Flutter engine's EventChannel: no registry serves the engine. The Dart side listens
// with a "listen" method call on the channel's name; each event then comes back to it as a message on
// that name, in the envelopes of MethodChannel, and null ends the stream.
package io.flutter.plugin.common;

import java.util.List;

public final class EventChannel {
  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
  }

  private final BinaryMessenger messenger;
  private final String name;

  public EventChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    MethodChannel.Result out = MethodChannel.enveloping(event -> messenger.send(name, event, null));
    new MethodChannel(messenger, name).setMethodCallHandler(handler == null ? null : (call, result) -> {
      if ("listen".equals(call.method)) {
        handler.onListen(call.arguments, new EventSink() {
          @Override
          public void success(Object event) {
            out.success(event);
          }

          @Override
          public void error(String errorCode, String errorMessage, Object errorDetails) {
            out.error(errorCode, errorMessage, errorDetails);
          }

          @Override
          public void endOfStream() {
            out.notImplemented();
          }
        });
      } else {
        handler.onCancel(call.arguments);
      }
      result.success(null);
    });
  }

  /** The Dart side's listen: each event's envelope is opened into the sink, and so is a failed listen. */
  public void receiveBroadcastStream(Object arguments, EventSink events) {
    MethodChannel.Result in = new MethodChannel.Result() {
      @Override
      public void success(Object event) {
        events.success(event);
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        events.error(errorCode, errorMessage, errorDetails);
      }

      @Override
      public void notImplemented() {
        events.endOfStream();
      }
    };
    messenger.setMessageHandler(name, (message, reply) -> MethodChannel.open(message, in));
    messenger.send(name, new MethodCall("listen", arguments), reply -> {
      if (reply != null && ((List<?>) reply).size() > 1) {
        MethodChannel.open(reply, in);
      }
    });
  }
}
