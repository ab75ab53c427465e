/*
 * Checks on the user interface thread that the window starts in the browse perspective with the
 * browser view present and that the sites view can be shown; showView's checked exception becomes
 * an AssertionError because the lambda passed to UI.run cannot throw it.
 */
package com.dorrador.browser.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dorrador.browser.view.BrowserView;
import com.dorrador.browser.view.SitesView;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class StartTest {

	@Test
	public void windowOpensInBrowsePerspectiveWithBothViews() throws Exception {
		UI.run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			assertEquals("com.dorrador.browser.perspective.BrowsePerspective", page.getPerspective().getId());
			assertNotNull(page.findView(BrowserView.ID));
			try {
				assertNotNull((SitesView) page.showView("com.dorrador.browser.view.SitesView"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
