/*
 * Single shared action behind the Go button: run takes the location bar's text and loads it in the
 * current browser, while go(Site) opens a site in a new tab. Both first bring up the browser view
 * through showBrowserView and do nothing when it cannot be shown.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.Activator;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.view.BrowserView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class GoAction extends Action {
	private static GoAction INSTANCE = new GoAction();

	private GoAction() {
		setText(Messages.getString("GoAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("GoAction.1")); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor(IImageKeys.GO));
	}

	public static GoAction getInstance() {
		return INSTANCE;
	}

	public void run() {
		go(LocationControl.getInstance().getUrl());
	}

	/**
	 * Opens the site in a new tab; a folder opens with its children.
	 */
	public void go(Site site) {
		BrowserView view = showBrowserView();
		if (view != null && site != null) {
			view.open(Factory.getInstance().toFolder(site), null, true, BrowserView.LOCATION_ON);
		}
	}

	/**
	 * Loads the url in the current browser.
	 */
	public void go(String url) {
		BrowserView view = showBrowserView();
		// A null or empty location loads nothing, so pressing Go with a blank bar has no effect.
		if (view != null && url != null && !url.equals("")) { //$NON-NLS-1$
			view.getCurrentBrowser().setUrl(url);
		}
	}

	private BrowserView showBrowserView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		try {
			// showView opens the view if it is not open yet and activates it.
			return (BrowserView) window.getActivePage().showView(BrowserView.ID);
		} catch (PartInitException e) {
			// On failure the user sees an error and the caller gets null, which its null check
			// turns into no action.
			MessageDialog.openError(window.getShell(), Messages.getString("GoAction.2"), Messages.getString("GoAction.3")); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}
}
