/*
 * A site node that stores name, url and description as UTF-8 byte arrays and decodes them back to
 * strings on every get; user and parent are kept as plain references. As an IAdaptable it returns
 * itself when asked for Site. When asked for IWorkbenchAdapter it returns an adapter whose label
 * is the name read at call time, so a rename shows in any label fetched later.
 */
package com.dorrador.browser.model.impl;

import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;

import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchAdapter;

public class SiteImpl implements Site, IAdaptable {

	protected Folder parent;
	protected byte[] name;
	protected byte[] url;
	protected byte[] description;
	protected String user;
	
	public SiteImpl(String name, String url, String description, String user) {
		super();
		
		try {
			// Null stays null rather than becoming an empty array, so getters return null for
			// fields never given. UTF-8 is a charset every Java platform must support.
			this.name = name == null ? null : name.getBytes("UTF-8");
			this.url = url == null ? null : url.getBytes("UTF-8");
			this.description = description == null ? null : description.getBytes("UTF-8");
			this.user = user;
		} catch (UnsupportedEncodingException e) {}
	}

	public String getName() {
		try {
			// A new String is built on each call; for example "café" is held as 5 bytes and
			// decoded back to 4 characters.
			return name == null ? null : new String(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public String getUrl() {
		try {
			return url == null ? null : new String(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public String getDescription() {
		try {
			return description == null ? null : new String(description, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public String getUser() {
		return user;
	}

	public void setName(String name) {
		try {
			this.name = name == null ? null : name.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			this.name = null;
		}
	}

	public void setUrl(String url) {
		try {
			this.url = url == null ? null : url.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			this.url = null;
		}
	}

	public void setDescription(String description) {
		try {
			this.description = description == null ? null : description.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			this.description = null;
		}
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Folder getParent() {
		return parent;
	}

	public void setParent(Folder parent) {
		this.parent = parent;
	}

	@Override
	public boolean testAttribute(final Object target, final String name, final String value) {
		// The base node reports no attributes as true; FolderImpl adds IS_FILE_ROOT on top of
		// this.
		return false;
	}
	
	@SuppressWarnings("rawtypes")
	public Object getAdapter(final Class adapter) {
		if (adapter == Site.class)
			return this;
		
		if (adapter == IWorkbenchAdapter.class) 
			return new WorkbenchAdapter(){
				public String getLabel(final Object object) {
					return getName();
				}
			};
		
		// Every other adapter type yields null.
		return null;
	}

}
