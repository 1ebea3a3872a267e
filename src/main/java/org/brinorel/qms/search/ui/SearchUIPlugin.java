/*
 * An activator whose constructor records itself, so getDefault returns the newest instance or
 * null.
 */
package org.brinorel.qms.search.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's activator.
 */
public class SearchUIPlugin extends AbstractUIPlugin {
	private static SearchUIPlugin plugin;

	public SearchUIPlugin() {
		plugin = this;
	}

	public static SearchUIPlugin getDefault() {
		return plugin;
	}
}
