package app.camera.core;

/**
 * The outcome of a preview request, handed to a PreviewListener.
 */
public class PreviewResult {
}
