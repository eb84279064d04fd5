package app.calls.core;

/**
 * The session that a ForwardingResult belongs to.
 */
public class Session {
}
