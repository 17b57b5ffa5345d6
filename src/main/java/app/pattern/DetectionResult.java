package app.pattern;

import Z1.b_2;

import java.util.List;

/**
 * Pairs the matrix that was searched with the eight-point groups found in it. The list may be
 * empty.
 */
public final class DetectionResult {

  private final b_2 bitMatrix;
  private final List points;

  public DetectionResult(b_2 bitMatrix, List points) {
    this.bitMatrix = bitMatrix;
    this.points = points;
  }

  public b_2 getBitMatrix() {
    return bitMatrix;
  }

  public List getPoints() {
    return points;
  }

}
