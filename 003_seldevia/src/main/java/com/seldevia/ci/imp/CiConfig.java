/*
 * Holds the CI configuration object's settings as named repository attributes, read and written
 * through paired getters and setters, and reports its own lifecycle to the CI event coordinator.
 * init fills in defaults only for a new object. save and destroy each call sendEvent, which builds
 * a dm_ci_config event carrying the object id, name and docbase name and hands it to
 * CiEventCoordinator; its fireEvent passes the event on to ready service listeners. The admin path
 * getters derive their sub-folders from the stored root admin path instead of storing them. The
 * version, vendor and feature checks answer from the class constants.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiEvent;
import com.seldevia.fc.client.DfPersistentObject;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.DfTypedObject;
import com.seldevia.fc.common.DfException;

/**
 * This class is the server-side implementation for dm_ci_config
 * object type.
 *
 */

public class CiConfig extends DfSysObject implements ICiConfig
{
    /**
     * Returned by getVersion, and the only string that isCompatible accepts, since it compares for
     * exact equality.
     */
    public static final String VERSION = "1.0";
    public static final String COPYRIGHT = "Copyright (C) Example Content, Inc., 2003";
    /**
     * Comma separated list that supportsFeature searches with indexOf.
     */
    public static final String FEATURE_LIST = "bulk_load,subclassing";

    public CiConfig() throws DfException
    {
    }

    /** Version string is in major.minor format.
     * Implementers should return a string that adheres to this format.
     */
    public String getVersion()
    {
       return VERSION;
    }

    /** Returns the vendor information string.
     */
    public String getVendorString()
    {
        return COPYRIGHT;
    }

    /** Checks if the another version is compatible with this version.
     *
     * @param str another version string in "dotted" format.
     */
    public boolean isCompatible(String str)
    {
        // check that major & minor versions match
        return str.equals(VERSION);
    }

    /** Checks if the requested feature is supported.
     *
     * @param str one of the feature names.
     */
    public boolean supportsFeature(String str)
    {
        // look the string up in the comma separated feature list;
        // indexOf is negative if the string is not found
        if ( FEATURE_LIST.indexOf(str) < 0 )
            return false;
        else
            return true;
    }

    /**
     * Saves through the parent class first and then announces the change to the coordinator.
     */
    public void save() throws DfException
    {
        // Read before super.save() runs, so the choice between event 1 and event 2 uses the state
        // from before saving.
        boolean bNew = isNew();

        super.save();

        // send event to CiEventCoordinator (1 = new object, 2 = modified object)
        int iEvent = bNew ? 1 : 2;
        // Reached only after super.save() returns, so a failed save raises DfException without
        // firing any event.
        sendEvent(iEvent);
    }

    /**
     * The event is built and fired before super.destroy() runs, so its parameters are read from
     * the object as it was before destruction. If sendEvent throws, super.destroy() is not
     * reached.
     */
    public void destroy() throws DfException
    {
        // signal delete event to CiEventCoordinator
        sendEvent(3);
        super.destroy();
    }

    /**
     * Runs the parent's initialisation before anything else, then sets defaults for a new object.
     */
    protected void init() throws DfException
    {
        super.init();

        // Existing objects return here so the defaults below do not overwrite their stored
        // settings.
        if ( ! isNew() )
            return;

        setObjectName("CI Configuration");

        setManualUser("cismanpr");
        setAutoUser("cisautpr");

        setRootCategoryPath("/Categories");
        // The admin path getters build on this value; with this default, getClassesAdminPath
        // returns /System/Applications/CI/Classes.
        setRootAdminPath("/System/Applications/CI");

        setSyncMode("auto");

        // The category and taxonomy type names and both server hosts start with fixed values, and
        // the development and production hosts start identical.
        setCategoryObjectType("dm_category");
        setTaxonomyObjectType("dm_taxonomy");
        setCiServerHostDev("localhost");
        setCiServerHostProd("localhost");
    }

    // Attribute Accessors
    // Note: Attribute names are all lowercase (and may contain underscores)

    public boolean getCiEnabled() throws DfException
    {
        return getBoolean("ci_enabled");
    }

    public void setCiEnabled(boolean b) throws DfException
    {
        setBoolean("ci_enabled", b);
    }

    public boolean getCiClientEnabled() throws DfException
    {
        return getBoolean("ci_client_enabled");
    }

    public void setCiClientEnabled(boolean b) throws DfException
    {
        setBoolean("ci_client_enabled", b);
    }

    public boolean getAutoProcEnabled() throws DfException
    {
        return getBoolean("auto_proc_enabled");
    }

    public void setAutoProcEnabled(boolean b) throws DfException
    {
        setBoolean("auto_proc_enabled", b);
    }

    public boolean getManualProcEnabled() throws DfException
    {
        return getBoolean("manual_proc_enabled");
    }

    public void setManualProcEnabled(boolean b) throws DfException
    {
        setBoolean("manual_proc_enabled", b);
    }

    public boolean getAssignAsLink() throws DfException
    {
        return getBoolean("assign_as_link");
    }

    public void setAssignAsLink(boolean b) throws DfException
    {
        setBoolean("assign_as_link", b);
    }

    public boolean getAssignAsAttribute() throws DfException
    {
        return getBoolean("assign_as_attribute");
    }

