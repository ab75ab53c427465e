package com.dorrador.browser.model;

import java.util.List;

/**
 * A Site that also holds child folders and sites. Factory gives the mode 0 when none is passed.
 */
public interface Folder extends Site
{
    /**
     * The element tag name.
     */
    public static final String E_FOLDER = "Folder"; //$NON-NLS-1$
    
    /**
     * The mode attribute.
     */
    public static final String A_MODE       = "mode";   //$NON-NLS-1$

    /**
     * The file root attribute.
     */
    public static final String IS_FILE_ROOT = "Is File Root";   //$NON-NLS-1$

    /**
     * Factory appends to this list when it creates a child, so the list must be mutable.
     */
    public List<Folder> getFolderList();
    
    /**
     * Return the sites of this folder.
     * 
     * @return the sites of this folder
     */
    public List<Site> getSiteList();

    public String getFile();
    
    /**
     * Return the mode of this folder.
     */
    public int getMode();
        
    /**
     * Set the mode of this folder.
     *
     * @param mode the mode of this folder
     * @see #getMode()
     */
    public void setMode(int mode);

}
