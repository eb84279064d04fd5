package wakelock.pigeon;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * The wakelock plug-in that the engine loads. It answers the pigeon WakelockApi with a
 * WakelockController that holds the current activity.
 */
public final class WakelockPlugin implements FlutterPlugin, ActivityAware, WakelockPigeon.WakelockApi {
    public final WakelockController wakelock = new WakelockController();

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        WakelockApiSetup.setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        WakelockApiSetup.setUp(binding.getBinaryMessenger(), null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        wakelock.setActivity(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        wakelock.setActivity(null);
    }

    @Override
    public void toggle(WakelockPigeon.ToggleMessage message) {
        wakelock.setEnabled(message);
    }

    @Override
    public WakelockPigeon.StatusMessage isEnabled() {
        return wakelock.getStatus();
    }
}
