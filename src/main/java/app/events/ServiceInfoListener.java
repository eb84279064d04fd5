package app.events;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

/**
 * Keeps the sink of the current listener. Events sent while nobody listens are dropped.
 */
public final class ServiceInfoListener implements EventChannel.StreamHandler {
  public final Handler handler = new Handler(Looper.getMainLooper());

  public EventChannel.EventSink eventSink;

  @Override
  public void onListen(Object arguments, final EventChannel.EventSink eventSink) {
    this.eventSink = eventSink;
  }

  @Override
  public void onCancel(Object arguments) {
    eventSink = null;
  }

  public final void sendServiceInfo(final Map<String, ? extends Object> serviceInfoMap) {
    // deliver on the main thread
    handler.post(new Runnable() {
      public final void run() {
        // The sink is read when the posted task runs, so a cancel before then drops the event.
        EventChannel.EventSink eventSink = ServiceInfoListener.this.getEventSink();
        if (eventSink != null) {
          eventSink.success(serviceInfoMap);
        }

      }
    });
  }

  public final EventChannel.EventSink getEventSink() {
    return eventSink;
  }
}
