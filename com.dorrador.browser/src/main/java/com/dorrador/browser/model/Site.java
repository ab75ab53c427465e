package com.dorrador.browser.model;

import org.eclipse.ui.IActionFilter;

/**
 * Extends IActionFilter, so sites can be tested by the action filters of the workbench.
 */
public interface Site extends IActionFilter 
{

    /**
     * The element tag name.
     */
    public static final String E_SITE = "Site"; //$NON-NLS-1$

    /** 
     * The name XML attribute.
     */
    public static final String A_NAME = "name"; //$NON-NLS-1$

    /** 
     * The URL XML attribute.
     */
    public static final String A_URL = "url"; //$NON-NLS-1$

    /** 
     * The description attribute.
     */
    public static final String A_DESCRIPTION = "description"; //$NON-NLS-1$
    
    /**
     * The user attribute.
     */
    public static final String A_USER = "user"; //$NON-NLS-1$

    public static final String CURRENT_SITE_FILE    = "current.sites"; //$NON-NLS-1$
    public static final String FAVORITES_SITE_FILE  = "favorites.sites"; //$NON-NLS-1$
    public static final String ENGINES_SITE_FILE    = "engines.sites"; //$NON-NLS-1$

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getUrl();

    public abstract void setUrl(String url);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract String getUser();

    public abstract void setUser(String user);
    
    /**
     * Return the parent of this site.
     * 
     * @return the parent of this site
     */
    public Folder getParent();

    /**
     * Only sets the link. Factory also adds the child to the parent's list, so callers that set
     * the parent directly must keep both in step.
     */
    public void setParent(Folder parent);

}
