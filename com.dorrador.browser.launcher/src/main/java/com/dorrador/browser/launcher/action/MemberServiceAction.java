/*
 * Menu action that opens the preferences dialog on the member preference page, with the display's
 * active shell as parent. It keeps no window state, so init does nothing.
 */
package com.dorrador.browser.launcher.action;

import com.dorrador.browser.launcher.preference.MemberPreferencePage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class MemberServiceAction implements IWorkbenchWindowActionDelegate {


	public MemberServiceAction() {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		// The active shell is taken at run time because init stores no window.
		Shell shell = Display.getDefault().getActiveShell();
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, MemberPreferencePage.ID, null, null);
		dialog.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
