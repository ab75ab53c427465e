/*
 * Builds the browser window's actions once in makeActions, then places those same instances in the
 * menu bar and the cool bar, so makeActions must run before the fill methods that read its fields.
 * The back, forward, stop, refresh, add to favorites, close and close all actions are
 * retargetable: each listens to the window's part service so the active part can plug in its own
 * handler. Every action built through retarget or register is registered with the advisor, which
 * disposes it with the window. The location, go and search items come from shared singletons
 * rather than per-window instances.
 */
package com.dorrador.browser;

import com.dorrador.browser.action.GoAction;
import com.dorrador.browser.action.LocationControl;
import com.dorrador.browser.action.NewSiteFileAction;
import com.dorrador.browser.action.OpenSiteFileAction;
import com.dorrador.browser.action.SearchAction;
import com.dorrador.browser.action.SearchControl;
import com.dorrador.browser.action.SearchMenuCreator;
import com.dorrador.browser.action.ShowSiteExploreAction;
import com.dorrador.browser.action.SiteMenuCreator;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.view.SitesView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The menus, tool bars and location bar of the browser window.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Set by makeActions and read by fillMenuBar and fillCoolBar; an action shown in both places
	 * is one instance, so a change to its enablement shows in menu and tool bar together.
	 */
	private IAction newSiteFile, openSiteFile, showSites, home, tabs;
	private RetargetAction back, forward, stop, refresh, addToFavorites, close, closeAll;
	private IWorkbenchAction save, saveAs, cut, copy, paste, delete, preferences, quit;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(final IWorkbenchWindow window) {
		newSiteFile = new NewSiteFileAction(window);
		openSiteFile = new OpenSiteFileAction(window);
		showSites = new ShowSiteExploreAction(window);
		// Home first shows the sites view through showSites, then looks that view up by id; the
		// null check covers a lookup that finds nothing, in which case only the view is shown.
		home = new Action("&Home", Activator.getImageDescriptor(IImageKeys.HOME)) { //$NON-NLS-1$
			public void run() {
				showSites.run();
				SitesView view = (SitesView) window.getActivePage().findView("com.dorrador.browser.view.SitesView"); //$NON-NLS-1$
				if (view != null)
					view.openResourceHome();
			}
		};

		// These have no behaviour of their own and stay disabled until the active part sets a
		// handler for their id, such as "back".
		back = retarget(window, "back", "&Back", IImageKeys.BACK); //$NON-NLS-1$ //$NON-NLS-2$
		forward = retarget(window, "forward", "&Forward", IImageKeys.FORWARD); //$NON-NLS-1$ //$NON-NLS-2$
		stop = retarget(window, "stop", "S&top", IImageKeys.STOP); //$NON-NLS-1$ //$NON-NLS-2$
		refresh = retarget(window, "refresh", "&Refresh", IImageKeys.REFRESH); //$NON-NLS-1$ //$NON-NLS-2$
		addToFavorites = retarget(window, "addToFavorites", "&Add to Favorites", IImageKeys.ADDTOFAVORITES); //$NON-NLS-1$ //$NON-NLS-2$

		// Standard workbench actions, registered so the advisor disposes them and their key
		// bindings reach them.
		save = register(ActionFactory.SAVE.create(window));
		saveAs = register(ActionFactory.SAVE_AS.create(window));
		// retargeted: enabled as the active part's handlers are, such as the browser view's, which close its tabs
		close = retarget(window, ActionFactory.CLOSE, "&Close"); //$NON-NLS-1$
		closeAll = retarget(window, ActionFactory.CLOSE_ALL, "C&lose All"); //$NON-NLS-1$
		cut = register(ActionFactory.CUT.create(window));
		copy = register(ActionFactory.COPY.create(window));
		paste = register(ActionFactory.PASTE.create(window));
		delete = register(ActionFactory.DELETE.create(window));
		preferences = register(ActionFactory.PREFERENCES.create(window));
		quit = register(ActionFactory.QUIT.create(window));

		// Each window's makeActions sets a new menu creator on the shared search action, before
		// fillCoolBar adds it to the search tool bar.
		SearchAction.getInstance().setMenuCreator(new SearchMenuCreator());
		// The body is empty, so pressing the button itself does nothing; its contents come from
		// the drop-down built by SiteMenuCreator for this window.
		tabs = new Action("Tabs", IAction.AS_DROP_DOWN_MENU) { //$NON-NLS-1$
		};
		tabs.setImageDescriptor(Activator.getImageDescriptor(IImageKeys.BROWSERTABBED));
		tabs.setToolTipText("Open tabs"); //$NON-NLS-1$
		tabs.setMenuCreator(new SiteMenuCreator(window));
	}

	/**
	 * Creates a retargetable action with an icon; listening to the part service lets it follow the
	 * active part's handler, and register ties its lifetime to this advisor.
	 */
	private RetargetAction retarget(IWorkbenchWindow window, String id, String text, String image) {
		RetargetAction action = new RetargetAction(id, text);
		action.setImageDescriptor(Activator.getImageDescriptor(image));
		window.getPartService().addPartListener(action);
		register(action);
		return action;
	}

	/**
	 * Variant for workbench commands: besides the factory's id it sets the command id, so that
	 * command's key binding triggers the action.
	 */
	private RetargetAction retarget(IWorkbenchWindow window, ActionFactory factory, String text) {
		RetargetAction action = new RetargetAction(factory.getId(), text);
		action.setActionDefinitionId(factory.getCommandId());
		window.getPartService().addPartListener(action);
		register(action);
		return action;
	}

	/**
	 * Returns its argument so a field can be assigned and registered in one expression.
	 */
	private IWorkbenchAction register(IWorkbenchAction action) {
		super.register(action);
		return action;
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		// Ids such as M_FILE let other contributions locate these menus.
		MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
		file.add(newSiteFile);
		file.add(openSiteFile);
		file.add(new Separator());
		file.add(save);
		file.add(saveAs);
		file.add(new Separator());
		file.add(close);
		file.add(closeAll);
		file.add(new Separator());
		file.add(quit);

		MenuManager edit = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT); //$NON-NLS-1$
		edit.add(cut);
		edit.add(copy);
		edit.add(paste);
		edit.add(new Separator());
		edit.add(delete);

		MenuManager browse = new MenuManager("&Browse", "browse"); //$NON-NLS-1$ //$NON-NLS-2$
		browse.add(back);
		browse.add(forward);
		browse.add(stop);
		browse.add(refresh);
		browse.add(new Separator());
		browse.add(addToFavorites);
		browse.add(showSites);
		browse.add(home);

		MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
		windowMenu.add(preferences);

		menuBar.add(file);
		menuBar.add(edit);
		menuBar.add(browse);
		// MB_ADDITIONS marks where contributed top-level menus go, between Browse and Window.
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(windowMenu);
	}

	protected void fillCoolBar(ICoolBarManager coolBar) {
		// Three separate tool bars, each wrapped with its own id, so the cool bar can lay them out
		// and move them independently.
		IToolBarManager main = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		main.add(newSiteFile);
		main.add(showSites);
		main.add(home);
		main.add(new Separator());
		main.add(back);
		main.add(forward);
		main.add(stop);
		main.add(refresh);
		main.add(addToFavorites);
		coolBar.add(new ToolBarContributionItem(main, "main")); //$NON-NLS-1$

		IToolBarManager location = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		// The location combo and the go button share one tool bar; Enter in the combo runs this
		// same GoAction.
		location.add(LocationControl.getInstance());
		location.add(GoAction.getInstance());
		coolBar.add(new ToolBarContributionItem(location, "location")); //$NON-NLS-1$

		IToolBarManager search = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		search.add(SearchControl.getInstance());
		search.add(SearchAction.getInstance());
		search.add(tabs);
		coolBar.add(new ToolBarContributionItem(search, "search")); //$NON-NLS-1$
	}
}
