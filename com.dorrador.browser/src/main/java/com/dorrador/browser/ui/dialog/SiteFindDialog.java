/*
 * Offers a find dialog over the sites tree of a SitesView. The entered text is matched
 * case-insensitively against the URL, name and/or description of sites and folders. The search
 * runs forward in tree pre-order or backward in reverse pre-order. It starts after the selected
 * item, or after the session's current folder, and never climbs above that current folder. A match
 * is expanded into view and selected, so the next Find continues from it.
 */
package com.dorrador.browser.ui.dialog;

import com.dorrador.browser.Activator;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.view.SitesView;

import java.util.Iterator;
import java.util.ListIterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SiteFindDialog extends Dialog {

	private SitesView sitesView;
	
	private Button findButton;
	private Button urlButton;
	private Button nameButton;
	private Button descriptionButton;
	/**
	 * Only the down radio is kept: its selection alone decides direction, because the up radio
	 * shares its composite and so forms one exclusive group with it.
	 */
	private Button downButton;
	
	public SiteFindDialog(Shell parent, SitesView sitesView) {
		super(parent, SWT.DIALOG_TRIM);
		this.sitesView = sitesView;
	}
	
	/**
	 * Spins its own event loop until the shell is disposed, so it returns only once the dialog has
	 * been closed.
	 */
	public void open() {
		Shell shell = new Shell(getParent(), getStyle());
		shell.setImage(Activator.getImage(IImageKeys.FIND));
		shell.setText(Messages.getString("SiteFindDialog.0")); //$NON-NLS-1$
		createContents(shell);
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
	protected void createContents(Shell shell) {
		
		shell.setLayout(new GridLayout());
		
		Composite text = new Composite(shell, SWT.NONE);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setLayout(new GridLayout(3, false));
		
		Label label = new Label(text, SWT.LEFT);
		label.setText(Messages.getString("SiteFindDialog.1")); //$NON-NLS-1$

		final Text findText = new Text(text, SWT.BORDER);
		findText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		findText.setFocus();

		findButton = new Button(text, SWT.PUSH);
		findButton.setText(Messages.getString("SiteFindDialog.2")); //$NON-NLS-1$
		findButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				doFind(findText.getText(), urlButton.getSelection(), nameButton.getSelection(), descriptionButton.getSelection(), downButton.getSelection());
			}
		});
		// Lets Enter in the text field start the search.
		shell.setDefaultButton(findButton);
		
		Composite option = new Composite(shell, SWT.NONE);
		option.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		option.setLayout(new GridLayout(3, true));

		urlButton = new Button(option, SWT.CHECK);
		urlButton.setText(Messages.getString("SiteFindDialog.3")); //$NON-NLS-1$
		urlButton.setSelection(true);
		
		nameButton = new Button(option, SWT.CHECK);
		nameButton.setText(Messages.getString("SiteFindDialog.4")); //$NON-NLS-1$
		nameButton.setSelection(true);
		
		descriptionButton = new Button(option, SWT.CHECK);
		descriptionButton.setText(Messages.getString("SiteFindDialog.5")); //$NON-NLS-1$

		downButton = new Button(option, SWT.RADIO);
		downButton.setText(Messages.getString("SiteFindDialog.6")); //$NON-NLS-1$
		downButton.setSelection(true);
		
		Button up = new Button(option, SWT.RADIO);
		up.setText(Messages.getString("SiteFindDialog.7")); //$NON-NLS-1$
	}
	
	/**
	 * Starts from the first selected tree element if any, otherwise from the session's current
	 * folder; the element is cast to Site, so tree elements must be Sites. A failed search only
	 * shows an information message.
	 */
	protected void doFind(String find, boolean url, boolean name, boolean desc, boolean forward)
	{
		Site current = Session.getInstance().getCurrentFolder();
		IStructuredSelection selection = (IStructuredSelection)sitesView.getViewer().getSelection();
		if(!selection.isEmpty())
		{
			current = (Site)selection.getFirstElement();
		}
		
		boolean result = false;
		
		if(forward)
		{
			result = downFind(current, null, false, find, url, name, desc);
			if(!result)
			{
				MessageDialog.openInformation(getParent(), Messages.getString("SiteFindDialog.8"), Messages.getString("SiteFindDialog.9")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else
		{
			result = upFind(current, null, false, find, url, name, desc);
			if(!result)
			{
				MessageDialog.openInformation(getParent(), Messages.getString("SiteFindDialog.10"), Messages.getString("SiteFindDialog.11")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
	/**
	 * A folder entered as inner is checked first, then its subfolders recursively, then its sites.
	 * With from set, children up to and including from are skipped. When a non-inner folder is
	 * exhausted, the search climbs to its parent with this folder as from, stopping at the
	 * session's current folder. Example: folder F has subfolders A and B and sites s1 and s2.
	 * Starting at s1, the search climbs to F with from s1. It skips A and B, since s1 is not among
	 * the folders, and then checks only s2.
	 */
	protected boolean downFind(Site current, Site from, boolean inner, String find, boolean url, boolean name, boolean desc)
	{				
		boolean pastFrom = from == null;
		
		if(current instanceof Folder)
		{
			Folder currentFolder = (Folder)current;
			// The starting folder itself is not tested, as the search begins there.
			if(inner &&  check(currentFolder, find, url, name, desc))
				return true;
			
			for(Iterator<Folder> iter = currentFolder.getFolderList().iterator(); iter.hasNext();)
			{
				Folder temp = iter.next();
				if(!pastFrom)
				{
					if(temp == from)
						pastFrom = true;					
				}
				else
				{				
					if(downFind(temp, null, true, find, url, name, desc))
						return true;
				}
			}				
			
			for(Iterator<Site> iter = currentFolder.getSiteList().iterator(); iter.hasNext();)
			{
				Site temp = iter.next();
				if(!pastFrom)
				{
					if(temp == from)
						pastFrom = true;					
				}
				else
				{				
					if(check(temp, find, url, name, desc))
						return true;
				}
			}
			
			// no more site in this folder, load next folder in parent
			if(!inner && currentFolder.getParent() != null && current != Session.getInstance().getCurrentFolder())
				return downFind(currentFolder.getParent(), current, false, find, url, name, desc);
			
			return false;
		}	
		else // the root folder is site
		{
			if(current.getParent() != null && current != Session.getInstance().getCurrentFolder())
				return downFind(current.getParent(), current, false, find, url, name, desc);
			
			return false;
		}
	}
	
	/**
	 * Reverse of downFind: sites from last to first, then subfolders from last to first, each
	 * searched the same way, then the folder itself. The first call, with inner false and from
	 * null, searches nothing under current, because its contents follow it in pre-order. It moves
	 * straight to the parent with current as from, and returns false at the session's current
	 * folder.
	 */
	protected boolean upFind(Site current, Site from, boolean inner, String find, boolean url, boolean name, boolean desc)
	{
		boolean pastFrom = from == null;
		
		if(!inner && from == null)
		{
			// the root folder is site
			if(current.getParent() != null && current != Session.getInstance().getCurrentFolder())
				return upFind(current.getParent(), current, false, find, url, name, desc);
			
			return false;
		}
		
		
		// Reached only with a folder, either an inner subfolder or a parent reached while
		// climbing.
		Folder currentFolder = (Folder)current;			
		for(ListIterator<Site> iter = currentFolder.getSiteList().listIterator(currentFolder.getSiteList().size()); iter.hasPrevious();)
		{
			Site temp = iter.previous();
			// Because sites are walked before folders here, climbing from a subfolder skips all of
			// the parent's sites and resumes at the preceding subfolder.
			if(!pastFrom)
			{
				if(temp == from)
					pastFrom = true;					
			}
			else
			{				
				if(check(temp, find, url, name, desc))
					return true;
			}
		}
			
		for(ListIterator<Folder> iter = currentFolder.getFolderList().listIterator(currentFolder.getFolderList().size()); iter.hasPrevious();)
		{
			Folder temp = iter.previous();
			if(!pastFrom)
			{
				if(temp == from)
					pastFrom = true;					
			}
			else
			{					
				if(upFind(temp, null, true, find, url, name, desc))
					return true;
			}
		}
		
		// Tested after its contents, so while climbing the parent is the last candidate before
		// moving higher; this includes the session's current folder once reached.
		if(check(currentFolder, find, url, name, desc))
			return true;
		
		// no more site in this folder, load next folder in parent
		if(!inner && currentFolder.getParent() != null && current != Session.getInstance().getCurrentFolder())
			return upFind(currentFolder.getParent(), current, false, find, url, name, desc);
		
		return false;
	}
	
	/**
	 * URL and name are decrypted with the site's user before comparing; the description is
	 * compared as stored. Matching is a case-insensitive substring test, so an empty find string
	 * matches any site with a non-null field among those enabled. A match collapses the tree,
	 * expands the ancestors and selects the site, which becomes the start point for the next Find.
	 */
	protected boolean check(Site site, String find, boolean url, boolean name, boolean desc)
	{
		String siteUrl = Preference.getInstance().decrypt(site.getUrl(), site.getUser());
		String siteName = Preference.getInstance().decrypt(site.getName(), site.getUser());
		String siteDesc = site.getDescription();
		
		boolean result = (url && siteUrl != null && siteUrl.toLowerCase().indexOf(find.toLowerCase()) >= 0) 
		|| (name && siteName != null && siteName.toLowerCase().indexOf(find.toLowerCase()) >= 0)
		|| (desc && siteDesc != null && siteDesc.toLowerCase().indexOf(find.toLowerCase()) >= 0);
		
		if(result)
		{
			sitesView.getViewer().collapseAll();
			expandTo(site.getParent());
			sitesView.getViewer().getControl().setFocus();
			sitesView.getViewer().setSelection(new StructuredSelection(site));
		}
		
		return result;
	}
	
	/**
	 * Recurses before expanding, so the outermost ancestor is expanded first; it stops climbing
	 * once the parent is the session's current folder.
	 */
	private void expandTo(Site site) {
		if (site == null)
			return;
		
		if(site.getParent() != Session.getInstance().getCurrentFolder())
		{
			expandTo(site.getParent());
		}
		
		sitesView.getViewer().setExpandedState(site, true);
	}
	
}
