/*
 * Two public, mutable static strings shared across the app; each stays null until some code
 * assigns it.
 */
package com.vellalia.patient.helper;

public class OrderHelper {
	public static String ORDER_USER_NAME;
	public static String ORDER_ID_ONLY;
}
