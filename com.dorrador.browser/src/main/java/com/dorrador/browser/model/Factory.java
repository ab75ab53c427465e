/*
 * Creates folders and sites through one shared instance, each shorter overload filling omitted
 * arguments with null, and a folder's mode with zero, before reaching the full createFolder or
 * createSite. When a parent is given, the new node records the parent and is appended to the
 * parent's folder or site list, so both sides of the link are set together. The clone and
 * conversion methods build new parentless nodes from an existing node's fields.
 */
package com.dorrador.browser.model;

import com.dorrador.browser.model.impl.FolderImpl;
import com.dorrador.browser.model.impl.SiteImpl;

public class Factory 
{
    public static final String HOME_FOLDER_NAME             = "Home";
    public static final String CURRENT_FOLDER_NAME          = "Current";
    public static final String FAVORITES_FOLDER_NAME        = "Favorites";
    public static final String SEARCH_RESULTS_FOLDER_NAME   = "Search Results";

    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private static Factory instance = new Factory();
    
    private Factory()
    {
    }

    public static Factory getInstance()
    {
        return instance;
    }
    
    //----------------------------------------------------------------
    // FOLDER CREATION
    //----------------------------------------------------------------

    public Folder createFolder()
    {
        return createFolder(null);
    }

    public Folder createFolder(String name)
    {
        return createFolder(name, null);
    }

    public Folder createFolder(String name, String url)
    {
        return createFolder(name, url, null);
    }

    public Folder createFolder(String name, String url, String description)
    {
        // The cast selects the overload that takes a parent folder first, since a bare null would
        // match both four-argument overloads.
        return createFolder((Folder)null, name, url, description);
    }

    public Folder createFolder(String name, String url, String description, String user)
    {
        return createFolder(null, name, url, description, user);
    }

    public Folder createFolder(Folder parent, String name, String url, String description)
    {
        return createFolder(parent, name, url, description, null);
    }
    
    public Folder createFolder(Folder parent, String name, String url, String description, String user)
    {
        return createFolder(parent, name, url, description, user, 0);
    }

    public Folder createFolder(Folder parent, String name, String url, String description, String user, int mode)
    {
        Folder folder = new FolderImpl(name, url, description, user);
        // Without a parent the folder is left unattached; with one, the parent link and the
        // parent's folder list are updated in the same call.
        if (parent != null)
        {
            folder.setParent(parent);
            parent.getFolderList().add(folder);
        }
        folder.setMode(mode);
        return folder;
    }
    
    public Folder cloneFolder(Folder folder)
    {
        // Only the name, URL, description, user and mode are carried over; the copy gets no
        // parent, and none of the source's subfolders or sites are passed on.
        return createFolder(null, folder.getName(), folder.getUrl(), folder.getDescription(), folder.getUser(), folder.getMode());
    }
    
    public Folder toFolder(Site site)
    {
        // A folder is returned as the same object, not copied; any other site becomes a new
        // parentless folder with mode zero and the site's name, URL, description and user.
        if (site instanceof Folder)
        {
            return (Folder)site;
        }
        else
        {
            return createFolder(site.getName(), site.getUrl(), site.getDescription(), site.getUser());
        }
    }
    
    //----------------------------------------------------------------
    // SITE CREATION
    //----------------------------------------------------------------

    public Site createSite() 
    {
        return createSite(null);
    }

    public Site createSite(String name)
    {
        return createSite(name, null);
    }

    public Site createSite(String name, String url)
    {
        return createSite(name, url, null);
    }

    public Site createSite(String name, String url, String description)
    {
        // The cast picks the parent-first overload for the same reason as in createFolder.
        return createSite((Folder)null, name, url, description);
    }

    public Site createSite(String name, String url, String description, String user)
    {
        return createSite(null, name, url, description, user);
    }

    public Site createSite(Folder parent, String name, String url, String description)
    {
        return createSite(parent, name, url, description, null);
    }

    public Site createSite(Folder parent, String name, String url, String description, String user)
    {
        Site site = new SiteImpl(name, url, description, user);
        if (parent != null)
        {
            site.setParent(parent);
            parent.getSiteList().add(site);
        }
        return site;
    }

    //----------------------------------------------------------------
    // SITE CLONING
    //----------------------------------------------------------------
    
    public Site cloneSite(Site site)
    {
        // The clone keeps the four text fields but not the parent.
        return createSite(site.getName(), site.getUrl(), site.getDescription(), site.getUser());
    }

}
