// Stand-in for the Flutter engine's BasicMessageChannel: no registry serves the engine. Messages pass
// as objects, so the codec is not used.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
  public interface MessageHandler<T> {
    void onMessage(T message, Reply<T> reply);
  }

  public interface Reply<T> {
    void reply(T reply);
  }

  private final BinaryMessenger messenger;
  private final String name;

  public BasicMessageChannel(BinaryMessenger messenger, String name, StandardMessageCodec codec) {
    this.messenger = messenger;
    this.name = name;
  }

  @SuppressWarnings("unchecked")
  public void setMessageHandler(MessageHandler<T> handler) {
    messenger.setMessageHandler(name, handler == null ? null
        : (message, reply) -> handler.onMessage((T) message, answer -> reply.reply(answer)));
  }

  /** The Dart side's send. */
  @SuppressWarnings("unchecked")
  public void send(T message, Reply<T> callback) {
    messenger.send(name, message, reply -> callback.reply((T) reply));
  }
}
