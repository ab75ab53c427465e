package com.dorrador.browser.launcher.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class IntroduceAction implements IWorkbenchWindowActionDelegate {
	
	private IWorkbenchWindow window = null;
	
	public IntroduceAction() {
	}
	
	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		String product = action.getToolTipText();
		if (product.equals("com.topsites.explorer.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.0"), new StringBuilder().append(Messages.getString("IntroduceAction.1")).append(Messages.getString("IntroduceAction.2")).append(Messages.getString("IntroduceAction.3")).append(Messages.getString("IntroduceAction.4")).toString());
		} else if (product.equals("com.topforums.explorer.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.5"), new StringBuilder().append(Messages.getString("IntroduceAction.6")).append(Messages.getString("IntroduceAction.7")).append(Messages.getString("IntroduceAction.8")).append(Messages.getString("IntroduceAction.9")).toString());
		} else if (product.equals("com.topsoftwares.explorer.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.10"), new StringBuilder().append(Messages.getString("IntroduceAction.11")).append(Messages.getString("IntroduceAction.12")).toString());
		} else if (product.equals("com.free.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.13"), new StringBuilder().append(Messages.getString("IntroduceAction.14")).append(Messages.getString("IntroduceAction.15")).append(Messages.getString("IntroduceAction.16")).toString());
		} else if (product.equals("com.basic.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.17"), new StringBuilder().append(Messages.getString("IntroduceAction.18")).append(Messages.getString("IntroduceAction.19")).append(Messages.getString("IntroduceAction.20")).toString());
		} else if (product.equals("com.standard.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.21"), new StringBuilder().append(Messages.getString("IntroduceAction.22")).append(Messages.getString("IntroduceAction.23")).append(Messages.getString("IntroduceAction.24")).toString());			
		} else if (product.equals("com.premier.feature")) {
			MessageDialog.openInformation(window.getShell(), Messages.getString("IntroduceAction.25"), new StringBuilder().append(Messages.getString("IntroduceAction.26")).append(Messages.getString("IntroduceAction.27")).toString());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
