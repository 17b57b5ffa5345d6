/*
 * Finds the four corners of a region of black pixels in a BitMatrix around a start point. detect
 * grows a box outward from a small square until every side lies on an all-white line. It then
 * searches inward from each box corner along diagonals for the first black pixel, and returns
 * those four points shifted by one pixel. If any side reaches the image edge, or a corner search
 * finds nothing, detect throws NotFoundException.
 */
package app.geometry;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class BoundaryDetector {
    private final BitMatrix image;
    private final int height;
    private final int width;
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public BoundaryDetector(BitMatrix image) throws NotFoundException {
        // Default start: a 10-pixel square at the image centre.
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    /**
     * The square spans x-initSize/2 to x+initSize/2, and likewise for y; initSize 10 at (50,40)
     * gives columns 45 to 55 and rows 35 to 45. Throws at once if that square does not fit inside
     * the image.
     */
    public BoundaryDetector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        int halfsize = initSize / 2;
        this.left = x - halfsize;
        this.right = x + halfsize;
        this.top = y - halfsize;
        this.bottom = y + halfsize;
        if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    public ResultPoint[] detect() throws NotFoundException {
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;
        boolean sizeExceeded = false;
        boolean leftNotSet = false;
        boolean rightNotSet = false;
        boolean bottomNotSet = false;
        boolean topNotSet = false;
        boolean found2 = true;
        // Each pass tries right, bottom, left, then top. Passes repeat while any side found black
        // on its border line; a pass in which all four borders are white ends the growth.
        while (true) {
            if (!found2) {
                break;
            }
            found2 = false;
            boolean rightBorderNotWhite = true;
            // Until this side has met black once, it keeps moving out even over white lines; after
            // that it stops at the first all-white line. This lets a side skip any white gap next
            // to the start square.
            while ((rightBorderNotWhite || !rightNotSet) && right < this.width) {
                rightBorderNotWhite = hasBlackPixels(top, bottom, right, false);
                if (rightBorderNotWhite) {
                    right++;
                    rightNotSet = true;
                    found2 = true;
                } else if (!rightNotSet) {
                    right++;
                }
            }
            // Reaching the image edge means the region could not be enclosed.
            if (right >= this.width) {
                sizeExceeded = true;
                break;
            }
            boolean bottomBorderNotWhite = true;
            while ((bottomBorderNotWhite || !bottomNotSet) && bottom < this.height) {
                bottomBorderNotWhite = hasBlackPixels(left, right, bottom, true);
                if (bottomBorderNotWhite) {
                    bottom++;
                    bottomNotSet = true;
                    found2 = true;
                } else if (!bottomNotSet) {
                    bottom++;
                }
            }
            if (bottom >= this.height) {
                sizeExceeded = true;
                break;
            }
            boolean positive = true;
            while ((positive || !leftNotSet) && left >= 0) {
                positive = hasBlackPixels(top, bottom, left, false);
                if (positive) {
                    left--;
                    leftNotSet = true;
                    found2 = true;
                } else if (!leftNotSet) {
                    left--;
                }
            }
            if (left < 0) {
                sizeExceeded = true;
                break;
            } else {
                boolean topBorderNotWhite = true;
                while ((topBorderNotWhite || !topNotSet) && top >= 0) {
                    boolean found3 = hasBlackPixels(left, right, top, true);
                    if (found3) {
                        top--;
                        topNotSet = true;
                        found2 = true;
                        topBorderNotWhite = found3;
                    } else if (!topNotSet) {
                        top--;
                        topBorderNotWhite = found3;
                    } else {
                        topBorderNotWhite = found3;
                    }
                }
                if (top < 0) {
                    sizeExceeded = true;
                    break;
                }
            }
        }
        if (!sizeExceeded) {
            ResultPoint p1 = null;
            // Diagonal length i runs from 1 up to the box width minus one, each time testing a
            // segment that cuts off the corner; the first black pixel met is that corner's point.
            // Corners are searched bottom-left, top-left, top-right, bottom-right, and the search
            // stops at the first corner that finds nothing.
            int diagonalDifferenc = right - left;
            for (int i = 1; p1 == null && i < diagonalDifferenc; i++) {
                p1 = findBlackPoint(left, bottom - i, left + i, bottom);
            }
            if (p1 != null) {
                ResultPoint p2 = null;
                for (int i2 = 1; p2 == null && i2 < diagonalDifferenc; i2++) {
                    p2 = findBlackPoint(left, top + i2, left + i2, top);
                }
                if (p2 != null) {
                    ResultPoint p3 = null;
                    for (int i3 = 1; p3 == null && i3 < diagonalDifferenc; i3++) {
                        p3 = findBlackPoint(right, top + i3, right - i3, top);
                    }
                    if (p3 != null) {
                        ResultPoint p4 = null;
                        for (int i4 = 1; p4 == null && i4 < diagonalDifferenc; i4++) {
                            p4 = findBlackPoint(right, bottom - i4, right - i4, bottom);
                        }
                        if (p4 != null) {
                            return computeCorners(p4, p1, p3, p2);
                        }
                        throw NotFoundException.getNotFoundInstance();
                    }
                    throw NotFoundException.getNotFoundInstance();
                }
                throw NotFoundException.getNotFoundInstance();
            }
            throw NotFoundException.getNotFoundInstance();
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * In the usual case each point moves one pixel toward the box centre: a top-left of (10,10)
     * becomes (11,11) and a bottom-right of (50,50) becomes (49,49). When the bottom-right point
     * lies in the left half of the image, the offsets differ, so a top-left of (10,10) becomes
     * (9,11). The result order is top-left, bottom-left, top-right, bottom-right.
     */
    private ResultPoint[] computeCorners(ResultPoint bottomRight, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint topLeft) {
        float bottomRightX = bottomRight.getX();
        float bottomRightY = bottomRight.getY();
        float bottomLeftX = bottomLeft.getX();
        float bottomLeftY = bottomLeft.getY();
        float topRightX = topRight.getX();
        float topRightY = topRight.getY();
        float topLeftX = topLeft.getX();
        float topLeftY = topLeft.getY();
        if (bottomRightX < this.width / 2.0f) {
            return new ResultPoint[]{new ResultPoint(topLeftX - 1.0f, topLeftY + 1.0f), new ResultPoint(bottomLeftX + 1.0f, bottomLeftY + 1.0f), new ResultPoint(topRightX - 1.0f, topRightY - 1.0f), new ResultPoint(bottomRightX + 1.0f, bottomRightY - 1.0f)};
        }
        return new ResultPoint[]{new ResultPoint(topLeftX + 1.0f, topLeftY + 1.0f), new ResultPoint(bottomLeftX + 1.0f, bottomLeftY - 1.0f), new ResultPoint(topRightX - 1.0f, topRightY + 1.0f), new ResultPoint(bottomRightX - 1.0f, bottomRightY - 1.0f)};
    }

    /**
     * Samples as many points as the rounded distance, from the start toward the end, excluding the
     * end. From (5,20) to (8,17) the distance is about 4.24, so 4 steps of (0.75,-0.75) test
     * (5,20), (6,19), (7,19) and (7,18). Returns null when none of them is black.
     */
    private ResultPoint findBlackPoint(float fromX, float fromY, float toX, float toY) {
        int steps = GeometryUtils.round(GeometryUtils.distance(fromX, fromY, toX, toY));
        float stepX = (toX - fromX) / steps;
        float stepY = (toY - fromY) / steps;
        for (int i = 0; i < steps; i++) {
            int x = GeometryUtils.round((i * stepX) + fromX);
            int y = GeometryUtils.round((i * stepY) + fromY);
            if (this.image.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }
        return null;
    }

    /**
     * Both ends are included. When isVertical is true, it scans columns startPixel..endPixel along
     * row fromOther; otherwise it scans rows along column fromOther. A set bit counts as black.
     */
    private boolean hasBlackPixels(int startPixel, int endPixel, int fromOther, boolean isVertical) {
        if (isVertical) {
            for (int pixel = startPixel; pixel <= endPixel; pixel++) {
                if (this.image.get(pixel, fromOther)) {
                    return true;
                }
            }
            return false;
        }
        for (int pixel2 = startPixel; pixel2 <= endPixel; pixel2++) {
            if (this.image.get(fromOther, pixel2)) {
                return true;
            }
        }
        return false;
    }
}
