package com.dorrador.browser;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle and its shared images.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.dorrador.browser"; //$NON-NLS-1$

	private static Activator plugin;

	/**
	 * getDefault returns null before start and after stop.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Returns the image at the given path, created once and kept in the image registry.
	 */
	public static Image getImage(String path) {
		// Registered on first use under its path. The registry owns the image, so callers must not
		// dispose it.
		ImageRegistry registry = getDefault().getImageRegistry();
		if (registry.getDescriptor(path) == null) {
			registry.put(path, getImageDescriptor(path));
		}
		return registry.get(path);
	}

	/**
	 * Returns the base image with the overlay drawn on its bottom right corner, created once.
	 */
	public static Image getImage(String base, String overlay) {
		// The key joins both paths, e.g. "a.gif+b.gif", so each pair is built only once.
		String key = base + "+" + overlay; //$NON-NLS-1$
		ImageRegistry registry = getDefault().getImageRegistry();
		if (registry.getDescriptor(key) == null) {
			// The base is fetched through the registry too, so it is also cached under its own
			// path.
			registry.put(key, new DecorationOverlayIcon(getImage(base), getImageDescriptor(overlay), IDecoration.BOTTOM_RIGHT));
		}
		return registry.get(key);
	}
}
