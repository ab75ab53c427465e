/*
 * Shows a tree of bookmarked sites and folders loaded from site files, with back, forward and up
 * navigation, and edits made through drag and drop, the clipboard, in-place rename, new folders
 * and delete. Loading runs in background jobs that read folders through the Session and pass each
 * result to setSitesInput, which moves to the UI thread, records the current folder in the Session
 * and sets the viewer input. Edits change the model objects directly, then record the owning
 * file's folder in dirtyFileFolderMap and fire PROP_DIRTY; doSave writes those folders back. The
 * current file and folder path are stored in preferences on dispose and restored when the part
 * control is created.
 */
package com.dorrador.browser.view;

import com.dorrador.browser.Activator;
import com.dorrador.browser.action.GoAction;
import com.dorrador.browser.action.SearchUrlsAction;
import com.dorrador.browser.action.SearchUrlsTextControl;
import com.dorrador.browser.action.SorterAction;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.dao.SiteDao;
import com.dorrador.browser.dnd.SitesTransfer;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.model.SiteFile;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.preference.SitePreferencePage;
import com.dorrador.browser.property.SiteProperty;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.ui.dialog.SiteFindDialog;
import com.dorrador.browser.util.SitesUtil;
import com.dorrador.browser.viewers.SitesViewContentProvider;
import com.dorrador.browser.viewers.SitesViewLabelProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.part.PageSite;
import org.eclipse.ui.part.ViewPart;

/**
 * Implements ISaveablePart so the workbench Save command and the save prompt on close use isDirty,
 * doSave and doSaveAs below.
 */
public class SitesView extends ViewPart implements ISaveablePart {
	private Session session = Session.getInstance();
	
	/**
	 * Holds folders the view has left through goInto, up or forward; back pops from here and
	 * pushes the folder it leaves onto forwardStack.
	 */
	private Stack<Folder> backStack = new Stack<Folder>();
	/**
	 * Filled only by back; goInto and up clear it, so forward only replays what back undid.
	 */
	private Stack<Folder> forwardStack = new Stack<Folder>();
	/**
	 * Key is the file string from SitesUtil.getOwnFile and value is the folder loaded from that
	 * file; put replaces, so each file appears once however many edits it has. A non-empty map
	 * makes isDirty true, and doSave removes each entry it writes.
	 */
	private Map<String, Folder> dirtyFileFolderMap = new ConcurrentHashMap<String, Folder>();
	
	private TreeViewer viewer;
	/**
	 * The latest load job; running jobs compare themselves with it before setting input, so a
	 * superseded load stops changing the view. openSiteFile sets it to null for that reason.
	 */
	private Job currentJob;
	private Clipboard clipboard;
	
	private IAction newSiteFile;
	private IAction newFolder;
	private IAction open;
	private IAction openAll;
	private IAction openSiteFile;
	private IAction goInto;
	private IAction searchUrls;
	private IAction find;
	private IAction save;
	private IAction saveAs;
	private IAction back;
	private IAction forward;
	private IAction up;
	private IAction collapseall;
	private IAction copy;
	private IAction paste;
	private IAction cut;
	private IAction delete;
	private IAction sorter;
	private IAction rename;
	private IAction properties;
	private IAction preference;
	
	private SearchUrlsTextControl searchText;
	
	/**
	 * canModify returns true only while this is set, so in-place editing starts only from rename
	 * and newFolder, which set it around editElement and reset it straight after.
	 */
	private boolean renameFlag = false;
	/**
	 * Kept so dispose can unregister the same instance from the session.
	 */
	private PropertyChangeListener listener;

