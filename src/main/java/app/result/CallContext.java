package app.result;

/**
 * A method call's arguments, read by key, and the result that its reply goes to.
 */
public abstract class CallContext {
    public abstract <T> T get(String key);

    public abstract Result getResult();

    public boolean isSuppressed() {
        return false;
    }

    public interface Result {
        void error(String errorCode, String errorMessage, Object errorDetails);

        void success(Object result);
    }
}
