/*
 * Ranks preview sizes for a display that stretches the preview to fill the wanted area, which is
 * then returned whole as the preview rectangle.
 */
package camera.preview;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

public class FitSizeStrategy extends PreviewSizeSelector {

  private static float normalizeRatio(float ratio) {
    // Folds a ratio to at least 1, so 0.5 and 2 score alike.
    return ratio < 1.0F ? 1.0F / ratio : ratio;
  }

  @Override
  protected float computeScore(Size size, Size want) {
    if (size.width > 0 && size.height > 0) {

      // For 1280x720 against 1920x1080, each axis folds to 1.5, giving a scale of 1/2.25, about
      // 0.44. The aspect ratios match, so the ratio term is 1.
      float scaleX = normalizeRatio(1.0F * size.width / want.width);
      float scaleY = normalizeRatio(1.0F * size.height / want.height);
      float scale = 1.0F / scaleX / scaleY;

      float wRatio = 1.0F * size.width / size.height;
      float vRatio = 1.0F * want.width / want.height;
      float ratio = normalizeRatio(wRatio / vRatio);
      float ret = 1.0F / ratio / ratio / ratio;

      return scale * ret;

    } else {
      return 0.0F;
    }
  }

  @Override
  public Rect getPreviewRect(Size preview, Size want) {
    return new Rect(0, 0, want.width, want.height);
  }

}
