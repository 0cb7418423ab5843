package com.bradavia.rnsp.utils.text;

import java.math.BigDecimal;

public class MathUtil {

    /**
     * Rounded half up to 2 decimals.
     */
    public static double getDouble2(double d) {
        return new BigDecimal(String.valueOf(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Rounded half up to 6 decimals, which clears float noise such as 0.30000000000000004.
     */
    public static double getDouble6(double d) {
        return new BigDecimal(String.valueOf(d)).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
