package com.dorrador.browser;

import com.dorrador.browser.model.Folder;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.view.BrowserView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// Only the first size in pixels, 1024 by 768. The launcher turns on save and restore, so
		// later sizes are kept.
		configurer.setInitialSize(new Point(1024, 768));
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
		configurer.setShowPerspectiveBar(true);
		configurer.setTitle("Browser"); //$NON-NLS-1$
	}

	/**
	 * The start option: 0 the home page, 1 the home page and the tabs open at the last exit, 2 a blank page.
	 * The tabs of the last exit are opened anew or dropped, so that the next exit writes only the open ones.
	 */
	public void postWindowOpen() {
		int option = Preference.getInt(Activator.PLUGIN_ID, "startOption"); //$NON-NLS-1$
		Folder opened = Session.getInstance().getCurrentOpenedFolder();
		// The last tabs are copied before the clear so they can be reopened. Sites left from the
		// last session are dropped.
		List<Folder> last = new ArrayList<Folder>(opened.getFolderList());
		opened.getFolderList().clear();
		opened.getSiteList().clear();
		// Without a browser view in the page, the folder stays empty and nothing opens.
		BrowserView view = (BrowserView) getWindowConfigurer().getWindow().getActivePage().findView(BrowserView.ID);
		if (view == null) {
			return;
		}
		if (option == 1) {
			for (Folder folder : last) {
				view.open(folder, null, false, BrowserView.LOCATION_ON);
			}
		} else if (option == 2) {
			view.getRootBrowser().setUrl("about:blank"); //$NON-NLS-1$
		}
	}
}
