/*
 * Editable property page for a single site or folder entry. createContents resolves the Site, and
 * create fills name, URL and description fields, decrypting name and URL through Preference with
 * the site's user value; fields are editable unless SitesUtil.isReadOnly says otherwise.
 * performDefaults reloads the stored values, and performOk validates the input and, when anything
 * changed, writes the plain values back, clears the user and announces the site on the workbench
 * preference store under PROPERTY_SITE. nameText, urlText and descText are shared by these
 * methods, so create must run before either of the other two.
 */
package com.dorrador.browser.property;

import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.util.SitesUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class SiteProperty extends PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * Event key fired on the workbench preference store after an edit; PreferenceListener matches
	 * on it and forwards the site to the session listeners.
	 */
	public static final String PROPERTY_SITE = "Property For Site"; //$NON-NLS-1$
	
	private Site site = null;

	private Text nameText, urlText, descText;
	
	protected Control createContents(Composite parent) {
		site = getElement().getAdapter(Site.class);
		
		setMessage(Messages.getString("SiteProperty.1")); //$NON-NLS-1$
		
		create(parent);
		
		return parent;
	}
	private void create(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		
		// name
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(Messages.getString("SiteProperty.2")); //$NON-NLS-1$
		
		GridData gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		nameLabel.setLayoutData(gridData);
		
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// The stored name and URL are decrypted with the site's user value as the second argument.
		nameText.setText(Preference.getInstance().decrypt(site.getName(), site.getUser()));
		nameText.setEditable(!SitesUtil.isReadOnly(site));
		
		// url
		Label urlLabel = new Label(composite, SWT.NONE);
		urlLabel.setText(Messages.getString("SiteProperty.3")); //$NON-NLS-1$
		urlLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		urlText = new Text(composite, SWT.BORDER);
		urlText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		urlText.setText(site.getUrl() == null ? "" : Preference.getInstance().decrypt(site.getUrl(), site.getUser())); //$NON-NLS-1$
		// The URL is locked for read-only entries and for folders backed by a file; a plain site,
		// or a folder with no file, stays editable when not read-only.
		urlText.setEditable(!SitesUtil.isReadOnly(site) && (
				!(site instanceof Folder) || ((Folder) site).getFile() == null));
		
		// description
		Label descLabel = new Label(composite, SWT.NONE);
		descLabel.setText(Messages.getString("SiteProperty.5")); //$NON-NLS-1$
		// The description label and its text area each span both columns, and the area takes the
		// spare vertical space.
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gridData.horizontalSpan = 2;
		descLabel.setLayoutData(gridData);
		
		descText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.horizontalSpan = 2;
		descText.setLayoutData(gridData);
		descText.setText(site.getDescription() == null ? "" : site.getDescription()); //$NON-NLS-1$
		descText.setEditable(!SitesUtil.isReadOnly(site));
	}
	
	@Override
	protected void performDefaults() {
		super.performDefaults();
		
		// Only the fields revert to the stored, decrypted values; the site itself is not changed
		// here.
		nameText.setText(Preference.getInstance().decrypt(site.getName(), site.getUser()));
		urlText.setText(site.getUrl() == null ? "" : Preference.getInstance().decrypt(site.getUrl(), site.getUser())); //$NON-NLS-1$
		descText.setText(site.getDescription() == null ? "" : site.getDescription()); //$NON-NLS-1$
	}
	@Override
	public boolean performOk() {
		String name = nameText.getText();
		String url = urlText.getText();
		String desc = descText.getText();
		
		// An empty name is rejected for every entry; returning false keeps the page open so the
		// user can correct it.
		if( name.equals("") ) { //$NON-NLS-1$
			MessageDialog.openError(this.getShell(), Messages.getString("SiteProperty.10"), Messages.getString("SiteProperty.11")); //$NON-NLS-1$ //$NON-NLS-2$
			
			return false;
		} else if( (site instanceof Folder) == false && url.equals("") ) { //$NON-NLS-1$
			MessageDialog.openError(this.getShell(), Messages.getString("SiteProperty.13"), Messages.getString("SiteProperty.14")); //$NON-NLS-1$ //$NON-NLS-2$
			
			return false;
		} else if( name.equals(Preference.getInstance().decrypt(site.getName(), site.getUser())) == false ||
			url.equals(Preference.getInstance().decrypt(site.getUrl(), site.getUser())) == false ||
			desc.equals(site.getDescription()) == false ) {
			site.setName(name);
			site.setUrl(url);
			site.setDescription(desc);
			// The values are now stored as typed, and the user is cleared, as BrowserData also
			// does on its decrypted copy.
			site.setUser(null);
			
			// Old value null and the site as new value; PreferenceListener relays this into the
			// Session's property change support.
			PlatformUI.getPreferenceStore().firePropertyChangeEvent(PROPERTY_SITE, null, site);
		}
		
		return super.performOk();
	}
	
}
