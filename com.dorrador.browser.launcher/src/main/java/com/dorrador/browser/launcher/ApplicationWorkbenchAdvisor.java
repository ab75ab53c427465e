/*
 * Configures the workbench that Application runs. Each window gets an
 * ApplicationWorkbenchWindowAdvisor, the first window opens the browse perspective, and initialize
 * fixes the tab, perspective bar and progress preferences. After startup it may ask the user to
 * turn on scheduled updates. Before shutdown it saves the currently opened folder to the current
 * site file.
 */
package com.dorrador.browser.launcher;

import com.dorrador.browser.ApplicationWorkbenchWindowAdvisor;
import com.dorrador.browser.dao.SiteDao;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.Session;

import java.io.File;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.update.internal.scheduler.UpdateSchedulerPlugin;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return "com.dorrador.browser.perspective.BrowsePerspective";
	}

	public void initialize(IWorkbenchConfigurer configurer) {
		// Saving and restoring lets the window layout carry over between sessions; the preference
		// writes below run on every start, so they replace any earlier values.
		configurer.setSaveAndRestore(true);		
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS, false);
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.DOCK_PERSPECTIVE_BAR, IWorkbenchPreferenceConstants.TOP_RIGHT);
		// Both perspective ids are listed as perspective bar extras, separated by a comma with no
		// spaces.
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.PERSPECTIVE_BAR_EXTRAS, "com.dorrador.browser.perspective.BrowsePerspective,com.dorrador.browser.perspective.SitePerspective");
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_MEMORY_MONITOR, true);
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.EDITOR_MINIMUM_CHARACTERS, "5");
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.VIEW_MINIMUM_CHARACTERS, "5");
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_PROGRESS_ON_STARTUP, true);
	}

	public void postStartup() {
		// The update prompt is shown only when the stored member value is zero or negative and the
		// update scheduler's enabled flag is off.
		if (Preference.getInt("com.dorrador.browser.launcher", "member") <= 0) {
			Preferences preferenceStore = UpdateSchedulerPlugin.getDefault().getPluginPreferences();
			boolean enabled = preferenceStore.getBoolean("enabled");
			if (!enabled) {
				// The confirm dialog is posted with asyncExec so it opens later on the UI thread.
				// Only OK sets the flag; Cancel leaves it off, so the same prompt appears on the
				// next start.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.getString("ApplicationWorkbenchAdvisor.4"), Messages.getString("ApplicationWorkbenchAdvisor.5") + Messages.getString("ApplicationWorkbenchAdvisor.6") + Messages.getString("ApplicationWorkbenchAdvisor.7") + Messages.getString("ApplicationWorkbenchAdvisor.8"))) {
							Preferences preferenceStore = UpdateSchedulerPlugin.getDefault().getPluginPreferences();
							preferenceStore.setValue("enabled", true);
						}						
					}});				
			}
		}
	}
	
	public boolean preShutdown() {
		// The folder is written first, and then the superclass decides whether shutdown may go on.
		SiteDao.save(new File(Site.CURRENT_SITE_FILE), Session.getInstance().getCurrentOpenedFolder());
		return super.preShutdown();
	}

}
