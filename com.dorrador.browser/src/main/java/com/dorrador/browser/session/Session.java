/*
 * Holds the application-wide sites model as a lazily created singleton: the tree of open browser
 * pages, the favorites and engines folders, every loaded site file with its root folder, and one
 * search-results folder per target folder. Site files are loaded through loadFolder. It first
 * reuses a folder already registered for the same file string. Otherwise it reads the file with
 * SiteDao or resolves it from a contributed plug-in extension, enabling or installing that feature
 * if needed. For the three well-known files it falls back to a copy shipped in the bundle.
 * Browsers are attached to and detached from the folder tree through the BrowserData each one
 * carries.
 */
package com.dorrador.browser.session;

import com.dorrador.browser.Activator;
import com.dorrador.browser.Authentication;
import com.dorrador.browser.dao.SiteDao;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.model.SiteFile;
import com.dorrador.browser.util.SitesUtil;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.operations.IUpdateModelChangedListener;
import org.eclipse.update.operations.OperationsManager;
import org.eclipse.update.standalone.EnableCommand;
import org.eclipse.update.standalone.InstallCommand;
import org.osgi.framework.Bundle;

public class Session {

	public static final String PROPERTY_SITE_FAVORITES = "Site Favorites";//$NON-NLS-1$
	public static final String PROPERTY_SITE_FILE = "Site File";//$NON-NLS-1$
	public static final String PROPERTY_SITE_CONFIG = "Site Config Changed";//$NON-NLS-1$

	public static Authentication register; 
	public static Authentication update; 
	
	private static Session INSTANCE;
	
	/**
	 * Declared before the three loadFolder initializers below because field initializers run in
	 * textual order and loadFolder appends to this list; placing it after them would leave it null
	 * while they run. Lookups by file string and by root folder scan it from the start.
	 */
	private final List<SiteFile> currentSiteFileList = new Vector<SiteFile>();
	private final List<Browser> currentBrowserList = new Vector<Browser>();
	/**
	 * Each of these is loaded while the singleton is being constructed, and is null when the path
	 * cannot be made into a URL or loading yields no folder.
	 */
	private final Folder currentOpenedFolder = loadFolder(Site.CURRENT_SITE_FILE);
	private final Folder favoritesFolder = loadFolder(Site.FAVORITES_SITE_FILE);
	private final Folder enginesFolder = loadFolder(Site.ENGINES_SITE_FILE);
	/**
	 * Keyed by the target folder: getSearchResultsFolder creates an entry on demand and
	 * deleteSearchResult removes it, so each key has at most one results folder at a time.
	 */
	private final Map<Folder, Folder> folderToSearchResultsFolder = new HashMap<Folder, Folder>();
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
	/**
	 * Both listeners are registered once, in the constructor, with the workbench preference store
	 * and the update operations manager.
	 */
	private final IPropertyChangeListener preferenceListener = new PreferenceListener();
	private final IUpdateModelChangedListener configListener = new ConfigListener();
	
	private Folder currentFolder;

	/**
	 * The first call constructs the session, which reads the three site files and registers the
	 * listeners, so it performs I/O.
	 */
	public static Session getInstance()
	{
		if(INSTANCE == null)
		{
			INSTANCE = new Session();
		}
		
		return INSTANCE;
	}
	
	/**
	 * Runs after the field initializers, so the folders are already loaded when the listeners are
	 * added.
	 */
	private Session()
	{
		PlatformUI.getPreferenceStore().addPropertyChangeListener(preferenceListener);
		OperationsManager.addUpdateModelChangedListener(configListener);
	}
	
	/**
	 * A browser whose parent itself has a parent is nested under that parent's folder. With no
	 * parent, or a parent at top level, it goes directly under the current-opened folder. The
	 * browser's data must be a BrowserData with a non-null folder, and the browser is added to the
	 * browser list in every case.
	 */
	public void registerBrowser(Browser newBrowser) {
        BrowserData data = (BrowserData)newBrowser.getData();
        currentBrowserList.add(newBrowser);
        if(data.parent != null && data.parent.parent != null)
        {
        	data.folder.setParent(data.parent.folder);
        	data.parent.folder.getFolderList().add(data.folder);
        }
        else
        {
        	data.folder.setParent(currentOpenedFolder);
            currentOpenedFolder.getFolderList().add(data.folder);
        }
	}
	
	/**
	 * Detaches the folder from whichever folder registerBrowser made its parent; the folder's own
	 * parent reference is left unchanged.
	 */
	public void unRegisterBrowser(Browser closeBrowser){
        BrowserData data = (BrowserData)closeBrowser.getData();
        
        currentBrowserList.remove(closeBrowser);
        
        if(data.folder.getParent() != null)
        {
        	data.folder.getParent().getFolderList().remove(data.folder);
        }
	}
	
	/**
	 * Converts a local path to its file: URL string, the same form the comparisons in loadFolder
	 * use, so the well-known files are recognised there; a MalformedURLException yields null.
	 */
	private Folder loadFolder(String fileName)
	{
		try {
			return loadFolder(new SiteFile(new File(fileName).toURI().toURL().toExternalForm()), null);
		} catch (MalformedURLException e) {
			// do nothing here
			return null;
		}
	}
	
