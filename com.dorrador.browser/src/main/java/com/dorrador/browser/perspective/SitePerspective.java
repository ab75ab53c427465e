/*
 * Lays out the same browser view and progress placeholder as BrowsePerspective, but opens the
 * sites view in a real left folder at 0.3 of the width. The sites view cannot be closed here.
 * Shortcuts lead to the browse perspective, the sites view and the progress view.
 */
package com.dorrador.browser.perspective;

import com.dorrador.browser.view.BrowserView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SitePerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		
		layout.setEditorAreaVisible(false);
		
		layout.addStandaloneView(
				BrowserView.ID,
				false,
				IPageLayout.LEFT,
				1f,
				layout.getEditorArea());
		
		IFolderLayout folder = layout.createFolder("left", IPageLayout.LEFT, 0.3f, BrowserView.ID);
		folder.addView("com.dorrador.browser.view.SitesView");

		// Done after addView, so the sites view is already part of the layout when its close
		// control is removed.
		layout.getViewLayout("com.dorrador.browser.view.SitesView").setCloseable(false);
		
		// The split sits at 0.8 relative to the browser view, and the progress view appears there
		// only when opened.
		layout.addPlaceholder(
				IPageLayout.ID_PROGRESS_VIEW,
				IPageLayout.BOTTOM,
				0.8f,
				BrowserView.ID);
		
		layout.addPerspectiveShortcut(
				"com.dorrador.browser.perspective.BrowsePerspective");
		
		layout.addShowViewShortcut(
				"com.dorrador.browser.view.SitesView");
		
		layout.addShowViewShortcut(
			IPageLayout.ID_PROGRESS_VIEW);
		
	}

}
