package com.altemex.athena.phone.Constant;

/**
 * Sign indices numbered 0 to 11 in zodiac order, starting from Aries; callers may rely on this
 * order.
 */
public class Constellation {
    public static final int ARIES = 0;//白羊座
    public static final int TAURUS = 1;//金牛座
    public static final int GEMINI = 2;//双子座
    public static final int CANCER = 3;//巨蟹座
    public static final int LEO = 4;//狮子座
    public static final int VIRGO = 5;//处女座
    public static final int LIBRA = 6;//天秤座
    public static final int SCORPIO = 7;//天蝎座
    public static final int SAGITTARIUS = 8;//射手座
    public static final int CAPRICORN = 9;//摩羯座
    public static final int AQUARIUS = 10;//水瓶座
    public static final int PISCES = 11;//双鱼座
}
