package app.config;

/**
 * ID定数クラス。リソースファイルを参照するための静的変数群。
 * 
 */
public abstract class IdRes {

    /**
     * Defined ID
     */
    public static int id7f08010a = 2131230986;
    /**
     * Each field name is the hexadecimal form of its value: 0x7f08010a is 2131230986, and this
     * one, 0x7f08010b, is 2131230987. Keep name and value in step when editing either.
     */
    public static int id7f08010b = 2131230987;
    public static int id7f08010c = 2131230988;
    public static int id7f08010d = 2131230989;
    public static int id7f08010e = 2131230990;
    public static int id7f08010f = 2131230991;
    public static int id7f080110 = 2131230992;
    public static int id7f080111 = 2131230993;
    public static int id7f080112 = 2131230994;
    public static int id7f080113 = 2131230995;
    public static int id7f080114 = 2131230996;
    public static int id7f080115 = 2131230997;
    public static int id7f080116 = 2131230998;
    public static int id7f080117 = 2131230999;
    public static int id7f080118 = 2131231000;
    public static int id7f080119 = 2131231001;
    public static int id7f080121 = 2131231009;
    public static int id7f080122 = 2131231010;
    public static int id7f080148 = 2131231048;
    public static int id7f08014f = 2131231055;
    public static int id7f080167 = 2131231079;
    public static int id7f080169 = 2131231081;
    public static int id7f08016b = 2131231083;
    public static int id7f0801a1 = 2131231137;
    public static int id7f0801a2 = 2131231138;
    public static int id7f0801a3 = 2131231139;
    /**
     * Every value here shares the high half 0x7f08, so the gap between two values equals the gap
     * in their names; 0x7f080077 is 2131230839. Declaration order is not numeric order.
     */
    public static int id7f080077 = 2131230839;
    public static int id7f080078 = 2131230840;
    public static int id7f080079 = 2131230841;
    public static int id7f08008c = 2131230860;
    public static int id7f080091 = 2131230865;
    public static int id7f0800bd = 2131230909;
    public static int id7f0800be = 2131230910;
    public static int id7f0800bf = 2131230911;
    public static int id7f0800c0 = 2131230912;
    public static int id7f0800c1 = 2131230913;
    public static int id7f0800c2 = 2131230914;
    public static int id7f0800c3 = 2131230915;
    public static int id7f0800c4 = 2131230916;
    public static int id7f0800c5 = 2131230917;
    public static int id7f0800c6 = 2131230918;
    public static int id7f0800c7 = 2131230919;
    public static int id7f0800c8 = 2131230920;
    public static int id7f0800c9 = 2131230921;
    public static int id7f0800ca = 2131230922;
    public static int id7f0800cb = 2131230923;
    public static int id7f0800cc = 2131230924;
    public static int id7f0800cd = 2131230925;
    public static int id7f0800ef = 2131230959;
    public static int id7f0800f0 = 2131230960;
    public static int id7f0800f1 = 2131230961;
    public static int id7f0800f2 = 2131230962;
    public static int id7f0801b0 = 2131231152;
    public static int id7f0801b6 = 2131231158;
    public static int id7f0801bd = 2131231165;
    public static int id7f0801ce = 2131231182;
}
