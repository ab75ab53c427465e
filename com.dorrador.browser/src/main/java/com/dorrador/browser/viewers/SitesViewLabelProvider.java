/*
 * Chooses tree icons and labels for folders and sites. SitesUtil.isReadOnly decides the read-only
 * overlay, and names are decrypted through Preference.
 */
package com.dorrador.browser.viewers;

import com.dorrador.browser.Activator;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.util.SitesUtil;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SitesViewLabelProvider extends LabelProvider {

	public Image getImage(Object element) { 
		String base = IImageKeys.BROWSER;
		// File-backed folders take the file icon, folders with a URL the folder-site icon and
		// other folders the plain folder icon. Non-folders keep the browser icon.
		if (element instanceof Folder) {
			Folder folder = (Folder)element;
			if (folder.getFile() != null) {
				base = IImageKeys.FILE;
			} else if (folder.getUrl() != null && !folder.getUrl().equals("")) {
				base = IImageKeys.FOLDERSITE;
			} else {
				base = IImageKeys.FOLDER;
			}
		}
		if (element instanceof Site && SitesUtil.isReadOnly((Site)element)) {
			return Activator.getImage(base, IImageKeys.READONLY);
		} else {
			return Activator.getImage(base);
		}
	} 

	public String getText(Object element) { 
		Site site = (Site)element;
		String name = Preference.getInstance().decrypt(site.getName(), site.getUser());
		if (element instanceof Folder) {
			Folder folder =  (Folder)element;
			if (folder.getFile() != null) {
				// Only the part after the last "/" is shown, so "file:/data/work.xml" gives
				// "work.xml".
				name = folder.getFile().substring(folder.getFile().lastIndexOf("/") + 1); // to display the file name
			}
			name = name + " (" + SitesUtil.getTotal(folder) + ")";
		} else {
			// The position is 1-based within the parent's full site list. A site at list index
			// 1500, shown inside split folder "1001-2000", reads "1501.Name".
			name = site.getParent().getSiteList().indexOf(element) + 1 + "." + name;
		}
        return name; 
	} 
}
