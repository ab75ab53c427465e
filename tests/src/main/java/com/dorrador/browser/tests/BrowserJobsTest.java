/*
 * Tests the browser window's jobs by running the program's own actions and views on the UI thread
 * through UI.run or UI.async, then polling with UI.waitFor until the asynchronous page loads show
 * up in the session's browser list. Dialogs opened with UI.async are answered from the test thread
 * with UI.press, which returns their message. The tests share the singletons (GoAction,
 * LocationControl, Session), the static maps of BrowserData and the plug-in preferences. Each test
 * changing a preference sets it back, and every test ends with all tabs closed.
 */
package com.dorrador.browser.tests;

import static com.dorrador.browser.tests.Pages.closeAllTabs;
import static com.dorrador.browser.tests.Pages.page;
import static com.dorrador.browser.tests.Pages.rootTabs;
import static com.dorrador.browser.tests.Pages.tabNames;
import static com.dorrador.browser.tests.Pages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrador.browser.ApplicationWorkbenchWindowAdvisor;
import com.dorrador.browser.action.GoAction;
import com.dorrador.browser.action.LocationControl;
import com.dorrador.browser.action.SearchAction;
import com.dorrador.browser.action.SearchControl;
import com.dorrador.browser.dao.SiteDao;
import com.dorrador.browser.dnd.BrowserDropListener;
import com.dorrador.browser.launcher.ApplicationWorkbenchAdvisor;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.preference.GeneralPreferencePage;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.BrowserData;
import com.dorrador.browser.session.Session;

import java.io.File;
import java.lang.reflect.Proxy;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the browser window, driven through the program's own actions and views.
 */
public class BrowserJobsTest {

	/**
	 * Plug-in id under which the browser preferences that these tests read and write are stored:
	 * browserHistory, startOption and titleLength.
	 */
	private static final String ID = "com.dorrador.browser"; //$NON-NLS-1$

	/**
	 * Runs after every test, so the next one starts with an empty session and its tab counts stay
	 * exact.
	 */
	@After
	public void closeTabs() {
		closeAllTabs();
	}

	/**
	 * Each site's local page is written under the site's own name, which is also its title, so
	 * folder("Drop", null, "first", "second") gives a folder with no address and two sites loading
	 * first.html and second.html.
	 */
	private static Folder folder(String name, String url, String... sites) {
		Folder folder = Factory.getInstance().createFolder(name, url);
		for (String site : sites) {
			Factory.getInstance().createSite(folder, site, page(site, site), null);
		}
		return folder;
	}

	@Test
	public void locationBarLoadsTheAddressInTheCurrentBrowserAndRemembersIt() {
		String url = page("typed", "Typed Page");
		// The combo text and the action belong to the UI thread, so both steps run there in one
		// block.
		UI.run(() -> {
			LocationControl.getInstance().comboViewer.getCombo().setText(url);
			GoAction.getInstance().run();
		});
		// Loading is asynchronous, so the test polls until the current browser reports the typed
		// address, and then until the address heads the history.
		UI.waitFor("the typed page", () -> url.equals(view().getCurrentBrowser().getUrl()));
		UI.waitFor("the history", () -> url.equals(LocationControl.history.get(0)));
		// The history is also written to the browserHistory preference as a string list, with the
		// newest address at index 0.
		assertEquals(url, Preference.getStringList(ID, "browserHistory").get(0));
	}

	@Test
	public void openingAFolderOpensItsSitesAsTabsAndSubFoldersAsNestedTabs() {
		Folder folder = folder("Group", page("group", "Group"), "alpha", "beta");
		Folder sub = folder("Sub", page("sub", "Sub"), "gamma");
		// The nested folder is linked in both directions: its parent is set, and it is added to
		// the outer folder's list. The parent chain checked below depends on this link.
		sub.setParent(folder);
		folder.getFolderList().add(sub);
		UI.run(() -> GoAction.getInstance().go(folder));
		// Waits until the session lists five browsers for the whole nested tree of two folders and
		// three sites.
		UI.waitFor("five tabs", () -> tabNames().size() == 5);
		UI.run(() -> {
			// Finds gamma's browser in the static map from BrowserData to Browser by the address
			// of its folder, since gamma is the only site of the nested folder.
			Browser gamma = BrowserData.dataMapBrowser.entrySet().stream().filter(e -> e.getKey().folder.getUrl().contains("gamma")).findFirst().get().getValue();
			BrowserData data = (BrowserData) gamma.getData();
			// The parent chain of BrowserData follows the nesting: gamma's parent holds Sub, and
			// Sub's parent holds Group.
			assertEquals("Sub", data.parent.folder.getName());
			assertEquals("Group", data.parent.parent.folder.getName());
			// a double click on a tab switches its mode
			CTabItem item = rootTabs().getItem(0);
			data = BrowserData.itemMapData.get(item);
			Rectangle bounds = item.getBounds();
			// The synthetic event carries a point 5 pixels inside the first tab's bounds, which is
			// how the tab folder's double-click listener can tell which tab was hit.
			Event click = new Event();
			click.x = bounds.x + 5;
			click.y = bounds.y + 5;
			int mode = data.folder.getMode();
			item.getParent().notifyListeners(SWT.MouseDoubleClick, click);
			// The mode cycles through three values, 0 to 1, 1 to 2 and 2 back to 0. The tab's
			// image is taken from browserImage at the new mode.
			assertEquals((mode + 1) % 3, data.folder.getMode());
			assertEquals(BrowserData.browserImage[data.folder.getMode()], item.getImage());
		});
	}

