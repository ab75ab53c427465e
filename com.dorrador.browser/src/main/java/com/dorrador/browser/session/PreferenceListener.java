/*
 * Maps workbench preference changes onto the browser session and UI, one branch per property name.
 * A new site file list clears the current folder and fires PROPERTY_SITE_FILE; title length and
 * tab colour settings refresh every open browser's title and tab colours; site edits from
 * SiteProperty are relayed to session listeners; and the location settings update
 * LocationControl's visible item count and history. Other property names are ignored.
 */
package com.dorrador.browser.session;

import com.dorrador.browser.action.LocationControl;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.property.SiteProperty;
import com.dorrador.browser.view.BrowserView;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class PreferenceListener implements IPropertyChangeListener {

	public void propertyChange(PropertyChangeEvent event) {
		Session session = Session.getInstance();
		
		if( event.getProperty().equals("siteFileList") ) { //$NON-NLS-1$
			Folder oldFolder = session.getCurrentFolder();
			
			// The old folder is captured before clearing so listeners receive it as the event's
			// old value.
			session.setCurrentFolder(null);
			session.getPropertyChangeSupport().firePropertyChange(Session.PROPERTY_SITE_FILE, oldFolder, null);
		} else if( event.getProperty().equals("titleLength") || //$NON-NLS-1$
			event.getProperty().equals("selectTabBackgroundColor") || //$NON-NLS-1$
			event.getProperty().equals("selectTabForegroundColor") || //$NON-NLS-1$
			event.getProperty().equals("currentTabBackgroundColor") || //$NON-NLS-1$
			event.getProperty().equals("currentTabForegroundColor") ) { //$NON-NLS-1$
			// Relies on an active window and page; findView returns null when the browser view is
			// not open, which both uses below check.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			BrowserView browserView = (BrowserView) page.findView(BrowserView.ID);
			
			Iterator<Browser> iter = session.getCurrentBrowserList().iterator();
			
			while( iter.hasNext() ) {
				Browser browser = iter.next();
				// Each browser's data is its BrowserData, whose folder description is the
				// decrypted name set by the BrowserData constructor.
				BrowserData data = (BrowserData) browser.getData();
				
				if( browserView != null )
					browserView.updateBrowserTitle(browser, data.folder.getDescription());
				
				CTabItem item = data.tabItem;
				
				if( item != null ) {
					// Colours are set on the item's tab folder, so a folder holding several tabs
					// gets the same values once per tab.
					item.getParent().setSelectionBackground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "selectTabBackgroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
					item.getParent().setSelectionForeground(Preference.getInstance().getColor(Preference.getString("com.dorrador.browser", "selectTabForegroundColor"))); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			if( browserView != null )
				browserView.updatedFocusBrowser(browserView.getCurrentBrowser());
		} else if( event.getProperty().equals(SiteProperty.PROPERTY_SITE) ) {
			// The site carried by the preference store event is passed on to session listeners
			// with old value null.
			session.getPropertyChangeSupport().firePropertyChange(SiteProperty.PROPERTY_SITE, null, event.getNewValue());
		} else if( event.getProperty().equals("maxVisible") ) { //$NON-NLS-1$
			LocationControl location = LocationControl.getInstance();
			
			location.maxVisible = Preference.getInt("com.dorrador.browser", "maxVisible"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// The combo's visible item count is recomputed from the new maxVisible.
			location.comboViewer.getCombo().setVisibleItemCount(location.getVisibleCount());
		} else if( event.getProperty().equals("maxHistory") ) { //$NON-NLS-1$
			LocationControl location = LocationControl.getInstance();
			
			location.maxHistory = Preference.getInt("com.dorrador.browser", "maxHistory"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// History is trimmed only when it exceeds the new limit; subList(0, max - 1) keeps max
			// - 1 entries, e.g. a limit of 10 keeps entries 0 to 8, before updateInput adds the
			// current URL back.
			if( LocationControl.history.size() > location.maxHistory ) {
				LocationControl.history = LocationControl.history.subList(0, location.maxHistory - 1);
				
				Preference.setStringList("com.dorrador.browser", "browserHistory", LocationControl.history); //$NON-NLS-1$ //$NON-NLS-2$
				
				updateInput(location, LocationControl.history);
			}
		} else if( event.getProperty().equals("browserHistory") ) { //$NON-NLS-1$
			LocationControl location = LocationControl.getInstance();
			
			// Reloads the history from preferences, replacing the shared static list.
			LocationControl.history = Preference.getStringList("com.dorrador.browser", "browserHistory"); //$NON-NLS-1$ //$NON-NLS-2$
			
			updateInput(location, LocationControl.history);
		}
	}
	
	private void updateInput(LocationControl location, List<String> history) {
		// The URL shown is read before the new input is set, then added to history and set again
		// as current.
		String url = location.getUrl();
		
		location.comboViewer.setInput(history);
		location.addToHistory(url);
		location.setCurrentUrl(url);
		
		location.comboViewer.getCombo().setVisibleItemCount(location.getVisibleCount());
	}
	
}
