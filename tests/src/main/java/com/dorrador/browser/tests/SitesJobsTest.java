/*
 * Drives the sites view end to end on the running workbench. Most tests write a site file with
 * Sites.siteFile, open it in the view, then work its menus, tool bar and dialogs and check the
 * model, the viewer's labels or the saved file. Widget calls go through UI.run or UI.get so they
 * execute on the user interface thread, and UI.waitFor polls for anything that arrives later, such
 * as a loaded file, a rebuilt Home or an opened dialog. The view, the site file list preference
 * and the open tabs are shared by all tests, so home() resets them after each one.
 */
package com.dorrador.browser.tests;

import static com.dorrador.browser.tests.Sites.choose;
import static com.dorrador.browser.tests.Sites.enabled;
import static com.dorrador.browser.tests.Sites.input;
import static com.dorrador.browser.tests.Sites.select;
import static com.dorrador.browser.tests.Sites.siteFile;
import static com.dorrador.browser.tests.Sites.toolbar;
import static com.dorrador.browser.tests.Sites.view;
import static com.dorrador.browser.tests.Sites.waitForInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.dorrador.browser.dao.SiteDao;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.preference.SitePreferencePage;
import com.dorrador.browser.session.Session;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the sites view, driven through its menus, tool bar and dialogs.
 */
public class SitesJobsTest {

	/**
	 * Preference node under which both the site file list and the show-favorites switch are read
	 * and written.
	 */
	private static final String ID = "com.dorrador.browser";

	/**
	 * Root Mine holds one folder, Local, which has a page of its own and the site Second, then the
	 * site Index; the tests count on getFolderList().get(0) being Local and getSiteList().get(0)
	 * being Index.
	 */
	private static final String MINE = "<Folder name=\"Mine\"><Folder name=\"Local\" url=\"" + Pages.page("local", "Local") + "\">"
			+ "<Site name=\"Second\" url=\"" + Pages.page("second", "Second") + "\" /></Folder>"
			+ "<Site name=\"Index\" url=\"" + Pages.page("index", "Index") + "\" description=\"the index page\" /></Folder>";

	@After
	public void home() {
		// Runs after every test: the view is saved first, so any edits are written out before the
		// site file list is emptied and the tabs are closed.
		UI.run(() -> view().doSave(new NullProgressMonitor()));
		Preference.setStringList(ID, "siteFileList", new ArrayList<String>());
		Pages.closeAllTabs();
	}

	/**
	 * Writes MINE under the name, opens it in the view and returns the view's input only once that
	 * input is the root named Mine, so callers get the very folder the view shows.
	 */
	private static Folder open(String name) {
		String file = siteFile(name, MINE);
		UI.run(() -> view().openSiteFile(file));
		waitForInput("Mine");
		return input();
	}

	@Test
	public void homeListsFavoritesSiteFilesAndNewsAndNavigates() {
		String file = siteFile("home.sites", MINE);
		// Setting the list alone is followed by firing the change event on the workbench store by
		// hand; the wait then expects Home with three folders, read below as favorites at index 0,
		// this file at 1 and the news folder at 2.
		Preference.setStringList(ID, "siteFileList", Arrays.asList(file));
		UI.run(() -> PlatformUI.getPreferenceStore().firePropertyChangeEvent("siteFileList", "", file));
		UI.waitFor("home", () -> input() != null && input().getName().equals("Home") && input().getFolderList().size() == 3);
		Folder home = input();
		Folder mine = home.getFolderList().get(1);
		UI.run(() -> {
			ILabelProvider labels = (ILabelProvider) view().getViewer().getLabelProvider();
			// Only the first word of the favorites label is compared; a file's label is its name
			// followed by a count in brackets.
			assertEquals("favorites.sites", labels.getText(home.getFolderList().get(0)).split(" ")[0]);
			assertEquals("home.sites (3)", labels.getText(mine));
			// The site at index 1 of the news folder is expected to read "2.BBC News", with a
			// number and a dot before its name.
			assertEquals("2.BBC News", labels.getText(home.getFolderList().get(2).getSiteList().get(1)));
			// A site file and the news folder are drawn with different images.
			assertNotSame(labels.getImage(mine), labels.getImage(home.getFolderList().get(2)));
			// Making Mine the input starts the history that Back and Forward walk: Back returns to
			// Home, Forward goes to Mine again, and Up leaves Mine for its parent Home.
			view().goInto(mine);
		});
		waitForInput("Mine");
		toolbar("Back");
		waitForInput("Home");
		toolbar("Forward");
		waitForInput("Mine");
		toolbar("Up");
		waitForInput("Home");
	}

