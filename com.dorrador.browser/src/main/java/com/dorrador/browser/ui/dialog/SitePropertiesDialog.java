/*
 * Edits a site's name, URL and description in a JFace dialog, with all three fields read-only when
 * SitesUtil reports the site as read-only. OK validates the input, closes as a cancel when nothing
 * changed, and otherwise writes the three values back into the site.
 */
package com.dorrador.browser.ui.dialog;

import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.util.SitesUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SitePropertiesDialog extends Dialog {

	private Site site;

	private Text nameText;

	private Text urlText;

	private Text descText;

	public SitePropertiesDialog(Shell parentShell, Site site) {
		super(parentShell);
		this.site = site;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("SitePropertiesDialog.0")); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(Messages.getString("SitePropertiesDialog.1")); //$NON-NLS-1$
		nameLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Set without a null check, and SWT Text rejects null, so the site must have a name.
		nameText.setText(site.getName());
		nameText.setEditable(!SitesUtil.isReadOnly(site));
		
		Label urlLabel = new Label(composite, SWT.NONE);
		urlLabel.setText(Messages.getString("SitePropertiesDialog.2")); //$NON-NLS-1$
		urlLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		urlText = new Text(composite, SWT.BORDER);
		urlText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		urlText.setText(site.getUrl() == null ? "" : site.getUrl()); //$NON-NLS-1$
		urlText.setEditable(!SitesUtil.isReadOnly(site));
		
		Label descLabel = new Label(composite, SWT.NONE);
		descLabel.setText(Messages.getString("SitePropertiesDialog.4")); //$NON-NLS-1$
		descLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		descText = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Gives the description field a preferred width of about 20 average characters.
		gridData.widthHint = convertWidthInCharsToPixels(20);
		descText.setLayoutData(gridData);
		descText.setText(site.getDescription() == null ? "" : site.getDescription()); //$NON-NLS-1$
		descText.setEditable(!SitesUtil.isReadOnly(site));

		return composite;
	}

	/**
	 * An empty name, or an empty URL for anything but a folder, shows an error and keeps the
	 * dialog open.
	 */
	protected void okPressed() {

		String name = nameText.getText();
		String url = urlText.getText();
		String desc = descText.getText();
		
		if(name.equals("")) //$NON-NLS-1$
		{
			MessageDialog.openError(getShell(), Messages.getString("SitePropertiesDialog.7"), Messages.getString("SitePropertiesDialog.8")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		else if(!(site instanceof Folder) && url.equals("")) //$NON-NLS-1$
		{
			MessageDialog.openError(getShell(), Messages.getString("SitePropertiesDialog.10"), Messages.getString("SitePropertiesDialog.11")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// Equal values close the dialog through cancelPressed, so the caller sees CANCEL and the
		// site is untouched. A null URL or description shows as empty text and never equals it
		// here. For example, a folder with no URL takes the write path and gets an empty URL
		// stored.
		if (name.equals(site.getName()) && url.equals(site.getUrl()) && desc.equals(site.getDescription())) {
			super.cancelPressed();
			return;
		}

		site.setName(name);
		site.setUrl(url);
		site.setDescription(desc);

		super.okPressed();
	}
}
