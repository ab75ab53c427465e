/*
 * Builds a page with no editor area, where the browser view fills the page as a standalone view
 * without a title bar. A placeholder folder on the left reserves room for the sites view, and a
 * placeholder below reserves room for the progress view. It also adds shortcuts to the site
 * perspective and to the sites view.
 */
package com.dorrador.browser.perspective;

import com.dorrador.browser.view.BrowserView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class BrowsePerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {

		layout.setEditorAreaVisible(false);
		
		// A ratio of 1f against the hidden editor area gives the browser view the whole page.
		layout.addStandaloneView(
				BrowserView.ID,
				false,
				IPageLayout.LEFT,
				1f,
				layout.getEditorArea());
		
		// The sites view takes this left 0.3 slot only once it is opened; until then nothing
		// shows.
		IPlaceholderFolderLayout folder = layout.createPlaceholderFolder("left", IPageLayout.LEFT, 0.3f, BrowserView.ID);
		folder.addPlaceholder("com.dorrador.browser.view.SitesView");
		
		layout.addPlaceholder(
				IPageLayout.ID_PROGRESS_VIEW,
				IPageLayout.BOTTOM,
				0.8f,
				BrowserView.ID);
		
		layout.addPerspectiveShortcut(
				"com.dorrador.browser.perspective.SitePerspective");
			
		layout.addShowViewShortcut(
				"com.dorrador.browser.view.SitesView");
		
	}

}
