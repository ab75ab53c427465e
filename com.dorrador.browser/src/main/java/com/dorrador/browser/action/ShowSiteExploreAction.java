/*
 * Action with a label, tooltip and sites-view icon that only brings the sites view forward in the
 * active workbench page, without calling anything on it. If the view cannot be initialised, the
 * PartInitException is caught and an error dialog is shown on the window's shell.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.Activator;
import com.dorrador.browser.common.IImageKeys;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class ShowSiteExploreAction extends Action {
	private final IWorkbenchWindow window;

	public ShowSiteExploreAction(IWorkbenchWindow window) {
		this.window = window;
		setText(Messages.getString("ShowSiteExploreAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("ShowSiteExploreAction.1")); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor(IImageKeys.SITESVIEW));
	}

	public void run() {
		try {
			window.getActivePage().showView("com.dorrador.browser.view.SitesView"); //$NON-NLS-1$
		} catch (PartInitException e) {
			MessageDialog.openError(window.getShell(), Messages.getString("ShowSiteExploreAction.2"), Messages //$NON-NLS-1$
					.getString("ShowSiteExploreAction.3")); //$NON-NLS-1$
		}
	}
}
