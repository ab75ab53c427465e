/*
 * Menu action that disables a product feature once the user confirms. It uses the tooltip as the
 * feature id and the text without & as its display name. On success it applies the changes at once
 * and reports it; a failed disable or any exception shows an error, and cancelling the confirm
 * shows nothing.
 */
package com.dorrador.browser.launcher.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.update.standalone.DisableCommand;

public class UninstallAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window = null;
	
	public UninstallAction() {
	}
	
	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		String work = action.getText().replaceAll("&", "");
		String id = action.getToolTipText();
		try {
			if (!MessageDialog.openConfirm(window.getShell(), Messages.getString("UninstallAction.6"), Messages.getString("UninstallAction.7") + work + Messages.getString("UninstallAction.8"))) {
				return;
			}
			// A false result falls through to the error dialog below, and so does any exception
			// caught by the empty handler.
			DisableCommand disable = new DisableCommand(id, null, null, "false");
			if (disable.run()) {
				disable.applyChangesNow();
				MessageDialog.openInformation(window.getShell(), Messages.getString("UninstallAction.10"), Messages.getString("UninstallAction.11") + work + "\".");
				return;
			}			
		} catch (Exception e) {
		}
		MessageDialog.openError(window.getShell(), Messages.getString("UninstallAction.13"), Messages.getString("UninstallAction.14") + work + "\".");
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
