package com.dorrador.browser.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SitePerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		
		layout.setEditorAreaVisible(false);
		
		layout.addStandaloneView(
				"com.dorrador.browser.view.BrowserView",
				false,
				IPageLayout.LEFT,
				1f,
				layout.getEditorArea());
		
		IFolderLayout folder = layout.createFolder("left", IPageLayout.LEFT, 0.3f, "com.dorrador.browser.view.BrowserView");
		folder.addView("com.dorrador.browser.view.SitesView");

		layout.getViewLayout("com.dorrador.browser.view.SitesView").setCloseable(false);
		
		layout.addPlaceholder(
				"org.eclipse.ui.views.ProgressView",
				IPageLayout.BOTTOM,
				0.8f,
				"com.dorrador.browser.view.BrowserView");
		
		layout.addPerspectiveShortcut(
				"com.dorrador.browser.perspective.BrowsePerspective");
		
		layout.addShowViewShortcut(
				"com.dorrador.browser.view.SitesView");
		
		layout.addShowViewShortcut(
			"org.eclipse.ui.views.ProgressView");
		
	}

}