	@Test
	public void openSiteFileShowsItFirstInTheListAndSaveWritesIt() throws Exception {
		Folder mine = open("open.sites");
		String file = Session.getInstance().getFile(mine);
		// Opening a file puts its path at the head of the site file list.
		assertEquals(file, Preference.getStringList(ID, "siteFileList").get(0));
		select(mine.getSiteList().get(0));
		// Deleting Index, the only direct site, marks the view dirty; saving clears the flag, and
		// reading the file back from disk shows no direct sites, while Local stays in the folder
		// list.
		choose(false, "Delete");
		UI.run(() -> {
			assertTrue(view().isDirty());
			view().doSave(new NullProgressMonitor());
			assertFalse(view().isDirty());
		});
		assertTrue(SiteDao.load(file).getSiteList().isEmpty());
	}

	@Test
	public void writableFilesAreEditedThroughTheClipboardAndReadOnlyFilesRefuse() {
		Folder mine = open("edit.sites");
		Folder local = mine.getFolderList().get(0);
		select(mine.getSiteList().get(0));
		// Index is copied and pasted onto Local, where it lands after the existing Second.
		choose(false, "Copy");
		select(local);
		choose(false, "Paste");
		assertEquals(Arrays.asList("Second", "Index"), UI.get(() -> Arrays.asList(local.getSiteList().get(0).getName(), local.getSiteList().get(1).getName())));
		// A new folder under the selected Local starts an inline rename; cancelling it keeps the
		// default name New Folder, and the added folder leaves the view dirty.
		choose(false, "Site File", "New", "Folder");
		UI.run(() -> view().getViewer().cancelEditing());
		assertEquals("New Folder", UI.get(() -> local.getFolderList().get(0).getName()));
		assertTrue(UI.get(() -> view().isDirty()));
		// The Browse > Home item is fired directly; menuItem fills each menu as if it were shown
		// before looking up the label.
		UI.run(() -> UI.menuItem(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar(), "Browse", "Home")
				.notifyListeners(SWT.Selection, new Event()));
		// Home fills in as its files load: the bundle's News comes last
		UI.waitFor("home with the news", () -> input().getName().equals("Home") && !input().getFolderList().isEmpty()
				&& "News".equals(input().getFolderList().get(input().getFolderList().size() - 1).getName()));
		Folder news = UI.get(() -> input().getFolderList().get(input().getFolderList().size() - 1));
		// Sites of the bundled News file are read only, so Delete, Cut and Rename stay disabled
		// for them.
		select(news.getSiteList().get(0));
		assertFalse(enabled("Delete"));
		assertFalse(enabled("Cut"));
		assertFalse(enabled("Rename"));
	}

	@Test
	public void openShowsASiteAndOpenAllAFolderWithItsChildren() {
		Folder mine = open("browse.sites");
		select(mine.getSiteList().get(0));
		// Open shows the one site in a tab named after it; Open All on Local then opens two tabs,
		// one for Local's own page and one for Second.
		choose(false, "Open");
		UI.waitFor("the site's tab", () -> Pages.tabNames().contains("Index"));
		Pages.closeAllTabs();
		select(mine.getFolderList().get(0));
		choose(false, "Open All");
		UI.waitFor("the folder's tabs", () -> Pages.tabNames().size() == 2);
	}

