package app.result;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Call context backed by a live MethodCall. Arguments are read from it by key, and replies go
 * straight to the channel result.
 */
public class MethodCallWrapper extends CallContext {
  public final MethodCall call;
  public final ResultAdapter resultSink;

  public MethodCallWrapper(MethodCall call, MethodChannel.Result result) {
    this.call = call;
    resultSink = new ResultAdapter(result);
  }

  @Override
  public <T> T get(String key) {
    // Returns null when the key is absent. The cast to T is unchecked.
    return call.argument(key);
  }

  @Override
  public Result getResult() {
    return resultSink;
  }

  public class ResultAdapter implements Result {
    public final MethodChannel.Result result;

    public ResultAdapter(MethodChannel.Result result) {
      this.result = result;
    }

    @Override
    public void error(
        String errorCode,
        String errorMessage,
        Object errorDetails
    ) {
      result.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void success(Object result) {
      this.result.success(result);
    }
  }
}
