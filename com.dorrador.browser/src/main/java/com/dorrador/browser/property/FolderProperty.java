/*
 * Read-only property page summarising a bookmark folder: a total from SitesUtil.getTotal, then the
 * sizes of the folder's own subfolder and site lists. createContents must set folder before create
 * runs, since every field reads it. The values are computed once when the page is built and are
 * not refreshed while it stays open.
 */
package com.dorrador.browser.property;

import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.util.SitesUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class FolderProperty extends PropertyPage implements IWorkbenchPropertyPage {

	private Folder folder = null;
	
	protected Control createContents(Composite parent) {
		// As in FileProperty, the Site adapter is cast to Folder, so a non-folder element fails
		// here with ClassCastException.
		folder = (Folder) getElement().getAdapter(Site.class);
		
		setMessage(Messages.getString("FolderProperty.0")); //$NON-NLS-1$
		
		create(parent);
		
		return parent;
	}

	private void create(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		
		Label countLabel = new Label(composite, SWT.NONE);
		countLabel.setText(Messages.getString("FolderProperty.1")); //$NON-NLS-1$
		
		GridData gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		countLabel.setLayoutData(gridData);
		
		Text countText = new Text(composite, SWT.BORDER);
		countText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// The total comes from SitesUtil.getTotal; the two rows below count only the folder's
		// direct lists, e.g. a folder with 2 subfolders and 5 sites shows 2 and 5 there whatever
		// those subfolders contain.
		countText.setText(String.valueOf(SitesUtil.getTotal(folder)));
		countText.setEditable(false);
		
		Label folderLabel = new Label(composite, SWT.NONE);
		folderLabel.setText(Messages.getString("FolderProperty.2")); //$NON-NLS-1$
		folderLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		Text folderText = new Text(composite, SWT.BORDER);
		folderText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// getFolderList and getSiteList must return non-null lists or the page fails to open.
		folderText.setText(String.valueOf(folder.getFolderList().size()));
		folderText.setEditable(false);
		
		Label bookmarkLabel = new Label(composite, SWT.NONE);
		bookmarkLabel.setText(Messages.getString("FolderProperty.3")); //$NON-NLS-1$
		bookmarkLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		Text bookmarkText = new Text(composite, SWT.BORDER);
		bookmarkText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		bookmarkText.setText(String.valueOf(folder.getSiteList().size()));
		bookmarkText.setEditable(false);
	}
}
