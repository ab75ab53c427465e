/*
 * Reacts to any update model change, whether a changed, added or removed object, by clearing the
 * session's current folder and firing Session.PROPERTY_SITE_CONFIG with the target as old value
 * and the property name or child array as new value.
 */
package com.dorrador.browser.session;

import org.eclipse.update.operations.IUpdateModelChangedListener;

public class ConfigListener implements IUpdateModelChangedListener {

	public void objectChanged(Object object, String property) {
		update(object, property);
	}
	public void objectsAdded(Object parent, Object[] children) {
		update(parent, children);
	}
	public void objectsRemoved(Object parent, Object[] children) {
		update(parent, children);
	}
	
	private void update(Object target, Object value) {
		Session session = Session.getInstance();
		
		session.setCurrentFolder(null);
		session.getPropertyChangeSupport().firePropertyChange(Session.PROPERTY_SITE_CONFIG, target, value);
	}
	
}
