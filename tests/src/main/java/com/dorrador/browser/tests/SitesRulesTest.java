/*
 * Checks the model and helpers beneath the sites view mostly without its menus: reading and
 * writing site files, the counts, ownership and insertion of SitesUtil, the level carried in
 * SiteFile names, the content provider's split of large folders, the sorter's order and the find
 * dialog's walk. Most tests build trees with the Factory singleton and check results directly. The
 * sorter and find tests run on the user interface thread because they create viewers, and the find
 * test opens a file in the live view.
 */
package com.dorrador.browser.tests;

import static com.dorrador.browser.tests.Sites.siteFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorrador.browser.action.SorterAction;
import com.dorrador.browser.dao.SiteDao;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.model.SiteFile;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.ui.dialog.SiteFindDialog;
import com.dorrador.browser.util.SitesUtil;
import com.dorrador.browser.viewers.SitesViewContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The rules the sites view's jobs rest on.
 */
public class SitesRulesTest {

	/**
	 * Shared factory singleton that builds every folder and site in these tests.
	 */
	private static final Factory FACTORY = Factory.getInstance();

	@Test
	public void siteFilesKeepModeUserAndUnicodeNamesAndUnreadableFilesLoadNothing() throws Exception {
		// Non-ASCII names and descriptions, mode 2 and user bob must survive saving and loading
		// back through a file URL.
		Folder root = FACTORY.createFolder("Caf\u00e9 \u2615", "http://a.example/", "d\u00e9j\u00e0");
		FACTORY.createFolder(root, "Tree", null, null, "bob", 2);
		FACTORY.createSite(root, "\u65e5\u672c", "http://b.example/", null, "bob");
		File file = File.createTempFile("round", ".sites");
		assertTrue(SiteDao.save(file, root));
		Folder loaded = SiteDao.load(file.toURI().toURL().toExternalForm());
		assertEquals("Caf\u00e9 \u2615", loaded.getName());
		assertEquals("d\u00e9j\u00e0", loaded.getDescription());
		assertEquals(2, loaded.getFolderList().get(0).getMode());
		assertEquals("bob", loaded.getFolderList().get(0).getUser());
		assertEquals("\u65e5\u672c", loaded.getSiteList().get(0).getName());
		// Loading rebuilds parent links, so a loaded site's parent is the loaded root itself.
		assertSame(loaded, loaded.getSiteList().get(0).getParent());
		// A missing file and malformed XML both load as null rather than throwing.
		assertNull(SiteDao.load(new File(file.getParentFile(), "missing.sites").toURI().toURL().toExternalForm()));
		String broken = siteFile("broken.sites", "<Folder name=");
		assertNull(SiteDao.load(broken));
	}

	@Test
	public void sitesUtilCountsFindsTheOwnFileAndInsertsInPlace() {
		// In this tree Page has a url and the site S, Empty has neither, and T's url is empty; the
		// counts below are taken over that shape.
		Folder root = Session.getInstance().loadFolder(new SiteFile(siteFile("util.sites", "<Folder name=\"Util\"><Folder name=\"Page\" url=\"http://p.example/\"><Site name=\"S\" url=\"http://s.example/\"/></Folder><Folder name=\"Empty\"/><Site name=\"T\" url=\"\"/></Folder>")), null);
		Folder page = root.getFolderList().get(0);
		assertEquals(2, SitesUtil.getTotal(page));
		assertEquals(3, SitesUtil.getTotal(root));
		assertEquals(1, SitesUtil.getChildUrlNum(root));
		String file = Session.getInstance().getFile(root);
		// getOwnFile walks up from S, two levels down, to the file registered for the root; a site
		// made outside any file counts as read only.
		assertEquals(file, SitesUtil.getOwnFile(page.getSiteList().get(0)));
		assertFalse(SitesUtil.isReadOnly(page));
		assertTrue(SitesUtil.isReadOnly(FACTORY.createSite("Loose", "http://l.example/")));

		// A site under the search results folder counts as a search result and belongs to no file.
		Folder results = Session.getInstance().getSearchResultsFolder(root);
		Site found = FACTORY.createSite(FACTORY.createFolder(results, "s", null, null), "S", "http://s.example/", null);
		assertTrue(SitesUtil.isSearchResult(found));
		assertNull(SitesUtil.getOwnFile(found));

		Site before = FACTORY.createSite("before", "x:1");
		Site after = FACTORY.createSite("after", "x:2");
		Site end = FACTORY.createSite("end", "x:3");
		Site target = root.getSiteList().get(0);
		// With target T, true inserts before it and false after it, and a null target appends,
		// giving before, T, after, end; a folder not loaded from a file is read only, so adding to
		// it returns null.
		SitesUtil.addSites(before, root, target, true);
		SitesUtil.addSites(after, root, target, false);
		SitesUtil.addSites(end, root, null, false);
		List<String> names = new ArrayList<String>();
		root.getSiteList().forEach(s -> names.add(s.getName()));
		assertEquals(List.of("before", "T", "after", "end"), names);
		assertSame(root, end.getParent());
		assertNull(SitesUtil.addSites(FACTORY.createSite("no", "x:4"), FACTORY.createFolder("Read only"), null, false));
	}

