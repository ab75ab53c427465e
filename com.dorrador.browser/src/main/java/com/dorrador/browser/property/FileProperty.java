/*
 * Read-only property page showing a bookmark folder's backing file and whether it is read-only.
 * createContents adapts the page element to Site, casts it to Folder and stores it in folder
 * before create builds a two-column grid of label and text pairs, so create depends on that order.
 * All three text fields are non-editable and nothing is written back.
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

public class FileProperty extends PropertyPage implements IWorkbenchPropertyPage {

	private Folder folder = null;
	
	protected Control createContents(Composite parent) {
		// The adapter is cast to Folder, so an element whose Site adapter is another Site type
		// fails here with ClassCastException, and a null adapter makes create fail at
		// folder.getFile().
		folder = (Folder) getElement().getAdapter(Site.class);
		
		setMessage(Messages.getString("FileProperty.0")); //$NON-NLS-1$
		
		create(parent);
		
		return parent;
	}
	private void create(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		
		Label fileLabel = new Label(composite, SWT.NONE);
		fileLabel.setText(Messages.getString("FileProperty.1")); //$NON-NLS-1$
		
		GridData gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		fileLabel.setLayoutData(gridData);
		
		Text fileText = new Text(composite, SWT.BORDER);
		fileText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// An unset file shows as an empty field because SWT's Text.setText rejects null.
		fileText.setText(folder.getFile() == null ? "" : folder.getFile()); //$NON-NLS-1$
		fileText.setEditable(false);
		
		Label readOnlyLabel = new Label(composite, SWT.NONE);
		readOnlyLabel.setText(Messages.getString("FileProperty.3")); //$NON-NLS-1$
		readOnlyLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		Text readOnlyText = new Text(composite, SWT.BORDER);
		readOnlyText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// A folder with no file is reported as read-only ("true"); otherwise SitesUtil.isReadOnly
		// decides.
		readOnlyText.setText(folder.getFile() == null ? "true" : Boolean.valueOf(SitesUtil.isReadOnly(folder)).toString()); //$NON-NLS-1$
		readOnlyText.setEditable(false);
		
		Label folderReadOnlyLabel = new Label(composite, SWT.NONE);
		folderReadOnlyLabel.setText(Messages.getString("FileProperty.5")); //$NON-NLS-1$
		folderReadOnlyLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		Text folderReadOnlyText = new Text(composite, SWT.BORDER);
		folderReadOnlyText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// Same check as the row above, but a folder with no file shows "false" here, so the two
		// rows differ only when getFile() is null.
		folderReadOnlyText.setText(folder.getFile() == null ? "false" : Boolean.valueOf(SitesUtil.isReadOnly(folder)).toString()); //$NON-NLS-1$
		folderReadOnlyText.setEditable(false);
	}
}
