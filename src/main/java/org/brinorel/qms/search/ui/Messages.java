/*
 * Resolves UI text keys against one resource bundle, loaded once when the class initializes.
 */
package org.brinorel.qms.search.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "org.brinorel.qms.search.ui.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives a visible marker instead of an exception, e.g. "title" becomes
			// "!title!".
			return "!" + key + "!";
		}
	}
}