	@Test
	public void droppingATabOnTheLeftOfAnotherOpensACopyBeforeIt() {
		UI.run(() -> GoAction.getInstance().go(folder("Drop", null, "first", "second")));
		UI.waitFor("two tabs", () -> tabNames().size() == 2);
		UI.run(() -> {
			CTabFolder tabs = rootTabs();
			Rectangle bounds = tabs.getItem(1).getBounds();
			// The cursor is put 2 pixels inside the left edge of the second tab, at half its
			// height. The drop listener is called with a null event, so the cursor position
			// decides where the copy goes.
			tabs.getDisplay().setCursorLocation(tabs.toDisplay(bounds.x + 2, bounds.y + bounds.height / 2));
			// The listener takes the dropped folder from the static BrowserData.dragging. It is
			// cleared straight after so that no later drop picks it up.
			BrowserData.dragging = Factory.getInstance().createFolder("dragged", page("dragged", "dragged"));
			new BrowserDropListener(view(), tabs).drop(null);
			BrowserData.dragging = null;
		});
		UI.waitFor("the copy", () -> tabNames().size() == 3);
		// The copy lands at index 1, before the tab that was there.
		UI.run(() -> assertEquals("dragged", BrowserData.itemMapData.get(rootTabs().getItem(1)).folder.getName()));
	}

	@Test
	public void addToFavoritesWritesTheFavoritesFile() throws Exception {
		String url = page("favorite", "Favorite Page");
		UI.run(() -> GoAction.getInstance().go(Factory.getInstance().createSite("Favorite Page", url)));
		UI.waitFor("the tab", () -> tabNames().contains("Favorite Page"));
		// Runs later because the action opens a modal message. UI.press closes that message from
		// the test thread and returns its text.
		UI.async(() -> view().getViewSite().getActionBars().getGlobalActionHandler("addToFavorites").run());
		String message = UI.press("Add to Favorites", "OK");
		assertTrue(message, message.contains("\"Favorites\""));
		// Reloading favorites.sites from the working directory through SiteDao shows that the
		// page's address was written to disk, not only added in memory.
		Folder saved = SiteDao.load(new File("favorites.sites").toURI().toURL().toExternalForm());
		assertTrue(saved.getFolderList().stream().anyMatch(f -> url.equals(f.getUrl())));
	}

	@Test
	public void searchOpensEveryEngineWithTheTermsEncoded() {
		UI.run(() -> {
			// The expected encoding of "blue sky&sea" is blue+sky%26sea: the space becomes + and
			// the & becomes %26.
			SearchControl.getInstance().text.setText("blue sky&sea");
			SearchAction.getInstance().run();
		});
		UI.waitFor("the engines", () -> tabNames().size() == 2);
		for (Browser browser : Session.getInstance().getCurrentBrowserList()) {
			// The folder of each browser is read on the UI thread, and each search engine's
			// address must carry the encoded terms.
			String searched = UI.get(() -> ((BrowserData) browser.getData()).folder.getUrl());
			assertTrue(searched, searched.contains("blue+sky%26sea"));
		}
	}

	@Test
	public void reopenOptionOpensTheLastTabsAndExitWritesTheOpenTabs() throws Exception {
		// Start option 1 makes the window advisor reopen the last tabs. The finally block sets it
		// back to 0 so the other tests start with no tabs.
		Preference.setInt(ID, "startOption", 1);
		try {
			Folder last = Session.getInstance().getCurrentOpenedFolder();
			// Adds one site to the session's current opened folder, which is what postWindowOpen
			// reopens.
			Folder tab = Factory.getInstance().createFolder(last, "Last Time", page("last", "Last Time"), null);
			assertNotNull(tab);
			UI.run(() -> {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// the advisor reaches the open window through its configurer
				IWorkbenchWindowConfigurer configurer = (IWorkbenchWindowConfigurer) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] {IWorkbenchWindowConfigurer.class}, (proxy, method, args) -> method.getName().equals("getWindow") ? window : null);
				// The proxy answers getWindow with the open workbench window and null for every
				// other method of the configurer.
				new ApplicationWorkbenchWindowAdvisor(configurer).postWindowOpen();
			});
			UI.waitFor("the reopened tab", () -> tabNames().size() == 1);
			// preShutdown writes the open tabs to current.sites. Reading that file back must show
			// exactly the one reopened tab, whose address ends with last.html.
			UI.run(() -> new ApplicationWorkbenchAdvisor().preShutdown());
			Folder written = SiteDao.load(new File("current.sites").toURI().toURL().toExternalForm());
			assertEquals(1, written.getFolderList().size());
			assertTrue(written.getFolderList().get(0).getUrl().endsWith("last.html"));
		} finally {
			Preference.setInt(ID, "startOption", 0);
		}
	}

	@Test
	public void generalPreferencesSaveAndApplyTheTitleLength() {
		// The title "A rather long page title" has 24 characters. At a title length of 20, the tab
		// shows the first 20 characters followed by "...": "A rather long page t...".
		UI.run(() -> GoAction.getInstance().go(Factory.getInstance().createSite("x", page("long", "A rather long page title"))));
		UI.waitFor("the title", () -> tabNames().contains("A rather long page t..."));
		UI.run(() -> {
			// Not blocking lets the UI block return while the dialog stays open. The slider found
			// first is the one that sets the title length.
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, GeneralPreferencePage.ID, null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			Scale scale = UI.widget(Scale.class, null);
			scale.setSelection(5);
		});
		// Apply and Close stores 5, so the same title becomes the first 5 characters plus "...",
		// which is "A rat...".
		UI.press("Preferences", "Apply and Close");
		assertEquals(5, Preference.getInt(ID, "titleLength"));
		UI.waitFor("the shorter title", () -> tabNames().contains("A rat..."));
		// Sets the title length back to 20, the value that the first wait of this test relies on.
		Preference.setInt(ID, "titleLength", 20);
	}
}
