package app.preview;

import android.graphics.Rect;
import android.util.Log;

import app.camera.core.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PreviewSelector {
  public static final String TAG = "p";

  public abstract Rect computeFramingRect(Size previewSize, Size viewfinderSize);

  public abstract float computeScore(Size previewSize, Size viewfinderSize);

  /**
   * Sorts the given list in place by descending score, so the highest score comes first. With a
   * null viewfinder size the order is left unchanged.
   */
  public List<Size> sortPreviews(List<Size> previews, final Size viewfinderSize) {
    if (viewfinderSize != null) {
      Collections.sort(previews, new Comparator<Size>() {
        @Override
        public int compare(Size a, Size b) {
          float aScore = computeScore(a, viewfinderSize);
          float bScore = computeScore(b, viewfinderSize);
          return Float.compare(bScore, aScore);
        }
      });
    }

    return previews;
  }

  public Size getBestPreview(List<Size> previews, Size viewfinderSize) {
    sortPreviews(previews, viewfinderSize);
    Log.i(TAG, "Viewfinder size: " + viewfinderSize);
    Log.i(TAG, "Preview in order of preference: " + previews);
    // Throws if previews is empty. With a null viewfinder size, this is simply the first element
    // as passed in.
    return previews.get(0);
  }
}
