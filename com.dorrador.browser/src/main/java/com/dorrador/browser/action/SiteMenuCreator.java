/*
 * Builds a drop-down menu listing each browser in the current session, and choosing an entry asks
 * the browser view to activate that browser's tab. getMenu(Control) disposes the previous menu,
 * looks up the view, then adds one push item per browser, labelled with its folder's name and an
 * image chosen by the folder's mode. The Menu-parent variant returns null, so this creator only
 * supplies menus for controls.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.session.BrowserData;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.view.BrowserView;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

public class SiteMenuCreator implements IMenuCreator {

	private final IWorkbenchWindow window;
	
	private BrowserView view;
	
	private Menu siteMenu;
	
	public SiteMenuCreator(IWorkbenchWindow window) {
		super();
		this.window = window;
	}

	@Override
	public void dispose() {
		if(siteMenu != null)
			siteMenu.dispose();
	}

	@Override
	public Menu getMenu(Control parent) {
		// Disposing first means a menu built on an earlier call is released before the field is
		// overwritten.
		dispose();
		// The view is looked up again on every build, and the item listeners read this field when
		// clicked, so they use the view found by the latest build.
		view = (BrowserView) window.getActivePage().findView(BrowserView.ID);
		siteMenu = new Menu(parent);
		List<Browser> currentBrowsersList = Session.getInstance().getCurrentBrowserList();
		Iterator<Browser> iter = currentBrowsersList.iterator();
		while(iter.hasNext())
			createMenuItem(iter.next());
		
		return siteMenu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		return null;
	}
	
	
	private void createMenuItem(Browser browser) {
		final BrowserData data = (BrowserData)browser.getData();
		MenuItem item = new MenuItem(siteMenu, SWT.PUSH);
		item.setText(data.folder.getName());
		// The folder's mode is used directly as an index into browserImage, so it must lie within
		// that array's bounds.
		item.setImage(BrowserData.browserImage[data.folder.getMode()]);
		item.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				view.activeBrowserTab(data);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Plain selection is routed to default selection so that both a click and a
				// default selection activate the same tab.
				widgetDefaultSelected(e);
			}
			
		});
	}

}