	/**
	 * Returns null for a missing or empty file string, and the cached root when a site file with
	 * an identical string was loaded before. Otherwise it reads the file, applies the fallback
	 * below and registers any non-null result.
	 */
	public Folder loadFolder(SiteFile siteFile, IProgressMonitor monitor)
	{
		if(siteFile == null || siteFile.getFile() == null || siteFile.getFile().equals("")) //$NON-NLS-1$
			return null;
		
		
		String file = siteFile.getFile();
		
		Folder folder = getFolder(file);
		if(folder != null)
			return folder;
		
		// file:, bundleentry: and http(s) locations are read directly; any other string is taken
		// as a reference to a contributed sites feature.
		if(file.startsWith("file") || file.startsWith("bundleentry") || file.startsWith("http")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			folder = SiteDao.load(file);
		}
		else
		{
			//install feature and return new folder
			folder = loadFolderFromFeature(siteFile, monitor);
		} 
		
		try
		{
			// Falls back to the copy in this plug-in's bundle. The current-opened file is replaced
			// whenever it has no child URLs. Favorites and engines are replaced only when null or
			// holding no folders and no sites, so a favorites folder with only empty subfolders is
			// kept. Any other file keeps its null or empty result.
			if(folder == null || SitesUtil.getChildUrlNum(folder) <= 0)
			{
				if(file.equals(new File(Site.CURRENT_SITE_FILE).toURI().toURL().toExternalForm()))
				{
					folder = SiteDao.load(FileLocator.find(Activator.getDefault().getBundle(), new Path(Site.CURRENT_SITE_FILE), null).toExternalForm());
				}
				else if(file.equals(new File(Site.FAVORITES_SITE_FILE).toURI().toURL().toExternalForm()))
				{
					if(folder == null)
					{
						folder = SiteDao.load(FileLocator.find(Activator.getDefault().getBundle(), new Path(Site.FAVORITES_SITE_FILE), null).toExternalForm());
					}
					else if(folder.getFolderList().isEmpty() && folder.getSiteList().isEmpty())
					{
						folder = SiteDao.load(FileLocator.find(Activator.getDefault().getBundle(), new Path(Site.FAVORITES_SITE_FILE), null).toExternalForm());
					}
				}
				else if(file.equals(new File(Site.ENGINES_SITE_FILE).toURI().toURL().toExternalForm()))
				{
					if(folder == null)
					{
						folder = SiteDao.load(FileLocator.find(Activator.getDefault().getBundle(), new Path(Site.ENGINES_SITE_FILE), null).toExternalForm());
					}	
					else if(folder.getFolderList().isEmpty() && folder.getSiteList().isEmpty())
					{
						folder = SiteDao.load(FileLocator.find(Activator.getDefault().getBundle(), new Path(Site.ENGINES_SITE_FILE), null).toExternalForm());
					}			
				}	
			}
			
			// Only a non-null folder is recorded, so a failed load is attempted again on the next
			// call with the same file.
			if(folder != null)
			{				
				siteFile.setRoot(folder);
				currentSiteFileList.add(siteFile);
			}
				
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
		}
		
		return folder;
	}
	
