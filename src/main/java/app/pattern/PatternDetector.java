/*
 * Searches a binarized image for two fixed bar-width patterns and returns eight corner points for
 * each hit. detect runs findPatterns, which calls locatePatterns repeatedly. locatePatterns finds
 * the first pattern and then searches for the second from the first pattern's top-right corner,
 * using findPatternPoints for each. findPatternPoints probes rows with findGuardRange, which
 * slides a run-length window along one row and accepts it when patternScore is low. The points are
 * only meaningful together with the matrix in DetectionResult, which may be a rotated copy.
 */
package app.pattern;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Locates two guard patterns row by row in a bit matrix.
 */
public abstract class PatternDetector {

  /**
   * Slots for the first pattern's top-left, top-right, bottom-left and bottom-right corners. With
   * SECOND_INDEXES, slots 0 and 1 form the first pattern's left edge, 4 and 5 its right edge, 6
   * and 7 the second pattern's left edge, and 2 and 3 its right edge.
   */
  private static final int[] FIRST_INDEXES = {0, 4, 1, 5};
  private static final int[] SECOND_INDEXES = {6, 2, 7, 3};
  /**
   * Relative widths of alternating runs, starting with black: 17 units in eight runs, and 18 units
   * in nine runs.
   */
  private static final int[] FIRST_PATTERN = {8, 1, 1, 1, 1, 1, 1, 3};
  private static final int[] SECOND_PATTERN = {7, 1, 1, 3, 1, 1, 1, 2, 1};

  /**
   * Copies each source point into the destination slot named by indexes.
   */
  private static void copyPoints(ResultPoint[] destination, ResultPoint[] source, int[] indexes) {
    for (int i = 0; i < indexes.length; i++) {
      destination[indexes[i]] = source[i];
    }
  }

  /**
   * offsetX is passed on as the starting row and offsetY as the starting column. When ignoreFirst
   * is false the search stops at the first group.
   */
  private static List findPatterns(boolean ignoreFirst, BitMatrix bitMatrix) {
    List allPatterns = new ArrayList();
    boolean found = false;
    int offsetX = 0;
    int offsetY = 0;

    while (offsetX < bitMatrix.getHeight()) {
      ResultPoint[] patterns = locatePatterns(bitMatrix, offsetX, offsetY);
      // Neither pattern was found. The search ends if this pass found nothing; otherwise it
      // returns to column 0 below the groups found so far, whose bottom rows are in slots 1 and 3.
      if (patterns[0] == null && patterns[3] == null) {
        if (!found) {
          break;
        }
        offsetY = 0;
        found = false;
        for (Iterator iterator = allPatterns.iterator(); iterator.hasNext(); ) {
          ResultPoint[] finderPatternGroup = (ResultPoint[]) iterator.next();
          if (finderPatternGroup[1] != null) {
            offsetX = (int) Math.max(offsetX, finderPatternGroup[1].getY());
          }
          if (finderPatternGroup[3] != null) {
            offsetX = Math.max(offsetX, (int) finderPatternGroup[3].getY());
          }
        }
        // Adding 5 past the largest getY() of slots 1 and 3 makes the next pass begin beyond every
        // group already collected.
        offsetX += 5;
      } else {
        allPatterns.add(patterns);
        // Each pattern gets four corners or none, so slot 2 exists whenever slot 3 does and slot 4
        // whenever slot 0 does. The next search therefore starts at a top-right corner, the second
        // pattern's if one was found.
        if (ignoreFirst) {
          if (patterns[2] != null) {
            offsetY = (int) patterns[2].getX();
            offsetX = (int) patterns[2].getY();
          } else {
            offsetY = (int) patterns[4].getX();
            offsetX = (int) patterns[4].getY();
          }
          found = true;
        } else {
          break;
        }
      }
    }
    return allPatterns;
  }

  /**
   * The clone after rotate180() is searched only when the matrix as given yields no group. The result
   * carries the matrix in which the points were found.
   */
  public static DetectionResult detect(BinaryBitmap bitMatrixSource, Map hints, boolean ignoreFirst) throws NotFoundException {
    BitMatrix bitMatrix = bitMatrixSource.getBlackMatrix();
    List allPatterns = findPatterns(ignoreFirst, bitMatrix);
    if (allPatterns.isEmpty()) {
      bitMatrix = bitMatrix.clone();
      bitMatrix.rotate180();
      allPatterns = findPatterns(ignoreFirst, bitMatrix);
    }
    return new DetectionResult(bitMatrix, allPatterns);
  }

  private static int[] findGuardRange(BitMatrix bitMatrix,
                                      int startX /*left*/,
                                      int startY,
                                      int endX /*right*/,
                                      int[] pattern,
                                      int[] counters) {
    Arrays.fill(counters, 0, counters.length, 0);

    // shift left over at most three black pixels
    int pixelDrift = 0;
    int nextY = startY;
    while (bitMatrix.get(startX, nextY) && startX > 0) {
      if (pixelDrift++ >= 3) {
        break;
      }
      startX--;
    }

    int rangeEnd = pattern.length - 1;
    int categoryIndex = 0;
    boolean isWhite = false;

    for (int x = startX; x < endX; x++) {
      // If the first pixel is white, counters[0] stays 0 and that run goes into counters[1], so
      // even indexes always count black runs.
      if (bitMatrix.get(x, nextY) ^ isWhite) {
        counters[categoryIndex]++;
      } else {
        // The window is full and one more run has just ended; a match returns the start column and
        // the first column after the pattern.
        if (categoryIndex == rangeEnd) {
          if (patternScore(counters, pattern) < 0.42f) {
            return new int[]{startX, x};
          }
          // Otherwise the window slides by one black-white pair: startX moves past those runs, the
          // remaining runs shift down two places, and counting resumes in the second-to-last slot.
          startX += counters[0] + counters[1];
          System.arraycopy(counters, 2, counters, 0, rangeEnd - 1);
          counters[rangeEnd - 1] = 0;
          counters[rangeEnd] = 0;
          categoryIndex--;
        } else {
          categoryIndex++;
        }
        counters[categoryIndex] = 1;
        isWhite = !isWhite;
      }
    }

    // the pattern may also end at the right bound
    if (!(categoryIndex == rangeEnd && patternScore(counters, pattern) < 0.42f)) {
      return null;
    }

    // Here the end is the last column, not the column after the pattern.
    return new int[]{startX, endX - 1};
  }

