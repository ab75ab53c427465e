/*
 * Holds the relative paths of the toolbar and menu GIF icons under icons/etool16, used as keys
 * when asking the plugin for image descriptors, as SorterAction does with SORT.
 */
package com.dorrador.browser.common;

/**
 * Interface fields are implicitly public, static and final, so the repeated modifiers change
 * nothing, and a class implementing this interface can use the keys unqualified.
 */
public interface IImageKeys {

	/**
	 * A new key follows the same pattern: a constant holding the path of its GIF file relative to
	 * the plugin's icons/etool16 folder, marked NON-NLS because it must not be translated.
	 */
	public static final String HOME = "icons/etool16/home.gif"; //$NON-NLS-1$
	
	public static final String HELP = "icons/etool16/help.gif"; //$NON-NLS-1$
	
	public static final String UPDATE = "icons/etool16/update.gif"; //$NON-NLS-1$
	
	public static final String DOWNLOAD = "icons/etool16/download.gif"; //$NON-NLS-1$
	
	public static final String MANAGE = "icons/etool16/manage.gif"; //$NON-NLS-1$
	
	public static final String FIND = "icons/etool16/find.gif"; //$NON-NLS-1$
	
	public static final String SEARCH = "icons/etool16/search.gif"; //$NON-NLS-1$
	
	public static final String BROWSER = "icons/etool16/browser.gif"; //$NON-NLS-1$
	
	public static final String BROWSERTREE = "icons/etool16/browser_tree.gif"; //$NON-NLS-1$
	
	public static final String BROWSERTABBED = "icons/etool16/browser_tabbed.gif"; //$NON-NLS-1$
	
	public static final String BACK = "icons/etool16/back.gif"; //$NON-NLS-1$
	
	public static final String FORWARD = "icons/etool16/forward.gif"; //$NON-NLS-1$
	
	public static final String STOP = "icons/etool16/stop.gif"; //$NON-NLS-1$
	
	public static final String REFRESH = "icons/etool16/refresh.gif"; //$NON-NLS-1$
	
	public static final String GO = "icons/etool16/go.gif"; //$NON-NLS-1$
	
	public static final String ADDTOFAVORITES = "icons/etool16/add_to_favorites.gif"; //$NON-NLS-1$
	
	public static final String LIVELY16 = "icons/etool16/lively16.gif"; //$NON-NLS-1$
	
	public static final String SITESVIEW = "icons/etool16/sites_view.gif"; //$NON-NLS-1$
	
	public static final String SITES = "icons/etool16/sites.gif"; //$NON-NLS-1$
	
	public static final String SITESMENU = "icons/etool16/sites_menu.gif"; //$NON-NLS-1$
	
	public static final String SITE = "icons/etool16/site.gif"; //$NON-NLS-1$
	
	public static final String FILE = "icons/etool16/file.gif"; //$NON-NLS-1$
	
	public static final String FOLDER = "icons/etool16/folder.gif"; //$NON-NLS-1$
	
	public static final String FOLDERSITE = "icons/etool16/folder_site.gif"; //$NON-NLS-1$
	
	public static final String UP = "icons/etool16/up.gif"; //$NON-NLS-1$
	
	public static final String READONLY = "icons/etool16/read_only.gif"; //$NON-NLS-1$
	
	public static final String SAVE = "icons/etool16/save.gif"; //$NON-NLS-1$
	
	public static final String SAVEAS = "icons/etool16/save_as.gif"; //$NON-NLS-1$
	
	public static final String SORT = "icons/etool16/sort.gif"; //$NON-NLS-1$
	
	public static final String COLLAPSEALL = "icons/etool16/collapseall.gif"; //$NON-NLS-1$
	
	public static final String COPY = "icons/etool16/copy.gif"; //$NON-NLS-1$
	
	public static final String CUT = "icons/etool16/cut.gif"; //$NON-NLS-1$
	
	public static final String PASTE = "icons/etool16/paste.gif"; //$NON-NLS-1$
	
	public static final String DELETE = "icons/etool16/delete.gif"; //$NON-NLS-1$
	
}
