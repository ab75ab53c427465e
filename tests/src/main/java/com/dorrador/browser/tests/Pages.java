package com.dorrador.browser.tests;

import com.dorrador.browser.session.BrowserData;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.view.BrowserView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Local pages for the browser tests, and the browser view's tabs.
 */
public class Pages {

	/**
	 * One temporary folder holds every page and is made on first use. A page written twice under
	 * the same name replaces the earlier one.
	 */
	private static Path folder;

	/**
	 * Writes a page with the title and returns its file url.
	 */
	public static String page(String name, String title) {
		try {
			if (folder == null) {
				folder = Files.createTempDirectory("pages");
			}
			Path page = folder.resolve(name + ".html");
			Files.write(page, ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			return page.toUri().toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static BrowserView view() {
		return UI.get(() -> (BrowserView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(BrowserView.ID));
	}

	/**
	 * The names of the open tabs, in the order of the session.
	 */
	public static List<String> tabNames() {
		return UI.get(() -> {
			List<String> names = new ArrayList<String>();
			for (Browser browser : Session.getInstance().getCurrentBrowserList()) {
				// Each browser carries its BrowserData, and the tab name is its folder's name.
				names.add(((BrowserData) browser.getData()).folder.getName());
			}
			return names;
		});
	}

	/**
	 * The tab folder above the root browser, null when no tab is open.
	 */
	public static CTabFolder rootTabs() {
		return UI.get(() -> {
			// When tabs are open, the tab folder is the first child of the root browser's parent;
			// otherwise that child is something else.
			Control first = view().getRootBrowser().getParent().getChildren()[0];
			return first instanceof CTabFolder ? (CTabFolder) first : null;
		});
	}

	public static void closeAllTabs() {
		// let the pages finish, the engine reports on a browser even after it is closed
		UI.waitFor("the pages loaded", () -> Session.getInstance().getCurrentBrowserList().stream().noneMatch(b -> ((BrowserData) b.getData()).isWorking()));
		UI.sleep(500);
		UI.run(() -> {
			CTabFolder tabs = rootTabs();
			if (tabs != null) {
				for (CTabItem item : tabs.getItems()) {
					// Disposing each item closes its tab. The wait after it lasts until the
					// session drops every browser, so the next test starts with none.
					item.dispose();
				}
			}
		});
		UI.waitFor("all tabs closed", () -> Session.getInstance().getCurrentBrowserList().isEmpty());
	}
}
