package app.result;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Call context whose arguments come from a plain map and whose reply is recorded here rather than
 * sent, so it can be collected into a results list later.
 */
public class MethodCallResult extends CallContext {
    public final ResultRecord result = new ResultRecord();
    public final Map<String, Object> arguments;
    public final boolean suppressed;

    public MethodCallResult(Map<String, Object> arguments, boolean suppressed) {
        this.arguments = arguments;
        this.suppressed = suppressed;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(String key) {
        // Unchecked cast: a wrong T does not fail here but with a ClassCastException where the
        // caller assigns the value.
        return (T) arguments.get(key);
    }

    @Override
    public boolean isSuppressed() {
        return suppressed;
    }

    @Override
    public Result getResult() {
        return result;
    }

    public String getMethod() {
        return (String) arguments.get("method");
    }

    /**
     * Stores the reply fields. A later call overwrites earlier values, and calling both error and
     * success leaves both sets filled.
     */
    public class ResultRecord implements Result {
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;
        public Object value;

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public void success(Object result) {
            value = result;
        }
    }

    /**
     * Shape is {"error": {"code", "message", "data"}}. Fields that were never set stay in the map
     * as null values.
     */
    public Map<String, Object> toErrorMap() {
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> error = new HashMap<>();
        error.put("code", result.errorCode);
        error.put("message", result.errorMessage);
        error.put("data", result.errorDetails);
        data.put("error", error);
        return data;
    }

    public Map<String, Object> toSuccessMap() {
        Map<String, Object> data = new HashMap<>();
        data.put("result", result.value);
        return data;
    }

    public void replyError(MethodChannel.Result result) {
        result.error(this.result.errorCode, this.result.errorMessage, this.result.errorDetails);
    }

    public void addErrorTo(List<Map<String, Object>> results) {
        // Suppressed calls add nothing to the results list, whether error or success.
        if (isSuppressed()) return;
        results.add(toErrorMap());
    }

    public void addSuccessTo(List<Map<String, Object>> results) {
        if (isSuppressed()) return;
        results.add(toSuccessMap());
    }
}
