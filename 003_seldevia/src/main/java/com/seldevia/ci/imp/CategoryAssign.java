package com.seldevia.ci.imp;

import com.seldevia.ci.ICategoryAssign;
import com.seldevia.fc.client.DfRelation;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * A relation of type dm_category_assign. parent_id holds the category, child_id holds the
 * chronicle of the categorized document, and document_id holds the specific version that was
 * assigned.
 */
public class CategoryAssign extends DfRelation implements ICategoryAssign
{
	/**
	 * VERSION is also the only target string that isCompatible accepts.
	 */
	public static final String VERSION = "1.0";
	public static final String COPYRIGHT = "Copyright (C) Documentum, Inc., 2003";
	public static final String FEATURE_LIST = "bulk_load,subclassing";

    
    public CategoryAssign() throws DfException
    {
    	super();
    }
    
    /**
     * Gets this bridge plug-in's version.
     *
     * @return This bridge plug-in's Version.
     */
    public String getVersion()
    {
    	return VERSION;
    }
    
    /**
     * Gets this bridge plug-in's vendor string.
     *
     * @return  This bridge plug-in's vendor string.
     */
    public String getVendorString()
    {
    	return COPYRIGHT;
    }
    
    /**
     * Checks if bridge plug-in is compatible with a specified target.
     *
     * @param target This bridge plug-in's version.
     * @return  True if compatible, false if not compatible.
     */
    public boolean isCompatible(String target)
    {
    	// Only the exact string "1.0" is compatible; a null target throws NullPointerException.
    	if(target.equals("1.0"))
    	{
    		return true;
    	}
    	
    	return false;
	}
	
	/**
	 * Checks if bridge plug-in supports the specified feature.
	 *
	 * @param feature This bridge plug-in's supported feature.
	 * @return  True if supported, false is not supported
	 */
	public boolean supportsFeature(String feature)
	{
    	if(CategoryAssign.FEATURE_LIST.indexOf(feature) < 0)
    	{
    		return false;
    	}
    	
        return true;		
	}    
    
    /**
     * This is called to initialize an object after
     * a successful setSessionManager() on a new object. This calls
     * super.init() and then sets default values for new category
     * assignments.
     *
     * @throws DfException
     */
    protected void init() throws DfException
    {
        super.init();
        
        // Stored assignments keep their values; only new ones get the defaults below.
        if (this.isNew() == false)
            return;
            
        // New assignments are non-permanent links. The relation name is fixed so that they are
        // recognized as category assignments.
        this.setBoolean("permanent_link", false);
        this.setString("relation_name", "dm_category_assign");

    }
    
    /**
     * Gets the id of the parent category of this category assignment.
     *
     * @return The category ID for this assignment
     */
    public IDfId getCategoryId() throws DfException
    {
        // The category is stored in the relation's parent_id property.
        return this.getId("parent_id");
    }

    /**
     * Sets the id of the parent category of this category assignment.
     *
     * @param catId The category ID for this assignment (Category's r_object_id)
     */
    public void setCategoryId(IDfId catId) throws DfException
    {
        this.setId("parent_id", catId);
    }

    /**
     * Gets the id of the chronicle (the chronicle_id) of the categorized document.
     *
     * @return The chronicle id of the assigned document.
     */    
    public IDfId getChronicleId() throws DfException
    {
        // The chronicle id, not the version id, is stored in child_id, so the relation refers to
        // the document across its versions.
        return this.getId("child_id");
    }
    
    /**
     * Sets the id of the chronicle (the chronicle_id) of the categorized document.
     *
     * @param chron The id of the chronicle that contains the assigned document.
     */
    public void setChronicleId(IDfId chron) throws DfException
    {
        this.setId("child_id", chron);
    }

    /**
     * Gets the id of the actual assigned document (the r_object_id).
     *
     * @return The r_object_id of the specific document that was assigned.
     */
    public IDfId getDocumentId() throws DfException
    {
        // document_id records the specific version that was assigned, alongside the chronicle id
        // in child_id.
        return this.getId("document_id");
    }
    
    /**
     * Sets the id of the actual assigned document (the r_object_id).
     *
     * @param doc The r_object_id of the specific document that is to be assigned.
     */
    public void setDocumentId(IDfId doc) throws DfException
    {
        this.setId("document_id", doc);
    }
    
    /**
     * Gets this assignment's processing status.
     *
     * @return  This assignment's processing status.  Should be on or off target, candidate, or none.
     * @see  ICategoryAssign#ST_ON_TARGET
     * @see  ICategoryAssign#ST_OFF_TARGET
     * @see  ICategoryAssign#ST_CANDIDATE
     * @see  ICategoryAssign#ST_NONE
     */
    public String getAssignStatus() throws DfException
    {
        return this.getString("assign_status");
    }
    
