/*
 * Groups of integer attribute ids, each array created once when the class is initialised. The
 * lengths are 5, 1, 7, 10, 12 and 2 in declaration order, and primaryAttrIds and fifthAttrIds
 * begin with the same value.
 */
package resourceids;

public abstract class StyleableIds {
    public static int[] primaryAttrIds;
    public static int[] firstAttrIds;
    public static int[] secondAttrIds;
    public static int[] thirdAttrIds;
    public static int[] fourthAttrIds;
    public static int[] fifthAttrIds;
    /**
     * Not set in the static block, so it starts at Java's default of 0.
     */
    public static int styleableIndex;

    static {
        primaryAttrIds = new int[]{16843173, 16843551, 16844359, 2130968627, 2130969241};
        firstAttrIds = new int[]{2130969017};
        secondAttrIds = new int[]{2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131};
        thirdAttrIds = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969123, 2130969132, 2130969133, 2130969134, 2130969940};
        fourthAttrIds = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        fifthAttrIds = new int[]{16843173, 16844052};

    }
}
