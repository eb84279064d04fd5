// Stand-in for the Flutter engine's ActivityPluginBinding: no registry serves the engine. Its
// lifecycle tells its observers ON_RESUME each time the activity resumes, as Flutter's activity does.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Lifecycling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityPluginBinding {
  private final Activity activity;
  private final ActivityLifecycle lifecycle = new ActivityLifecycle();

  public ActivityPluginBinding(Activity activity) {
    this.activity = activity;
    activity.registerActivityLifecycleCallbacks(lifecycle);
  }

  public Activity getActivity() {
    return activity;
  }

  /**
   * Gives the Lifecycle directly, whereas Flutter's binding returns an Object that
   * FlutterLifecycleAdapter must unwrap.
   */
  public Lifecycle getLifecycle() {
    return lifecycle;
  }

  private static final class ActivityLifecycle extends Lifecycle
      implements Application.ActivityLifecycleCallbacks {
    private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
    private State state = State.CREATED;

    @Override
    public void addObserver(LifecycleObserver observer) {
      observers.put(observer, Lifecycling.lifecycleEventObserver(observer));
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
      observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
      return state;
    }

    @Override
    public void onActivityResumed(Activity activity) {
      state = State.RESUMED;
      for (LifecycleEventObserver observer : new ArrayList<>(observers.values())) {
        observer.onStateChanged(() -> this, Event.ON_RESUME);
      }
    }

    /**
     * Pausing only sets the state: unlike androidx's LifecycleRegistry, this sends observers no
     * ON_PAUSE, and observers get no catch-up events when added.
     */
    @Override
    public void onActivityPaused(Activity activity) {
      state = State.STARTED;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
  }
}
