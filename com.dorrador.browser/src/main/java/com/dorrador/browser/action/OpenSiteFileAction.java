/*
 * Action that shows the sites view in the active page and then asks it to open an existing site
 * file. If showing the view throws a PartInitException, it is caught and reported in an error
 * dialog on the window's shell.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.view.SitesView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class OpenSiteFileAction extends Action {
	private final IWorkbenchWindow window;

	public OpenSiteFileAction(IWorkbenchWindow window) {
		this.window = window;
		setText(Messages.getString("OpenSiteFileAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("OpenSiteFileAction.1")); //$NON-NLS-1$
		// The command id ties this action to the matching command, so that command's key binding
		// runs it.
		setActionDefinitionId("com.dorrador.browser.commands.openSiteFile"); //$NON-NLS-1$
	}

	public void run() {
		try {
			SitesView view = (SitesView) window.getActivePage().showView("com.dorrador.browser.view.SitesView"); //$NON-NLS-1$
			if (view != null) {
				view.openSiteFile();
			}
		} catch (PartInitException e) {
			MessageDialog.openError(window.getShell(), Messages.getString("OpenSiteFileAction.3"), Messages //$NON-NLS-1$
					.getString("OpenSiteFileAction.4")); //$NON-NLS-1$
		}
	}
}
