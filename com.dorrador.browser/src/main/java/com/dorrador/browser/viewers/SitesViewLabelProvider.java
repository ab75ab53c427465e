package com.dorrador.browser.viewers;

import com.dorrador.browser.Activator;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.util.SitesUtil;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SitesViewLabelProvider extends LabelProvider {

	public Image getImage(Object element) { 
		String base = "icons/etool16/browser.gif";
		if (element instanceof Folder) {
			Folder folder = (Folder)element;
			if (folder.getFile() != null) {
				base = "icons/etool16/file.gif";
			} else if (folder.getUrl() != null && !folder.getUrl().equals("")) {
				base = "icons/etool16/folder_site.gif";
			} else {
				base = "icons/etool16/folder.gif";
			}
		}
		if (element instanceof Site && SitesUtil.isReadOnly((Site)element)) {
			return Activator.getImage(base, "icons/etool16/read_only.gif");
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
				name = folder.getFile().substring(folder.getFile().lastIndexOf("/") + 1); // to display the file name
			}
			name = name + " (" + SitesUtil.getTotal((Folder) element) + ")";
		} else {
			name = ((Site)element).getParent().getSiteList().indexOf(element) + 1 + "." + name;
		}
        return name; 
	} 
}
