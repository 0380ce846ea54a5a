package com.weltatra.yizhiliao.utils;

import java.math.BigDecimal;

public class DecimalUtil {

    /**
     * 提供乘法运算，结果四舍五入取整。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积（四舍五入取整）
     */
    public static BigDecimal multiply2(String v1, String v2) {
        // Rounds half up to a whole number: "2.5"×"1" is 3 and "-2.5"×"1" is -3. Non-numeric input
        // throws NumberFormatException.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).setScale(0, BigDecimal.ROUND_HALF_UP);
    }
}
