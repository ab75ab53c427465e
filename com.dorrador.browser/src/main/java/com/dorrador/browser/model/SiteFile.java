/*
 * Describes a site file whose name may end in a membership tag such as (Free) or (Premier), which
 * the constructor strips from the name and turns into a version bit. The static MEMBER table maps
 * each of the four bits to its label. getId and getUpdateSite build identifiers from that label,
 * adding a preference value for Standard and Premier. Attribute and root are plain holders set by
 * callers.
 */
package com.dorrador.browser.model;

import com.dorrador.browser.preference.Preference;

import java.util.HashMap;
import java.util.Map;

public class SiteFile
{

    // bits
    
    public static final int FREE        = (1 << 0);
    public static final int BASIC       = (1 << 1);
    public static final int STANDARD    = (1 << 2);
    public static final int PREMIER     = (1 << 3);

    public static final String FREE_STRING      = "Free";
    public static final String BASIC_STRING     = "Basic";
    public static final String STANDARD_STRING  = "Standard";
    public static final String PREMIER_STRING   = "Premier";

    /**
     * Keys are single-bit version values, so a combined value such as BASIC | STANDARD (6) has no
     * entry.
     */
    public static final Map<Integer, String> MEMBER = new HashMap<Integer, String>();

    static
    {
        MEMBER.put(FREE,        FREE_STRING);
        MEMBER.put(BASIC,       BASIC_STRING);
        MEMBER.put(STANDARD,    STANDARD_STRING);
        MEMBER.put(PREMIER,     PREMIER_STRING);
    }

    /**
     * Return the identity of this site file, null if the version is unknown
     * or an exception occurs.
     * 
     * @param version the version of this site file
     * @return the identity of this site file
     */
    public static String getId(int version)
    {
        try
        {
            // An unknown version, zero included, gives a null label whose equals call throws, and
            // the catch turns that into null. STANDARD (4) yields standard, a dot and the
            // preference value; FREE (1) yields just free.
            String member = MEMBER.get(version);
            if (member.equals(FREE_STRING) || member.equals(BASIC_STRING))
            {
                return member.toLowerCase();
            }
            else
            {
                return member.toLowerCase() + "." + Preference.getString("com.dorrador.browser.launcher", "id");
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Return the update site of this site file, null if the version is unknown
     * or an exception occurs.
     * 
     * @param version the version of this site file
     * @return the update site of this site file
     */
    public static String getUpdateSite(int version)
    {
        try
        {
            String member = MEMBER.get(version);
            if (member.equals(FREE_STRING) || member.equals(BASIC_STRING))
            {
                return member.toLowerCase();
            }
            else
            {
                // Built the same way as getId, except that the preference value is joined with a
                // slash instead of a dot.
                return member.toLowerCase() + "/" + Preference.getString("com.dorrador.browser.launcher", "id");
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private String file = null;
    private String name = null;
    private int attribute = 0;
    /**
     * Stays zero when the file name carries no membership tag, a value MEMBER has no entry for.
     */
    private int version = 0;

    private Folder root = null;

    public SiteFile(String file)
    {
        this.file = file;
        // Tags are matched only at the end: Maps(Premier) gets name Maps and version PREMIER (8),
        // while Maps(Premier).txt keeps its full name and version zero. The name is cut at the
        // first occurrence of the tag, and a space before it stays in the name.
        if (file.endsWith("(Free)"))
        {
            name = file.substring(0, file.indexOf("(Free)"));
            version = FREE;
        }
        else if (file.endsWith("(Basic)"))
        {
            name = file.substring(0, file.indexOf("(Basic)"));
            version = BASIC;
        }
        else if (file.endsWith("(Standard)"))
        {
            name = file.substring(0, file.indexOf("(Standard)"));
            version = STANDARD;
        }
        else if (file.endsWith("(Premier)"))
        {
            name = file.substring(0, file.indexOf("(Premier)"));
            version = PREMIER;
        }
        else
        {
            name = file;
        }
    }

    public String getFile()
    {
        return file;
    }

    /**
     * Changing the file does not recompute the name or version derived in the constructor.
     */
    public void setFile(String file)
    {
        this.file = file;
    }

    public int getAttribute()
    {
        return attribute;
    }

    public void setAttribute(int attribute)
    {
        this.attribute = attribute;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public Folder getRoot()
    {
        return root;
    }

    public void setRoot(Folder root)
    {
        this.root = root;
    }

}
