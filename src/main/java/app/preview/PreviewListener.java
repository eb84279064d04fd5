package app.preview;

import app.camera.core.PreviewResult;

/**
 * Receives the outcome of a preview request: either a result or an error.
 */
public interface PreviewListener {
  void onSuccess(PreviewResult result);

  void onError(Exception error);
}
