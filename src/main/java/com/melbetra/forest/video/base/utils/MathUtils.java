/*
 * Decimal division helper built on BigDecimal.
 */
package com.melbetra.forest.video.base.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * 除法，结果四舍五入保留 scale 位小数
     */
    public static double div(double value, double divisor, int scale) {
        // For example, div(10, 3, 2) gives 3.33; a zero divisor throws ArithmeticException.
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
