/*
 * Starts the application: it creates the SWT display, loads the stored id and sn preferences into
 * the session when Preference.verify accepts them, installs MemberService as the default network
 * authenticator, sets up the preference cipher and then runs the workbench until it closes. The
 * display is disposed on every exit path.
 */
package com.dorrador.browser.launcher;

import com.dorrador.browser.Authentication;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.Session;

import java.net.Authenticator;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			String id = Preference.getString("com.dorrador.browser.launcher", "id");
			String sn = Preference.getString("com.dorrador.browser.launcher", "sn");
			if (Preference.verify(id, sn)) {
				Session.register = new Authentication(id, sn);	
				// Only ids shorter than five characters also get Session.update, whose password is
				// the first eight characters of sn; substring throws if sn is shorter.
				if (id.length() < 5) {
					Session.update = new Authentication(id, sn.substring(0, 8));	
				}
			}
			Authenticator.setDefault(MemberService.getInstance());
			Preference.getInstance().initCipher();
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// A workbench restart request is passed on as an application restart code.
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
	}
}
