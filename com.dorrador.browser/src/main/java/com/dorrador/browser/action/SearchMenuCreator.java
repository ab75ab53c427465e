/*
 * Builds the drop-down menu for the search toolbar button by recursively mirroring the session's
 * engines folder as SWT menus. Each getMenu call discards the previous menu and rebuilds it, so
 * the menu follows the current folder tree. Each folder level lists, in order, optional search
 * entries, then submenus or push items for child folders, then numbered entries for its sites,
 * then a final item that shows the sites view inside that folder. Selecting an item hands a
 * folder, a folder clone or a site to the go action.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.Activator;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.util.SitesUtil;
import com.dorrador.browser.view.SitesView;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SearchMenuCreator implements IMenuCreator {
	public static final String SEARCH = Messages.getString("SearchMenuCreator.0"); //$NON-NLS-1$
	public static final String SEARCHALL = Messages.getString("SearchMenuCreator.1"); //$NON-NLS-1$
	

	/**
	 * The search menu. This SWT menu and its items must be disposed when they are
	 * no longer required.
	 */
	private Menu searchMenu;

	/**
	 * Disposes the cached menu.
	 */
	public void dispose() {

		if (searchMenu != null) {
			searchMenu.dispose();
		}
	}

	/**
	 * Disposes the old menu, creates a new menu as a child of the given parent,
	 * and fills it with menu items.
	 * 
	 * @param parent
	 *            the parent control
	 * @return a new menu
	 */
	public Menu getMenu(Control parent) {
		dispose();
		searchMenu = new Menu(parent);
		
		// Building can walk a large tree, so the busy cursor stays up until the whole menu is
		// filled.
		BusyIndicator.showWhile(parent.getDisplay(), new Runnable() { 
			public void run() { 
				createMenuItem(searchMenu, Session.getInstance().getEnginesFolder());
			} 
		}); 
		

		return searchMenu;
	}

	private void createMenuItem(final Menu current, final Folder folder) {
		// Search entries appear only when this folder has a non-empty URL and at least one child
		// folder or site. A childless engine folder is shown by its parent as a plain item
		// instead.
		if(folder.getUrl()!=null && !folder.getUrl().equals("") && (!folder.getFolderList().isEmpty() || !folder.getSiteList().isEmpty())) {
			MenuItem item = new MenuItem(current, SWT.PUSH);
			item.setText(SEARCH);
			item.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					// This entry passes a clone of the folder, whereas the search-all entry passes
					// the folder itself.
					GoAction.getInstance().go(Factory.getInstance().cloneFolder(folder));
				}
				public void widgetSelected(SelectionEvent e) {
					widgetDefaultSelected(e);
				}
			});
			
			new MenuItem(current, SWT.SEPARATOR);
			
			// Search-all is added only when getChildUrlNum reports at least one child URL under
			// this folder.
			if(SitesUtil.getChildUrlNum(folder)>0) {
				item = new MenuItem(current, SWT.PUSH);
				item.setText(SEARCHALL);
				item.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						GoAction.getInstance().go(folder);
					}
					public void widgetSelected(SelectionEvent e) {
						widgetDefaultSelected(e);
					}
				});
				
				new MenuItem(current, SWT.SEPARATOR);
			}
		}
		
		int folderNum = folder.getFolderList().size();
		if(folderNum>0) {
			Folder[] folders = folder.getFolderList().toArray(new Folder[folderNum]);
			for(int i = 0; i < folderNum; i++) {
				final Folder temp = folders[i];
				// A child with no folders or sites becomes a push item, or is skipped when it has
				// no URL. Any other child becomes a cascade submenu built by recursion. Its icon
				// shows whether that folder has a URL.
				if(temp.getFolderList().size()==0 && temp.getSiteList().size()==0) {
					if(temp.getUrl()==null || temp.getUrl().equals(""))
						continue;
					
					MenuItem item = new MenuItem(current, SWT.PUSH);
					item.setText(temp.getName());
					item.setImage(Activator.getImage(IImageKeys.FOLDERSITE));
					item.addSelectionListener(new SelectionListener() {
						public void widgetDefaultSelected(SelectionEvent e) {
							GoAction.getInstance().go(temp);
						}
						public void widgetSelected(SelectionEvent e) {
							widgetDefaultSelected(e);
						}
					});
				}
				else {
					MenuItem item = new MenuItem(current, SWT.CASCADE);
					item.setText(temp.getName());
					if(temp.getUrl()!=null && !temp.getUrl().equals(""))
						item.setImage(Activator.getImage(IImageKeys.FOLDERSITE));
					else
						item.setImage(Activator.getImage(IImageKeys.FOLDER));
					Menu menu = new Menu(item);
					item.setMenu(menu);
					
					createMenuItem(menu, temp);
				}
			}
		}
		
		int siteNum = folder.getSiteList().size();
		if(siteNum>0) {
			Site[] site = folder.getSiteList().toArray(new Site[siteNum]);
			for(int i = 0; i < siteNum; i++) {
				final Site temp = site[i];
				MenuItem item = new MenuItem(current, SWT.PUSH);
				// Sites are numbered from 1 in list order, so the third site reads "3. name".
				item.setText((i+1) + ". " + temp.getName()); //$NON-NLS-1$
				item.setImage(Activator.getImage(IImageKeys.BROWSER));
				item.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						GoAction.getInstance().go(temp);
					}
					public void widgetSelected(SelectionEvent e) {
						widgetDefaultSelected(e);
					}
				});
			}
		}
		
		// Every level ends with a separator and an item that opens the sites view, clears its
		// current job and goes into this folder. If the view fails to open, an error dialog is
		// shown.
		new MenuItem(current, SWT.SEPARATOR);
		
		MenuItem item = new MenuItem(current, SWT.PUSH);
		item.setText(Messages.getString("GoMenuCreator.6")); //$NON-NLS-1$
		item.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				try {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					SitesView view = (SitesView) window.getActivePage().showView("com.dorrador.browser.view.SitesView"); //$NON-NLS-1$
					if (view != null) {
						view.setCurrentJob(null);
						view.goInto(folder);
					}
				} catch (PartInitException e1) {
					MessageDialog.openError(item.getDisplay().getActiveShell(),
							Messages.getString("GoMenuCreator.7"), Messages.getString("GoMenuCreator.8")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
	}

	/**
	 * This implementation does not make use of the parent menu.
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}
}
