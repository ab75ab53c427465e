/*
 * Shows a description of a product feature. The feature id comes from the action's tooltip. Each
 * known id uses its own title key and a message made by joining several localized strings, and an
 * id that matches none of them shows nothing.
 */
package com.dorrador.browser.launcher.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class IntroduceAction implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Set by init; run needs it for the dialog's parent shell.
	 */
	private IWorkbenchWindow window = null;
	
	public IntroduceAction() {
	}
	
	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		// A null tooltip makes equals throw, so each action that uses this delegate needs a
		// feature id as its tooltip.
		String product = action.getToolTipText();
		if (product.equals("com.topsites.explorer.feature")) {
			// Keys run in order across the branches. For example, the sites feature uses key 0 as
			// its title and keys 1 to 4 as its body, and the forums feature uses key 5 and keys 6
			// to 9.
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.0"), Messages.getString("IntroduceAction.1") + Messages.getString("IntroduceAction.2") + Messages.getString("IntroduceAction.3") + Messages.getString("IntroduceAction.4"));
		} else if (product.equals("com.topforums.explorer.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.5"), Messages.getString("IntroduceAction.6") + Messages.getString("IntroduceAction.7") + Messages.getString("IntroduceAction.8") + Messages.getString("IntroduceAction.9"));
		} else if (product.equals("com.topsoftwares.explorer.feature")) {
			// This branch and the premier one join only two body strings.
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.10"), Messages.getString("IntroduceAction.11") + Messages.getString("IntroduceAction.12"));
		} else if (product.equals("com.free.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.13"), Messages.getString("IntroduceAction.14") + Messages.getString("IntroduceAction.15") + Messages.getString("IntroduceAction.16"));
		} else if (product.equals("com.basic.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.17"), Messages.getString("IntroduceAction.18") + Messages.getString("IntroduceAction.19") + Messages.getString("IntroduceAction.20"));
		} else if (product.equals("com.standard.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.21"), Messages.getString("IntroduceAction.22") + Messages.getString("IntroduceAction.23") + Messages.getString("IntroduceAction.24"));			
		} else if (product.equals("com.premier.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.25"), Messages.getString("IntroduceAction.26") + Messages.getString("IntroduceAction.27"));
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
