package app.config;

/**
 * レイアウトID定数クラス。リソースファイルを参照するための静的変数群。
 * 
 */
public abstract class LayoutRes {

    /**
     * Defined ID
     */
    public static int layout7f0c0048 = 2131492936;
    /**
     * The suffix is the value in hex: 0x7f0c008d is 2131493005, which is 69 above 0x7f0c0048
     * (2131492936) in both forms. These fields are not final, so they are not compile-time
     * constants. They cannot serve as switch case labels. Other classes read the current value at
     * run time instead of having it inlined when they are compiled, and any assignment to a field
     * is seen by every later reader.
     */
    public static int layout7f0c008d = 2131493005;
    public static int layout7f0c00c8 = 2131493064;
    public static int layout7f0c0101 = 2131493121;
    public static int layout7f0c013d = 2131493181;
    /**
     * Declarations cycle through several ranges rather than ascending order. Fields are reached by
     * name, so a row can be added anywhere without changing any other value.
     */
    public static int layout7f0c0049 = 2131492937;
    public static int layout7f0c008e = 2131493006;
    public static int layout7f0c00cb = 2131493067;
    public static int layout7f0c0102 = 2131493122;
    public static int layout7f0c013e = 2131493182;
    public static int layout7f0c004a = 2131492938;
    public static int layout7f0c008f = 2131493007;
    public static int layout7f0c00cd = 2131493069;
    public static int layout7f0c0103 = 2131493123;
    public static int layout7f0c013f = 2131493183;
    public static int layout7f0c004b = 2131492939;
    public static int layout7f0c0090 = 2131493008;
    public static int layout7f0c00ce = 2131493070;
    public static int layout7f0c0104 = 2131493124;
    public static int layout7f0c0141 = 2131493185;
    public static int layout7f0c004c = 2131492940;
    public static int layout7f0c0091 = 2131493009;
    public static int layout7f0c00cf = 2131493071;
    public static int layout7f0c0105 = 2131493125;
    public static int layout7f0c0142 = 2131493186;
    public static int layout7f0c004d = 2131492941;
    public static int layout7f0c0092 = 2131493010;
    public static int layout7f0c00d0 = 2131493072;
    public static int layout7f0c0106 = 2131493126;
    public static int layout7f0c0145 = 2131493189;
    public static int layout7f0c004e = 2131492942;
    public static int layout7f0c0094 = 2131493012;
    public static int layout7f0c00d1 = 2131493073;
    public static int layout7f0c0107 = 2131493127;
    public static int layout7f0c0146 = 2131493190;
    public static int layout7f0c004f = 2131492943;
    public static int layout7f0c0095 = 2131493013;
    public static int layout7f0c00d2 = 2131493074;
    public static int layout7f0c0108 = 2131493128;
    public static int layout7f0c0147 = 2131493191;
    public static int layout7f0c0050 = 2131492944;
    public static int layout7f0c0096 = 2131493014;
    public static int layout7f0c00d3 = 2131493075;
    public static int layout7f0c0109 = 2131493129;
    public static int layout7f0c0148 = 2131493192;
    public static int layout7f0c0051 = 2131492945;
    public static int layout7f0c0097 = 2131493015;
    public static int layout7f0c00d4 = 2131493076;
    public static int layout7f0c010a = 2131493130;
    public static int layout7f0c0149 = 2131493193;
    public static int layout7f0c0052 = 2131492946;
    public static int layout7f0c0098 = 2131493016;
    public static int layout7f0c00d5 = 2131493077;
    public static int layout7f0c010b = 2131493131;
    public static int layout7f0c014a = 2131493194;
    public static int layout7f0c0054 = 2131492948;
    public static int layout7f0c0099 = 2131493017;
    public static int layout7f0c00d6 = 2131493078;
    public static int layout7f0c010c = 2131493132;
    public static int layout7f0c014b = 2131493195;
    public static int layout7f0c0055 = 2131492949;
    public static int layout7f0c009a = 2131493018;
    public static int layout7f0c00d7 = 2131493079;
    public static int layout7f0c010d = 2131493133;
    public static int layout7f0c014c = 2131493196;
    public static int layout7f0c0056 = 2131492950;
    public static int layout7f0c009b = 2131493019;
    public static int layout7f0c00d8 = 2131493080;
    public static int layout7f0c010e = 2131493134;
    public static int layout7f0c014d = 2131493197;
    public static int layout7f0c0057 = 2131492951;
    public static int layout7f0c009c = 2131493020;
    public static int layout7f0c00d9 = 2131493081;
    public static int layout7f0c0110 = 2131493136;
    public static int layout7f0c014f = 2131493199;
    public static int layout7f0c0059 = 2131492953;
    public static int layout7f0c009d = 2131493021;
    public static int layout7f0c00da = 2131493082;
    public static int layout7f0c0112 = 2131493138;
    public static int layout7f0c0150 = 2131493200;
    public static int layout7f0c005a = 2131492954;
    public static int layout7f0c009e = 2131493022;
    public static int layout7f0c00db = 2131493083;
    public static int layout7f0c0113 = 2131493139;
    public static int layout7f0c0151 = 2131493201;
    public static int layout7f0c005b = 2131492955;
    public static int layout7f0c009f = 2131493023;
    public static int layout7f0c00dc = 2131493084;
    public static int layout7f0c0114 = 2131493140;
    public static int layout7f0c0152 = 2131493202;
    public static int layout7f0c005c = 2131492956;
    public static int layout7f0c00a1 = 2131493025;
    public static int layout7f0c00dd = 2131493085;
    public static int layout7f0c0115 = 2131493141;
    public static int layout7f0c0153 = 2131493203;
    public static int layout7f0c005d = 2131492957;
    public static int layout7f0c00a2 = 2131493026;
    public static int layout7f0c00de = 2131493086;
    public static int layout7f0c0116 = 2131493142;
    public static int layout7f0c0154 = 2131493204;
    public static int layout7f0c0060 = 2131492960;
    public static int layout7f0c00a3 = 2131493027;
    public static int layout7f0c00df = 2131493087;
    public static int layout7f0c0117 = 2131493143;
    public static int layout7f0c0155 = 2131493205;
    public static int layout7f0c0062 = 2131492962;
    public static int layout7f0c00a4 = 2131493028;
    public static int layout7f0c00e0 = 2131493088;
    public static int layout7f0c0118 = 2131493144;
    public static int layout7f0c0156 = 2131493206;
    public static int layout7f0c0063 = 2131492963;
    public static int layout7f0c00a5 = 2131493029;
    public static int layout7f0c00e1 = 2131493089;
    public static int layout7f0c0119 = 2131493145;
    public static int layout7f0c0157 = 2131493207;
    public static int layout7f0c0065 = 2131492965;
    public static int layout7f0c00a6 = 2131493030;
    public static int layout7f0c00e2 = 2131493090;
    public static int layout7f0c011a = 2131493146;
    public static int layout7f0c0158 = 2131493208;
    public static int layout7f0c0067 = 2131492967;
    public static int layout7f0c00a7 = 2131493031;
    public static int layout7f0c00e3 = 2131493091;
    public static int layout7f0c011b = 2131493147;
    public static int layout7f0c015a = 2131493210;
    public static int layout7f0c0068 = 2131492968;
    public static int layout7f0c00a8 = 2131493032;
    public static int layout7f0c00e4 = 2131493092;
    public static int layout7f0c011c = 2131493148;
    public static int layout7f0c015b = 2131493211;
    /**
     * This run from 0x7f0c001c to 0x7f0c002e holds nineteen consecutive values, 2131492892 through
     * 2131492910. Its first entry is the lowest value in the class.
     */
    public static int layout7f0c001c = 2131492892;
    public static int layout7f0c001d = 2131492893;
    public static int layout7f0c001e = 2131492894;
    public static int layout7f0c001f = 2131492895;
    public static int layout7f0c0020 = 2131492896;
    public static int layout7f0c0021 = 2131492897;
    public static int layout7f0c0022 = 2131492898;
    public static int layout7f0c0023 = 2131492899;
    public static int layout7f0c0024 = 2131492900;
    public static int layout7f0c0025 = 2131492901;
    public static int layout7f0c0026 = 2131492902;
    public static int layout7f0c0027 = 2131492903;
    public static int layout7f0c0028 = 2131492904;
    public static int layout7f0c0029 = 2131492905;
    public static int layout7f0c002a = 2131492906;
    public static int layout7f0c002b = 2131492907;
    public static int layout7f0c002c = 2131492908;
    public static int layout7f0c002d = 2131492909;
    public static int layout7f0c002e = 2131492910;
    /**
     * Values need not be consecutive. After 0x7f0c002e (2131492910) the next declared name is
     * 0x7f0c003f (2131492927), seventeen higher in both the hex name and the decimal value.
     */
    public static int layout7f0c003f = 2131492927;
    public static int layout7f0c0040 = 2131492928;
    public static int layout7f0c0041 = 2131492929;
    public static int layout7f0c0042 = 2131492930;
    public static int layout7f0c0043 = 2131492931;
    public static int layout7f0c0044 = 2131492932;
    public static int layout7f0c0047 = 2131492935;
    public static int layout7f0c0069 = 2131492969;
    public static int layout7f0c00a9 = 2131493033;
    public static int layout7f0c00e5 = 2131493093;
    public static int layout7f0c011d = 2131493149;
    public static int layout7f0c015c = 2131493212;
    public static int layout7f0c006a = 2131492970;
    public static int layout7f0c00aa = 2131493034;
    public static int layout7f0c00e6 = 2131493094;
    public static int layout7f0c011f = 2131493151;
    public static int layout7f0c015d = 2131493213;
    public static int layout7f0c006c = 2131492972;
    public static int layout7f0c00ab = 2131493035;
    public static int layout7f0c00e7 = 2131493095;
    public static int layout7f0c0120 = 2131493152;
    public static int layout7f0c015e = 2131493214;
    public static int layout7f0c006d = 2131492973;
    public static int layout7f0c00ac = 2131493036;
    public static int layout7f0c00e8 = 2131493096;
    public static int layout7f0c0121 = 2131493153;
    public static int layout7f0c0162 = 2131493218;
    public static int layout7f0c006e = 2131492974;
    public static int layout7f0c00ad = 2131493037;
    public static int layout7f0c00e9 = 2131493097;
    public static int layout7f0c0124 = 2131493156;
    public static int layout7f0c0163 = 2131493219;
    public static int layout7f0c006f = 2131492975;
    public static int layout7f0c00ae = 2131493038;
    public static int layout7f0c00ea = 2131493098;
    public static int layout7f0c0125 = 2131493157;
    public static int layout7f0c0164 = 2131493220;
    public static int layout7f0c0070 = 2131492976;
    public static int layout7f0c00af = 2131493039;
    public static int layout7f0c00eb = 2131493099;
    public static int layout7f0c0126 = 2131493158;
    public static int layout7f0c0165 = 2131493221;
    public static int layout7f0c0073 = 2131492979;
    public static int layout7f0c00b0 = 2131493040;
    public static int layout7f0c00ec = 2131493100;
    public static int layout7f0c0129 = 2131493161;
    /**
     * 0x7f0c0166, or 2131493222, is the largest value in this class. Every value lies between
     * 2131492864 (0x7f0c0000) and this one, so all of them share the high half 0x7f0c.
     */
    public static int layout7f0c0166 = 2131493222;
    public static int layout7f0c0074 = 2131492980;
    public static int layout7f0c00b1 = 2131493041;
    public static int layout7f0c00ee = 2131493102;
    public static int layout7f0c012a = 2131493162;
    /**
     * From here on, rows hold four names instead of five. This follows from the declaration
     * pattern only, and no numbering depends on it.
     */
    public static int layout7f0c0076 = 2131492982;
    public static int layout7f0c00b2 = 2131493042;
    public static int layout7f0c00ef = 2131493103;
    public static int layout7f0c012c = 2131493164;
    public static int layout7f0c0078 = 2131492984;
    public static int layout7f0c00b3 = 2131493043;
    public static int layout7f0c00f0 = 2131493104;
    public static int layout7f0c012d = 2131493165;
    public static int layout7f0c007b = 2131492987;
    public static int layout7f0c00b4 = 2131493044;
    public static int layout7f0c00f1 = 2131493105;
    public static int layout7f0c012e = 2131493166;
    public static int layout7f0c007c = 2131492988;
    public static int layout7f0c00b5 = 2131493045;
    public static int layout7f0c00f2 = 2131493106;
    public static int layout7f0c012f = 2131493167;
    public static int layout7f0c007d = 2131492989;
    public static int layout7f0c00b6 = 2131493046;
    public static int layout7f0c00f3 = 2131493107;
    public static int layout7f0c0130 = 2131493168;
    public static int layout7f0c007f = 2131492991;
    public static int layout7f0c00b7 = 2131493047;
    public static int layout7f0c00f4 = 2131493108;
    public static int layout7f0c0131 = 2131493169;
    public static int layout7f0c0080 = 2131492992;
    public static int layout7f0c00b8 = 2131493048;
    public static int layout7f0c00f5 = 2131493109;
    public static int layout7f0c0132 = 2131493170;
    public static int layout7f0c0081 = 2131492993;
    public static int layout7f0c00b9 = 2131493049;
    public static int layout7f0c00f6 = 2131493110;
    public static int layout7f0c0133 = 2131493171;
    public static int layout7f0c0082 = 2131492994;
    public static int layout7f0c00ba = 2131493050;
    public static int layout7f0c00f7 = 2131493111;
    public static int layout7f0c0134 = 2131493172;
    public static int layout7f0c0083 = 2131492995;
    public static int layout7f0c00bb = 2131493051;
    public static int layout7f0c00f8 = 2131493112;
    public static int layout7f0c0135 = 2131493173;
    public static int layout7f0c0084 = 2131492996;
    public static int layout7f0c00bc = 2131493052;
    public static int layout7f0c00f9 = 2131493113;
    public static int layout7f0c0136 = 2131493174;
    public static int layout7f0c0085 = 2131492997;
    public static int layout7f0c00bd = 2131493053;
    public static int layout7f0c00fa = 2131493114;
    public static int layout7f0c0137 = 2131493175;
    public static int layout7f0c0087 = 2131492999;
    public static int layout7f0c00be = 2131493054;
    public static int layout7f0c00fb = 2131493115;
    public static int layout7f0c0138 = 2131493176;
    public static int layout7f0c0089 = 2131493001;
    public static int layout7f0c00bf = 2131493055;
    public static int layout7f0c00fc = 2131493116;
    public static int layout7f0c0139 = 2131493177;
    public static int layout7f0c008a = 2131493002;
    public static int layout7f0c00c0 = 2131493056;
    public static int layout7f0c00fd = 2131493117;
    public static int layout7f0c013a = 2131493178;
    public static int layout7f0c008b = 2131493003;
    public static int layout7f0c00c1 = 2131493057;
    public static int layout7f0c00fe = 2131493118;
    public static int layout7f0c013b = 2131493179;
    public static int layout7f0c008c = 2131493004;
    public static int layout7f0c00c6 = 2131493062;
    public static int layout7f0c00ff = 2131493119;
    public static int layout7f0c013c = 2131493180;

}
