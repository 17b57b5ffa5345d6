/*
 * Groups attribute ids into int arrays and follows each array with int fields holding positions
 * within it, so code reads an attribute by array name plus index name. Every non-empty array lists
 * its ids in ascending order, and every index field stays within its own array's length. Index
 * fields without an initializer take Java's default of 0 and so point at the first element. Arrays
 * and fields are public, static and non-final, so any code can replace the references or change
 * the array elements.
 */
package resid;

/**
 * Styleable id class: attribute id groups, each followed by the indices used within it
 */
public abstract class StyleableIds {
	/**
	 * AdsAttrs holds 29 ids at positions 0 to 28; positions 4 to 6, 8, 11, 16, 18, 19, 21, 23 and
	 * 24 have no index field here.
	 */
	public static int[] AdsAttrs = {
		2130968655,
		2130968662,
		2130968663,
		2130968911,
		2130968912,
		2130968913,
		2130968914,
		2130968915,
		2130968916,
		2130968956,
		2130968983,
		2130968984,
		2130969017,
		2130969154,
		2130969162,
		2130969168,
		2130969169,
		2130969173,
		2130969194,
		2130969218,
		2130969354,
		2130969486,
		2130969541,
		2130969560,
		2130969561,
		2130969743,
		2130969747,
		2130969888,
		2130969903
	};
	/**
	 * No initializer, so this is 0 and AdsAttrs[AdsAttrs_adSize] yields 2130968655.
	 */
	public static int AdsAttrs_adSize;
	public static int AdsAttrs_adSizes = 1;
	public static int AdsAttrs_adUnitId = 2;
	public static int AdsAttrs_buttonRowId = 3;
	/**
	 * Worked case: AdsAttrs[AdsAttrs_index7] is 2130968915, the eighth element, since positions
	 * count from 0.
	 */
	public static int AdsAttrs_index7 = 7;
	public static int AdsAttrs_index9 = 9;
	public static int AdsAttrs_index10 = 10;
	public static int AdsAttrs_index12 = 12;
	public static int AdsAttrs_index13 = 13;
	public static int AdsAttrs_index14 = 14;
	public static int AdsAttrs_index15 = 15;
	public static int AdsAttrs_index17 = 17;
	public static int AdsAttrs_index20 = 20;
	public static int AdsAttrs_index22 = 22;
	public static int AdsAttrs_index25 = 25;
	public static int AdsAttrs_index26 = 26;
	public static int AdsAttrs_index27 = 27;
	public static int AdsAttrs_index28 = 28;
	/**
	 * AlertDialog and ButtonBarLayout each hold one id, so their only index field is left at 0;
	 * any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] AlertDialog = {
		16842931
	};
	public static int AlertDialog_android_layout;
	public static int[] ButtonBarLayout = {
		16843071
	};
	public static int ButtonBarLayout_allowStacking;
	/**
	 * Empty array with no index fields, so reading any element throws
	 * ArrayIndexOutOfBoundsException; AttrGroup8 below is empty the same way.
	 */
	public static int[] AttrGroup4 = new int[0];
	/**
	 * Six ids; fields name positions 0 and 2 to 5, so position 1, 2130968662, has no name here.
	 */
	public static int[] AttrGroup5 = {
		2130968655,
		2130968662,
		2130968826,
		2130969154,
		2130969747,
		2130969903
	};
	public static int AttrGroup5_index0;
	public static int AttrGroup5_index2 = 2;
	public static int AttrGroup5_index3 = 3;
	public static int AttrGroup5_index4 = 4;
	public static int AttrGroup5_index5 = 5;
	/**
	 * Like AttrGroup17, AttrGroup19 and AttrGroup25 further down, this array has no index fields
	 * at all.
	 */
	public static int[] AttrGroup6 = {
		2130969048,
		2130969200
	};
	/**
	 * Eight ids with a field for every position 0 to 7; the single id below 2130000000 comes first
	 * because of the ascending order.
	 */
	public static int[] AttrGroup7 = {
		16842994,
		2130968733,
		2130968736,
		2130969343,
		2130969344,
		2130969479,
		2130969682,
		2130969690
	};
	public static int AttrGroup7_index0;
	public static int AttrGroup7_index1 = 1;
	public static int AttrGroup7_index2 = 2;
	public static int AttrGroup7_index3 = 3;
	public static int AttrGroup7_index4 = 4;
	public static int AttrGroup7_index5 = 5;
	public static int AttrGroup7_index6 = 6;
	public static int AttrGroup7_index7 = 7;
	public static int[] AttrGroup8 = new int[0];
	/**
	 * Four ids; fields name positions 1 to 3 only, so the first element, 16843033, has no index
	 * field.
	 */
	public static int[] AttrGroup9 = {
		16843033,
		2130969713,
		2130969885,
		2130969886
	};
	public static int AttrGroup9_index1 = 1;
	public static int AttrGroup9_index2 = 2;
	public static int AttrGroup9_index3 = 3;
	public static int[] AttrGroup10 = {
		16843074,
		2130969879,
		2130969880,
		2130969881
	};
	public static int AttrGroup10_index0;
	public static int AttrGroup10_index1 = 1;
	public static int AttrGroup10_index2 = 2;
	public static int AttrGroup10_index3 = 3;
	/**
	 * Seven ids, all below 2130000000, each with its own index field.
	 */
	public static int[] AttrGroup11 = {
		16842804,
		16843117,
		16843118,
		16843119,
		16843120,
		16843666,
		16843667
	};
	public static int AttrGroup11_index0;
	public static int AttrGroup11_index1 = 1;
	public static int AttrGroup11_index2 = 2;
	public static int AttrGroup11_index3 = 3;
	public static int AttrGroup11_index4 = 4;
	public static int AttrGroup11_index5 = 5;
	public static int AttrGroup11_index6 = 6;
	/**
	 * 22 ids; named indices are 1 to 15, 18 and 19, leaving 0, 16, 17, 20 and 21 unnamed. The ids
	 * at 16, 17, 20 and 21 reappear in AttrGroup30 at positions 12 to 15, so an index is only
	 * valid with its own array.
	 */
	public static int[] AttrGroup12 = {
		16842804,
		2130968649,
		2130968650,
		2130968651,
		2130968652,
		2130968653,
		2130968996,
		2130968997,
		2130968998,
		2130968999,
		2130969001,
		2130969002,
		2130969003,
		2130969004,
		2130969021,
		2130969088,
		2130969124,
		2130969133,
		2130969245,
		2130969334,
		2130969796,
		2130969851
	};
	public static int AttrGroup12_index1 = 1;
	public static int AttrGroup12_index2 = 2;
	public static int AttrGroup12_index3 = 3;
	public static int AttrGroup12_index4 = 4;
	public static int AttrGroup12_index5 = 5;
	public static int AttrGroup12_index6 = 6;
	public static int AttrGroup12_index7 = 7;
	public static int AttrGroup12_index8 = 8;
	public static int AttrGroup12_index9 = 9;
	public static int AttrGroup12_index10 = 10;
	public static int AttrGroup12_index11 = 11;
	public static int AttrGroup12_index12 = 12;
	public static int AttrGroup12_index13 = 13;
	public static int AttrGroup12_index14 = 14;
	public static int AttrGroup12_index15 = 15;
	public static int AttrGroup12_index18 = 18;
	public static int AttrGroup12_index19 = 19;
	/**
	 * 127 ids at positions 0 to 126, of which only 0, 1, 86 and 116 to 126 are named. It contains
	 * every value in AttrIds: alpha, 2130968580, is element 4 and viewPagerLayout, 2130969907, is
	 * element 113.
	 */
	public static int[] AttrGroup13 = {
		16842839,
		16842926,
		2130968578,
		2130968579,
		2130968580,
		2130968581,
		2130968582,
		2130968583,
		2130968584,
		2130968585,
		2130968586,
		2130968587,
		2130968588,
		2130968589,
		2130968590,
		2130968592,
		2130968593,
		2130968594,
		2130968595,
		2130968596,
		2130968597,
		2130968598,
		2130968599,
		2130968600,
		2130968601,
		2130968602,
		2130968603,
		2130968604,
		2130968605,
		2130968606,
		2130968607,
		2130968608,
		2130968609,
		2130968610,
		2130968615,
		2130968619,
		2130968620,
		2130968621,
		2130968622,
		2130968647,
		2130968701,
		2130968725,
		2130968726,
		2130968727,
		2130968728,
		2130968729,
		2130968738,
		2130968739,
		2130968767,
		2130968778,
		2130968839,
		2130968840,
		2130968841,
		2130968843,
		2130968844,
		2130968845,
		2130968846,
		2130968871,
		2130968873,
		2130968895,
		2130968926,
		2130968974,
		2130968979,
		2130968980,
		2130968986,
		2130968991,
		2130969008,
		2130969009,
		2130969013,
		2130969014,
		2130969016,
		2130969168,
		2130969187,
		2130969339,
		2130969340,
		2130969341,
		2130969342,
		2130969345,
		2130969346,
		2130969347,
		2130969348,
		2130969349,
		2130969350,
		2130969351,
		2130969352,
		2130969353,
		2130969516,
		2130969517,
		2130969518,
		2130969540,
		2130969542,
		2130969570,
		2130969572,
		2130969573,
		2130969574,
		2130969646,
		2130969651,
		2130969653,
		2130969654,
		2130969701,
		2130969702,
		2130969759,
		2130969819,
		2130969821,
		2130969822,
		2130969823,
		2130969825,
		2130969826,
		2130969827,
		2130969828,
		2130969839,
		2130969840,
		2130969906,
		2130969907,
		2130969909,
		2130969910,
		2130969951,
		2130969974,
		2130969975,
		2130969976,
		2130969977,
		2130969978,
		2130969979,
		2130969980,
		2130969981,
		2130969982,
		2130969983
	};
	public static int AttrGroup13_index0;
	public static int AttrGroup13_index1 = 1;
	/**
	 * Worked case: AttrGroup13[AttrGroup13_index86] is 2130969516, one below
	 * AttrIds.numericModifiersDescription at position 87.
	 */
	public static int AttrGroup13_index86 = 86;
	/**
	 * Indices 116 to 126 name the last eleven elements, so AttrGroup13_index126 reads the final
	 * id, 2130969983.
	 */
	public static int AttrGroup13_index116 = 116;
	public static int AttrGroup13_index117 = 117;
	public static int AttrGroup13_index118 = 118;
	public static int AttrGroup13_index119 = 119;
	public static int AttrGroup13_index120 = 120;
	public static int AttrGroup13_index121 = 121;
	public static int AttrGroup13_index122 = 122;
	public static int AttrGroup13_index123 = 123;
	public static int AttrGroup13_index124 = 124;
	public static int AttrGroup13_index125 = 125;
	public static int AttrGroup13_index126 = 126;
	/**
	 * A single id; its index field keeps the default 0.
	 */
	public static int[] AttrGroup14 = {
		2130968626
	};
	public static int AttrGroup14_index0;
	/**
	 * AttrGroup15 and AttrGroup16 each hold four ids with fields for positions 0 to 3, each array
	 * led by one id below 2130000000.
	 */
	public static int[] AttrGroup15 = {
		16843016,
		2130968764,
		2130968765,
		2130968766
	};
	public static int AttrGroup15_index0;
	public static int AttrGroup15_index1 = 1;
	public static int AttrGroup15_index2 = 2;
	public static int AttrGroup15_index3 = 3;
	public static int[] AttrGroup16 = {
		16843015,
		2130968730,
		2130968740,
		2130968741
	};
	public static int AttrGroup16_index0;
	public static int AttrGroup16_index1 = 1;
	public static int AttrGroup16_index2 = 2;
	public static int AttrGroup16_index3 = 3;
	public static int[] AttrGroup17 = {
		2130968639,
		2130968640,
		2130968681,
		2130968838,
		2130969000,
		2130969146,
		2130969700,
		2130969864
	};
	/**
	 * Nine ids, five below 2130000000 and four above, with every position 0 to 8 named.
	 */
	public static int[] AttrGroup18 = {
		16842927,
		16842948,
		16843046,
		16843047,
		16843048,
		2130968984,
		2130968989,
		2130969416,
		2130969677
	};
	public static int AttrGroup18_index0;
	public static int AttrGroup18_index1 = 1;
	public static int AttrGroup18_index2 = 2;
	public static int AttrGroup18_index3 = 3;
	public static int AttrGroup18_index4 = 4;
	public static int AttrGroup18_index5 = 5;
	public static int AttrGroup18_index6 = 6;
	public static int AttrGroup18_index7 = 7;
	public static int AttrGroup18_index8 = 8;
	/**
	 * Four ids and no index fields; its first id, 16842931, is also the only element of
	 * AlertDialog.
	 */
	public static int[] AttrGroup19 = {
		16842931,
		16842996,
		16842997,
		16843137
	};
	public static int[] AttrGroup20 = {
		16843436,
		16843437
	};
	public static int AttrGroup20_index0;
	public static int AttrGroup20_index1 = 1;
	/**
	 * Six ids, all below 2130000000, with every position 0 to 5 named.
	 */
	public static int[] AttrGroup21 = {
		16842766,
		16842960,
		16843156,
		16843230,
		16843231,
		16843232
	};
	public static int AttrGroup21_index0;
	public static int AttrGroup21_index1 = 1;
	public static int AttrGroup21_index2 = 2;
	public static int AttrGroup21_index3 = 3;
	public static int AttrGroup21_index4 = 4;
	public static int AttrGroup21_index5 = 5;
	/**
	 * 23 ids, thirteen below 2130000000 and ten above, with a field for every position 0 to 22.
	 */
	public static int[] AttrGroup22 = {
		16842754,
		16842766,
		16842960,
		16843014,
		16843156,
		16843230,
		16843231,
		16843233,
		16843234,
		16843235,
		16843236,
		16843237,
		16843375,
		2130968591,
		2130968611,
		2130968613,
		2130968628,
		2130968910,
		2130969180,
		2130969181,
		2130969495,
		2130969675,
		2130969912
	};
	public static int AttrGroup22_index0;
	public static int AttrGroup22_index1 = 1;
	public static int AttrGroup22_index2 = 2;
	public static int AttrGroup22_index3 = 3;
	public static int AttrGroup22_index4 = 4;
	public static int AttrGroup22_index5 = 5;
	public static int AttrGroup22_index6 = 6;
	public static int AttrGroup22_index7 = 7;
	public static int AttrGroup22_index8 = 8;
	public static int AttrGroup22_index9 = 9;
	public static int AttrGroup22_index10 = 10;
	public static int AttrGroup22_index11 = 11;
	public static int AttrGroup22_index12 = 12;
	public static int AttrGroup22_index13 = 13;
	public static int AttrGroup22_index14 = 14;
	public static int AttrGroup22_index15 = 15;
	public static int AttrGroup22_index16 = 16;
	public static int AttrGroup22_index17 = 17;
	public static int AttrGroup22_index18 = 18;
	public static int AttrGroup22_index19 = 19;
	public static int AttrGroup22_index20 = 20;
	public static int AttrGroup22_index21 = 21;
	public static int AttrGroup22_index22 = 22;
	/**
	 * Nine ids; only positions 1, 5, 7 and 8 are named, so position 0 has no field.
	 */
	public static int[] AttrGroup23 = {
		16842926,
		16843052,
		16843053,
		16843054,
		16843055,
		16843056,
		16843057,
		2130969557,
		2130969737
	};
	public static int AttrGroup23_index1 = 1;
	public static int AttrGroup23_index5 = 5;
	public static int AttrGroup23_index7 = 7;
	public static int AttrGroup23_index8 = 8;
	/**
	 * Three ids; positions 0 and 2 are named, 1 is not.
	 */
	public static int[] AttrGroup24 = {
		16843126,
		16843465,
		2130969506
	};
	public static int AttrGroup24_index0;
	public static int AttrGroup24_index2 = 2;
	public static int[] AttrGroup25 = {
		2130969723
	};
	/**
	 * Two ids, both positions named.
	 */
	public static int[] AttrGroup26 = {
		2130969508,
		2130969514
	};
	public static int AttrGroup26_index0;
	public static int AttrGroup26_index1 = 1;
	/**
	 * 27 ids; positions 0, 3, 4, 7 to 9, 14, 15, 22 and 25 have no index field.
	 */
	public static int[] AttrGroup27 = {
		16842804,
		16842970,
		16843039,
		16843087,
		16843088,
		16843296,
		16843364,
		2130968632,
		2130968633,
		2130968648,
		2130968819,
		2130968900,
		2130968966,
		2130969149,
		2130969153,
		2130969161,
		2130969182,
		2130969247,
		2130969567,
		2130969568,
		2130969643,
		2130969644,
		2130969645,
		2130969742,
		2130969751,
		2130969945,
		2130969957
	};
	public static int AttrGroup27_index1 = 1;
	public static int AttrGroup27_index2 = 2;
	public static int AttrGroup27_index5 = 5;
	public static int AttrGroup27_index6 = 6;
	public static int AttrGroup27_index10 = 10;
	public static int AttrGroup27_index11 = 11;
	public static int AttrGroup27_index12 = 12;
	public static int AttrGroup27_index13 = 13;
	public static int AttrGroup27_index16 = 16;
	public static int AttrGroup27_index17 = 17;
	public static int AttrGroup27_index18 = 18;
	public static int AttrGroup27_index19 = 19;
	public static int AttrGroup27_index20 = 20;
	public static int AttrGroup27_index21 = 21;
	public static int AttrGroup27_index23 = 23;
	public static int AttrGroup27_index24 = 24;
	public static int AttrGroup27_index26 = 26;
	/**
	 * Five ids, every position 0 to 4 named.
	 */
	public static int[] AttrGroup28 = {
		16842930,
		16843126,
		16843131,
		16843362,
		2130969541
	};
	public static int AttrGroup28_index0;
	public static int AttrGroup28_index1 = 1;
	public static int AttrGroup28_index2 = 2;
	public static int AttrGroup28_index3 = 3;
	public static int AttrGroup28_index4 = 4;
	/**
	 * Fourteen ids, three below 2130000000, with every position 0 to 13 named.
	 */
	public static int[] AttrGroup29 = {
		16843044,
		16843045,
		16843074,
		2130969681,
		2130969707,
		2130969755,
		2130969756,
		2130969760,
		2130969873,
		2130969874,
		2130969875,
		2130969919,
		2130969929,
		2130969930
	};
	public static int AttrGroup29_index0;
	public static int AttrGroup29_index1 = 1;
	public static int AttrGroup29_index2 = 2;
	public static int AttrGroup29_index3 = 3;
	public static int AttrGroup29_index4 = 4;
	public static int AttrGroup29_index5 = 5;
	public static int AttrGroup29_index6 = 6;
	public static int AttrGroup29_index7 = 7;
	public static int AttrGroup29_index8 = 8;
	public static int AttrGroup29_index9 = 9;
	public static int AttrGroup29_index10 = 10;
	public static int AttrGroup29_index11 = 11;
	public static int AttrGroup29_index12 = 12;
	public static int AttrGroup29_index13 = 13;
	/**
	 * Sixteen ids; named indices cover 0 to 3 and 10 to 15, leaving 4 to 9 unnamed, and its last
	 * four ids sit in AttrGroup12 at other positions.
	 */
	public static int[] AttrGroup30 = {
		16842901,
		16842902,
		16842903,
		16842904,
		16842906,
		16842907,
		16843105,
		16843106,
		16843107,
		16843108,
		16843692,
		16844165,
		2130969124,
		2130969133,
		2130969796,
		2130969851
	};
	public static int AttrGroup30_index0;
	public static int AttrGroup30_index1 = 1;
	public static int AttrGroup30_index2 = 2;
	public static int AttrGroup30_index3 = 3;
	public static int AttrGroup30_index10 = 10;
	public static int AttrGroup30_index11 = 11;
	public static int AttrGroup30_index12 = 12;
	public static int AttrGroup30_index13 = 13;
	public static int AttrGroup30_index14 = 14;
	public static int AttrGroup30_index15 = 15;
	/**
	 * 30 ids, every position but 1 named. Positions 5 to 10 hold the same ids as AdsAttrs
	 * positions 3 to 8, 2130968911 to 2130968916, so one id has index 5 here but 3 there.
	 */
	public static int[] AttrGroup31 = {
		16842927,
		16843072,
		2130968731,
		2130968827,
		2130968828,
		2130968911,
		2130968912,
		2130968913,
		2130968914,
		2130968915,
		2130968916,
		2130969354,
		2130969356,
		2130969409,
		2130969417,
		2130969483,
		2130969484,
		2130969541,
		2130969743,
		2130969745,
		2130969746,
		2130969888,
		2130969892,
		2130969893,
		2130969894,
		2130969895,
		2130969896,
		2130969897,
		2130969900,
		2130969901
	};
	public static int AttrGroup31_index0;
	public static int AttrGroup31_index2 = 2;
	public static int AttrGroup31_index3 = 3;
	public static int AttrGroup31_index4 = 4;
	public static int AttrGroup31_index5 = 5;
	public static int AttrGroup31_index6 = 6;
	public static int AttrGroup31_index7 = 7;
	public static int AttrGroup31_index8 = 8;
	public static int AttrGroup31_index9 = 9;
	public static int AttrGroup31_index10 = 10;
	public static int AttrGroup31_index11 = 11;
	public static int AttrGroup31_index12 = 12;
	public static int AttrGroup31_index13 = 13;
	public static int AttrGroup31_index14 = 14;
	public static int AttrGroup31_index15 = 15;
	public static int AttrGroup31_index16 = 16;
	public static int AttrGroup31_index17 = 17;
	public static int AttrGroup31_index18 = 18;
	public static int AttrGroup31_index19 = 19;
	public static int AttrGroup31_index20 = 20;
	public static int AttrGroup31_index21 = 21;
	public static int AttrGroup31_index22 = 22;
	public static int AttrGroup31_index23 = 23;
	public static int AttrGroup31_index24 = 24;
	public static int AttrGroup31_index25 = 25;
	public static int AttrGroup31_index26 = 26;
	public static int AttrGroup31_index27 = 27;
	public static int AttrGroup31_index28 = 28;
	public static int AttrGroup31_index29 = 29;
	/**
	 * Five ids; only positions 0 and 4 are named.
	 */
	public static int[] AttrGroup32 = {
		16842752,
		16842970,
		2130969510,
		2130969513,
		2130969863
	};
	public static int AttrGroup32_index0;
	public static int AttrGroup32_index4 = 4;
	/**
	 * AttrGroup33 and AttrGroup34 each hold three ids with all three positions named.
	 */
	public static int[] AttrGroup33 = {
		16842964,
		2130968664,
		2130968665
	};
	public static int AttrGroup33_index0;
	public static int AttrGroup33_index1 = 1;
	public static int AttrGroup33_index2 = 2;
	public static int[] AttrGroup34 = {
		16842960,
		16842994,
		16842995
	};
	public static int AttrGroup34_index0;
	public static int AttrGroup34_index1 = 1;
	public static int AttrGroup34_index2 = 2;

}
