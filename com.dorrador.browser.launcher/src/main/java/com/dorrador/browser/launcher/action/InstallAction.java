/*
 * Menu action that installs or enables a product feature. The action's tooltip carries the feature
 * id, and its text, with & mnemonics removed, names the product in messages. It first tries to
 * enable the feature; if that returns false or throws, it starts a user-visible update search
 * against a site chosen from the feature id and opens the installer.
 */
package com.dorrador.browser.launcher.action;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.update.search.BackLevelFilter;
import org.eclipse.update.search.EnvironmentFilter;
import org.eclipse.update.search.UpdateSearchRequest;
import org.eclipse.update.search.UpdateSearchScope;
import org.eclipse.update.standalone.EnableCommand;
import org.eclipse.update.ui.UpdateJob;
import org.eclipse.update.ui.UpdateManagerUI;

public class InstallAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Set by init; run uses its shell, so init must be called before run.
	 */
	private IWorkbenchWindow window = null;
	
	public InstallAction() {
	}
	
	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
	
	public void run(IAction action) {
		String work = action.getText().replaceAll("&", "");
		String id = action.getToolTipText();
		// Ids that match none of the branches below fall back to this general products site.
		String url = "https://www.updates.example/products";
		if (id.equals("com.topsites.explorer.feature")) {
			url = "https://www.updates.example/products/sites";
		} else if (id.equals("com.topforums.explorer.feature")) {
			url = "https://www.updates.example/products/forums";
		} else if (id.equals("com.topsoftwares.explorer.feature")) {
			url = "https://www.updates.example/products/softwares";
		} else if (id.equals("com.free.feature")) {
			url = "https://www.updates.example/products/free";
		} else if (id.equals("com.basic.feature")) {
			url = "https://www.updates.example/products/basic";
		} else if (id.equals("com.standard.feature")) {
			url = "https://www.updates.example/products/standard";
		} else if (id.equals("com.premier.feature")) {
			url = "https://www.updates.example/products/premier";
		}
		try {
			// A true result means the feature could be enabled, so the changes are applied at once
			// and the installer is skipped. A false result or any exception falls through to the
			// search below.
			EnableCommand enable = new EnableCommand(id, null, null, "false");
			if (enable.run()) {
				enable.applyChangesNow();
				MessageDialog.openInformation(window.getShell(), Messages.getString("InstallAction.8"), Messages.getString("InstallAction.9") + work + "\".");
				return;
			}			
		} catch (Exception e) {
		}
		UpdateJob job = new UpdateJob(work, getSearchRequest(url, id));
		job.setUser(true);
		UpdateManagerUI.openInstaller(window.getShell(), job);		
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	private UpdateSearchRequest getSearchRequest(String url, String id) {
		// The search uses the default site category and filters out older versions and features
		// built for other environments.
		UpdateSearchRequest result = new UpdateSearchRequest(UpdateSearchRequest.createDefaultSiteSearchCategory(), new UpdateSearchScope());
		result.addFilter(new BackLevelFilter());
		result.addFilter(new EnvironmentFilter());
		// This scope replaces the one given to the constructor and holds only the chosen site,
		// keyed by the feature id; a malformed URL leaves it empty.
		UpdateSearchScope scope = new UpdateSearchScope();
		try {
			URL searchSite = new URL(url);
			scope.addSearchSite(id, searchSite, null);
		} catch (MalformedURLException e) {
			
		}
		result.setScope(scope);
		return result;		
	}
}
