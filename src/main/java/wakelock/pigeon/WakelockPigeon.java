/*
 * Message types and error map for the wakelock channel: ToggleMessage is read from an incoming
 * map, StatusMessage is written to an outgoing one, and an exception becomes a map with message,
 * code and details entries.
 */
package wakelock.pigeon;

import java.util.HashMap;

public class WakelockPigeon {
    public static HashMap buildErrorMap(Exception e) {
        HashMap errorMap = new HashMap();
        errorMap.put("message", e.toString());
        // The code is the exception's simple class name, for example IllegalStateException, and
        // details is always null.
        errorMap.put("code", e.getClass().getSimpleName());
        errorMap.put("details", null);
        return errorMap;
    }

    public interface WakelockApi {
        void toggle(ToggleMessage message);

        StatusMessage isEnabled();
    }

    public static class StatusMessage {
        public Boolean enabled;

        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        public HashMap toMap() {
            HashMap hashMap = new HashMap();
            hashMap.put("enabled", enabled);
            return hashMap;
        }
    }

    public static class ToggleMessage {
        public Boolean enable;

        public static ToggleMessage fromMap(HashMap hashMap) {
            ToggleMessage fromMapResult = new ToggleMessage();
            // A value under enable that is not a Boolean throws ClassCastException, and a missing
            // key leaves enable null.
            fromMapResult.enable = (Boolean) hashMap.get("enable");
            return fromMapResult;
        }

        public Boolean getEnable() {
            return enable;
        }
    }

    public static HashMap toErrorMap(Exception e) {
        return buildErrorMap(e);
    }
}
