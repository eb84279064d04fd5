package app.result;

import app.calls.core.Session;

/**
 * A reply with the session it belongs to and whether it is enabled.
 */
public abstract class ResultBase {
    public abstract <T> T get(String key);

    public abstract Session getSession();

    public abstract Boolean isEnabled();

    public abstract void error(String errorCode, String errorMessage, Object errorDetails);

    public abstract void success(Object result);
}
