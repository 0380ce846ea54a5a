/*
 * Checks getZodiacSign's boundaries: each sign starts on its listed day, the day before still
 * gives the previous sign, and months outside 1 to 12 give an empty string.
 */
package com.weltatra.yizhiliao.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZodiacUtilTest {

    private static final String[] SIGNS = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra",
            "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};

    private static String sign(int month, int day) {
        return ZodiacUtil.getZodiacSign(month, day, SIGNS);
    }

    @Test
    public void getZodiacSignChangesOnTheFirstDayOfEachSign() {
        int[][] firstDays = {{3, 21}, {4, 20}, {5, 21}, {6, 22}, {7, 23}, {8, 23}, {9, 23}, {10, 24}, {11, 23},
                {12, 22}, {1, 20}, {2, 19}};
        for (int i = 0; i < 12; i++) {
            int month = firstDays[i][0];
            int day = firstDays[i][1];
            assertEquals(SIGNS[i], sign(month, day));
            // For example, i = 10 is Aquarius from 1/20, so 1/19 must give SIGNS[(10 + 11) % 12] =
            // SIGNS[9], which is Capricorn.
            assertEquals(SIGNS[(i + 11) % 12], sign(month, day - 1));
        }
        // Capricorn crosses the year end, so both 1 Jan and 31 Dec belong to it.
        assertEquals("Capricorn", sign(1, 1));
        assertEquals("Capricorn", sign(12, 31));
    }

    @Test
    public void getZodiacSignGivesNothingForAMonthOutsideTheYear() {
        assertEquals("", sign(0, 10));
        assertEquals("", sign(13, 10));
    }
}
