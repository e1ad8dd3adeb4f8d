/*
 * Rounds a double half-up via its Double.toString text, so round(2.675, 2) gives 2.68.
 */
package com.vellalia.patient.util;

import java.math.BigDecimal;

/**
 * 精确的十进制运算
 */
public class Arith {

	/**
	 * 四舍五入到小数点后 scale 位
	 */
	public static double round(double v, int scale) {
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