	/**
	 * Searches the sitesExtension point for a contribution named after the file string up to its
	 * last '(', e.g. "News(x)" gives "News". The string must contain a '('. A contribution with
	 * the site file's version is loaded straight from its bundle. Otherwise the last mismatching
	 * one is remembered, and the feature for the wanted version is enabled or installed before the
	 * lookup is repeated recursively. Returns null when nothing matches or every attempt fails.
	 */
	private Folder loadFolderFromFeature(SiteFile siteFile, IProgressMonitor monitor)
	{
		String file = siteFile.getFile();
		String name = file.substring(0, file.lastIndexOf("(")); //$NON-NLS-1$
		
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("com.dorrador.browser.sitesExtension"); //$NON-NLS-1$
		IExtension[] extensions = point.getExtensions();
		
		// found old feature
		Bundle oldBundle = null;
		int oldVersion = 0;
		
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] members = extensions[i].getConfigurationElements();
			for (int j = 0; j < members.length; j++)
			{
				if(members[j].getName().equals("sitesExtension")) //$NON-NLS-1$
				{
					String sitesName = members[j].getAttribute("name"); //$NON-NLS-1$
					if(!sitesName.equals(name))
						continue;
					
					// The contributing plug-in's bundle is where the file attribute is later
					// resolved.
					Bundle bundle = Platform.getBundle(members[j].getContributor().getName());
					
					int version = Integer.parseInt(members[j].getAttribute("version")); //$NON-NLS-1$
					
					String sitesAttribute = members[j].getAttribute("attribute"); //$NON-NLS-1$
					// Copied onto the site file for every contribution with a matching name,
					// whatever its version.
					siteFile.setAttribute(Integer.parseInt(sitesAttribute));
					
					// An exception here is printed, and the loop continues with later
					// contributions.
					try {
						if(version != siteFile.getVersion())
						{
							oldBundle = bundle;
							oldVersion = version;
						}
						else
						{
							String sites = members[j].getAttribute("file"); //$NON-NLS-1$
							return SiteDao.load(FileLocator.find(bundle, new Path(sites), null).toExternalForm()); 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if(oldBundle != null && oldVersion != 0)
		{
			String bundleId = oldBundle.getSymbolicName();
			
			String oldId = SiteFile.getId(oldVersion);
			String id = SiteFile.getId(siteFile.getVersion());
			
			// Builds the wanted feature id by replacing the first occurrence of the old version's
			// id in the old bundle's symbolic name with the id for the requested version.
			bundleId = bundleId.replaceFirst(oldId.replaceAll("\\.", "\\."), id); //$NON-NLS-1$ //$NON-NLS-2$
			
			try
			{
				// Enabling a feature already present is tried first. On success the changes are
				// applied at once, so the recursive call can see the new extension.
				EnableCommand enable = new EnableCommand(bundleId, null, null, "false"); //$NON-NLS-1$
				if(enable.run(monitor))
				{
					enable.applyChangesNow();
					return loadFolderFromFeature(siteFile, monitor);
				}
			}
			catch(Exception e)
			{
				// fall through and try to install the feature
			}
			
			try
			{
				// Installation is tried with the first fixed feature version and, only if that
				// reports failure, with the second.
				String site = "https://www.sites-vendor.example/updates/sites/" + SiteFile.getUpdateSite(siteFile.getVersion()); //$NON-NLS-1$
				
				InstallCommand command = new InstallCommand(bundleId, "1.0.0.v20070702", site, null, "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if(command.run(monitor))
				{
					command.applyChangesNow();
					return loadFolderFromFeature(siteFile, monitor);
				}
				
				command = new InstallCommand(bundleId, "1.0.0.v20070531", site, null, "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if(command.run(monitor))
				{
					command.applyChangesNow();
					return loadFolderFromFeature(siteFile, monitor);
				}
			}
			catch (Exception e) {
				// feature could not be installed
			}			
		}
		
		return null;
	}
	
	/**
	 * Compares file strings exactly, with no URL normalisation, so two spellings of the same
	 * location do not match.
	 */
	public Folder getFolder(String file)
	{
		if(file == null)
			return null;
		
		for(Iterator<SiteFile> iter = currentSiteFileList.iterator(); iter.hasNext();)
		{
			SiteFile next = iter.next();
			String temp = next.getFile();
			if(temp != null && temp.equals(file))
				return next.getRoot();
		}
		
		return null;
	}
	
	/**
	 * Matches by identity, so only the root instance that loadFolder stored is found.
	 */
	public SiteFile getSiteFile(Folder folder)
	{
		for(Iterator<SiteFile> iter = currentSiteFileList.iterator(); iter.hasNext();)
		{
			SiteFile next = iter.next();
			if(next.getRoot() == folder)
				return next;
		}
		
		return null;
	}
	
	public String getFile(Folder folder)
	{
		SiteFile siteFile = getSiteFile(folder);
		return siteFile == null ? null : siteFile.getFile();
	}
	
	
	/**
	 * True only when the current folder is at top level and has no backing file.
	 */
	public boolean isRootSites(){
		if(currentFolder != null && currentFolder.getParent() == null 
				&& currentFolder.getFile() == null)
			return true;
		return false;
	}
	
	public Folder getCurrentFolder() {
		return currentFolder;
	}

	public void setCurrentFolder(Folder currentFolder) {
		this.currentFolder = currentFolder;
	}

	public List<SiteFile> getCurrentSiteFileList() {
		return currentSiteFileList;
	}

	public List<Browser> getCurrentBrowserList() {
		return currentBrowserList;
	}

	public Folder getCurrentOpenedFolder() {
		return currentOpenedFolder;
	}

	public Folder getFavoritesFolder() {
		return favoritesFolder;
	}

	public Folder getEnginesFolder() {
		return enginesFolder;
	}
	
	/**
	 * Creates the results folder on first request for a target and returns the same instance for
	 * later calls with that target.
	 */
	public Folder getSearchResultsFolder(Folder target) {
		
		Folder searchResultsFolder = folderToSearchResultsFolder.get(target);
		if(searchResultsFolder == null)
		{
			searchResultsFolder = Factory.getInstance().createFolder(Factory.SEARCH_RESULTS_FOLDER_NAME, null, "NOTICE: Restart to clear all Search Results!"); //$NON-NLS-1$
			searchResultsFolder.setParent(target);
			folderToSearchResultsFolder.put(target, searchResultsFolder);
		}
		
		return searchResultsFolder;
	}
	
	/**
	 * Empties the folder's contents in every case, then drops the map entry keyed by its parent.
	 * Returns false when no such entry existed.
	 */
	public boolean deleteSearchResult(Folder folder) {
		
		folder.getFolderList().clear();
		folder.getSiteList().clear();
		
		if(folderToSearchResultsFolder.remove(folder.getParent()) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	public PropertyChangeSupport getPropertyChangeSupport() {
		return propertyChangeSupport;
	}
}
