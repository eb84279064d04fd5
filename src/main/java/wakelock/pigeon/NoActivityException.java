package wakelock.pigeon;

/**
 * Thrown by WakelockController when it has no activity whose window it could change.
 */
public class NoActivityException extends Exception {
}
