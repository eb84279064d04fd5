// Stand-in for the Flutter engine's FlutterLifecycleAdapter: no registry serves the engine.
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public final class FlutterLifecycleAdapter {
  public static Lifecycle getActivityLifecycle(ActivityPluginBinding binding) {
    return binding.getLifecycle();
  }
}
