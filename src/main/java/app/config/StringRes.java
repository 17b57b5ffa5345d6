package app.config;

/**
 * 文字列静的リソース定数クラス。リソースファイルを参照するための静的変数群。
 * 
 */
public abstract class StringRes {

    /**
     * Each name is the value in hex: 0x7f110078 is 2131820664. The values span 0x7f110002
     * (2131820546) to 0x7f110343 (2131821379). Only the low half differs between fields, and all
     * of them share 0x7f11.
     */
    public static int string7f110078 = 2131820664;
    public static int string7f1101e3 = 2131821027;
    public static int string7f110309 = 2131821321;
    /**
     * Names that differ by one in hex hold values that differ by one: 0x7f110079 is 2131820665,
     * one above the 0x7f110078 declared earlier.
     */
    public static int string7f110079 = 2131820665;
    public static int string7f1101e4 = 2131821028;
    public static int string7f11030a = 2131821322;
    public static int string7f11007a = 2131820666;
    public static int string7f11021c = 2131821084;
    public static int string7f110320 = 2131821344;
    public static int string7f11007c = 2131820668;
    public static int string7f11021d = 2131821085;
    public static int string7f110321 = 2131821345;
    public static int string7f110087 = 2131820679;
    public static int string7f11021f = 2131821087;
    public static int string7f110322 = 2131821346;
    public static int string7f110089 = 2131820681;
    public static int string7f110220 = 2131821088;
    public static int string7f110323 = 2131821347;
    public static int string7f11008d = 2131820685;
    public static int string7f110221 = 2131821089;
    public static int string7f110324 = 2131821348;
    public static int string7f110091 = 2131820689;
    public static int string7f110222 = 2131821090;
    public static int string7f110325 = 2131821349;
    public static int string7f110095 = 2131820693;
    public static int string7f110223 = 2131821091;
    public static int string7f110326 = 2131821350;
    public static int string7f110096 = 2131820694;
    /**
     * The gap between values always matches the gap between names. 0x7f1102a4 (2131821220) minus
     * 0x7f110096 (2131820694) is 526 either way.
     */
    public static int string7f1102a4 = 2131821220;
    public static int string7f11032a = 2131821354;
    public static int string7f1100a1 = 2131820705;
    public static int string7f1102a5 = 2131821221;
    public static int string7f110336 = 2131821366;
    public static int string7f1100a2 = 2131820706;
    public static int string7f1102a6 = 2131821222;
    public static int string7f110337 = 2131821367;
    public static int string7f1100a3 = 2131820707;
    public static int string7f1102a7 = 2131821223;
    public static int string7f110338 = 2131821368;
    public static int string7f1100a4 = 2131820708;
    public static int string7f1102a8 = 2131821224;
    public static int string7f110339 = 2131821369;
    public static int string7f1100a5 = 2131820709;
    public static int string7f1102a9 = 2131821225;
    public static int string7f11033a = 2131821370;
    public static int string7f1100a6 = 2131820710;
    public static int string7f1102af = 2131821231;
    public static int string7f11033b = 2131821371;
    public static int string7f1100a7 = 2131820711;
    public static int string7f1102b0 = 2131821232;
    public static int string7f11033c = 2131821372;
    public static int string7f1100a9 = 2131820713;
    public static int string7f1102b1 = 2131821233;
    public static int string7f11033e = 2131821374;
    public static int string7f1100aa = 2131820714;
    public static int string7f1102b2 = 2131821234;
    public static int string7f110340 = 2131821376;
    public static int string7f1100ab = 2131820715;
    public static int string7f1102b3 = 2131821235;
    public static int string7f110342 = 2131821378;
    public static int string7f1100ac = 2131820716;
    public static int string7f1102b4 = 2131821236;
    public static int string7f110343 = 2131821379;
    public static int string7f1100b4 = 2131820724;
    public static int string7f1102b5 = 2131821237;
    public static int string7f1100c4 = 2131820740;
    public static int string7f1102b6 = 2131821238;
    public static int string7f1100c8 = 2131820744;
    public static int string7f1102bf = 2131821247;
    public static int string7f1100cc = 2131820748;
    public static int string7f1102c0 = 2131821248;
    public static int string7f1100dc = 2131820764;
    public static int string7f1102c1 = 2131821249;
    /**
     * The smallest value in the class, 0x7f110002, is declared partway down the list. Declaration
     * order carries no numeric meaning, and nothing here sorts or indexes these fields.
     */
    public static int string7f110002 = 2131820546;
    public static int string7f1100e4 = 2131820772;
    public static int string7f1102c2 = 2131821250;
    public static int string7f110011 = 2131820561;
    public static int string7f1100ed = 2131820781;
    public static int string7f1102c3 = 2131821251;
    public static int string7f110013 = 2131820563;
    public static int string7f1100ef = 2131820783;
    public static int string7f1102c4 = 2131821252;
    public static int string7f110016 = 2131820566;
    public static int string7f110107 = 2131820807;
    public static int string7f1102c5 = 2131821253;
    public static int string7f110017 = 2131820567;
    public static int string7f11010d = 2131820813;
    public static int string7f1102c6 = 2131821254;
    public static int string7f110018 = 2131820568;
    public static int string7f110111 = 2131820817;
    public static int string7f1102c7 = 2131821255;
    public static int string7f11001e = 2131820574;
    public static int string7f110130 = 2131820848;
    public static int string7f1102c8 = 2131821256;
    public static int string7f11001f = 2131820575;
    public static int string7f110142 = 2131820866;
    public static int string7f1102c9 = 2131821257;
    public static int string7f110020 = 2131820576;
    public static int string7f110143 = 2131820867;
    public static int string7f1102cb = 2131821259;
    public static int string7f110028 = 2131820584;
    public static int string7f1101c0 = 2131820992;
    public static int string7f1102cc = 2131821260;
    public static int string7f11002a = 2131820586;
    public static int string7f1101c1 = 2131820993;
    public static int string7f1102dd = 2131821277;
    public static int string7f11002d = 2131820589;
    public static int string7f1101c3 = 2131820995;
    public static int string7f1102de = 2131821278;
    public static int string7f110030 = 2131820592;
    public static int string7f1101c4 = 2131820996;
    public static int string7f1102ee = 2131821294;
    public static int string7f11003e = 2131820606;
    public static int string7f1101c5 = 2131820997;
    public static int string7f1102ef = 2131821295;
    public static int string7f11003f = 2131820607;
    public static int string7f1101c6 = 2131820998;
    public static int string7f1102f0 = 2131821296;
    public static int string7f110049 = 2131820617;
    public static int string7f1101c7 = 2131820999;
    public static int string7f1102f1 = 2131821297;
    public static int string7f110052 = 2131820626;
    public static int string7f1101c8 = 2131821000;
    public static int string7f1102f2 = 2131821298;
    public static int string7f110053 = 2131820627;
    public static int string7f1101c9 = 2131821001;
    public static int string7f1102f3 = 2131821299;
    public static int string7f110054 = 2131820628;
    public static int string7f1101cf = 2131821007;
    public static int string7f1102f4 = 2131821300;
    public static int string7f110057 = 2131820631;
    public static int string7f1101d2 = 2131821010;
    public static int string7f1102f5 = 2131821301;
    public static int string7f110058 = 2131820632;
    public static int string7f1101d8 = 2131821016;
    public static int string7f1102f6 = 2131821302;
    public static int string7f110059 = 2131820633;
    public static int string7f1101d9 = 2131821017;
    public static int string7f1102f7 = 2131821303;
    public static int string7f11005b = 2131820635;
    public static int string7f1101da = 2131821018;
    public static int string7f1102f8 = 2131821304;
    public static int string7f11005d = 2131820637;
    public static int string7f1101db = 2131821019;
    public static int string7f1102f9 = 2131821305;
    public static int string7f11005e = 2131820638;
    public static int string7f1101de = 2131821022;
    public static int string7f1102fa = 2131821306;
    public static int string7f11006e = 2131820654;
    public static int string7f1101e2 = 2131821026;
    public static int string7f110308 = 2131821320;

}