	@Test
	public void siteFileNamesCarryTheMemberLevel() {
		// A level in brackets is cut from the name and sets the version to PREMIER or FREE; a
		// plain URL keeps its whole name and version 0.
		SiteFile premier = new SiteFile("Top Sites(Premier)");
		assertEquals("Top Sites", premier.getName());
		assertEquals(SiteFile.PREMIER, premier.getVersion());
		assertEquals(SiteFile.FREE, new SiteFile("Top Sites(Free)").getVersion());
		SiteFile plain = new SiteFile("file:/tmp/plain.sites");
		assertEquals("file:/tmp/plain.sites", plain.getName());
		assertEquals(0, plain.getVersion());
	}

	@Test
	public void moreThanAThousandSitesAreSplitIntoFoldersOfAThousand() {
		Folder big = FACTORY.createFolder("Big");
		for (int i = 0; i < 2500; i++) {
			FACTORY.createSite(big, "s" + i, "http://s" + i + ".example/", null);
		}
		Object[] children = new SitesViewContentProvider().getChildren(big);
		assertEquals(3, children.length);
		assertEquals("2001-3000", ((Folder) children[2]).getName());
		assertEquals(1000, ((Folder) children[0]).getSiteList().size());
		assertEquals(500, ((Folder) children[2]).getSiteList().size());
		assertSame(big.getSiteList().get(1000), ((Folder) children[1]).getSiteList().get(0));
	}

	@Test
	public void sorterPutsFoldersThenFoldersWithAPageThenSitesEachByName() {
		UI.run(() -> {
			Shell shell = new Shell();
			try {
				TreeViewer viewer = new TreeViewer(shell);
				SorterAction sorter = new SorterAction(viewer);
				sorter.setChecked(true);
				sorter.run();
				Object[] items = {FACTORY.createSite("b", "x:b"), FACTORY.createFolder("z page", "x:z"), FACTORY.createSite("a", "x:a"),
						FACTORY.createFolder("y"), FACTORY.createFolder("x")};
				viewer.getComparator().sort(viewer, items);
				List<String> names = new ArrayList<String>();
				for (Object item : items) {
					names.add(((Site) item).getName());
				}
				assertEquals(List.of("x", "y", "z page", "a", "b"), names);
			} finally {
				shell.dispose();
			}
		});
	}

	@Test
	public void findGoesForwardThroughFoldersThenSitesAndBackwardInReverse() {
		// Order holds folder A with x-one, then the sites x-two and x-three.
		String file = siteFile("order.sites", "<Folder name=\"Order\"><Folder name=\"A\"><Site name=\"x-one\" url=\"x:1\"/></Folder>"
				+ "<Site name=\"x-two\" url=\"x:2\"/><Site name=\"x-three\" url=\"x:3\"/></Folder>");
		UI.run(() -> Sites.view().openSiteFile(file));
		Sites.waitForInput("Order");
		Folder order = Sites.input();
		Site one = order.getFolderList().get(0).getSiteList().get(0);
		Site two = order.getSiteList().get(0);
		Site three = order.getSiteList().get(1);
		UI.run(() -> {
			// An anonymous subclass runs the searches in its initializer, calling downFind and
			// upFind directly: forward goes into A for x-one, then through x-two and x-three, and
			// returns false after the last; backward retraces the same order.
			new SiteFindDialog(Sites.view().getSite().getShell(), Sites.view()) {
				{
					Sites.view().getViewer().setSelection(new StructuredSelection(order));
					assertTrue(downFind(order, null, false, "x-", false, true, false));
					assertSame(one, selected());
					assertTrue(downFind(one, null, false, "x-", false, true, false));
					assertSame(two, selected());
					assertTrue(downFind(two, null, false, "x-", false, true, false));
					assertSame(three, selected());
					assertFalse(downFind(three, null, false, "x-", false, true, false));
					assertTrue(upFind(three, null, false, "x-", false, true, false));
					assertSame(two, selected());
					assertTrue(upFind(two, null, false, "x-", false, true, false));
					assertSame(one, selected());
				}
			};
		});
	}

	/**
	 * First element of the view's current selection, which each successful find sets.
	 */
	private static Object selected() {
		return ((IStructuredSelection) Sites.view().getViewer().getSelection()).getFirstElement();
	}
}
