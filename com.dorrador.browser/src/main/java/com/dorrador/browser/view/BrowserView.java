/*
 * Hosts web pages in an Eclipse view as a tree of SWT browsers. The root browser fills the view.
 * Each page opened from another gets a tab: its composite sits either in a tab folder placed above
 * the opener's browser or beside the opener's own tab, so folders nest. Opening, closing,
 * maximizing and restoring walk this widget tree through getParent and getChildren, and keep the
 * static maps in BrowserData that link data, browser, tab item and folder. currentBrowser is the
 * focused page, and the actions, status line progress, location box and shell title follow it
 * through updatedFocusBrowser.
 */
package com.dorrador.browser.view;

import com.dorrador.browser.Activator;
import com.dorrador.browser.action.GoAction;
import com.dorrador.browser.action.LocationControl;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.dao.SiteDao;
import com.dorrador.browser.dnd.BrowserDragListener;
import com.dorrador.browser.dnd.BrowserDropListener;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.GeneralPreferencePage;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.BrowserData;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.util.SitesUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;

/**
 * A view part that also serves as its tab folders' menu listener and as a saveable part whose save
 * asks the current page to run its own save command.
 */
public class BrowserView extends ViewPart implements IMenuListener, ISaveablePart {
	
	public static final String ID = "com.dorrador.browser.view.BrowserView"; //$NON-NLS-1$
	/**
	 * Where openNewBrowserTab puts a new tab relative to the opener: ON puts it in the folder
	 * above the opener's browser as a child page, while BEFORE and AFTER put it next to the
	 * opener's own tab as a sibling.
	 */
	public static final int LOCATION_ON = 0;
	public static final int LOCATION_BEFORE = 1;
	public static final int LOCATION_AFTER = 2;
	/**
	 * Read once when the class loads and used to build the root page's folder in
	 * createPartControl.
	 */
	public static final String ROOT = Preference.getString("com.dorrador.browser", "homePage"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Session singleton shared by every instance of this view; tabbed browsers are registered with
	 * it in createBrowser and unregistered when disposed.
	 */
	private static Session session = Session.getInstance();
	/**
	 * Made in createPartControl with no tab item, so closeAction does nothing for it and the menu
	 * offers no close item for it.
	 */
	private Browser rootBrowser;
	/**
	 * The page that actions, menus, progress and title act on; set to the root in
	 * createPartControl and changed afterwards only by updatedFocusBrowser.
	 */
	private Browser currentBrowser;
	private IProgressMonitor progressMonitor;
	
	/**
	 * Disposing the tab item triggers the dispose listener added in createNewTabItem, which
	 * disposes the browser, clears the map entries and removes the folder once it is empty.
	 */
	private Action closeAction = new Action(Messages.getString("BrowserView.2")) {  //$NON-NLS-1$
		public void run() {
			BrowserData data = (BrowserData) currentBrowser.getData();
			if (data != null && data.tabItem != null && !data.tabItem.isDisposed()) {
				//dispose current tabitem
				data.tabItem.dispose();
			}
		}
	};

	private Action closeAllAction = new Action(Messages.getString("BrowserView.3")) {  //$NON-NLS-1$
		public void run() {
			// Only the top folder, which sits in the root browser's composite at index 0, is
			// handled; the nested folders go with it because each tab's composite holds them.
			Control[] children = rootBrowser.getParent().getChildren();
			if (children.length != 2 || !(children[0] instanceof CTabFolder)) {
				//parent should have just two children, CTabFolder and Browser
				return;
			}

			CTabFolder folder = (CTabFolder) children[0];
			CTabItem[] items = folder.getItems();
			// getItems returns an array copy, so tabs disposed inside the loop do not shift the
			// items still to be visited.
			for (int i = 0; i < items.length; i++) {
				items[i].dispose();
			}
		}
	};
	
	/**
	 * Back and forward act on the current page only; updateBackNextBusy keeps their enabled state
	 * in line with its history.
	 */
	private Action backAction = new Action(Messages.getString("BrowserView.4"),Activator.getImageDescriptor(IImageKeys.BACK)) { //$NON-NLS-1$
		public void run() {
			currentBrowser.back();
		}
	};
	
	private Action forwardAction = new Action(Messages.getString("BrowserView.5"),Activator.getImageDescriptor(IImageKeys.FORWARD)) { //$NON-NLS-1$
		public void run() {
			currentBrowser.forward();
		}
	};

	private Action stopAction = new Action(Messages.getString("BrowserView.6"), Activator.getImageDescriptor(IImageKeys.STOP)) { //$NON-NLS-1$
		public void run() {
			// Stops only the current page; stopTreeAction below also stops every page opened as a
			// child of it.
			stopBrowser(currentBrowser, false);
		}
	};
	
	private Action stopTreeAction = new Action(Messages.getString("BrowserView.7"), Activator.getImageDescriptor(IImageKeys.STOP)) { //$NON-NLS-1$
		public void run() {
			stopBrowser(currentBrowser, true);
		}
	};

	private Action refreshAction = new Action(Messages.getString("BrowserView.9"), Activator.getImageDescriptor(IImageKeys.REFRESH)) { //$NON-NLS-1$
		public void run() {
			// Reloads only the current page; refreshTreeAction reloads its child pages as well.
			refreshBrowser(currentBrowser, false);
		}
	};
	
	private Action refreshTreeAction = new Action(Messages.getString("BrowserView.10"), Activator.getImageDescriptor(IImageKeys.REFRESH)) { //$NON-NLS-1$
		public void run() {
			refreshBrowser(currentBrowser, true);
		}
	};
	
	private Action addToFavoritesAction = new Action(Messages.getString("BrowserView.11"), Activator.getImageDescriptor(IImageKeys.ADDTOFAVORITES)) { //$NON-NLS-1$
		public void run() {
			// The folder passed on comes from cloneFolder rather than being the page's own folder,
			// which the listeners keep updating, and it is appended at the end of the favorites
			// root.
			Folder source = Factory.getInstance().cloneFolder(((BrowserData)currentBrowser.getData()).folder);
			addToFavorites(source, session.getFavoritesFolder(), false);
		}
	};
	
	private Action preferenceAction = new Action(Messages.getString("BrowserView.17")) { //$NON-NLS-1$
		public void run() {
			// The dialog opens through asyncExec, so it opens after the menu selection that ran
			// this action has been handled.
			getViewSite().getShell().getDisplay().asyncExec(new Runnable() {
				
				public void run() {
					PreferencesUtil.createPreferenceDialogOn(getViewSite().getShell(), GeneralPreferencePage.ID, null, null)
						.open();
				}
			});
		}
	};
	
	/**
	 * Stops one browser and, when stopTree is set, recurses into the browsers of its folder's
	 * child folders, looked up through folderMapData and then dataMapBrowser.
	 */
	private void stopBrowser(Browser browser, boolean stopTree) {
		browser.stop();
		// The status line and monitor show only the current page, so they are reset only when that
		// page is the one being stopped.
		if (browser == currentBrowser) {
			changedBrowserProgress(false);
			updateBackNextBusy();
			getViewSite().getActionBars().getStatusLineManager().setMessage(""); //$NON-NLS-1$
			getProgressMonitor().done();
		}
		BrowserData data = (BrowserData) browser.getData();
		// Clearing the stored progress keeps a later changedBrowserProgress call from resuming the
		// stopped load.
		data.resetProgress();
		if (stopTree) {
			Iterator<Folder> iter = data.folder.getFolderList().iterator();
			while (iter.hasNext()) {
				Folder folder = iter.next();
				Browser child = BrowserData.dataMapBrowser.get(BrowserData.folderMapData.get(folder));
				stopBrowser(child, true);
			}
		}
	}
	
	/**
	 * The same tree walk as stopBrowser, reloading instead of stopping; progress is left to each
	 * browser's listeners.
	 */
	private void refreshBrowser(Browser browser, boolean refreshTree) {
		browser.refresh();
		if (refreshTree) {
			Iterator<Folder> iter = ((BrowserData)browser.getData()).folder.getFolderList().iterator();
			while (iter.hasNext()) {
				Folder folder = iter.next();
				Browser child = BrowserData.dataMapBrowser.get(BrowserData.folderMapData.get(folder));
				refreshBrowser(child, true);
			}
		}
	}
	
	/**
	 * Reparents source under target, placing it first when head is set and last otherwise, then
	 * notifies listeners, writes the whole favorites tree to its file and tells the user. A null
	 * source or target does nothing.
	 */
	private void addToFavorites(Folder source, Folder target, boolean head) {
		if (source == null || target == null) return;
		
		source.setParent(target);
		if (head) {
			target.getFolderList().add(0, source);
		} else {
			target.getFolderList().add(source);
		}
		// Fired with null as the old value and the added folder as the new one, before the tree is
		// written.
		session.getPropertyChangeSupport().firePropertyChange(Session.PROPERTY_SITE_FAVORITES, null, source);
		SiteDao.save(new File(Site.FAVORITES_SITE_FILE), Session.getInstance().getFavoritesFolder());
		MessageDialog.openInformation(getViewSite().getShell(), Messages.getString("BrowserView.12"), "\"" + source.getName() + Messages.getString("BrowserView.14") + "\"" + target.getName() + "\"!"); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ 
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// With no margins or spacing, a tab folder and the browser below it meet edge to edge in
		// the same composite.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		
		// The root data has no tab item and no parent. Passing false below keeps the root browser
		// from being registered with the session.
		BrowserData data = new BrowserData(Factory.getInstance().createFolder(ROOT, ROOT), null, null);
		rootBrowser = createBrowser(parent, data, false);
		currentBrowser = rootBrowser;
		
		// After every resize the current page's tab chain is activated again, so the restored and
		// maximized folders match the focused page.
		parent.addControlListener(new ControlListener() {
			
			public void controlMoved(ControlEvent e) {
			}
			
			public void controlResized(ControlEvent e) {
				if (currentBrowser != null) {
					activeBrowserTab((BrowserData)currentBrowser.getData());
				}
			}
		});
	}
	
	/**
	 * Opens folder as a tab under parent (the root when null) if it has a URL, then opens its
	 * child folders recursively under that tab and its sites as tabs. The maxOpenAll cap counts
	 * only this call's direct children, and entries without a URL are skipped uncounted. Example:
	 * max 3, two subfolders with URLs and five sites gives the two subfolders plus one site. A
	 * folder without a URL hands its children straight to parent.
	 */
	public void open(Folder folder, Browser parent, boolean needActive, int location) {
		if (parent == null) 
			parent = rootBrowser;
		
		int max = Preference.getInt("com.dorrador.browser", "maxOpenAll"); //$NON-NLS-1$ //$NON-NLS-2$
		int total = 0;
		Browser current = null;
		if (folder.getUrl() != null && !folder.getUrl().equals("")) { //$NON-NLS-1$
			// The new tab becomes the parent of the children so they nest inside it; location
			// applies only to this tab, and children always open ON.
			current = parent = openNewBrowserTab(parent, folder, location);
		}
		
		Iterator<Folder> folderIter = folder.getFolderList().iterator();
		while (folderIter.hasNext() && total < max) {
			Folder temp = folderIter.next();
			if (temp.getUrl() == null || temp.getUrl().equals(""))  //$NON-NLS-1$
				continue;
			// needActive is false here, so only the outermost call activates its tab.
			open(temp, parent, false, LOCATION_ON);
			total++;
		}
		
		Iterator<Site> siteIter = folder.getSiteList().iterator();
		while (siteIter.hasNext() && total < max) {
			Site temp = siteIter.next();
			if (temp.getUrl() == null || temp.getUrl().equals("")) //$NON-NLS-1$
				continue;
			openNewBrowserTab(parent, Factory.getInstance().toFolder(temp), LOCATION_ON);
			total++;
		}
		
		// Activation happens only when this call opened a tab of its own.
		if (current != null && needActive)
			activeBrowserTab((BrowserData)current.getData());
	}
	
	/**
	 * Makes a browser that fills its composite, attaches its data, registers it with the session
	 * when asked, hooks the listeners, loads the folder's URL if one is set, and records it in
	 * dataMapBrowser keyed by its data.
	 */
	private Browser createBrowser(Composite parent, BrowserData data, boolean needRegister) {
		Browser newBrowser = new Browser(parent, SWT.NONE);
		newBrowser.setData(data);
		newBrowser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (needRegister)
			session.registerBrowser(newBrowser);
		
		addBrowserListeners(newBrowser);
		String url = data.folder.getUrl();
		if (url != null && !url.equals("")) { //$NON-NLS-1$
			newBrowser.setUrl(url);
		}
		BrowserData.dataMapBrowser.put(data, newBrowser);
		return newBrowser;
	}
	
	/**
	 * With LOCATION_ON, or when the target has no tab (the root), the new tab goes in the folder
	 * above the target browser in the target's own composite, which is created first if needed,
	 * and the new page becomes a child of the target. Otherwise the tab goes beside the target's
	 * tab in the target's folder, and the new page takes the target's parent, becoming its
	 * sibling.
	 */
	private Browser openNewBrowserTab(Browser targetBrowser, Folder folder, int location) {
		BrowserData data = (BrowserData) targetBrowser.getData();
		CTabItem target = data.tabItem; 
		CTabFolder tabFolder;
		if (location == LOCATION_ON || target == null) {
			Composite parent = targetBrowser.getParent();
			// A lone child is the browser itself. The new folder is moved above it to index 0, the
			// slot that every other method checks for the folder.
			if (parent.getChildren().length == 1) {
				tabFolder = createCTabFolder(parent);
				tabFolder.moveAbove(targetBrowser);  //move to the first
				parent.layout(true);
			} else {
				Control[] children = parent.getChildren();
				// A composite with children but no folder at index 0 also gets a new folder ahead
				// of the browser.
				if (children.length < 1 || ! (children[0] instanceof CTabFolder) ) {
					tabFolder = createCTabFolder(parent);
					tabFolder.moveAbove(targetBrowser);  //move to the first
					parent.layout(true);
				} else {
					tabFolder = (CTabFolder)children[0];
				}
			}
		} else {
			// BEFORE or AFTER: reuse the target's folder and take the target's parent as the new
			// page's parent.
			tabFolder = target.getParent();
			data = data.parent;
		}

		// Each tab holds a composite rather than the browser, so a nested folder can later be
		// placed above that browser within the same composite.
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		
		// For LOCATION_ON, target belongs to the enclosing folder and not to this one, so
		// createNewTabItem appends the tab.
		CTabItem newItem = createNewTabItem(tabFolder, target, location);
		Browser newBrowser = createBrowser(composite, new BrowserData(folder, newItem, data), true);
		newItem.setControl(composite);
		return newBrowser;
	}
	
	/**
	 * Builds a folder with the selection colors from preferences and starts it restored, as a tab
	 * strip across the top with the browser filling the rest. It then attaches the context menu,
	 * maximize and restore handling, and drag and drop.
	 */
	private CTabFolder createCTabFolder(Composite parent) {
		final CTabFolder folder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
		folder.setSelectionBackground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "selectTabBackgroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
		folder.setSelectionForeground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "selectTabForegroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
		folder.setSimple(false);
		folder.setMaximizeVisible(true);
		folder.setUnselectedCloseVisible(true);
		folder.setUnselectedImageVisible(true);
		folder.setTabHeight(22);
		
		restoreFolder(folder);
		
		createContextMenu(folder);

		addMaxRestoreListener(folder);
		
		addDragAndDropListener(folder);
		
		return folder;
	}
	
	/**
	 * setRemoveAllWhenShown empties the menu before each showing and this view's menuAboutToShow
	 * refills it, so the separator added here lasts only until the first showing.
	 */
	private void createContextMenu(CTabFolder folder) {
		MenuManager contextMenu = new MenuManager("#PopUp"); //$NON-NLS-1$
		contextMenu.add(new Separator("additions")); //$NON-NLS-1$
		contextMenu.setRemoveAllWhenShown(true);	
		contextMenu.addMenuListener(this);
		Menu menu = contextMenu.createContextMenu(folder);
		folder.setMenu(menu);
	}

	/**
	 * A double-click on empty tab-strip space toggles the folder between maximized and restored,
	 * and a double-click on a tab calls setMode on that tab's data.
	 */
	private void addMaxRestoreListener(final CTabFolder folder) {
		folder.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				CTabItem item = folder.getItem(new Point(e.x, e.y));
				if (item == null) {
					if (folder.getMaximized()) {
						restoreFolder(folder);
					} else {
						maximizeFolder(folder);
					}
				} else {
					BrowserData data = BrowserData.itemMapData.get(item);
					if (data != null)
						data.setMode();
				}
				
			}
			@Override
			public void mouseDown(MouseEvent e) {
				CTabItem item = folder.getItem(new Point(e.x, e.y));
				if (item == null) return;
				// Clicks more than 20 pixels left of a tab's right edge activate the folder; the
				// rightmost 20 pixels, where SWT.CLOSE tabs draw their close button, are excluded.
				if ((item.getBounds().x + item.getBounds().width)  - 20  > e.x) {
					postFolderActivated(folder);
				}
			}
			
			
		});
		
		// The folder's own maximize and restore buttons, shown through setMaximizeVisible, lead to
		// the same methods as a double-click.
		folder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void maximize(CTabFolderEvent event) {
				maximizeFolder(folder);
			}

			@Override
			public void restore(CTabFolderEvent event) {
				restoreFolder(folder);
			}
			
		});
		
		folder.addSelectionListener(new SelectionListener() {
			
			// Plain and default selection are handled alike: the folder is activated, which
			// maximizes it if needed and focuses the selected tab's page.
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				postFolderActivated(folder);
			}
		});
	}
	
	/**
	 * Tabs are dragged and dropped through LocalSelectionTransfer, which carries data only within
	 * this running application; the listeners get this view and the folder.
	 */
	private void addDragAndDropListener(CTabFolder folder) {
		//set draglisten
		int operations = DND.DROP_MOVE | DND.DROP_COPY;
		DragSource dragSource = new DragSource(folder, operations);
		Transfer[] transferTypes= new Transfer[] {LocalSelectionTransfer.getTransfer()};
		dragSource.setTransfer(transferTypes);
		dragSource.addDragListener(new BrowserDragListener(this, folder));
		
		//set dropListener
		operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_TARGET_MOVE | DND.DROP_DEFAULT;
		DropTarget dropTarget = new DropTarget(folder, operations);
		dropTarget.setTransfer(transferTypes);
		dropTarget.addDropListener(new BrowserDropListener(this, folder));
		
	}
	
	/**
	 * Appends the tab unless tabItem belongs to this folder. In that case BEFORE inserts it at
	 * tabItem's index and any other location just after it. Example: tabs A, B and C with tabItem
	 * B at index 1 give index 1 for BEFORE, putting the new tab ahead of B, and index 2 for AFTER
	 * or ON.
	 */
	public CTabItem createNewTabItem(final CTabFolder folder, CTabItem tabItem, int location) {
		int index = folder.getItemCount();
		if (tabItem != null && folder.indexOf(tabItem) >= 0) {
			if (location == LOCATION_BEFORE)
				index = folder.indexOf(tabItem);
			else 
				index = folder.indexOf(tabItem) + 1;
		}	
		final CTabItem newItem = new CTabItem(folder, SWT.CLOSE, index);
		
		newItem.addDisposeListener(new DisposeListener() {
			
			// Teardown for a tab closed from its button, closeAction, closeAllAction or the page's
			// own close request: dispose its browser, drop its three map entries and dispose its
			// composite. When the folder is left empty, it is removed and its space goes back to
			// the browser below it.
			public void widgetDisposed(DisposeEvent e) {
				BrowserData data = BrowserData.itemMapData.get(newItem);
				
				if (data != null) {
					Browser closed = BrowserData.dataMapBrowser.get(data);
					if (closed != null && !closed.isDisposed()) {		
						closed.dispose();
					}
					BrowserData.itemMapData.remove(newItem);
					BrowserData.folderMapData.remove(data.folder);
					BrowserData.dataMapBrowser.remove(data);
				}
				// The composite also holds any nested folder, so nested tabs are disposed with it
				// and each runs this same teardown.
				newItem.getControl().dispose();		
				
				if (folder.getItemCount() > 0) return;
				
				Composite parent = folder.getParent();
				Control[] children = parent.getChildren();
				// In the usual [folder, browser] composite, children[1] is the browser below the
				// emptied folder, and focus moves to it unless it is already current.
				if (children.length > 1 && children[1] instanceof Browser && children[1] != currentBrowser) {
					updatedFocusBrowser((Browser) children[1]);
				}
				// currentBrowser is now that lower browser, and it is made to fill the composite
				// again, undoing the zero height hint that maximizeFolder gave it.
				currentBrowser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				CTabFolder parentFolder = getParentFolder(folder);
				// The enclosing folder, if any, is set back to non-simple tabs before this nested
				// folder is disposed.
				if (parentFolder != null) parentFolder.setSimple(false);
				folder.dispose();
				parent.layout(true);
			}
		});
		
		return newItem;
	}
	
	/**
	 * Shrinks a folder to a tab strip above its sibling browser, which then fills the composite
	 * and takes focus. The folder's minimized flag marks this state, and an already minimized
	 * folder gets only the focus step. The folder is drawn simple, and an enclosing maximized
	 * folder is drawn non-simple.
	 */
	public void restoreFolder(CTabFolder folder) {		
		Composite parent = folder.getParent();
		Control[] children = parent.getChildren();
		if (children.length > 1 && children[1] instanceof Browser && children[1] != currentBrowser) {
			updatedFocusBrowser((Browser) children[1]);
		}
		
		if (folder.getMinimized()) return;
		
		// After the focus step, currentBrowser is the sibling browser, so the zero height hint set
		// by maximizeFolder is replaced by a full fill.
		currentBrowser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		folder.setMinimized(true);
		folder.setMaximized(false);
		// Filling only the width makes the folder take just its tab-strip height, leaving the rest
		// to the browser.
		folder.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Restores the ordinary selection colors; updatedFocusBrowser gives the focused page's
		// folder the current-tab pair.
		folder.setSelectionBackground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "selectTabBackgroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
		folder.setSelectionForeground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "selectTabForegroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
		parent.layout(true);
		
		folder.setSimple(true);
		CTabFolder parentFolder = getParentFolder(folder);
		if (parentFolder != null && parentFolder.getMaximized()) {
			parentFolder.setSimple(false);
		}
	}
	
	/**
	 * Lets the folder fill its composite by giving the browser below it (children[1]) a zero
	 * height hint. It selects the first tab when none is selected and focuses the page shown
	 * there, following nested folders down through getSelectedBrowser. An already maximized folder
	 * is left unchanged.
	 */
	public void maximizeFolder(CTabFolder folder) {
		if (folder.getMaximized()) return;

		Control[] children = folder.getParent().getChildren();
		if (children.length > 1) {
			GridData data = new GridData();
			data.heightHint = 0;
			children[1].setLayoutData(data);
		}

		folder.setMinimized(false);
		folder.setMaximized(true);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		folder.setSelectionBackground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "selectTabBackgroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
		folder.setSelectionForeground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "selectTabForegroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
		if (folder.getItemCount() > 0 && folder.getSelection() == null) 
			folder.setSelection(0);
		folder.getParent().layout(true);
		
		Browser selected = getSelectedBrowser(folder);
		if (selected != null && selected != currentBrowser)
			updatedFocusBrowser(selected);
		
		// currentBrowser's parent is a tab composite whose parent is this folder when the current
		// page is one of its tabs; in that case this folder is drawn non-simple and the enclosing
		// folder simple.
		if (currentBrowser.getParent().getParent() == folder) {
			folder.setSimple(false);
		}
		
		CTabFolder parentFolder = getParentFolder(folder);
		if (parentFolder != null) {
			parentFolder.setSimple(true);
		}
	}

	/**
	 * Brings data's page to the front. It walks up from the page's folder to the folder on the
	 * root's composite, restoring and stacking each one. It then pops them from the top down,
	 * selecting in each parent the tab that leads to the child folder and maximizing each. Finally
	 * the page's own tab is selected and its folder activated. A page without a tab (the root) is
	 * ignored.
	 */
	public void activeBrowserTab(BrowserData data) {
		if (data.tabItem == null) return;
		Stack<CTabFolder> folderStack = new Stack<CTabFolder>();
		CTabFolder folder = data.tabItem.getParent();
		while ( folder != null ) {
			restoreFolder(folder);
			folderStack.push(folder);
			// The top folder sits in the same composite as the root browser, so the walk stops
			// there.
			if (folder.getParent() == getRootBrowser().getParent())
				break;
			folder = getParentFolder(folder);
		}
		// The part is activated before the folders are maximized, because the focus changes below
		// call changedBrowserProgress, which does nothing unless this view is the active part.
		getViewSite().getPage().activate(this);
		// folder now holds the top folder, which is also the first popped, so the first pass skips
		// the selection step.
		CTabFolder parentFolder = folder;
		while (!folderStack.isEmpty()) {
			folder = folderStack.pop();
			if (folder != parentFolder) {
				CTabItem[] items = parentFolder.getItems();
				for (int i = 0; i < items.length; i++) {
					// A child folder lives in a tab's composite, so the parent's tab whose control
					// is that composite is the one leading to it.
					if (items[i].getControl() == folder.getParent()) {
						parentFolder.setSelection(items[i]);
						break;
					}
				}
			}
			maximizeFolder(folder);
			parentFolder = folder;
		}
		// After the loop, folder is the page's own folder, the last one popped.
		if (data.tabItem != null) {
			folder.setSelection(data.tabItem);
			postFolderActivated(folder);
		}
	}
	
	/**
	 * A nested folder's parent is a tab composite whose parent is the enclosing folder; for the
	 * top folder that grandparent is not a folder, so the result is null.
	 */
	private CTabFolder getParentFolder(CTabFolder folder) {
		if (folder.getParent().getParent() instanceof CTabFolder) {
			return (CTabFolder) folder.getParent().getParent();
		}
		return null;
	}

	/**
	 * Makes this folder the active level: drawn non-simple and maximized if it is not already. In
	 * the selected tab's composite, a nested folder with its browser gets restored, which focuses
	 * that browser, while a lone browser is focused directly.
	 */
	public void postFolderActivated(CTabFolder folder) {
		folder.setSimple(false);
		if (!folder.getMaximized()) {
			maximizeFolder(folder);
		}
		
		Composite comp = (Composite) folder.getSelection().getControl();
		if (comp == null) return;
		Control[] children = comp.getChildren();
		if (children.length > 1 && children[0] instanceof CTabFolder) {
			restoreFolder(((CTabFolder)children[0]));
		} else if (children.length == 1 && children[0] instanceof Browser && children[0] != currentBrowser) {
			updatedFocusBrowser((Browser)children[0]);
		}
	}
	
	/**
	 * Finds the page shown in a maximized folder. The selected tab's composite holds either just a
	 * browser, or a folder and a browser. In the second case a restored inner folder means its
	 * browser is the one shown, otherwise the search goes into the inner folder. Null is returned
	 * for a null or minimized folder or any other layout.
	 */
	public Browser getSelectedBrowser(CTabFolder folder) {
		if (folder == null || folder.getMinimized()) return null;
		Composite composite = (Composite)folder.getSelection().getControl();
		
		Control[] children = composite.getChildren();
		if (children.length == 1) {
			if (children[0] instanceof Browser)
				return ((Browser)children[0]);
		} else if (children.length == 2){
			if (children[0] instanceof CTabFolder && children[1] instanceof Browser) {
				CTabFolder child = (CTabFolder)children[0];
				if (child.getMinimized()) {
					return (Browser)children[1];
				} else {
					return getSelectedBrowser(child);
				}
			}
		} 
		return null;
	}

	/**
	 * Makes newCurrent the current page. Only for a live browser does it focus it, move the
	 * current-tab colors from the old page's folder to the new one, set the shell title from the
	 * description, fill the location box and update back, forward and progress.
	 */
	public void updatedFocusBrowser(Browser newCurrent) {
		Browser oldCurrent = currentBrowser;
		currentBrowser = newCurrent;
		
		// The field is assigned before this check, so a null or disposed browser is still stored
		// as current.
		if (currentBrowser == null || currentBrowser.isDisposed()) return;

		currentBrowser.setFocus();
		BrowserData newData = (BrowserData) currentBrowser.getData();
		
		if (oldCurrent != null && ! oldCurrent.isDisposed() ) {
			BrowserData oldData = (BrowserData) oldCurrent.getData();
			if (oldData.tabItem != null && !oldData.tabItem.isDisposed() && !oldData.tabItem.getParent().isDisposed()) {
				oldData.tabItem.getParent().setSelectionBackground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "selectTabBackgroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
				oldData.tabItem.getParent().setSelectionForeground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "selectTabForegroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		if (newData.tabItem != null) {
			newData.tabItem.getParent().setSelectionBackground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "currentTabBackgroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
			newData.tabItem.getParent().setSelectionForeground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "currentTabForegroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	
		 setShellTitlePrefix(newData.folder.getDescription());

		// The folder's URL is preferred, the widget's own URL is the fallback, and null becomes an
		// empty string.
		String url = newData.folder.getUrl();
		if (url == null || url.equals("")) { //$NON-NLS-1$
			url = currentBrowser.getUrl();
			if (url == null || url.equals("")) //$NON-NLS-1$
				url = "";  //$NON-NLS-1$
		} 
		LocationControl.getInstance().setCurrentUrl(url);
		
		updateBackNextBusy();
		changedBrowserProgress(true);
	}

	/**
	 * Enabled state follows the current page's history; addAction leaves disabled actions out of
	 * the context menu.
	 */
	private void updateBackNextBusy() {
		backAction.setEnabled(currentBrowser != null && currentBrowser.isBackEnabled());
		forwardAction.setEnabled(currentBrowser != null && currentBrowser.isForwardEnabled());		
	}

	// the status line hands out a new monitor on each call: keep one, so that its task is begun and done
	private IProgressMonitor getProgressMonitor() {
		if (progressMonitor == null)
			progressMonitor = getViewSite().getActionBars().getStatusLineManager().getProgressMonitor();
		return progressMonitor;
	}

	/**
	 * Feeds the current page's load progress into the status-line monitor, and only while this
	 * view is the active part. total and current come from progress events, and workedSoFar is the
	 * amount already reported. A continuing load reports only the increase, while a page switch or
	 * a new load ends the old task, begins one sized total and reports current at once. Example:
	 * switching at total 100, current 30 begins 100 and reports 30; a later event at current 45
	 * reports 15.
	 */
	private void changedBrowserProgress(boolean changedBrowser) {
		IProgressMonitor monitor = getProgressMonitor();
		BrowserData data = (BrowserData) currentBrowser.getData();
		
		if (getViewSite().getPage().getActivePart() != this) return;
		
		// A total of 0 means there is no load or it was reset, so any open task is closed.
		if (data.total == 0) {
			data.resetProgress();
			monitor.done();
			return;
		}
		
		if (!changedBrowser && data.isWorking() && data.workedSoFar > 0) {
			monitor.worked(data.current - data.workedSoFar);
			data.workedSoFar = data.current;
		} else {
			// A load that has already finished when a page is switched to just closes the task.
			if (data.current == data.total) {
				//complete
				data.resetProgress();
				monitor.done();
				return;
			} else {
				monitor.done();
				// Dropping the cached monitor makes getProgressMonitor fetch a fresh one from the
				// status line before the new task begins.
				progressMonitor = null; // the status line may not have existed when the last one was had
				monitor = getProgressMonitor();
				monitor.beginTask("", data.total); //$NON-NLS-1$
				data.workedSoFar = 0;
				data.setWorking(true);
				monitor.worked(data.current - data.workedSoFar);
				data.workedSoFar = data.current;
			}
		}
	}
	
	/**
	 * Adds the URL to the location history and stores it on the page's folder. It is shown in the
	 * location box only when this page is current.
	 */
	public void updateBrowserUrl(Browser browser, String newUrl) {
		LocationControl.getInstance().addToHistory(newUrl);
		BrowserData data = (BrowserData) browser.getData();
		data.folder.setUrl(newUrl);
		if (browser == currentBrowser)
			LocationControl.getInstance().setCurrentUrl(newUrl);
	}
	
	/**
	 * The tab text comes from SitesUtil.doWithTitle, while the full title becomes the description,
	 * the tooltip and, for the current page, the shell title prefix.
	 */
	public void updateBrowserTitle(Browser targetBrowser, String newTitle) {
		BrowserData data = (BrowserData) targetBrowser.getData();
		String newName = SitesUtil.doWithTitle(newTitle);
		data.folder.setName(newName);
		data.folder.setDescription(newTitle);
		if (data.tabItem != null) {
			data.tabItem.setText(data.folder.getName());
			data.tabItem.setToolTipText(data.folder.getDescription());
		}
		if (targetBrowser == currentBrowser)
			setShellTitlePrefix(newTitle);
	}
	
	/**
	 * A page's own close request disposes its tab, so the tab's dispose listener does the
	 * teardown; the root page, having no tab, is left open.
	 */
	private void closeBrowser(Browser targetBrowser) {
		final CTabItem tabItem = ((BrowserData)targetBrowser.getData()).tabItem;
		if (tabItem == null)
			return;
		
		tabItem.dispose();
	}
	
	/**
	 * Keeps the text after the last " - " as the base title and puts prefix in front of it.
	 * Example: "Old - Base" with prefix "News" gives "News - Base", and an empty prefix gives
	 * "Base". A base title that itself contains " - " keeps only its last segment.
	 */
	private void setShellTitlePrefix(String prefix) {
		String sep = " - "; //$NON-NLS-1$
		Shell windowShell = this.getSite().getWorkbenchWindow().getShell();
		String[] names = windowShell.getText().split(sep);
		if (prefix != null && !prefix.equals("")) { //$NON-NLS-1$
			windowShell.setText(prefix + sep + names[names.length - 1]);
		} else {
			windowShell.setText(names[names.length - 1]);
		}
	}

	/**
	 * Each time the view gains focus, its actions become the workbench's global handlers, and
	 * refocusing the current page brings back its title, URL and progress.
	 */
	@Override
	public void setFocus() {
		//set handle action
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.CLOSE.getId(),closeAction);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.CLOSE_ALL.getId(), closeAllAction);

		getViewSite().getActionBars().setGlobalActionHandler("back", backAction); //$NON-NLS-1$
		getViewSite().getActionBars().setGlobalActionHandler("forward", forwardAction); //$NON-NLS-1$
		getViewSite().getActionBars().setGlobalActionHandler("stop", stopAction); //$NON-NLS-1$
		getViewSite().getActionBars().setGlobalActionHandler("refresh",refreshAction);  //$NON-NLS-1$
		getViewSite().getActionBars().setGlobalActionHandler("addToFavorites", addToFavoritesAction); //$NON-NLS-1$
		
		getViewSite().getActionBars().updateActionBars();
		
		updatedFocusBrowser(currentBrowser);
	}
	
	@Override
	public void dispose() {
		//clear handle actions
		getViewSite().getActionBars().clearGlobalActionHandlers();
		super.dispose();
	}
	
	/**
	 * Each listener captures its browser and that browser's data. Progress, location and title
	 * updates go into the data, while the progress monitor and status text change only when that
	 * browser is current.
	 */
	private void addBrowserListeners(final Browser targetBrowser) {
		final BrowserData data = (BrowserData)targetBrowser.getData();
		
		targetBrowser.addProgressListener(new ProgressAdapter() {
			
			@Override
			public void changed(ProgressEvent event) {
				data.total = event.total;
				data.current = event.current;
				// Working means a load with a known total that has not reached it; a total of 0 or
				// current equal to total counts as idle.
				data.setWorking(!(data.total == 0 || data.total == data.current));
				
				if (targetBrowser == currentBrowser) {
					changedBrowserProgress(false);
					updateBackNextBusy();
				}
			}
			
			@Override
			public void completed(ProgressEvent event) {
				data.resetProgress();
				
				if (targetBrowser == currentBrowser) {
					changedBrowserProgress(false);
					updateBackNextBusy();
				}
			}
		});

		targetBrowser.addStatusTextListener(new StatusTextListener() {
			IStatusLineManager status = getViewSite().getActionBars().getStatusLineManager();
			
			public void changed(StatusTextEvent event) {
				// Status text is shown only for the current page and only while this view is the
				// active part.
				if (targetBrowser == currentBrowser && getViewSite().getPage().getActivePart() == BrowserView.this)
					status.setMessage(event.text);
			}
		});
		
		targetBrowser.addLocationListener(new LocationAdapter() {
			@Override
			public void changed(LocationEvent event) {
				// Only top-level navigations are recorded, so frame loads do not overwrite the
				// page's URL.
				if (!event.top) return;
				updateBrowserUrl(targetBrowser, event.location);
			}
		});
		
		targetBrowser.addTitleListener(new TitleListener() {
			
			public void changed(TitleEvent event) {
				updateBrowserTitle(targetBrowser, event.title);
			}
		});
		
		targetBrowser.addOpenWindowListener(new OpenWindowListener() {
			
			// A page asking for a new window gets a new tab, handed back through event.browser.
			// The opener's mode, or the mode preference when the mode is 0, picks placement: mode
			// 2, or an opener without a parent or a tab, nests the new tab under the opener;
			// otherwise it goes right after the opener's tab.
			public void open(final WindowEvent event) {
				Folder folder = Factory.getInstance().createFolder(Messages.getString("BrowserView.29"), null); //$NON-NLS-1$
				int location = LOCATION_AFTER;
				int mode = data.folder.getMode();
				if (mode == 0) {
					mode = Preference.getInt("com.dorrador.browser", "mode"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				if (mode == 2 || data.parent == null || data.tabItem == null)
					location = LOCATION_ON; 
				
				event.browser = openNewBrowserTab(targetBrowser, folder, location);
				// The new browser's URL is read in a later turn of the event loop rather than
				// during the open request, and recorded as that tab's URL.
				event.browser.getDisplay().asyncExec(new Runnable() {
					
					public void run() {
						updateBrowserUrl(event.browser, event.browser.getUrl());
					}
				});
			}
		});
		
		targetBrowser.addCloseWindowListener(new CloseWindowListener() {
			
			public void close(WindowEvent event) {
				closeBrowser(targetBrowser);
			}
		});
		
		targetBrowser.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				// Undoes the registration made in createBrowser.
				session.unRegisterBrowser(targetBrowser);
			}
		});
	}

	public Browser getCurrentBrowser() {
		return currentBrowser;
	}
	
	public Browser getRootBrowser() {
		return rootBrowser;
	}
	
	/**
	 * Refills the emptied context menu for the current page: add to favorites, back and forward,
	 * stop only while loading, refresh, favorites to open, a jump list of the session's browsers,
	 * mode and close for pages other than the root, close all, a tree submenu when the page's
	 * folder has child folders, and preferences.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		if (currentBrowser == null) return;
		
		BrowserData data = (BrowserData) currentBrowser.getData();
		
		IMenuManager addMenu = new MenuManager(Messages.getString("BrowserView.30")); //$NON-NLS-1$
		addToFavoritesMenu(Session.getInstance().getFavoritesFolder(), data.folder, addMenu, false);
		manager.add(addMenu);	
		
		manager.add(new Separator());
		addAction(manager, backAction);
		addAction(manager, forwardAction);
		manager.add(new Separator());
		if(data.isWorking()) 
			addAction(manager, stopAction);
		addAction(manager, refreshAction);
		manager.add(new Separator());
		
		IMenuManager favoritesMenu = new MenuManager(Messages.getString("BrowserView.31")); //$NON-NLS-1$
		openFavoritesMenu(Session.getInstance().getFavoritesFolder(), favoritesMenu);
		manager.add(favoritesMenu);
		
		List<Browser> currentBrowsersList = Session.getInstance().getCurrentBrowserList();
		IMenuManager jumpMenu = new MenuManager(Messages.getString("BrowserView.32")); //$NON-NLS-1$
		Iterator<Browser> iter = currentBrowsersList.iterator();
		while (iter.hasNext()) {
			Browser b = iter.next();
			jumpMenu.add(new ActiveBrowserAction(b));
		}
		manager.add(jumpMenu);

		manager.add(new Separator());
		// The root page has no tab, so it gets neither a mode menu nor a close item.
		if(currentBrowser != rootBrowser) {
			IMenuManager modeMenu = new MenuManager(Messages.getString("BrowserView.33")); //$NON-NLS-1$
			modeMenu.add(new SetBrowserModeAction(Messages.getString("BrowserView.34"), 0, false)); //$NON-NLS-1$
			modeMenu.add(new SetBrowserModeAction(Messages.getString("BrowserView.35"), 1, false)); //$NON-NLS-1$
			modeMenu.add(new SetBrowserModeAction(Messages.getString("BrowserView.36"), 2, false)); //$NON-NLS-1$
			manager.add(modeMenu);
			manager.add(new Separator());
		}
		
		if(currentBrowser != rootBrowser)
			addAction(manager, closeAction);
		addAction(manager, closeAllAction);
		
		manager.add(new Separator());
		// The tree submenu acts on the page and its child pages: it adds a full copy through
		// SiteDao.copy, and stops, refreshes or sets the mode for all of them.
		if (data.folder.getFolderList().size() > 0) {
			IMenuManager treeMenu = new MenuManager(Messages.getString("BrowserView.37")); //$NON-NLS-1$
			IMenuManager addMenu1 = new MenuManager(Messages.getString("BrowserView.38")); //$NON-NLS-1$
			addToFavoritesMenu(Session.getInstance().getFavoritesFolder(), data.folder, addMenu1, true);
			treeMenu.add(addMenu1);
			treeMenu.add(new Separator());
			treeMenu.add(stopTreeAction);
			treeMenu.add(refreshTreeAction);
			treeMenu.add(new Separator());
			
			IMenuManager modeMenu = new MenuManager(Messages.getString("BrowserView.39")); //$NON-NLS-1$
			modeMenu.add(new SetBrowserModeAction(Messages.getString("BrowserView.40"), 0, true)); //$NON-NLS-1$
			modeMenu.add(new SetBrowserModeAction(Messages.getString("BrowserView.41"), 1, true)); //$NON-NLS-1$
			modeMenu.add(new SetBrowserModeAction(Messages.getString("BrowserView.42"), 2, true)); //$NON-NLS-1$
			treeMenu.add(modeMenu);
			
			manager.add(treeMenu);
			manager.add(new Separator());
		}
		manager.add(preferenceAction);
	}
	
	/**
	 * Disabled actions are left out of the menu rather than shown greyed.
	 */
	private void addAction(IMenuManager manager, Action action) {
		if (action.isEnabled())
			manager.add(action);
	}
	
	//add (add) to (folder) or one of its subfolders
	private void addToFavoritesMenu(Folder folder, Folder add, IMenuManager current, boolean addAll) {
		//head
		if (!folder.getFolderList().isEmpty() || !folder.getSiteList().isEmpty()) {
			// A folder with content gets a head item that inserts at its start, while the self
			// item added at the end of this level appends.
			current.add(new AddToFavoritesAction(add, folder, addAll, true));
			current.add(new Separator());
		}
		//folder list
		int folderNum = folder.getFolderList().size();
		if (folderNum > 0) {
			Folder[] folders = folder.getFolderList().toArray(new Folder[folderNum]);
			for(int i = 0; i < folderNum; i++) {
				Folder temp = folders[i];
				// Empty subfolders become plain items, and the rest become submenus built the same
				// way.
				if (temp.getFolderList().size() == 0 && temp.getSiteList().size() == 0) {
					current.add(new AddToFavoritesAction(add, temp, addAll, false));
				} else {
					IMenuManager addMenu = new MenuManager(temp.getName());
					addToFavoritesMenu(temp, add, addMenu, addAll);
					current.add(addMenu);					
				}			
			}
			current.add(new Separator());
		}
		//self
		current.add(new AddToFavoritesAction(add, folder, addAll, false));
		current.add(new Separator());
	}
	
	/**
	 * Builds a menu that mirrors the favorites tree. A folder with its own URL and children gets
	 * an item opening just it and, when it has child URLs, one opening it whole. Empty subfolders
	 * with a URL are items, the others submenus, and sites are items. Each level ends with an item
	 * that opens the sites view on that folder.
	 */
	private void openFavoritesMenu(Folder folder, IMenuManager current) {
		//head
		if (folder.getUrl() != null && !folder.getUrl().equals("") && (!folder.getFolderList().isEmpty() || !folder.getSiteList().isEmpty())) {  //$NON-NLS-1$
			current.add(new OpenBrowserAction(Messages.getString("BrowserView.44"), folder, false)); //$NON-NLS-1$
			current.add(new Separator());
			if (SitesUtil.getChildUrlNum(folder) > 0) {
				current.add(new OpenBrowserAction(Messages.getString("BrowserView.45"), folder, true)); //$NON-NLS-1$
				current.add(new Separator());
			}
		}
		//folder list
		int folderNum = folder.getFolderList().size();
		if (folderNum > 0) {
			Folder[] folders = folder.getFolderList().toArray(new Folder[folderNum]);
			for(int i = 0; i < folderNum; i++) {
				Folder temp = folders[i];
				if (temp.getFolderList().size() == 0 && temp.getSiteList().size() == 0) {
					if (temp.getUrl() != null && !temp.getUrl().equals("")) {  //$NON-NLS-1$
						current.add(new OpenBrowserAction(temp.getName(), temp, false));
					}
				} else {
					IMenuManager openMenu = new MenuManager(temp.getName());
					openFavoritesMenu(temp, openMenu);
					current.add(openMenu);					
				}			
			}
			current.add(new Separator());
		}
		//site list
		int siteNum = folder.getSiteList().size();
		if (siteNum > 0) {
			Site[] site = folder.getSiteList().toArray(new Site[siteNum]);
			for(int i = 0; i < siteNum; i++) {
				current.add(new OpenBrowserAction(site[i].getName(), site[i], false));
			}
			current.add(new Separator());
		}
		//tail
		current.add(new OpenResourceViewAction(folder));
	}
	
	/**
	 * Radio item setting mode 0, 1 or 2 on the current page's data, or with forAll on it and all
	 * its child pages recursively; mode 0 makes the open-window listener fall back to the mode
	 * preference.
	 */
	private class SetBrowserModeAction extends Action {
		private int mode;
		private boolean forAll;
		
		public SetBrowserModeAction(String text, int mode, boolean forAll) {
			super(text, AS_RADIO_BUTTON);
			this.mode = mode;
			this.forAll = forAll;
			// Only single-page items show a check, taken from the current page's mode when the
			// menu is built.
			if (!forAll)
				setChecked(((BrowserData)currentBrowser.getData()).folder.getMode() == mode);
		}
		
		@Override
		public void run() {
			changeBrowserMode(currentBrowser);
		}
		
		private void changeBrowserMode(Browser currentBrowser) {
			BrowserData data = (BrowserData)currentBrowser.getData();
			data.setMode(mode);
			if (forAll) {
				Iterator<Folder> iter = data.folder.getFolderList().iterator();
				while (iter.hasNext()) {
					Folder folder = iter.next();
					Browser child = BrowserData.dataMapBrowser.get(BrowserData.folderMapData.get(folder));
					changeBrowserMode(child);
				}
			}
		}
	}
	
	//jump to the open browser
	private class ActiveBrowserAction extends Action {
		/**
		 * Holds the data rather than the browser; running it brings the page's tab chain to the
		 * front through activeBrowserTab, and its icon is picked by indexing
		 * browserImageDescriptor with the folder's mode.
		 */
		private BrowserData data;
		
		public ActiveBrowserAction(Browser browser) {
			data = (BrowserData) browser.getData();
			setText(data.folder.getName());
			setImageDescriptor(BrowserData.browserImageDescriptor[data.folder.getMode()]);
		}
		
		@Override
		public void run() {
			activeBrowserTab(data);
		}
	}
	
	//add (source) to (target)
	private class AddToFavoritesAction extends Action {
		private Folder source;
		private Folder target;
		private boolean addAll;
		private boolean head;
		
		public AddToFavoritesAction(Folder source, Folder target, boolean addAll, boolean head) {
			super(target.getName());
			this.source = source;
			this.target = target;
			this.addAll = addAll;
			this.head = head;
		}
		
		@Override
		public void run() {
			// addAll adds the result of SiteDao.copy, otherwise that of cloneFolder; head decides
			// whether it goes first or last in target.
			if (addAll) {
				addToFavorites(SiteDao.copy(source), target, head);
			} else {
				addToFavorites(Factory.getInstance().cloneFolder(source), target, head);
			}
		}
	}

	//go to (site)
	private class OpenBrowserAction extends Action {
		private Site site;
		private boolean openAll;
		
		public OpenBrowserAction(String text, Site site, boolean openAll) {
			super(text);
			this.site = site;
			this.openAll = openAll;
		}
		
		@Override
		public void run() {
			// For a folder, openAll passes the favorites folder itself to GoAction, while the
			// single item passes the result of cloneFolder; a plain site is passed as it is.
			if (site instanceof Folder) {
				Folder folder = (Folder) site;
				if (!openAll) {
					GoAction.getInstance().go(Factory.getInstance().cloneFolder(folder));
				} else {
					GoAction.getInstance().go(folder);
				}
			} else {
				GoAction.getInstance().go(site);
			}
		}
	}
	
	//open the sites view on (folder)
	private class OpenResourceViewAction extends Action {
		private Folder folder;
		
		public OpenResourceViewAction(Folder folder) {
			super(Messages.getString("BrowserView.48")); //$NON-NLS-1$
			this.folder = folder;
		}
		
		@Override
		public void run() {
			// Shows the sites view in the active page, clears its current job and goes into
			// folder; if the view cannot be created, the user gets an error dialog instead.
			try {
				if (folder == null) return;
				
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				SitesView view = (SitesView)window.getActivePage().showView("com.dorrador.browser.view.SitesView"); //$NON-NLS-1$
				if (view != null){
					view.setCurrentJob(null);
					view.goInto(folder);
				}
			} catch (PartInitException e) {
				MessageDialog.openError(getViewSite().getShell(), Messages.getString("BrowserView.49"), Messages.getString("BrowserView.50"));  //$NON-NLS-1$  //$NON-NLS-2$
			}
		}
	}
	
	/**
	 * Both save paths ask the current page to run the document's SaveAs command with the tab's
	 * name; the monitor goes unused.
	 */
	public void doSave(IProgressMonitor monitor) {
		doSaveAs();
	}

	public void doSaveAs() {
		if (currentBrowser == null || currentBrowser.isDisposed()) return;
		BrowserData data = (BrowserData) currentBrowser.getData();
		// The name is escaped before being spliced into the script's double-quoted string literal.
		String script = "document.execCommand(\"SaveAs\", true, \"" + escapeScriptString(data.folder.getName()) + "\");"; //$NON-NLS-1$ //$NON-NLS-2$
		currentBrowser.execute(script);
	}

	private static String escapeScriptString(String text) {
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '\'') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The view never reports itself dirty and needs no save on close, but Save As is allowed, so
	 * the workbench offers it.
	 */
	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	public boolean isSaveOnCloseNeeded() {
		return false;
	}
}
