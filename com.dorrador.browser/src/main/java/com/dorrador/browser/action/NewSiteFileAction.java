/*
 * Action for a menu or toolbar that brings the sites view forward in the active workbench page and
 * asks it to start a new site file. The constructor sets its label, tooltip, icon and command id
 * once. If the view cannot be opened, the error is shown in a dialog instead of being thrown.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.Activator;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.view.SitesView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class NewSiteFileAction extends Action {
	private final IWorkbenchWindow window;

	public NewSiteFileAction(IWorkbenchWindow window) {
		this.window = window;
		setText(Messages.getString("NewSiteFileAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("NewSiteFileAction.1")); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor(IImageKeys.FILE));
		// Binding the command id lets any key binding for that command trigger this action.
		setActionDefinitionId("com.dorrador.browser.commands.newSiteFile"); //$NON-NLS-1$
	}

	public void run() {
		try {
			SitesView view = (SitesView) window.getActivePage().showView("com.dorrador.browser.view.SitesView"); //$NON-NLS-1$
			if (view != null) {
				view.newSiteFile();
			}
		} catch (PartInitException e) {
			MessageDialog.openError(window.getShell(), Messages.getString("NewSiteFileAction.3"), Messages //$NON-NLS-1$
					.getString("NewSiteFileAction.4")); //$NON-NLS-1$
		}
	}
}