  /**
   * topY is the height and rightBound the width; startX is the starting row and originX the
   * starting column.
   */
  private static ResultPoint[] findPatternPoints(BitMatrix bitMatrix, int topY, int rightBound, int startX, int originX, int[] pattern) {
    ResultPoint[] result = new ResultPoint[4];
    int[] counters = new int[pattern.length];

    boolean foundStart = false;

    // look for the initial range, five rows at a time
    while (startX < topY) {
      int[] range = findGuardRange(bitMatrix, originX, startX, rightBound, pattern, counters);
      if (range != null) {
        // move up while the row above still holds the pattern
        while (startX > 0) {
          int[] previousRange = findGuardRange(bitMatrix, originX, startX - 1, rightBound, pattern, counters);
          if (previousRange == null) {
            break;
          }
          range = previousRange;
          startX--;
        }
        result[0] = new ResultPoint(range[0], startX);
        result[1] = new ResultPoint(range[1], startX);
        foundStart = true;
        break;
      }
      startX += 5;
    }

    // If nothing was found, startX is already at or past topY, so limit becomes 1 and the result
    // is cleared.
    int parallelCheckSteps = startX + 1;

    // follow the range down while the rows below stay aligned with it
    if (foundStart) {
      int[] range = {(int) result[0].getX(), (int) result[1].getX()};

      int misses = 0;
      for (; parallelCheckSteps < topY; parallelCheckSteps++) {
        int[] parallelRange = findGuardRange(bitMatrix, range[0], parallelCheckSteps, rightBound, pattern, counters);
        // Each row is searched from the current left edge, and each edge may move by at most 4
        // pixels per row, which lets a slanted pattern be followed.
        if (parallelRange != null && Math.abs(range[0] - parallelRange[0]) < 5 && Math.abs(range[1] - parallelRange[1]) < 5) {
          range = parallelRange;
          misses = 0;
        } else {
          // give up after more than 25 rows without a match
          if (misses > 25) {
            break;
          } else {
            misses++;
          }
        }
      }
      // Steps back to the last matching row: a break at row r after 26 misses gives r - 27, and
      // reaching the bottom with m misses gives topY - m - 1.
      parallelCheckSteps = parallelCheckSteps - misses - 1;

      result[2] = new ResultPoint(range[0], parallelCheckSteps);
      result[3] = new ResultPoint(range[1], parallelCheckSteps);
    }

    // A hit whose top row is 40 and last matching row is 48 spans 8 rows and is cleared.
    int limit = parallelCheckSteps - startX;
    if (limit < 10) {
      Arrays.fill(result, null);
    }

    return result;
  }

  private static ResultPoint[] locatePatterns(BitMatrix bitMatrix, int startY, int maxY) {
    int topY = bitMatrix.getHeight();
    int rightBound = bitMatrix.getWidth();

    ResultPoint[] result = new ResultPoint[8];
    ResultPoint[] firstPatterns = findPatternPoints(bitMatrix, topY, rightBound, startY, maxY, FIRST_PATTERN);
    copyPoints(result, firstPatterns, FIRST_INDEXES);
    // The second pattern is searched from the first pattern's top-right column and top row, or
    // from the original start if there is no first pattern.
    if (result[4] != null) {
      maxY = (int) result[4].getX();
      startY = (int) result[4].getY();
    }
    ResultPoint[] secondPatterns = findPatternPoints(bitMatrix, topY, rightBound, startY, maxY, SECOND_PATTERN);
    copyPoints(result, secondPatterns, SECOND_INDEXES);

    return result;
  }

  /**
   * Mean deviation per pixel from the pattern scaled to the window's total width; callers accept
   * values below 0.42.
   */
  private static float patternScore(int[] counters, int[] pattern) {
    int patternLength = counters.length;
    int totalPatternSize = 0;
    int totalModuleSize = 0;

    for (int x = 0; x < patternLength; x++) {
      totalPatternSize += counters[x];
      totalModuleSize += pattern[x];
    }

    if (totalPatternSize < totalModuleSize) {
      return Float.POSITIVE_INFINITY;
    }

    float unitBarWidth = totalPatternSize / (float) totalModuleSize;
    // A single run that is off by more than 0.8 unit rejects the window.
    float variance = 0.8f * unitBarWidth;

    float totalVariance = 0.0f;
    for (int x = 0; x < patternLength; x++) {
      float curCount = counters[x];
      float scaledModuleSize = pattern[x] * unitBarWidth;
      float curVariance = curCount > scaledModuleSize ? curCount - scaledModuleSize : scaledModuleSize - curCount;
      if (curVariance > variance) {
        return Float.POSITIVE_INFINITY;
      }
      totalVariance += curVariance;
    }
    // Runs {16,2,2,2,2,2,3,6} total 35, giving a unit of about 2.06; the deviations sum to about
    // 1.88, so the score is about 0.054.
    return totalVariance / totalPatternSize;
  }
}
