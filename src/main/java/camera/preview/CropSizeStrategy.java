/*
 * Ranks camera preview sizes for a crop-to-fill display and centers the scaled preview over the
 * wanted area. Equal overhang is trimmed on both sides.
 */
package camera.preview;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

public class CropSizeStrategy extends PreviewSizeSelector {


  private final static String TAG2 = "n";

  @Override
  protected float computeScore(Size size, Size want) {
    if (size.width > 0 && size.height > 0) {
      Size scaledSize = size.scaleCrop(want);

      float scaleX = scaledSize.width * 1.0F / size.width;
      if (scaleX > 1.0F) {
        // Upscaling is penalized a little more than downscaling: a factor of 2 scores 0.5^1.1,
        // about 0.47.
        scaleX = (float) Math.pow(1.0F / scaleX, 1.1D);
      }

      // For scaled 1080x1920 against want 1080x1440, crop is 1 × 1.33 = 1.33, and 1/crop³ is about
      // 0.42.
      float crop = scaledSize.width * 1.0F / want.width * (scaledSize.height * 1.0F / want.height);
      return scaleX * (1.0F / crop / crop / crop);
    } else {
      return 0.0F;
    }
  }

  @Override
  public Rect getPreviewRect(Size preview, Size want) {
    Size size = preview.scaleCrop(want);
    Log.i(TAG2, "Preview: " + preview + "; Scaled: " + size + "; Want: " + want);
    // For scaled 1080x1920 against want 1080x1440, dx is 0 and dy is 240, giving the rect (0,
    // -240, 1080, 1680).
    int dx = (size.width - want.width) / 2;
    int dy = (size.height - want.height) / 2;
    return new Rect(-dx, -dy, size.width - dx, size.height - dy);
  }
}