	@Test
	public void sitePropertiesRefuseAnEmptyNameAndSaveAChange() {
		Folder mine = open("properties.sites");
		Site index = mine.getSiteList().get(0);
		select(index);
		choose(true, "Properties");
		// The name field is found as the visible Text whose content is Index.
		UI.waitFor("the properties", () -> UI.widget(Text.class, "Index") != null);
		Text name = UI.widget(Text.class, "Index");
		UI.run(() -> name.setText(""));
		// With an empty name, Apply and Close brings up an Error dialog with the message and
		// leaves the properties open, so the same Text can be edited again.
		UI.press("Properties for Index", "Apply and Close");
		assertTrue(UI.press("Error", "OK").contains("name must not be empty"));
		UI.run(() -> name.setText("Renamed"));
		UI.press("Properties for Index", "Apply and Close");
		// The change is written into the Site object itself and marks the view dirty.
		UI.waitFor("the dirty file", () -> view().isDirty());
		assertEquals("Renamed", index.getName());
	}

	@Test
	public void findSelectsTheNextMatchAndSaysWhenThereIsNone() {
		Folder mine = open("find.sites");
		select(mine);
		choose(true, "Find...");
		UI.waitFor("the find dialog", () -> UI.widget(Button.class, "Backward") != null);
		// The search field is reached by position: the second child of the first composite of the
		// shell that holds the Backward button.
		Text text = UI.get(() -> (Text) ((org.eclipse.swt.widgets.Composite) UI.widget(Button.class, "Backward").getShell().getChildren()[0]).getChildren()[1]);
		UI.run(() -> text.setText("second"));
		UI.press("Find", "Find");
		// Searching from Mine, the first match is Second inside Local; a second Find has nothing
		// left, and the message dialog titled Find carries the text the OK press returns.
		Site second = mine.getFolderList().get(0).getSiteList().get(0);
		assertEquals(second, UI.get(() -> ((IStructuredSelection) view().getViewer().getSelection()).getFirstElement()));
		UI.press("Find", "Find");
		assertTrue(UI.press("Find", "OK").contains("No more sites found forward."));
		UI.run(() -> text.getShell().close());
	}

	@Test
	public void searchUrlsCollectsTheMatchesUnderSearchResults() {
		Folder mine = open("search.sites");
		UI.run(() -> {
			view().getSearchText().getSearchText().setText("second");
			view().getSearchUrls().run();
		});
		// The matches for "second" go into a folder named after the keyword under the file's
		// search results folder, holding the one matching site.
		Folder results = Session.getInstance().getSearchResultsFolder(mine);
		UI.waitFor("the results", () -> !results.getFolderList().isEmpty() && results.getFolderList().get(0).getSiteList().size() == 1);
		assertEquals("second", results.getFolderList().get(0).getName());
		UI.run(() -> view().getSearchText().getSearchText().setText(""));
		// With empty keywords the action opens a modal "No keywords" dialog, so it is started with
		// UI.async; UI.run would block until the dialog closed, and press answers it.
		UI.async(() -> view().getSearchUrls().run());
		assertTrue(UI.press("No keywords", "OK").contains("Please input keywords"));
	}

	@Test
	public void sitesPreferencesReloadHome() {
		UI.run(() -> {
			// The dialog opens without blocking so this thread can keep working its widgets;
			// setSelection on an SWT button sends no event, so the Selection listeners are
			// notified by hand.
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, SitePreferencePage.ID, null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			Button favorites = UI.widget(Button.class, "Show the favorites");
			favorites.setSelection(false);
			favorites.notifyListeners(org.eclipse.swt.SWT.Selection, null);
		});
		UI.press("Preferences", "Apply and Close");
		try {
			// Applying the page rebuilds Home without the favorites folder; the finally sets the
			// preference back to true even when the wait times out, so later tests see favorites
			// again.
			UI.waitFor("home without favorites", () -> input().getName().equals("Home") && input().getFolderList().stream().noneMatch(f -> f == Session.getInstance().getFavoritesFolder()));
		} finally {
			Preference.setString(ID, "showFavoritesSiteFile", "true");
		}
	}
}
