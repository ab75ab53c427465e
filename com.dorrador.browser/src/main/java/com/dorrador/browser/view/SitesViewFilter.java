/*
 * Tree filter that keeps Site elements whose decrypted URL contains the search text. It lets
 * everything through while the text is empty or still the search box's default.
 */
package com.dorrador.browser.view;

import com.dorrador.browser.action.SearchUrlsTextControl;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.Preference;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SitesViewFilter extends ViewerFilter {

	private String text;
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Non-Site elements and sites with a null URL, including folders without one, pass
		// unfiltered.
		if (text == null || text.equals("") || text.endsWith(SearchUrlsTextControl.DEFAULT)  ||
				!(element instanceof Site) || ((Site)element).getUrl() == null) {
			return true;

		} else {
			Site site = (Site)element;
			String url = Preference.getInstance().decrypt(site.getUrl(), site.getUser());
			// The match is a case-sensitive substring test.
			if (url != null && url.indexOf(text) >= 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
