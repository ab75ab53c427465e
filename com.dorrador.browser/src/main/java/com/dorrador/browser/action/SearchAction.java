/*
 * Single shared action that runs one search per configured engine. It walks the direct child
 * folders of the session's engines folder. For each child whose URL is non-empty, it hands a clone
 * of that folder to the go action.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.Activator;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.session.Session;

import java.util.Iterator;

import org.eclipse.jface.action.Action;

public class SearchAction extends Action {
	private static SearchAction INSTANCE = new SearchAction();
	
	private SearchAction() {
		setText(Messages.getString("SearchAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("SearchAction.1")); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor(IImageKeys.SEARCH));
		
	}
	
	public static SearchAction getInstance() {
		return INSTANCE;
	}

	public void run() {
		Folder engines = Session.getInstance().getEnginesFolder();
		
		Iterator<Folder> iter = engines.getFolderList().iterator();
		while(iter.hasNext()) {
			Folder current = iter.next();
			// Only direct children are checked, and nested folders are not visited. A null or
			// empty URL skips the folder.
			if(current.getUrl()!=null && !current.getUrl().equals(""))
				GoAction.getInstance().go(Factory.getInstance().cloneFolder(current));
		}
	}
}
