/*
 * Supplies credentials to Java networking as the default Authenticator. When Session.update is
 * set, it returns that user and password. Otherwise it has the UI thread show a notice and the
 * member preference page, blocks the calling thread until that dialog closes, and returns null so
 * the request gets no credentials.
 */
package com.dorrador.browser.launcher;

import com.dorrador.browser.session.Session;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class MemberService extends Authenticator {

	private static MemberService INSTANCE = new MemberService();

	/**
	 * The UI runnable writes this field and the requesting thread polls it; volatile makes the UI
	 * thread's write visible to the polling loop.
	 */
	private volatile boolean flag = false;

	public static MemberService getInstance() {
		return INSTANCE;
	}

	private MemberService() {
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		if (Session.update != null) {
			return new PasswordAuthentication(Session.update.getUser(), Session.update.getPassword().toCharArray());
		} else {
			// It is reset before the runnable is posted, so the loop waits for this dialog and not
			// for an earlier one.
			flag = false;
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					try {
						Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
						MessageDialog.openInformation(shell, Messages.getString("MemberService.0"), new StringBuilder().append(Messages.getString("MemberService.1")).append(Messages.getString("MemberService.2")).toString());
						PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, "com.dorrador.browser.launcher.preference.MemberPreferencePage", null, null);
						dialog.open();
					} finally {
						// It is set in finally, so the waiting thread is released even if the
						// shell lookup or the dialog throws.
						flag = true;
					}
				}
				
			});
			// wait until the member preference dialog has been closed
			while (!flag) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
