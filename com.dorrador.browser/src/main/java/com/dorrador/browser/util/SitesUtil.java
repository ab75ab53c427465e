/*
 * Helpers over the Folder/Site tree, where a Folder is handled as a kind of Site and each node
 * links upward through getParent. Counting methods walk the folder and site lists, and getOwnFile
 * climbs parents to the nearest folder with a file. isReadOnly and addSites build on that to
 * refuse edits outside file-backed trees. Status-line and title text is built here too, with names
 * and URLs decrypted through Preference using each node's user.
 */
package com.dorrador.browser.util;

import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.Preference;

import java.util.Iterator;

public class SitesUtil {

	/**
	 * the number of folder/site having url.
	 */
	public static int getChildUrlNum(Folder folder) {
		// Counts direct children only. Entries with a null or empty URL are skipped, and a null
		// folder gives 0.
		int result = 0;
		if (folder != null) {
			for (Iterator<Folder> folderIter=folder.getFolderList().iterator(); folderIter.hasNext();) {
				Folder temp = folderIter.next();
				if (temp.getUrl() == null || temp.getUrl().equals("")) {
					continue;
				}
				result ++;
			}
			for (Iterator<Site> siteIter=folder.getSiteList().iterator(); siteIter.hasNext();) {
				Site temp = siteIter.next();
				if (temp.getUrl() == null || temp.getUrl().equals("")) {
					continue;
				}
				result ++;
			}

		}
		
		return result;
	}
	
	public static boolean isEmpty(Folder folder) {
		if (folder.getFolderList().isEmpty() && folder.getSiteList().isEmpty()) {
			return true;
			
		} else {
			return false;
		}
	}
	
	public static int getTotal(Folder folder) {
		// Counts sites at every depth, plus each folder with a non-empty URL, this one included.
		// For example, two sites and one subfolder holding a URL and three sites give 2 + (3 + 1)
		// = 6.
		int total = folder.getSiteList().size();

		for (Iterator<Folder> iter = folder.getFolderList().iterator(); iter.hasNext();) {
			total += getTotal(iter.next());
		}
		
		if (folder.getUrl() != null && !folder.getUrl().equals("")) {
			total ++;
		}

		return total;
	}

	public static String getStatusLineMessage(Site site) {
		String message;

		// Folders show their stored name with totals and an optional file, decrypted URL and
		// description. Plain sites show a decrypted name, URL and description, all joined by ", ".
		if (site instanceof Folder) {
			Folder folder = (Folder)site;
			
			message = folder.getName() + ", " + 
			Messages.getString("SitesUtil.4") + getTotal(folder) + Messages.getString("SitesUtil.5") +
			Messages.getString("SitesUtil.6") + folder.getFolderList().size() + ", " +
			Messages.getString("SitesUtil.8") + folder.getSiteList().size();
			if (folder.getFile() != null && !folder.getFile().equals("")) {
				message = message + ", " + folder.getFile();
			}
			if (folder.getUrl() != null && !folder.getUrl().equals("")) {
				message = message + ", " + Preference.getInstance().decrypt(folder.getUrl(), folder.getUser());
			}
			if (folder.getDescription() != null && !folder.getDescription().equals("")) {
				message = message + ", " + folder.getDescription();
			}

		} else {
			message = Preference.getInstance().decrypt(site.getName(), site.getUser());
			if (site.getUrl() != null && !site.getUrl().equals("")) {
				message = message + ", " + Preference.getInstance().decrypt(site.getUrl(), site.getUser());
			}
			if (site.getDescription() != null && !site.getDescription().equals("")) {
				message = message + ", " + site.getDescription();
			}
		}
		
		return message;
	}

	public static String getOwnFile(Site site) {
		// Search results have no owning file. A folder with a file owns itself; otherwise the walk
		// climbs parents until one has a non-null file, and gives null if it passes the root.
		if (isSearchResult(site)) {
			return null;
		}
		Folder parentFolder;
		if (site instanceof Folder && ((Folder)site).getFile() != null) {
			return ((Folder)site).getFile();
		}
		for (parentFolder = site.getParent(); parentFolder != null && parentFolder.getFile() == null; ) {
			parentFolder = parentFolder.getParent();
		}
		return parentFolder == null? null : parentFolder.getFile();
	}

	public static boolean isReadOnly(Site site) {
		String own = getOwnFile(site);
		// Only sites whose owning file starts with "file" are editable. Search results and sites
		// outside any file-backed folder count as read-only.
		if (own != null && own.startsWith("file")) {
			return false;
		}
		return true;
	}

	public static boolean isSearchResult(Site site) {
		// A node is a search result when its parent lists it in neither its folder list nor its
		// site list, or when an ancestor is such a node. The recursion stops at a null parent.
		if (site != null && site.getParent() != null && 
			site.getParent().getFolderList().indexOf(site) < 0 && site.getParent().getSiteList().indexOf(site) < 0) {
			return true;
		}
		if (site != null && isSearchResult(site.getParent())) {
			return true;
			
		} else {
			return false;
		}
	}

	public static String getFullPath(Site site) {
		String result = site.getName();
		for (Folder parent = site.getParent(); parent != null; parent = parent.getParent()) {
			result = parent.getName() + "->" + result;
		}
		return result;
	}

	/**
	 * add a folder or a site before or after the target folder/site.
	 */
	public static Site addSites(Site add, Folder parent, Object target, boolean isBefore) {
		// Returns null and changes nothing when an argument is null or the parent is read-only.
		// Folders go into the folder list and other sites into the site list.
		if (add == null || parent == null || isReadOnly(parent)) {
			return null;

		} else if (add instanceof Folder) {
			int index = parent.getFolderList().size();
			if (target != null) {
				int temp = parent.getFolderList().indexOf(target);
				if (temp >= 0) {
					// With the target at index 2, isBefore gives 2 and otherwise 3. A null or
					// absent target keeps the list size, so the node is appended.
					index = isBefore? temp : temp+1;
				}
			}
			parent.getFolderList().add(index, (Folder)add);
			
		} else {
			int index = parent.getSiteList().size();
			if (target != null) {
				int temp = parent.getSiteList().indexOf(target);
				if (temp >= 0) {
					index = isBefore? temp : temp+1;
				}
			}
			parent.getSiteList().add(index, add);
		}
		add.setParent(parent);

		return add;
	}

	/**
	 * replace title more than $title-length characters with first $title-length characters + "...".
	 */
	public static String doWithTitle(String title) {
		int max = Preference.getInt("com.dorrador.browser", "titleLength");
		// With a limit of 10, a 15-character title becomes its first 10 characters followed by
		// "...".
		if (title.length() <= max) {
			return title;
		}
		return title.substring(0, max) + "...";
		
	}

}
