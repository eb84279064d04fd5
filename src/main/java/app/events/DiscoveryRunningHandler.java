package app.events;

import android.app.Activity;

import io.flutter.plugin.common.EventChannel;

/**
 * Keeps the sink of the current listener and sends it whether discovery runs, on the activity's UI
 * thread. Events sent while nobody listens are dropped.
 */
public final class DiscoveryRunningHandler implements EventChannel.StreamHandler {
  public final Activity activity;

  public EventChannel.EventSink eventSink;

  public DiscoveryRunningHandler(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onListen(Object arguments, final EventChannel.EventSink eventSink) {
    this.eventSink = eventSink;
  }

  @Override
  public void onCancel(Object arguments) {
    eventSink = null;
  }

  public final void notifyStarted() {
    sendRunning(true);
  }

  public final void notifyStopped() {
    sendRunning(false);
  }

  private void sendRunning(final boolean running) {
    activity.runOnUiThread(new Runnable() {
      public final void run() {
        // The sink is read when the task runs, so a cancel before then drops the event.
        EventChannel.EventSink eventSink = DiscoveryRunningHandler.this.eventSink;
        if (eventSink != null) {
          eventSink.success(running);
        }
      }
    });
  }
}
