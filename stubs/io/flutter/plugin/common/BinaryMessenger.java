// Stand-in for the Flutter engine's BinaryMessenger: no registry serves the engine. Messages pass as
// objects, with no codec. Two messengers joined by the second constructor play the platform side and
// the Dart side: each one's send reaches the handler that the other keeps under the channel's name.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  public interface BinaryMessageHandler {
    void onMessage(Object message, BinaryReply reply);
  }

  public interface BinaryReply {
    void reply(Object reply);
  }

  private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
  private BinaryMessenger other = this;

  public BinaryMessenger() {}

  public BinaryMessenger(BinaryMessenger other) {
    this.other = other;
    other.other = this;
  }

  /** A null handler removes the channel's handler. */
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  /** With no handler on the other side, the reply is null, as the engine's. */
  public void send(String channel, Object message, BinaryReply callback) {
    BinaryMessageHandler handler = other.handlers.get(channel);
    BinaryReply reply = callback != null ? callback : ignored -> {};
    if (handler == null) {
      reply.reply(null);
    } else {
      handler.onMessage(message, reply);
    }
  }
}
