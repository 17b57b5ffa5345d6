/*
 * Picks a camera preview size for a viewfinder. Subclasses give each candidate a score through
 * computeScore and define the preview rectangle. sortByPreference orders the candidates from
 * highest score to lowest, and chooseBestSize takes the first.
 */
package camera.preview;

import android.graphics.Rect;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.journeyapps.barcodescanner.Size;

public abstract class PreviewSizeSelector {

  private static final String TAG = "q";

  protected abstract float computeScore(Size size, Size want);


  /**
   * Sorts the caller's list in place and returns that same list. A null viewfinder leaves the list
   * in its given order.
   */
  public List<Size> sortByPreference(List<Size> availablePreviewSizes, final Size viewfinderSize) {
    if (viewfinderSize == null) {
      return availablePreviewSizes;
    } else {
      Collections.sort(availablePreviewSizes, new Comparator<Size>() {
        public int compareSizes(Size lhs, Size rhs) {
          float leftScore = PreviewSizeSelector.this.computeScore(lhs, viewfinderSize);
          float rightScore = PreviewSizeSelector.this.computeScore(rhs, viewfinderSize);
          // The arguments are reversed so that higher scores sort first.
          return Float.compare(rightScore, leftScore);
        }

        @Override
        public int compare(Size lhs, Size rhs) {
          return compareSizes(lhs, rhs);
        }
      });
      return availablePreviewSizes;
    }
  }

  /**
   * An empty list makes get(0) throw IndexOutOfBoundsException.
   */
  public Size chooseBestSize(List<Size> availablePreviewSizes, Size viewfinderSize) {

    List orderedBySizeHeuristics = this.sortByPreference(availablePreviewSizes, viewfinderSize);
    Log.i(TAG, "Viewfinder size: " + viewfinderSize);
    Log.i(TAG, "Preview in order of preference: " + orderedBySizeHeuristics);

    return (Size) orderedBySizeHeuristics.get(0);
  }


  public abstract Rect getPreviewRect(Size preview, Size want);
}
