/*
 * Pairs the matrix that was searched, possibly a rotated copy, with the eight-point groups found
 * in it.
 */
package app.pattern;

import com.google.zxing.common.BitMatrix;

import java.util.List;

public final class DetectionResult {

  private final BitMatrix bitMatrix;
  private final List points;

  public DetectionResult(BitMatrix bitMatrix, List points) {
    this.bitMatrix = bitMatrix;
    this.points = points;
  }

  public BitMatrix getBitMatrix() {
    return bitMatrix;
  }

  public List getPoints() {
    return points;
  }

}
