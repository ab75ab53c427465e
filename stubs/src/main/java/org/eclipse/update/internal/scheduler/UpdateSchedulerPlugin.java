/*
 * Stand-in for the update scheduler plug-in, which no package registry serves.
 * It holds only what the program calls: the plug-in instance and its preferences,
 * where "enabled" tells whether automatic updates are on.
 */
package org.eclipse.update.internal.scheduler;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class UpdateSchedulerPlugin extends Plugin {

	private static UpdateSchedulerPlugin plugin;

	public static UpdateSchedulerPlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		savePluginPreferences();
		plugin = null;
		super.stop(context);
	}
}
