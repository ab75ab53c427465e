/*
 * Windows-specific helpers. They open or close an SWT combo's drop-down by posting a simulated F4
 * key press, and remember the requested state in the combo's "showing" data. They also read a
 * "BuyURL" string from a product key in the registry.
 */
package com.dorrador.browser.util;

import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

public class WindowsUtil {
	public static void showPopup(Combo combo, boolean show) {
		if (combo.isDisposed()) {
			return;
		}
		Boolean showing = (Boolean)combo.getData("showing");
		if (showing == null) {
			showing = false;
		}
		// F4 toggles the list, so it is posted only when the requested state differs from the
		// remembered one; a repeated call would otherwise close it again.
		if (showing.booleanValue() == show) {
			return;
		}
		// F4 toggles the combo's drop-down list
		Event e = new Event();
		e.type = SWT.KeyDown;
		e.keyCode = SWT.F4;
		combo.getDisplay().post(e);
		combo.setData("showing", show);
	}
	
	public static boolean isPopupShowing(Combo combo) {
		if (combo.isDisposed()) {
			return false;
		}
		// Reflects the last state requested through showPopup, not one read back from the widget.
		if (combo.getData("showing") != null && (Boolean)combo.getData("showing") == true) {
			return true;
		} else {
			return false;
		}
	}

	public static String regGetBuyURL(String publisher, String appName, String appVer)
	{
		String strKeyPath = "SOFTWARE\\Digital River\\SoftwarePassport\\"   //$NON-NLS-1$
		+ publisher
		+ "\\" + appName + "\\" +appVer;   //$NON-NLS-1$ //$NON-NLS-2$

		RegistryKey regkeyTarget = null;
		// try HKEY_LOCAL_MACHINE first  
		try {
			regkeyTarget = Registry.HKEY_LOCAL_MACHINE.openSubKey(strKeyPath);
		}
		catch (Exception noLocalMachineKey) {
			// fall back to HKEY_CURRENT_USER
			try {
				regkeyTarget = Registry.HKEY_CURRENT_USER.openSubKey(strKeyPath);
			}
			catch (Exception noCurrentUserKey) {
				regkeyTarget = null;
			}
		}

		if (regkeyTarget != null) {			// found a registry key, read the buy URL
			try {
				return regkeyTarget.getStringValue("BuyURL");   //$NON-NLS-1$
			}
			catch (Exception noBuyTag ) {
				// A missing value gives null, as does failing to open the key in both hives.
				return null;
			}
		}

	
		return null;
	}

}
