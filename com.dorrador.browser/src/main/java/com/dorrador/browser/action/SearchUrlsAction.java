/*
 * Searches the folder shown in the sites view for sites whose URL, name or description contains
 * the typed keywords, ignoring case. run reads the view's search box and schedules a background
 * job. The job adds a new result folder at the top of the session's search results for that
 * target, then copies each match into it. Tree updates are posted with asyncExec because the job
 * runs off the display thread.
 */
package com.dorrador.browser.action;

import com.dorrador.browser.Activator;
import com.dorrador.browser.common.IImageKeys;
import com.dorrador.browser.dao.SiteDao;
import com.dorrador.browser.model.Factory;
import com.dorrador.browser.model.Folder;
import com.dorrador.browser.model.Site;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.util.SitesUtil;
import com.dorrador.browser.view.SitesView;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class SearchUrlsAction extends Action {
	public static final String ID = "com.dorrador.browser.action.SearchUrlsAction";
	
	private final IWorkbenchWindow window;
	private final SearchUrlsTextControl searchText;
	private final SitesView view;
	
	public SearchUrlsAction(SitesView view) {
		super(SearchUrlsTextControl.DEFAULT);

		this.view = view;
		this.window = view.getViewSite().getWorkbenchWindow();
		this.searchText = view.getSearchText();
		
		setId(ID);
		setImageDescriptor(Activator.getImageDescriptor(IImageKeys.SEARCH));
		setToolTipText(SearchUrlsTextControl.DEFAULT);
		setEnabled(true);
	}
	
	public void run() {
		// An empty box shows a notice and returns focus to the box instead of scheduling a job.
		if(searchText.getSearchText().getText().equals("")) {
			MessageDialog.openInformation(window.getShell(), "No keywords", "Please input keywords first to search urls.");
			searchText.getSearchText().forceFocus();
			return;
		}
		
		String searchString = searchText.getSearchText().getText();
		String jobName = "Searching \"" + searchString + "\" in \"" + ((Folder)view.getViewer().getInput()).getName() + "\"";
		
		Job job = new SearchSitesJob(jobName, searchString);
		// A user job is shown by the workbench with progress feedback.
		job.setUser(true);
		job.schedule();
	}
	
	private class SearchSitesJob extends Job {
		Folder target = null;
		Folder searchResult = null;
		Folder currentFolder = null;
		String searchString = null;
		/**
		 * Maps each decrypted URL already added to its copy, so a URL shared by several sites is
		 * added once.
		 */
		Map<String, Site> urlToSite = null;
		
		public SearchSitesJob(String name, String searchString) {
			super(name);
			this.searchString = searchString;
		}

		protected IStatus run(IProgressMonitor monitor) {
			try {
				urlToSite = new HashMap<String, Site>();
				target = (Folder)view.getViewer().getInput();
				Folder results = Session.getInstance().getSearchResultsFolder(target);
				searchResult = Factory.getInstance().createFolder(searchString, null, null);
				searchResult.setParent(results);
				// Index 0 puts the newest search first among earlier results.
				results.getFolderList().add(0, searchResult);
				
				window.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						view.getViewer().refresh();
						view.getViewer().collapseAll();
						expandTo(searchResult);
					}
				});
				
				// The task size is getTotal of the target plus one. searchSite reports one unit
				// for each folder or site it visits.
				monitor.beginTask("Searching Urls for " + "\"" + searchString + "\"", SitesUtil.getTotal(target)+1);
				searchFolder(target, monitor);
				monitor.done();
				window.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						view.getViewer().refresh();
					}
				});
			}
			catch(Exception e) {
				e.printStackTrace();
				return new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.toString(), e);
			}
			
			return Status.OK_STATUS;
		}
		
		private void expandTo(Site site) {
			if(site==null) 
				return;
				
			// Recurses up parent links until it reaches the session's current folder. It then
			// expands each node on the way back down, so the given node becomes visible.
			if(site.getParent()!=Session.getInstance().getCurrentFolder())
				expandTo(site.getParent());
			
			view.getViewer().setExpandedState(site, true);
		}
		
		private boolean searchSite(Site site, IProgressMonitor monitor) {
			// URL and name are decrypted with the site's user before matching; the description is
			// matched as stored.
			String url = Preference.getInstance().decrypt(site.getUrl(), site.getUser());
			String name = Preference.getInstance().decrypt(site.getName(), site.getUser());
			String description = site.getDescription();
			
			if(url==null || url.equals("")) 
				return false;
			
			boolean result = urlToSite.get(url)==null && (url.toLowerCase().indexOf(searchString.toLowerCase())>=0 
					|| (name!=null && name.toLowerCase().indexOf(searchString.toLowerCase())>=0) 
					|| (description!=null && description.toLowerCase().indexOf(searchString.toLowerCase())>=0));
			if(result) {
				// Results are paged by 1000. The first 1000 matches go straight into the result
				// folder. At the 1001st, a copy holding them becomes subfolder 1-1000, the
				// folder's own sites are cleared, and subfolder 1001-2000 is created. Subfolder
				// 2001-3000 follows at the 2001st, and so on.
				int total = urlToSite.size();
				if(total<1000)
					currentFolder = searchResult;
				else if(total%1000==0) {
					if(total==1000) {
						Folder first = SiteDao.copy(searchResult);
						searchResult.getSiteList().clear();
						first.setName("1-1000");
						first.setDescription(null);
						first.setParent(searchResult);
						searchResult.getFolderList().add(first);
					}
					
					currentFolder = Factory.getInstance().createFolder(searchResult, (total+1) + "-" + (total+1000), null, null);
				}

				Site add = Factory.getInstance().createSite(currentFolder, site.getName(), site.getUrl(), description, site.getUser());

				urlToSite.put(url, add);
				window.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						view.getViewer().refresh(searchResult);
					}
				});
			}
			
			monitor.worked(1);
			// Returning true on cancel makes searchFolder unwind the whole recursion at once.
			return monitor.isCanceled();
		}
		
		private boolean searchFolder(Folder folder, IProgressMonitor monitor) {
			// Each child folder is matched as a site itself before its contents are searched. This
			// folder's own sites come last.
			Folder[] folderArray = folder.getFolderList().toArray(new Folder[folder.getFolderList().size()]);
			for(int i = 0; i < folderArray.length; i++) {
				if(searchSite(folderArray[i], monitor)) 
					return true;
				if(searchFolder(folderArray[i], monitor)) 
					return true;
			}
			
			Site[] siteArray = folder.getSiteList().toArray(new Site[folder.getSiteList().size()]);
			for(int i = 0; i < siteArray.length; i++) {
				if(searchSite(siteArray[i], monitor)) 
					return true;
			}
			
			return false;
		}
	}
}