	@Override
	public void createPartControl(Composite parent) {
		// Single selection matches getSelectionObject, which returns null unless exactly one
		// element is selected.
		viewer = new TreeViewer(parent, SWT.SINGLE);
		// for properties dialog
		getSite().setSelectionProvider(viewer);
		viewer.setLabelProvider(new DecoratingLabelProvider(new SitesViewLabelProvider(), getViewSite().getWorkbenchWindow().getWorkbench().getDecoratorManager().getLabelDecorator()));
		viewer.setContentProvider(new SitesViewContentProvider());
		
		// These two preferences are the file and folder-name path that dispose stores; an empty
		// file means the home view is shown.
		String currentFile = Preference.getString("com.dorrador.browser", "currentSiteFile");
		List<String> currentFolder = Preference.getStringList("com.dorrador.browser", "currentSiteFolder");
		
		loadSites(currentFile, currentFolder);
		
		addListeners();
		
		// Drag and drop both carry one wrapper Folder built by getWrappedCurrentSelection through
		// SitesTransfer.
		int ops = DND.DROP_COPY | DND.DROP_MOVE;
		Transfer[] transfers = new Transfer[] {SitesTransfer.getInstance()};
		viewer.addDragSupport(ops, transfers, new DragSourceAdapter() {
			// Stored at dragStart because by dragFinished the viewer selection may have changed.
			Site dragged = null;

			@Override
			public void dragFinished(DragSourceEvent event) {
				// The file is looked up before delete detaches the item from its parent.
				String file = SitesUtil.getOwnFile(dragged);
				// On a move the source item is removed from its old parent; copies leave it in
				// place.
				if (event.detail == DND.DROP_MOVE && delete(dragged)) {
					// A folder that has its own file is only detached from the tree, so no file is
					// marked dirty for it.
					if (!(dragged instanceof Folder) || ((Folder)dragged).getFile() == null) {
						dirtyFileFolderMap.put(file, session.getFolder(file));
						firePropertyChange(PROP_DIRTY);
					}
					viewer.refresh();
				}
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = getWrappedCurrentSelection();
			}

			@Override
			public void dragStart(DragSourceEvent event) {
				dragged = getSelectionObject();
				// Only one writable Site can be dragged; the instanceof test also rejects null.
				event.doit = dragged != null && dragged instanceof Site && !SitesUtil.isReadOnly(dragged);
			}
	    });
		
		viewer.addDropSupport(ops, transfers, new ViewerDropAdapter(viewer) {

			@Override
			public boolean performDrop(Object data) {
				Folder content = (Folder) data;
				// An empty wrapper means nothing was selected when the drag or copy began.
				if (content != null && !SitesUtil.isEmpty(content)) {
					Folder parent = null;
					Object target = getCurrentTarget();
					int location = getCurrentLocation();
					// LOCATION_AFTER and LOCATION_ON both count as not-before for addSites.
					boolean isBefore = (location == LOCATION_BEFORE);
					if (target instanceof Folder) {
						// Dropping beside a folder without its own file inserts into that folder's
						// parent, using the folder as the sibling anchor; dropping on a folder, or
						// anywhere on a folder that has its own file, puts the item inside it with
						// no anchor (target null).
						if (location != LOCATION_ON && ((Folder)target).getFile() == null) {
							parent = ((Folder)target).getParent();
						} else {
							parent = (Folder)target;
							target = null;
						}
					} else {
						// A plain site target means insert into the site's parent next to the
						// site.
						parent = getFolder((Site)target);
					}
					
					Object result = null;
					// The wrapper holds one element, so either its folder list or its site list
					// has size one; folders are checked first.
					if (content.getFolderList().size() == 1) {
						result = SitesUtil.addSites(content.getFolderList().get(0), parent, target, isBefore);
					} else if (content.getSiteList().size() == 1) {
						result = SitesUtil.addSites(content.getSiteList().get(0), parent, target, isBefore);
					}
					if (result != null) {
						// Marks the file that now contains the dropped item, whether or not the
						// move removes it from another file.
						dirtyFileFolderMap.put(SitesUtil.getOwnFile(parent), session.getFolder(SitesUtil.getOwnFile(parent)));
						firePropertyChange(PROP_DIRTY);
						viewer.refresh();
						viewer.setSelection(new StructuredSelection(result));
					}
					// Returns true for any non-empty content, even if addSites returned null.
					return true;
				}
				return false;
			}

			@Override
			public boolean validateDrop(Object target, int operation,
					TransferData transferType) {
				// Drops onto empty space (null target) or onto read-only items are refused.
				if (target != null && target instanceof Site && !SitesUtil.isReadOnly((Site)target)) {
					return true;
				}
				return false;
			}
			
		});
		
		// Actions must exist before the toolbar and context menu add them; setSitesInput's
		// deferred runnable, queued by loadSites above, reads up later on the UI thread.
		makeActions();
		fillViewToolBar();
		createContextMenu();
		
		listener = new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// A favorites change only needs a repaint of the existing tree.
				if (event.getPropertyName().equals(Session.PROPERTY_SITE_FAVORITES)) {
					viewer.refresh();
				} else if (event.getPropertyName().equals(Session.PROPERTY_SITE_FILE) || event.getPropertyName().equals(Session.PROPERTY_SITE_CONFIG)) {
					// When site files or configuration change, up either reshows the parent folder
					// or rebuilds the home folder through loadAllSites.
					up.run();
				} else if (event.getPropertyName().equals(SiteProperty.PROPERTY_SITE)) {
					// The new value is a Site whose properties were edited elsewhere; its owning
					// file becomes dirty.
					Site site = (Site) event.getNewValue();
					String file = SitesUtil.getOwnFile(site);
					Folder folder = session.getFolder(SitesUtil.getOwnFile(site));
					if (file != null && folder != null) {
						dirtyFileFolderMap.put(file, folder);
						firePropertyChange(PROP_DIRTY);
						viewer.refresh();
						// Re-applying the same selection re-runs the selection listener, so
						// enablement and the status line reflect the edit.
						viewer.setSelection(viewer.getSelection());
					}
				}
			}
		};
		
		session.getPropertyChangeSupport().addPropertyChangeListener(listener);
	}
	
	private void makeActions() {
		newSiteFile = new Action(Messages.getString("SitesView.0"), Activator.getImageDescriptor(IImageKeys.FILE)) {
			@Override
			public void run() {
				newSiteFile();
			}
		};
		
		newFolder = new Action(Messages.getString("SitesView.1"), Activator.getImageDescriptor(IImageKeys.FOLDER)) {
			@Override
			public void run() {
				// With nothing selected the new folder goes into the current folder; with a folder
				// selected it goes inside it; with a site selected it goes into that site's parent
				// next to it.
				Folder parent = getFolder(getSelectionObject());
				Object target = getSelectionObject();
				Folder newFolder = Factory.getInstance().createFolder(Messages.getString("SitesView.2"));
				Object result = SitesUtil.addSites(newFolder, parent, target, false);
				if (result != null) {
					// Folders outside any file have no file to mark dirty.
					if (SitesUtil.getOwnFile(parent) != null) {
						dirtyFileFolderMap.put(SitesUtil.getOwnFile(parent), session.getFolder(SitesUtil.getOwnFile(parent)));
						SitesView.this.firePropertyChange(PROP_DIRTY);
					}
					viewer.refresh();
					// Expanding the parent and selecting the result makes the new folder visible
					// so editElement can open the name editor on it.
					viewer.setExpandedState(parent, true);
					viewer.setSelection(new StructuredSelection(result));
					renameFlag = true;
					viewer.editElement(getSelectionObject(), 0);
					renameFlag = false;
				}
			}
		};
		
		goInto = new Action(Messages.getString("SitesView.3")) {
			@Override
			public void run() {
				Site current = getSelectionObject();
				if (current != null && current instanceof Folder) {
					goInto((Folder)current);
				}
			}
		};
		
		searchText = new SearchUrlsTextControl(this);
		
		searchUrls = new SearchUrlsAction(this);
		
		find = new Action(Messages.getString("SitesView.4"), Activator.getImageDescriptor(IImageKeys.FIND)) {
			@Override
			public void run() {
				SiteFindDialog dlg = new SiteFindDialog(getSite().getShell(), SitesView.this);
				dlg.open();
			}
		};
		
		open = new Action(Messages.getString("SitesView.5")) {
			@Override
			public void run() {
				Site obj = getSelectionObject();
				if (obj instanceof Folder) {
					// A folder is cloned before being handed to GoAction, while openAll passes the
					// selected object itself.
					GoAction.getInstance().go(Factory.getInstance().cloneFolder((Folder)obj));
				} else {
					GoAction.getInstance().go(obj);
				}
			}
		};
		openAll = new Action(Messages.getString("SitesView.6")) {
			@Override
			public void run() {
				GoAction.getInstance().go(getSelectionObject());
			}
		};
		
		openSiteFile = new Action(Messages.getString("SitesView.7")) {
			@Override
			public void run() {
				openSiteFile();
			}
		};
		
		preference = new Action(Messages.getString("SitesView.8")) {
			@Override
			public void run() {
				// The dialog opens from a later UI event rather than inside the action's run.
				getViewSite().getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						PreferencesUtil.createPreferenceDialogOn(getViewSite().getShell(), SitePreferencePage.ID, null, null).open();
					}
				});
			}
		};
		
		save = ActionFactory.SAVE.create(getSite().getWorkbenchWindow());
		
		saveAs = ActionFactory.SAVE_AS.create(getSite().getWorkbenchWindow());
		
		sorter = new SorterAction(viewer);
		
		up = new Action(Messages.getString("SitesView.9"), Activator.getImageDescriptor(IImageKeys.UP)) {
			@Override
			public void run() {
				// When the current folder has no parent, or there is none, up rebuilds the home
				// folder from all site files.
				Folder folder = session.getCurrentFolder();
				if (folder != null && folder.getParent() != null) {
					setSitesInput(folder.getParent());
				} else {
					loadAllSites();
				}
				// The folder being left goes onto the back history and forward history is cleared,
				// as in goInto.
				if (folder != null) backStack.push(folder);
				forwardStack.clear();
				updateBackForwardEnable();
			}
		};
		
		back = new Action(Messages.getString("SitesView.10"), Activator.getImageDescriptor(IImageKeys.BACK)) {
			@Override
			public void run() {
				if (!backStack.isEmpty()) {
					// The folder being left is saved for forward before the popped one is shown.
					Folder current = session.getCurrentFolder();
					if (current != null) forwardStack.push(current);
					setSitesInput(backStack.pop());
				}
				updateBackForwardEnable();
			}
		};
		
		forward = new Action(Messages.getString("SitesView.11"), Activator.getImageDescriptor(IImageKeys.FORWARD)) {
			@Override
			public void run() {
				if (!forwardStack.isEmpty()) {
					Folder current = session.getCurrentFolder();
					if (current != null) backStack.push(current);
					setSitesInput(forwardStack.pop());
				}
				updateBackForwardEnable();
			}
		};
		
		
		collapseall = new Action(Messages.getString("SitesView.12"), Activator.getImageDescriptor(IImageKeys.COLLAPSEALL)) {
			@Override
			public void run() {
				viewer.collapseAll();
			}
		};
		
		// Created once per view and released in dispose.
		clipboard = new Clipboard(getSite().getShell().getDisplay());
		
		cut = new Action(Messages.getString("SitesView.13"), Activator.getImageDescriptor(IImageKeys.CUT)) {
			@Override
			public void run() {
				// Copy must run first so the clipboard holds the item before delete removes it;
				// copy and delete are assigned further down but exist by the time this runs.
				copy.run();
				delete.run();
			}
		};
		cut.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_CUT);
		
		copy = new Action(Messages.getString("SitesView.15"), Activator.getImageDescriptor(IImageKeys.COPY)) {
			@Override
			public void run() {
				try {
					// Failures while setting clipboard contents are ignored and leave the
					// clipboard unchanged.
					clipboard.setContents(new Object[] {getWrappedCurrentSelection()}, new Transfer[] {SitesTransfer.getInstance()});
				} catch(Exception e) {
				}
			}
		};
		copy.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
			
		paste = new Action(Messages.getString("SitesView.17"), Activator.getImageDescriptor(IImageKeys.PASTE)) {
			@Override
			public void run() {
				// Reads back the wrapper Folder that copy stored; paste follows the same parent
				// and anchor rules as newFolder.
				Folder content = (Folder) clipboard.getContents(SitesTransfer.getInstance());
				if (content != null && !SitesUtil.isEmpty(content)) {
					Object result = null;
					Folder parent = getFolder(getSelectionObject());
					Object target = getSelectionObject();
					
					if (content.getFolderList().size() == 1) {
						result = SitesUtil.addSites(content.getFolderList().get(0), parent, target, false);
					} else if (content.getSiteList().size() == 1) {
						result = SitesUtil.addSites(content.getSiteList().get(0), parent, target, false);
					}
					if (result != null) {
						dirtyFileFolderMap.put(SitesUtil.getOwnFile(parent), session.getFolder(SitesUtil.getOwnFile(parent)));
						SitesView.this.firePropertyChange(PROP_DIRTY);
						viewer.refresh();
						viewer.setExpandedState(parent, true);
						viewer.setSelection(new StructuredSelection(result));
					}
				}
			}
		};
		paste.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_PASTE);
		
		delete = new Action(Messages.getString("SitesView.19"), Activator.getImageDescriptor(IImageKeys.DELETE)) {
			@Override
			public void run() {
				// Delete applies the same dirty rule as a drag move: a folder that has its own
				// file is detached without marking anything dirty.
				Site site = getSelectionObject();
				String file = SitesUtil.getOwnFile(site);
				if (delete(site)) {
					if (!(site instanceof Folder) || ((Folder)site).getFile() == null) {
						if (file != null) {
							dirtyFileFolderMap.put(file, session.getFolder(file));
							SitesView.this.firePropertyChange(PROP_DIRTY);
						}
					}
					viewer.refresh();
				}
			}
		};
		delete.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_DELETE);
		
		rename = new Action(Messages.getString("SitesView.21")) {
			@Override
			public void run() {
				// The flag lets canModify accept this one edit request.
				renameFlag = true;
				viewer.editElement(getSelectionObject(), 0);
				renameFlag = false;
			}
		};
		
		// Reads the viewer selection to show the property pages of the selected Site.
		properties = new PropertyDialogAction(new PageSite(getViewSite()), viewer);
		
		// Initial enablement with nothing selected; the selection listener recomputes these on
		// every change.
		updateBackForwardEnable();
		saveAs.setEnabled(false);
		up.setEnabled(false);
		copy.setEnabled(false);
		paste.setEnabled(false);
		delete.setEnabled(false);
		rename.setEnabled(false);
		properties.setEnabled(false);
		
		// global action hooks
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.CUT.getId(), cut);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), copy);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(), paste);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), delete);
		
		getViewSite().getActionBars().updateActionBars();
	}
	
	private Site getSelectionObject() {
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		// Returns null for an empty selection.
		return (selection.size() == 1) ? (Site)selection.getFirstElement() : null;
	}
	
	/**
	 * Resolves where new items go: a Folder is its own container, a plain Site maps to its parent,
	 * and null maps to the folder currently shown.
	 */
	private Folder getFolder(Site site) {
		Folder parent = null;
		if (site == null) {
			parent = session.getCurrentFolder();
		} else if (site instanceof Folder) {
			parent = (Folder)site;
		} else if (site instanceof Site) {
			parent = site.getParent();
		}
		return parent;
	}
	
	private Folder getWrappedCurrentSelection() {
		// The wrapper is named after the current date and stays empty when nothing is selected,
		// which paste and drop then reject.
		Folder result = Factory.getInstance().createFolder(new Date().toString());
		Object current = getSelectionObject();
		if (current != null) {
			if (current instanceof Folder) {
				result.getFolderList().add((Folder)current);
			} else if (current instanceof Site) {
				result.getSiteList().add((Site)current);
			}
		}
		return result;
	}
	
	public void newSiteFile() {
		FileDialog dlg = new FileDialog(getSite().getShell(), SWT.SAVE);  
		// A null result means the dialog was cancelled.
		String fn = dlg.open();  

		if (fn == null) {
			return;
		}

		File file = new File(fn);
		file.getParentFile().mkdirs();
		// The root folder is named from the file name up to its first dot; for example
		// links.v2.sites gives links, and a name starting with a dot gives an empty name.
		Folder current = Factory.getInstance().createFolder(file.getName().split("\\.")[0]);
		// The empty folder is written first and then opened as a site file; a malformed URL is
		// ignored.
		if (SiteDao.save(file, current)) {
			try {
				openSiteFile(file.toURI().toURL().toExternalForm());
			} catch (MalformedURLException e) {
			}
		} else {
			MessageDialog.openError(getSite().getShell(), Messages.getString("SitesView.23"), Messages.getString("SitesView.24") + file.getAbsolutePath());
		}
	}
	
	public void openResourceHome() {
		Folder home = session.getCurrentFolder();
		if (home != null && home.getParent() != null) {
			// Walks up to the topmost ancestor, usually the home folder, and shows it as a new
			// history step.
			while (home.getParent() != null) {
				home = home.getParent();
			}
			goInto(home);
		} else {
			// Already at the top or with no current folder, up rebuilds the home folder.
			up.run();
		}
	}
	
	public void openSiteFile() {
		FileDialog dlg = new FileDialog(getSite().getShell(), SWT.OPEN);  
		String fn = dlg.open();  
		if (fn == null) {
			return;
		}
		
		try {
			openSiteFile(new File(fn).toURI().toURL().toExternalForm());
		} catch (MalformedURLException e) {
		}
		
	}

	public void openSiteFile(String fileUrl) {
		// Recently opened site files, newest first; loadAllSites reads the same list.
		List<String> list = Preference.getStringList("com.dorrador.browser", "siteFileList");
		
		Folder folder = session.loadFolder(new SiteFile(fileUrl), null);
		if (folder != null) {
			// Clearing the job means any load still running will no longer replace the input.
			currentJob = null;
			// Remove then insert at 0 moves an existing entry to the front without duplicating it;
			// for example opening b in [a, b, c] gives [b, a, c].
			list.remove(fileUrl);
			list.add(0, fileUrl);
			Preference.setStringList("com.dorrador.browser", "siteFileList", list);
			
			if (session.isRootSites()) {
				// At the home view the new folder is reattached under it, removed first so it is
				// not listed twice, and placed right after the favorites folder; if favorites is
				// absent indexOf gives -1, so it goes first.
				folder.setParent(session.getCurrentFolder());
				session.getCurrentFolder().getFolderList().remove(folder);
				int index = session.getCurrentFolder().getFolderList().indexOf(session.getFavoritesFolder());
				session.getCurrentFolder().getFolderList().add(index + 1, folder);
			}
			goInto(folder);
		} else {
			MessageDialog.openError(getSite().getShell(), Messages.getString("SitesView.25"), Messages.getString("SitesView.26"));
		}
	}
	
	public void goInto(Folder folder) {
		Folder current = session.getCurrentFolder();
		// Records the folder being left and drops forward history before switching.
		if (current != null) backStack.push(current);
		forwardStack.clear();
		updateBackForwardEnable();
		setSitesInput(folder);
	}
	
	private boolean delete(Site delete) {
		if (delete == null) return false;
		Folder parent = delete.getParent();
		if (!SitesUtil.isReadOnly(parent)) {
			// Tries the folder list and then the site list; false when the item was in neither or
			// the parent is read-only.
			if (!parent.getFolderList().remove(delete) && !parent.getSiteList().remove(delete)) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
	
	private void updateBackForwardEnable() {
		back.setEnabled(!backStack.isEmpty());
		forward.setEnabled(!forwardStack.isEmpty());
		// Needed so the toolbar shows the new enablement right away.
		getViewSite().getActionBars().updateActionBars();
	}
	private void fillViewToolBar() {
		IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
		manager.add(back);
		manager.add(forward);
		manager.add(up);
		manager.add(new Separator());
		manager.add(searchText);
		manager.add(searchUrls);
		manager.add(find);
		manager.add(new Separator());
		manager.add(save);
		manager.add(new Separator());
		manager.add(sorter);
		manager.add(collapseall);
	}
	
	protected void createContextMenu() {
		MenuManager contextMenu=new MenuManager("#PopUp"); //$NON-NLS-1$
		IMenuManager resourceMenu = new MenuManager(Messages.getString("SitesView.28"));  
		IMenuManager newMenu = new MenuManager(Messages.getString("SitesView.29")); //$NON-NLS-1$
		newMenu.add(newSiteFile);
		newMenu.add(newFolder);
		resourceMenu.add(newMenu);
		resourceMenu.add(new Separator());
		resourceMenu.add(openSiteFile);
		resourceMenu.add(new Separator()); 
		resourceMenu.add(preference);
		contextMenu.add(resourceMenu);
		contextMenu.add(new Separator());
		contextMenu.add(open);
		contextMenu.add(openAll);
		contextMenu.add(new Separator());
		contextMenu.add(goInto);
		contextMenu.add(find);
		contextMenu.add(new Separator());
		contextMenu.add(save);
		contextMenu.add(saveAs);
		// Named separators give other contributions places in this menu, which registerContextMenu
		// exposes to extensions.
		contextMenu.add(new Separator("switchTo"));  //$NON-NLS-1$
		contextMenu.add(new Separator());    
		contextMenu.add(rename);
		contextMenu.add(new Separator());    
		contextMenu.add(cut);  
		contextMenu.add(copy);
		contextMenu.add(paste);
		contextMenu.add(new Separator());    
		contextMenu.add(delete);
		contextMenu.add(new Separator());    
		contextMenu.add(new Separator("additions"));  //$NON-NLS-1$
		contextMenu.add(new Separator());    
		contextMenu.add(properties);
		Menu menu = contextMenu.createContextMenu(viewer.getControl());         
		viewer.getControl().setMenu(menu);
		getViewSite().registerContextMenu(contextMenu, viewer);
	}
	
	private void addListeners() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Site site = getSelectionObject();
				if (site != null) {
					// Items with a URL open on double-click; others toggle their expanded state.
					if (site.getUrl() != null && !site.getUrl().equals(""))
						open.run();
					else
						viewer.setExpandedState(site, !viewer.getExpandedState(site));
				}
			}
		});
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Site site = getSelectionObject();
				// For a folder this is the folder itself, so edits inside it depend on its own
				// read-only state.
				Folder folder = getFolder(site);
				newFolder.setEnabled(folder != null && !SitesUtil.isReadOnly(folder));
				goInto.setEnabled(site != null && site instanceof Folder);
				open.setEnabled(site != null && site.getUrl() != null && !site.getUrl().equals(""));
				openAll.setEnabled(site != null && site instanceof Folder && ((Folder)site).getUrl() != null && !((Folder)site).getUrl().equals("") && SitesUtil.getChildUrlNum((Folder)site) > 0);
				
				// Cut and delete are refused for a selected folder that has its own file; for
				// example a site inside writable folder F passes because the site is not F.
				cut.setEnabled(site != null && folder != null && !SitesUtil.isReadOnly(folder) && (site != folder || folder.getFile() == null));
				copy.setEnabled(site != null);
				paste.setEnabled(folder != null && !SitesUtil.isReadOnly(folder));
				delete.setEnabled(site != null && folder != null && !SitesUtil.isReadOnly(folder) && (site != folder || folder.getFile() == null));
				saveAs.setEnabled(site != null);
				rename.setEnabled(site != null && folder != null && !SitesUtil.isReadOnly(folder));
				properties.setEnabled(site != null);
				
				// Fired on each selection change so the workbench re-reads isDirty and the save
				// enablement.
				firePropertyChange(PROP_DIRTY);	
				
				if (session.getCurrentFolder() != null) {
					// With no selection the status line shows the current folder's name, otherwise
					// a message for the selected item.
					String message = session.getCurrentFolder().getName();
					if (!event.getSelection().isEmpty()) {
						message = SitesUtil.getStatusLineMessage((Site)((IStructuredSelection) event.getSelection()).getFirstElement());
					}
					getViewSite().getActionBars().getStatusLineManager().setMessage(message);
				}
			}
		});
		
		// One column named name, edited through a single text cell editor.
		viewer.setColumnProperties(new String[] {"name"});
		viewer.setCellEditors(new CellEditor[] {new TextCellEditor(viewer.getTree())});
		viewer.setCellModifier(new ICellModifier() {
			@Override
			public boolean canModify(Object element, String property) {
				if (renameFlag && element instanceof Site && !SitesUtil.isReadOnly((Site) element)) {
					return true;
				} else {
					return false;
				}
			}
			@Override
			public Object getValue(Object element, String property) {
				// Fills the editor with the current name when editing starts.
				return ((Site)element).getName();
			}

			@Override
			public void modify(Object element, String property, Object value) {
				// modify receives the TreeItem rather than the model element, so the Site is taken
				// from its data.
				Site site = (Site) ((TreeItem) element).getData();
				String newName = (String)value;
				// An unchanged name does not mark anything dirty.
				if (!site.getName().equals(newName)) {
					site.setName(newName);
					if (SitesUtil.getOwnFile(site) != null) {
						dirtyFileFolderMap.put(SitesUtil.getOwnFile(site), session.getFolder(SitesUtil.getOwnFile(site)));
						firePropertyChange(PROP_DIRTY);
					}					
					viewer.refresh();
					viewer.setSelection(viewer.getSelection());
				}
			}
		});
	}
	
	private void loadSites(final String currentFile, final List<String> currentFolder) {
		if (currentFile == null || currentFile.equals("")) {
			loadAllSites();
		} else {
			// A file the session already holds is shown at once; otherwise it is loaded in a
			// background job.
			Folder folder = session.getFolder(currentFile);
			if (folder != null) {
				setSitesInput(searchCurrentFolder(folder, currentFolder));
			} else {
				currentJob = new Job(Messages.getString("SitesView.36")) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						monitor.beginTask(Messages.getString("SitesView.37") + currentFile, IProgressMonitor.UNKNOWN);
						
						Folder result = session.loadFolder(new SiteFile(currentFile), monitor);
						// Only the current job may set the input, so an opened file or a newer
						// load wins over this one.
						if (result != null && currentJob == this) {
							setSitesInput(searchCurrentFolder(result, currentFolder));
						}
							
						monitor.done();
						
						return Status.OK_STATUS;
					}
				};
				
				// A system job with long priority, shown without the user progress dialog.
				currentJob.setUser(false);
				currentJob.setPriority(Job.LONG); 
				currentJob.schedule();
			}
		}
	}
	
	private void loadAllSites() {
		currentJob = new Job(Messages.getString("SitesView.38")) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Builds a fresh home folder each time; items are reparented onto it as they are
				// added.
				Folder homeFolder = Factory.getInstance().createFolder(Factory.HOME_FOLDER_NAME);
				if (Preference.getBoolean("com.dorrador.browser", "showFavoritesSiteFile")) {
					Folder folder = session.getFavoritesFolder();
					if (folder != null) {
						folder.setParent(homeFolder);
						homeFolder.getFolderList().add(folder);
						
						if (currentJob == this) {
							// Input is set after each addition so the tree fills while the
							// remaining files load.
							setSitesInput(homeFolder);
						}
					}
				}
				
				List<String> nameList = new ArrayList<String>();
				// With this preference on, a file whose SiteFile name was already loaded is
				// skipped, so only the first file of each name appears.
				boolean single = Preference.getBoolean("com.dorrador.browser", "singleSiteFile");
				List<String> list = Preference.getStringList("com.dorrador.browser", "siteFileList");
				monitor.beginTask(Messages.getString("SitesView.39") + list.size() + ")", list.size());
				for (Iterator<String> iter = list.iterator(); iter.hasNext();) {
					String file = iter.next();
					// indexOf gives a zero-based position, so the first file is reported as 0.
					monitor.subTask(Messages.getString("SitesView.41") + list.indexOf(file) + Messages.getString("SitesView.42") + list.size() + "):" + file);
					SiteFile siteFile = new SiteFile(file);
					if (single && nameList.contains(siteFile.getName())) {
						continue;
					}
					Folder folder = session.loadFolder(siteFile, monitor);
					if (folder != null) {
						folder.setParent(homeFolder);
						homeFolder.getFolderList().add(folder);
						nameList.add(siteFile.getName());
						if (currentJob == this) {
							setSitesInput(homeFolder);
						}
					}
					// Skipped files still count toward the monitor total.
					monitor.worked(1);
				}
				monitor.done();
				
				// Locates news.sites inside this plugin's bundle and adds its folders and sites
				// directly under home rather than as one wrapping folder.
				String newsfile = FileLocator.find(Activator.getDefault().getBundle(), new Path("news.sites"), null).toExternalForm();
				Folder newsfolder = session.loadFolder(new SiteFile(newsfile), monitor);
				if (newsfolder != null) {
					for (Iterator<Folder> folderIter = newsfolder.getFolderList().iterator(); folderIter.hasNext();) {
						Folder temp = folderIter.next();
						temp.setParent(homeFolder);
						homeFolder.getFolderList().add(temp);
					}
					for (Iterator<Site> siteIter = newsfolder.getSiteList().iterator(); siteIter.hasNext();) {
						Site temp = siteIter.next();
						temp.setParent(homeFolder);
						homeFolder.getSiteList().add(temp);
					}
					// Set again so the added news items appear even when no site file was loaded.
					if (currentJob == this) {
						setSitesInput(homeFolder);
					}
				}
				
				return Status.OK_STATUS;
			}
		};
				
		currentJob.setUser(true);
		currentJob.schedule();
	}
	
	private void setSitesInput(final Folder folder) {
		// Called from job threads as well as the UI thread, so all viewer work is moved to the UI
		// thread.
		Display display = getSite().getShell().getDisplay();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				BusyIndicator.showWhile(getSite().getShell().getDisplay(), new Runnable() {
					@Override
					public void run() {
						// The session's current folder changes only when this runnable runs, not
						// when setSitesInput is called.
						session.setCurrentFolder(folder);
						up.setEnabled(!session.isRootSites());
						
						// Refresh keeps the same input object; any other folder replaces the
						// input.
						if (viewer.getInput() != null && viewer.getInput() == folder) {
							viewer.refresh();
						} else {
							viewer.setInput(folder);
						}
						// Each folder change starts with a collapsed tree.
						viewer.collapseAll();
						
						if (session.isRootSites()) {
							// The home view shows no content description.
							setContentDescription("");
						} else {
							setContentDescription(folder.getName());
						}
					}
				});
			}
		});
	}
	
	private Folder searchCurrentFolder(Folder folder, List<String> currentFolder) {
		// The first path name must equal the given folder's name; otherwise the folder itself is
		// returned.
		if (folder == null || currentFolder == null || currentFolder.isEmpty() 
				|| !currentFolder.get(0).equals(folder.getName()))
			return folder;
		
		// This removes the first entry from the caller's list.
		currentFolder.remove(0);
		// Each remaining name is matched among the current folder's child folders; for example
		// with [Work, Docs, Old] on folder Work it moves to Docs, then to Old, or stops at Docs if
		// Old is missing.
		for (Iterator<String> iter = currentFolder.iterator(); iter.hasNext();) {
			String temp = iter.next();
			boolean found = false;
			for (int i = 0; i < folder.getFolderList().size(); i++) {
				Folder current = folder.getFolderList().get(i);
				if (current.getName().equals(temp)) {
					folder = current;
					found = true;
					break;
				}
			}
			// stop at the deepest folder of the path that still exists
			if (!found) {
				return folder;
			}
		}
		
		return folder;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// The clipboard is released here because makeActions created it.
		clipboard.dispose();
		
		String file = "";
		List<String> currentFolder = new ArrayList<String>();
		Folder folder = session.getCurrentFolder();
		// At the home view the stored file is empty and the path list empty, so the next start
		// calls loadAllSites.
		if (!session.isRootSites() && folder != null) {
			// The topmost folder is not added; file ends as the outermost folder with its own
			// file. For example Home > Work (w.sites) > Docs stores file w.sites and path [Work,
			// Docs], which searchCurrentFolder resolves from the Work folder on restart.
			while (folder.getParent() != null) {
				if (folder.getFile() != null)
					file = folder.getFile();
				currentFolder.add(0, folder.getName());
				folder = folder.getParent();
			}
		}
		
		Preference.setString("com.dorrador.browser", "currentSiteFile", file);
		Preference.setStringList("com.dorrador.browser", "currentSiteFolder", currentFolder);
		// The listener is removed so the session no longer calls into a disposed view.
		session.getPropertyChangeSupport().removePropertyChangeListener(listener);
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		// One monitor unit per dirty file.
		monitor.beginTask(Messages.getString("SitesView.46") + dirtyFileFolderMap.size() + ")", dirtyFileFolderMap.size());
		for (Iterator<Map.Entry<String, Folder>> iter = dirtyFileFolderMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, Folder> temp = iter.next();
			monitor.setTaskName(Messages.getString("SitesView.48") + temp.getValue().getName() + "(" + temp.getKey() + ")");
			// A failed write leaves its entry in the map, so the view stays dirty and a later save
			// retries it.
			if (!SiteDao.save(temp.getValue())) {
				MessageDialog.openError(getSite().getShell(), Messages.getString("SitesView.51"), Messages.getString("SitesView.52") + temp.getValue().getName() + "(" + temp.getKey() + ")");
			} else {
				// Removing through the iterator lets successful entries go while iteration
				// continues.
				iter.remove();
			}
			monitor.worked(1);
		}
		monitor.done();
		// Lets the workbench re-read isDirty after the saves.
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void doSaveAs() {
		Site current = getSelectionObject();
		if (current == null) {
			return;
		}
		
		FileDialog dlg = new FileDialog(getSite().getShell(), SWT.SAVE);  
		String fn = dlg.open();  
		if (fn == null) {
			return;
		}

		File file = new File(fn);
		file.getParentFile().mkdirs();
		
		// A single site is wrapped in a new folder named from the file name up to its first dot
		// before it is written.
		if (!(current instanceof Folder)) {
			Folder folder = Factory.getInstance().createFolder(file.getName().split("\\.")[0]);
			folder.getSiteList().add(current);
			current = folder;
		}
		
		// Save As writes a copy and does not change the opened files or the dirty map.
		if (SiteDao.save(file, (Folder)current)) {
			MessageDialog.openInformation(getSite().getShell(), Messages.getString("SitesView.56"), Messages.getString("SitesView.57") + file.getAbsolutePath());
		} else {
			MessageDialog.openError(getSite().getShell(), Messages.getString("SitesView.58"), Messages.getString("SitesView.59") + file.getAbsolutePath());
		}
	}

	@Override
	public boolean isDirty() {
		return (!dirtyFileFolderMap.isEmpty());
	}

	@Override
	public boolean isSaveAsAllowed() {
		// Follows the selection listener, which enables Save As whenever one item is selected.
		return saveAs.isEnabled();
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		// The workbench prompts on close whenever isDirty is true.
		return true;
	}
	
	public void refresh() {
		viewer.refresh();
	}
	
	public Job getCurrentJob() {
		return currentJob;
	}

	public void setCurrentJob(Job currentJob) {
		// Replacing the job stops any earlier load from setting the input, since each load checks
		// that it is still the current job.
		this.currentJob = currentJob;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public IAction getSearchUrls() {
		return searchUrls;
	}
	
	public SearchUrlsTextControl getSearchText() {
		return searchText;
	}

}
