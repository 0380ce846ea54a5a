/*
 * Pins DecimalUtil.multiply2: the product of two decimal strings, rounded half away from zero to a
 * whole number.
 */
package com.weltatra.yizhiliao.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class DecimalUtilTest {

    @Test
    public void multiply2RoundsHalfAwayFromZeroToAWholeNumber() {
        assertEquals(new BigDecimal("3"), DecimalUtil.multiply2("2.5", "1"));
        assertEquals(new BigDecimal("-3"), DecimalUtil.multiply2("-2.5", "1"));
        assertEquals(new BigDecimal("4"), DecimalUtil.multiply2("1.49", "3"));
        // 1.49 × 3 = 4.47 gives 4; the result 600 must have scale 0, since BigDecimal.equals also
        // compares scale.
        assertEquals(new BigDecimal("600"), DecimalUtil.multiply2("0.6", "1000"));
    }

    @Test(expected = NumberFormatException.class)
    public void multiply2RefusesText() {
        DecimalUtil.multiply2("abc", "1");
    }
}
