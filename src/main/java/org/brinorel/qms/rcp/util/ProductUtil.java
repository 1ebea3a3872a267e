package org.brinorel.qms.rcp.util;

public class ProductUtil {
	private ProductUtil() {
	}

	/**
	 * The running product's name, as the launcher passes it in the system property qms.product;
	 * null when it is not set.
	 */
	public static String getActiveProduct() {
		return System.getProperty("qms.product");
	}
}
