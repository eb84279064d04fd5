package app.result;

import app.calls.core.Session;

import io.flutter.plugin.common.MethodChannel;

/**
 * Passes error and success straight to the Flutter reply. It carries no arguments, so get always
 * returns null.
 */
public class ForwardingResult extends ResultBase {
    public final MethodChannel.Result result;
    public final Session session;
    /**
     * Boxed Boolean, so isEnabled returns null when none was given.
     */
    public final Boolean enabled;

    public ForwardingResult(MethodChannel.Result result, Session session, Boolean enabled) {
        this.result = result;
        this.session = session;
        this.enabled = enabled;
    }

    @Override
    public <T> T get(String key) {
        return null;
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public Boolean isEnabled() {
        return enabled;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        result.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void success(Object result) {
        this.result.success(result);
    }
}