    public void setAssignAsAttribute(boolean b) throws DfException
    {
        setBoolean("assign_as_attribute", b);
    }

    public boolean getManualWorkflow() throws DfException
    {
        return getBoolean("manual_workflow");
    }

    public void setManualWorkflow(boolean b) throws DfException
    {
        setBoolean("manual_workflow", b);
    }

    public boolean getAutoWorkflow() throws DfException
    {
        return getBoolean("auto_workflow");
    }

    public void setAutoWorkflow(boolean b) throws DfException
    {
        setBoolean("auto_workflow", b);
    }

    public boolean getCategoryOwnerSuggest() throws DfException
    {
        return getBoolean("cat_owner_suggest");
    }

    public void setCategoryOwnerSuggest(boolean b) throws DfException
    {
        setBoolean("cat_owner_suggest", b);
    }

    public String getRootCategoryPath() throws DfException
    {
        return getString("root_category_path");
    }

    public void setRootCategoryPath(String s) throws DfException
    {
        setString("root_category_path", s);
    }

    //////////////////////////////////////////////////////////////////////////////
    // ADMIN PATH ACCESSORS
    //////////////////////////////////////////////////////////////////////////////
    public String getRootAdminPath() throws DfException
    {
        return getString("root_admin_path");
    }
    /**
     * Each admin path getter appends one '/' and a fixed folder name to root_admin_path. A change
     * made through setRootAdminPath therefore moves all five sub-paths together, and none of them
     * is stored. The 512 is only the buffer's starting capacity, and StringBuffer grows past it
     * for longer paths.
     */
    public String getClassesAdminPath() throws DfException
    {
        StringBuffer str = new StringBuffer(512);
        str.append(getRootAdminPath());
        str.append('/');
        str.append("Classes");
        return str.toString();
    }
    public String getDocsetsAdminPath() throws DfException
    {
        StringBuffer str = new StringBuffer(512);
        str.append(getRootAdminPath());
        str.append('/');
        str.append("DocumentSets");
        return str.toString();
    }
    public String getRunsAdminPath() throws DfException
    {
        StringBuffer str = new StringBuffer(512);
        str.append(getRootAdminPath());
        str.append('/');
        str.append("Runs");
        return str.toString();
    }
    public String getConfigurationAdminPath() throws DfException
    {
        StringBuffer str = new StringBuffer(512);
        str.append(getRootAdminPath());
        str.append('/');
        str.append("Configuration");
        return str.toString();
    }
    public String getXMLTaxonomiesAdminPath() throws DfException
    {
        StringBuffer str = new StringBuffer(512);
        str.append(getRootAdminPath());
        str.append('/');
        str.append("XMLTaxonomies");
        return str.toString();
    }
    public void setRootAdminPath(String s) throws DfException
    {
        setString("root_admin_path", s);
    }


    public String getAutoUser() throws DfException
    {
        return getString("auto_user");
    }

    public void setAutoUser(String s) throws DfException
    {
        setString("auto_user", s);
    }

    public String getManualUser() throws DfException
    {
        return getString("manual_user");
    }

    public void setManualUser(String s) throws DfException
    {
        setString("manual_user", s);
    }

    public boolean getImpersonateOnAssignment() throws DfException
    {
        return getBoolean("impersonate_assign");
    }

    public void setImpersonateOnAssignment(boolean b) throws DfException
    {
        setBoolean("impersonate_assign", b);
    }

    public String getSyncMode() throws DfException
    {
        return getString("sync_mode");
    }

    public void setSyncMode(String s) throws DfException
    {
        setString("sync_mode", s);
    }

    public String getCiServerHostDev() throws DfException
    {
        return getString("ci_server_host_dev");
    }

    public void setCiServerHostDev(String s) throws DfException
    {
        setString("ci_server_host_dev", s);
    }

    public String getCiServerHostProd() throws DfException
    {
        return getString("ci_server_host_prod");
    }

    public void setCiServerHostProd(String s) throws DfException
    {
        setString("ci_server_host_prod", s);
    }

    public String getCategoryObjectType() throws DfException
    {
        return getString("category_object_type");
    }

    public void setCategoryObjectType(String s) throws DfException
    {
        setString("category_object_type", s);
    }

    public String getTaxonomyObjectType() throws DfException
    {
        return getString("taxonomy_object_type");
    }

    public void setTaxonomyObjectType(String s) throws DfException
    {
        setString("taxonomy_object_type", s);
    }

    /**
     * Package-private and called from save and destroy. The object type given to newEvent must
     * stay dm_ci_config, the only type CiEventCoordinator.fireEvent forwards; with any other value
     * the event is dropped before it reaches a listener.
     */
    void sendEvent(int iEvent) throws DfException
    {
        // Returns the single shared coordinator and creates it on the first call.
        CiEventCoordinator coord = CiEventCoordinator.access();
        ICiEvent event = coord.newEvent(iEvent, "dm_ci_config");

        // add all attributes
        event.addParameter("r_object_id", getObjectId().toString());
        // Each of these parameters holds a one-element list, because the event is new and has no
        // earlier values under these names.
        event.addParameter("object_name", this.getObjectName());
        event.addParameter("docbase_name", getSession().getDocbaseName());
        // send event
        coord.fireEvent(event);
    }
}
