/*
 * Maps a month and day to a zodiac name taken from an array the caller supplies.
 */
package com.weltatra.yizhiliao.utils;

public class ZodiacUtil {
    /**
     * array must hold at least twelve names in the order of the branches below, starting with the
     * sign that begins on 21 March; month runs from 1 to 12.
     */
    public static String getZodiacSign(int month, int day, String[] array) {
        String sign = "";  //星座
        // The day boundaries differ per sign: 20 March falls to array[11] and 21 March to
        // array[0], while 22 December goes to array[9].
        if (month == 3 && day > 20 || month == 4 && day < 20)
            //星座英文名为Aries,意思是羊
            sign = array[0];
        else if (month == 4 && day > 19 || month == 5 && day < 21)
            //星座英文名为Taurus,意思是牛
            sign = array[1];
        else if (month == 5 && day > 20 || month == 6 && day < 22)
            //星座英文名为Gemini,意思是双子
            sign = array[2];
        else if (month == 6 && day > 21 || month == 7 && day < 23)
            //星座英文名为Cancer,意思是螃蟹
            sign = array[3];
        else if (month == 7 && day > 22 || month == 8 && day < 23)
            //星座英文名为Leo,意思是狮子
            sign = array[4];
        else if (month == 8 && day > 22 || month == 9 && day < 23)
            //星座英文名为Virgo,意思是处女
            sign = array[5];
        else if (month == 9 && day > 22 || month == 10 && day < 24)
            //星座英文名为Libra,意思是天平
            sign = array[6];
        else if (month == 10 && day > 23 || month == 11 && day < 23)
            //星座英文名为Scorpio,意思是天蝎
            sign = array[7];
        else if (month == 11 && day > 22 || month == 12 && day < 22)
            //星座英文名为Sagittarius,意思是射手
            sign = array[8];
        else if (month == 12 && day > 21 || month == 1 && day < 20)
            //星座英文名为Capricorn,意思是魔羯
            sign = array[9];
        else if (month == 1 && day > 19 || month == 2 && day < 19)
            //星座英文名为Aquarius,意思是水瓶
            sign = array[10];
        else if (month == 2 && day > 18 || month == 3 && day < 21)
            //星座英文名为Pisces，意思是双鱼
            sign = array[11];
        // An out-of-range month, such as 13, matches no branch and returns the empty string.
        return sign;
    }
}
