/*
 * A check-box action that switches a viewer between its natural order and a grouping sorter. The
 * sorter puts folders without a URL first, then folders with a URL, then sites, and leaves other
 * elements to the default category. Within one category it compares decrypted names using the
 * sorter's comparator.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.Activator;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.Preference;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class SorterAction extends Action {

	private final StructuredViewer viewer;
	
	public SorterAction(StructuredViewer viewer) {
		super(Messages.getString("SorterAction.2"), IAction.AS_CHECK_BOX); //$NON-NLS-1$
		this.viewer = viewer;
		setImageDescriptor(Activator.getImageDescriptor(IImageKeys.SORT));
	}
	
	private final ViewerSorter sorter = new ViewerSorter() {
		
		private int FOLDER = 1;
		
		private int FOLDERSITE = 2;
		
		private int SITE = 3;
		
		@Override
		public int category(Object element) {
			if(element instanceof Folder) {
				Folder folder = (Folder) element;
				// A null or empty URL both count as a plain folder, category 1.
				if(folder.getUrl() == null || folder.getUrl().equals("")) //$NON-NLS-1$
					return FOLDER;
				else
					return FOLDERSITE;
			}
			else if(element instanceof Site)
				return SITE;
			else
				return super.category(element);
		}
		
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			int cat1 = category(e1);
			int cat2 = category(e2);
			// Different categories decide the order alone, for example a plain folder (1) against
			// a site (3) gives -2, so the folder comes first.
			if(cat1 != cat2)
				return cat1 - cat2;
			else {
				// Each name is decrypted together with its element's user before comparing, so the
				// order follows the readable names, not the stored text.
				String name1 = Preference.getInstance().decrypt(((Site)e1).getName(), ((Site)e1).getUser());
				String name2 = Preference.getInstance().decrypt(((Site)e2).getName(), ((Site)e2).getUser());
				return getComparator().compare(name1, name2);
			}
		}
		
	};

	@Override
	public void run() {
		// When run, isChecked already holds the toggled state, so checking installs the sorter and
		// unchecking restores unsorted order.
		if(isChecked()) {
			this.viewer.setSorter(sorter);
		}
		else {
			this.viewer.setSorter(null);
		}
	}
	
	

}