    /**
     * Sets this assignment's processing status.
     *
     * @param   status  - This assignment's processing status.  Should be on or
     * off target, candidate, or none.
     * @see  ICategoryAssign#ST_ON_TARGET
     * @see  ICategoryAssign#ST_OFF_TARGET
     * @see  ICategoryAssign#ST_CANDIDATE
     * @see  ICategoryAssign#ST_NONE
     */
    public void setAssignStatus(String status) throws DfException
    {
        // The value is written as given; no check is done against the ST_ constants.
        this.setString("assign_status", status);
        return;
    } 
    
    /**
     * Gets the previous assignment status for this assignment.
     *
     * @return  The previous assignment status, the assignment status before
     * the current one.
     * @see  ICategoryAssign#ST_ON_TARGET
     * @see  ICategoryAssign#ST_OFF_TARGET
     * @see  ICategoryAssign#ST_CANDIDATE
     * @see  ICategoryAssign#ST_NONE
     */
    public String getPrevAssignStatus() throws DfException
    {
        return this.getString("prev_assign_status");
    }
    
    /**
     * Sets the previous assignment status for this assignment.
     *
     * @param status - The previous assignment status, the assignment status before
     * the current one.
     * @see  ICategoryAssign#ST_ON_TARGET
     * @see  ICategoryAssign#ST_OFF_TARGET
     * @see  ICategoryAssign#ST_CANDIDATE
     * @see  ICategoryAssign#ST_NONE
     */    
    public void setPrevAssignStatus(String status) throws DfException
    {
        // Keeping the status before the current one lets the previous assignment state be read
        // back.
        this.setString("prev_assign_status", status);
        return;
    } 

    /**
     * Gets the assignment type for this assignment.
     *
     * @return  Assignment type, should be person, robot, or profiling.
     * @see  ICategoryAssign#TP_PERSON
     * @see  ICategoryAssign#TP_ROBOT
     * @see  ICategoryAssign#TP_PROFILING
     */
    public String getAssignType() throws DfException
    {
        return this.getString("assign_type");
    }
    
    /**
     * Sets the assignment type for this assignment.
     *
     * @param atype    Assignment type, should be person, robot, or profiling.
     * @see  ICategoryAssign#TP_PERSON
     * @see  ICategoryAssign#TP_ROBOT
     * @see  ICategoryAssign#TP_PROFILING
     */
    public void setAssignType(String atype) throws DfException
    {
        // The value is written as given; no check is done against the TP_ constants.
        this.setString("assign_type", atype);
        return;
    }    
    
    /**
     * Gets this assignment's relevance (correlation between content and
     * target category).
     * @return This assignment's relevance.
     */
    public int getRelevance() throws DfException
    {
        return this.getInt("relevance");
    }
    
    /**
     * Sets this assignment's relevance (correlation between content and
     * target category).
     *
     * @param  rel - This assignment's relevance.
     */
    public void setRelevance(int rel) throws DfException
    {
        this.setInt("relevance", rel);
        return;
    }     
    
    /**
     * Gets the user name of the user who last modified this assignment.
     *
     * @return  User name of the user who last modified this assignment.
     */
    public String getModifier() throws DfException
    {
        return this.getString("modifier");
    }
    
    /**
     * Sets the user name of the user who last modified this assignment.
     *
     * @param auser - User name of the user who last modified this assignment.
     */
    public void setModifier(String auser) throws DfException
    {
        this.setString("modifier", auser);
        return;
    }
    
    /**
     * Gets the user name of the user who modified this assignment before
     * the last modifier.
     *
     * @return User name of the previous modifier of this assignment.
     */
    public String getPrevModifier() throws DfException
    {
        return this.getString("prev_modifier");
    }
    
    /**
     * Sets the user name of the user who modified this assignment before
     * the last modifier.
     *
     * @param user - User name of the previous modifier of this assignment.
     */
    public void setPrevModifier(String user) throws DfException
    {
        this.setString("prev_modifier", user);
        return;
    }    
    
    /**
     * Gets the id of the categorization run that last modified this assignment.
     *
     * @return Id of the categorization run that last modified this assignment
     */
    public IDfId getRunId() throws DfException
    {
        return this.getId("run_id");
    }
    
    /**
     * Sets the id of the categorization run that last modified this assignment.
     *
     * @param id - Id of the categorization run that last modified this assignment
     */
    public void setRunId(IDfId id) throws DfException
    {
        this.setId("run_id", id);
        return;
    }    
    
    /**
     * Returns true if this category assignment is active, false if it is
     * historical only.
     *
     * @return  True if this category assignment is active, false if it is
     * historical only.
     */
    public boolean getActiveAssignment() throws DfException
    {
        // False marks an assignment that is kept only as a historical record.
        return this.getBoolean("active_assignment");
    }
    
    /**
     * Set the state of whether or not this category assignment is active.
     * If argument is true, the assignment is active.  If false the assignment
     * is only there as a record of what old assignments are.
     */
    public void setActiveAssignment(boolean isActive) throws DfException
    {
        this.setBoolean("active_assignment", isActive);
        return;
    } 
}
