/*
 * Gives the member tests access to the sites view: its input folder, its selection, its context
 * menu and its tool bar. It also writes temporary site files for them to load. Each helper that
 * touches widgets runs its work on the UI thread through UI.get or UI.run and can be called from
 * the test thread. Context menu items are found by their label path under the viewer control's
 * menu, through UI.menuItem.
 */
package com.dorrador.browser.tests;

import com.dorrador.browser.model.Folder;
import com.dorrador.browser.view.SitesView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;

/**
 * The sites view, its context menu and site files for the tests.
 */
public class Sites {

	public static SitesView view() {
		// showView opens the view if needed and returns the view instance.
		return UI.get(() -> (SitesView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.dorrador.browser.view.SitesView"));
	}

	/**
	 * Writes a writable site file and returns its url.
	 */
	public static String siteFile(String name, String content) {
		try {
			// Each call makes a new temporary directory, so two files may share a name. The XML
			// declaration is added in front of the content.
			Path file = Files.createTempDirectory("sites").resolve(name);
			Files.write(file, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + content).getBytes(StandardCharsets.UTF_8));
			return file.toUri().toURL().toExternalForm();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static Folder input() {
		// The viewer's input is the folder whose sites are currently shown.
		return UI.get(() -> (Folder) view().getViewer().getInput());
	}

	public static void waitForInput(String name) {
		// Waits until the view shows a folder with that name, because opening a file or going Home
		// completes later.
		UI.waitFor("the sites of " + name, () -> input() != null && name.equals(input().getName()));
	}

	public static void select(Object element) {
		// Passing true also scrolls the selected element into view.
		UI.run(() -> view().getViewer().setSelection(new StructuredSelection(element), true));
	}

	public static boolean enabled(String... path) {
		return UI.get(() -> item(path).isEnabled());
	}

	/**
	 * Chooses the item of the view's context menu, later when it opens a dialog.
	 */
	public static void choose(boolean later, String... path) {
		// later runs the choice asynchronously, so a dialog it opens can be answered from the test
		// thread. Otherwise the call waits until the item has run.
		Runnable choose = () -> item(path).notifyListeners(SWT.Selection, new Event());
		if (later) {
			UI.async(choose);
		} else {
			UI.run(choose);
		}
	}

	/**
	 * Runs the action of the view's tool bar with the text.
	 */
	public static void toolbar(String text) {
		UI.run(() -> {
			// Runs every action on the tool bar whose text matches, not only the first.
			for (IContributionItem item : view().getViewSite().getActionBars().getToolBarManager().getItems()) {
				if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
					((ActionContributionItem) item).getAction().run();
				}
			}
		});
	}

	private static MenuItem item(String... path) {
		// Finds the item by its label path in the menu attached to the viewer's control.
		return UI.menuItem(view().getViewer().getControl().getMenu(), path);
	}
}
