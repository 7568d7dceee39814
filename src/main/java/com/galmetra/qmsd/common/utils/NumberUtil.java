package com.galmetra.qmsd.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    /**
     * Rounds the decimal value as written (1.005 gives 1.01) half up to the given places.
     */
    public static double roundHalfUp(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
