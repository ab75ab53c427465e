/*
 * Registers fallback values for the plugin's member, id and sn keys, used when nothing else is
 * stored: member 0, with id and sn both "free".
 */
package com.dorrador.browser.launcher.preference;

import com.dorrador.browser.launcher.Activator;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * 默认会员首选项初始化
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		prefs.setDefault("member", 0); //$NON-NLS-1$
		prefs.setDefault("id", "free"); //$NON-NLS-1$ //$NON-NLS-2$
		prefs.setDefault("sn", "free"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
