/*
 * Declares the repository folder type for a category. It provides attribute-name constants, the
 * string values allowed for status and allowed_operations, and the save, destroy, link and
 * accessor operations. Saving can throw CiValidationException as well as DfException. Factory
 * methods at the end create new definition and language-info objects of the types that the
 * matching setters take.
 */
package com.seldevia.ci;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Vector;

public interface ICategory extends IDfFolder, IDfBusinessObject
{
	public final static String TYPE_CATEGORY = "dm_category";
	
	/**
	 * Each ATTR_* value is the attribute's name as stored in the repository, not a display label.
	 */
	public final static String ATTR_OBJECT_NAME = "object_name";
	public final static String ATTR_OBJECT_ID	= "r_object_id";
	public final static String ATTR_TITLE		= "title";
	public final static String ATTR_MODIFY_DATE	= "r_modify_date";
	public final static String ATTR_OBJECT_TYPE	= "r_object_type";
	
	public final static String ATTR_DESCRIPTION = "description";
	public final static String ATTR_SUPPORTED_LANGUAGE = "supported_language";
	
	public final static String ATTR_TRANSLATED_NAME = "translated_name";
	
	public final static String ATTR_CLASS_ID = "class_id";
	public final static String ATTR_CHILD_COUNT = "child_count";
	public final static String ATTR_ACTIVE_DOC_COUNT = "active_doc_count";
	public final static String ATTR_TEST_DOC_COUNT = "test_doc_count";
	
	/**
	 * ICategoryDefinition sets defaults of 75 for the on-target threshold and 20 for the candidate
	 * threshold.
	 */
	public final static String ATTR_ON_TARGET_THRESHOLD = "on_target_threshold";
	public final static String ATTR_CANDIDATE_THRESHOLD = "candidate_threshold";
	
	public final static String ATTR_CATEGORY_OWNER = "category_owner";
	
	public final static String ATTR_ALLOWED_OPERATIONS = "allowed_operations";
	
	public final static String ATTR_DEFINITION_TYPE = "definition_type";
	public final static String ATTR_KEYWORD_EVIDENCE = "keyword_evidence";
	public final static String ATTR_CATEGORY_EVIDENCE = "category_evidence";
	public final static String ATTR_QUALIFIERS = "qualifiers";

	/**
	 * getStatus and setStatus work with plain strings, so the interface itself does not limit a
	 * value to the STATUS_* constants below.
	 */
	public final static String ATTR_STATUS = "a_status";
	/**
	 * Possible locations of the category
	 */
	public final static String STATUS_OFFLINE  = "offline";
	/**
	 * There are five status values in all: three offline variants, online and invalid. Compare
	 * them with equals, because values read back are separate string objects.
	 */
	public final static String STATUS_OFFLINE_TREE = "offline_tree";
	public final static String STATUS_OFFLINE_COPY = "offline_copy";
	public final static String STATUS_ONLINE   = "online";
	public final static String STATUS_INVALID  = "invalid";
	
	/**
	 * values for the allowed_operations
	 */

	public final static String OP_AUTO_ASSIGNMENT = "auto_assignment";
	/**
	 * getAllowedOperations returns a Vector, so a category can hold several OP_* values at once.
	 * The Vector is raw, so nothing at compile time checks that its elements are strings.
	 */
	public final static String OP_MANUAL_ASSIGNMENT = "manual_assignment";
	public final static String OP_USER_BROWSE = "user_browse";
	public final static String OP_USER_SUBSCRIBE = "user_subscribe";
	public final static String OP_USER_SUBSCRIBE_MANDATORY = "user_subscribe_mandatory";

	/**
	 * CiValidationException extends DfException through CiException, so a catch block for
	 * validation errors must come before any DfException catch, or it is never reached.
	 */
	public void save() throws DfException, CiValidationException;
	public void saveLock() throws DfException, CiValidationException;
	public IDfId saveAsNew(boolean isDestroyOldLinks) throws DfException, CiValidationException;
	public void destroy() throws DfException;
    /**
     * The destroy methods declare only DfException, so they cannot report a failure as a
     * validation exception.
     */
    public void destroyAllVersions() throws DfException;
		
	public void link(String folderPath) throws DfException;

	public void unlink(String folderPath) throws DfException;

    public ICategoryDefinition getDefinition() throws DfException;
    public void setDefinition(ICategoryDefinition definition) throws DfException;

    public String getDescription() throws DfException;
    public void setDescription(String description) throws DfException;

    public ILanguageInfo getLanguageInfo() throws DfException;
    public void setLanguageInfo(ILanguageInfo languageInfo) throws DfException;

    public IDfId getClassId() throws DfException;
    public void setClassId(IDfId classId) throws DfException;

    public int getChildCount() throws DfException;
    public void setChildCount(int childCount) throws DfException;

    public int getActiveDocCount() throws DfException;
    public void setActiveDocCount(int activeDocCount) throws DfException;

    public int getTestDocCount() throws DfException;
    public void setTestDocCount(int testDocCount) throws DfException;

    public String getPrimaryCategoryOwner() throws DfException;
    public void setPrimaryCategoryOwner(String owner) throws DfException;

    public Vector getAllowedOperations() throws DfException;
    public void setAllowedOperations(Vector allowedOperations) throws DfException;

    public String getStatus() throws DfException;
    public void setStatus(String status) throws DfException;

    public ICategoryDefinition newCategoryDefinition() throws DfException;
    public ILanguageInfo newLanguageInfo() throws DfException;
}
