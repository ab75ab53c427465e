package com.dorrador.browser.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class BrowsePerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {

		layout.setEditorAreaVisible(false);
		
		layout.addStandaloneView(
				"com.dorrador.browser.view.BrowserView",
				false,
				IPageLayout.LEFT,
				1f,
				layout.getEditorArea());
		
		IPlaceholderFolderLayout folder = layout.createPlaceholderFolder("left", IPageLayout.LEFT, 0.3f, "com.dorrador.browser.view.BrowserView");
		folder.addPlaceholder("com.dorrador.browser.view.SitesView");
		
		layout.addPlaceholder(
				"org.eclipse.ui.views.ProgressView",
				IPageLayout.BOTTOM,
				0.8f,
				"com.dorrador.browser.view.BrowserView");
		
		layout.addPerspectiveShortcut(
				"com.dorrador.browser.perspective.SitePerspective");
			
		layout.addShowViewShortcut(
				"com.dorrador.browser.view.SitesView");
		
	}

}
