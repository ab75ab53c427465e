/*
 * A folder node that is also a site: SiteImpl keeps its name, url, description and user, and this
 * class adds lists of child folders and child sites plus an integer mode. The file root is looked
 * up through the Session singleton. testAttribute answers the IS_FILE_ROOT attribute from that
 * lookup and passes every other attribute to SiteImpl.
 */
package com.dorrador.browser.model.impl;

import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.session.Session;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;

public class FolderImpl extends SiteImpl implements Folder, IAdaptable {

	protected final List<Folder> folderList;
	protected final List<Site> siteList;
	protected int mode;

	public FolderImpl(String name, String url, String description, String user) {
		super(name, url, description, user);
		// Each Vector starts with capacity 0 and grows by one slot per add past capacity. The
		// getters hand out these same lists, so callers add and remove children in place.
		folderList = new Vector<Folder>(0, 1);
		siteList = new Vector<Site>(0, 1);
	}
	
	public List<Site> getSiteList(){
		return siteList;
	}
	
	public List<Folder> getFolderList(){
		return folderList;
	}
	
	public String getFile(){
		// The answer comes from shared session state, not from a field of this folder.
		return Session.getInstance().getFile(this);
	}

	@Override
	public boolean testAttribute(Object target, String name, String value) {
		if(target instanceof Folder){
			Folder folder = (Folder)target;
			// True only when the target's getFile returns non-null; other attribute names and
			// non-Folder targets fall through to SiteImpl, which returns false.
			if(name.equals(Folder.IS_FILE_ROOT)){
				String fileRoot = folder.getFile();
				if(fileRoot != null) return true;
				else return false;
			}
		}
		return super.testAttribute(target, name, value);
	}

	@Override
	public int getMode() {
		return mode;
	}

	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

	

}
