/*
 * Supplies a Folder's children to a JFace tree: first its search-results folder when that has
 * subfolders, then its subfolders, then its sites. A site list of more than 1000 is split into
 * newly created folders of 1000 sites each. These folders are built again on every call.
 */
package com.dorrador.browser.viewers;

import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.session.Session;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SitesViewContentProvider implements ITreeContentProvider {

	public Object[] getChildren(Object parentElement) {
		List<Object> result = new ArrayList<Object>();
		if (parentElement instanceof Folder) {
			Folder folder = (Folder)parentElement;
			Folder searchResult = Session.getInstance().getSearchResultsFolder(folder);
			if (!searchResult.getFolderList().isEmpty()) {
				result.add(searchResult);
			}
			result.addAll(folder.getFolderList());
			int size = folder.getSiteList().size();
			// For 2500 sites this gives folders named "1-1000", "1001-2000" and "2001-3000", the
			// last one holding 500.
			if (size > 1000) {	// split large site lists into virtual folders of 1000 sites each
				Folder pack = null;
				for (int i=0; i<size; i++) {
					if (i%1000 == 0) {
						pack = Factory.getInstance().createFolder((i+1) + "-" + (i+1000), null, null);
						result.add(pack);
					}
					pack.getSiteList().add(folder.getSiteList().get(i));
				}

			} else {
				result.addAll(folder.getSiteList());
			}
		}
		return result.toArray();
	}

	public Object getParent(Object element) {
		return ((Site)element).getParent();
	}

	public boolean hasChildren(Object element) {
		// Builds the full child array, split folders included, only to test its length.
		if(getChildren(element).length > 0) {
			return true;
		} else {
			return false;
		}
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void dispose() {
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
