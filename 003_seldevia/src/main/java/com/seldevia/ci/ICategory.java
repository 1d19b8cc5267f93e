package com.seldevia.ci;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Vector;

/**
 * ICategory is a Category interface. It extends the IDfBusinessObject interface to provide access to the underlying
 * object structure. It extends the IDfFolder interface to expose access to operations on the virtual links
 * associated with this object.
 */
public interface ICategory
               extends IDfFolder, IDfBusinessObject
{

    /*******************************************************************************
     * CI Object Types and Attributes
     *******************************************************************************/
    /**
     * Document Category Object type.
     */
    public static final String TYPE_CATEGORY             = "dm_category";


    /**
     * Document Category Object Attributes (object name, ...).
     */
    public static final String ATTR_OBJECT_NAME          = "object_name";

    public static final String ATTR_OBJECT_ID            = "r_object_id";

    public static final String ATTR_TITLE                = "title";

    public static final String ATTR_MODIFY_DATE          = "r_modify_date";

    public static final String ATTR_DESCRIPTION          = "description";

    public static final String ATTR_SUPPORTED_LANGUAGE   = "supported_language";

    public static final String ATTR_TRANSLATED_NAME      = "translated_name";

    /**
     * The class_id attribute, read and written as an IDfId through getClassId and setClassId.
     */
    public static final String ATTR_CLASS_ID             = "class_id";

    /**
     * child_count, active_doc_count and test_doc_count back the three count getters and setters
     * below.
     */
    public static final String ATTR_CHILD_COUNT          = "child_count";

    public static final String ATTR_ACTIVE_DOC_COUNT     = "active_doc_count";

    public static final String ATTR_TEST_DOC_COUNT       = "test_doc_count";

    public static final String ATTR_ON_TARGET_THRESHOLD  = "on_target_threshold";

    public static final String ATTR_CANDIDATE_THRESHOLD  = "candidate_threshold";

    /**
     * category_owner is the value behind getPrimaryCategoryOwner and setPrimaryCategoryOwner.
     */
    public static final String ATTR_CATEGORY_OWNER       = "category_owner";

    /**
     * allowed_operations holds the OP_ values defined below, and getAllowedOperations returns it
     * as a Vector.
     */
    public static final String ATTR_ALLOWED_OPERATIONS   = "allowed_operations";

    public static final String ATTR_DEFINITION_TYPE      = "definition_type";

    public static final String ATTR_KEYWORD_EVIDENCE     = "keyword_evidence";

    public static final String ATTR_CATEGORY_EVIDENCE    = "category_evidence";

    public static final String ATTR_QUALIFIERS           = "qualifiers";

    /**
     * a_status holds one of the STATUS_ values below. getStatus may return offline_tree and
     * offline_copy as well, although setStatus lists only offline, online and invalid.
     */
    public static final String ATTR_STATUS               = "a_status";

    /**
     * <str>STATUS_OFFLINE</str> - Static constant for the associated attribute in this type, which indicates a category
     * being offline
     */
    public static final String STATUS_OFFLINE            = "offline";

    /**
     * <str>STATUS_OFFLINE_TREE</str> - Static constant for the associated attribute in this type, which indicates a
     * category tree being offline
     */
    public static final String STATUS_OFFLINE_TREE       = "offline_tree";

    /**
     * <str>STATUS_OFFLINE_COPY</str> - Static constant for the associated attribute in this type, which indicates a
     * category being part of an offline copy
     */
    public static final String STATUS_OFFLINE_COPY       = "offline_copy";

    /**
     * <str>STATUS_ONLINE</str> - Static constant for the associated attribute in this type, which indicates a category
     * being online
     */
    public static final String STATUS_ONLINE             = "online";

    /**
     * <str>STATUS_INVALID</str> - Static constant for the associated attribute in this type, which indicates a category
     * being invalid
     */
    public static final String STATUS_INVALID            = "invalid";

    /**
     * <str>OP_AUTO_ASSIGNMENT</str> - Static constant for the associated attribute in this type, which indicates a
     * category supporting automatic assignments
     */
    public static final String OP_AUTO_ASSIGNMENT       = "auto_assignment";

    /**
     * <str>OP_MANUAL_ASSIGNMENT</str> - Static constant for the associated attribute in this type, which indicates a
     * category supporting manual assignments
     */
    public static final String OP_MANUAL_ASSIGNMENT     = "manual_assignment";

    /**
     * <str>OP_USER_BROWSE</str> - Static constant for the associated attribute in this type, which indicates a category
     * supporting browsing for end users
     */
    public static final String OP_USER_BROWSE           = "user_browse";

    /**
     * <str>OP_USER_SUBSCRIBE</str> - Static constant for the associated attribute in this type, which indicates a
     * category supporting subscription for end users
     */
    public static final String OP_USER_SUBSCRIBE        = "user_subscribe";

    /**
     * <str>OP_USER_SUBSCRIBE_MANDATORY</str> - Static constant for the associated attribute in this type, which
     * indicates a category for which an end user subscription is mandatory
     */
    public static final String OP_USER_SUBSCRIBE_MANDATORY = "user_subscribe_mandatory";


    /**
     * Saves object to repository.
     */
    public void save() throws DfException, CiValidationException;

    /**
     * Destroys the object from the repository.
     */
    public void destroy() throws DfException;

    /**
     * Destroys all versions of the object from the repository.
     */
    public void destroyAllVersions() throws DfException;

    /**
     * Links the category to the category with the given parent identifier
     */
    public void link(String parentId) throws DfException;

    /**
     * Unlinks the category from the category with the given parent identifier
     */
    public void unlink(String parentId) throws DfException;

    /**
     * Gets the definition object for the category
     */
    public ICategoryDefinition getDefinition() throws DfException;

    /**
     * Sets the definition object for the category
     */
    public void setDefinition(ICategoryDefinition definition) throws DfException;

    /**
     * Gets the description for the CI
     */
    public String getDescription() throws DfException;

    /**
     * Sets a new description for the CI
     */
    public void setDescription(String description) throws DfException;

    /**
     * Gets a language info object
     */
    public ILanguageInfo getLanguageInfo() throws DfException;

    /**
     * Sets a language info object
     */
    public void setLanguageInfo(ILanguageInfo languageInfo) throws DfException;

    /**
     * Returns the class identifier specifying the class of the category to which it belongs to.
     */
    public IDfId getClassId() throws DfException;

    /**
     * Sets class identifier to the object.
     */
    public void setClassId(IDfId classId) throws DfException;

    /**
     * gets number of sub categories for this category
     */
    public int getChildCount() throws DfException;

    /**
     * sets number of sub categories for this category.
     */
    public void setChildCount(int count) throws DfException;

    /**
     * gets number of docs with this category automatically assigned to it.
     */
    public int getActiveDocCount() throws DfException;

    /**
     * sets active document count.
     */
    public void setActiveDocCount(int count) throws DfException;

    /**
     * gets number of docs with this category automatically assigned to it during testing.
     */
    public int getTestDocCount() throws DfException;

    /**
     * sets test document count.
     */
    public void setTestDocCount(int count) throws DfException;

    /**
     * gets the category owner string.
     */
    public String getPrimaryCategoryOwner() throws DfException;

    /**
     * sets the category owner string.
     */
    public void setPrimaryCategoryOwner(String owner) throws DfException;

    /**
     * gets a set of allowed operations for this object.
     */
    public Vector getAllowedOperations() throws DfException;

    /**
     * sets the allowed operations vector.
     */
    public void setAllowedOperations(Vector newOperations) throws DfException;

    /**
     * gets the status of the object.
     * 
     * @return <estr>offline</estr> - The object is offline. <estr>offline_tree</estr> - The category tree is offline.
     *         <estr>offline_copy</estr> - The category is part of an offline copy. <estr>online</estr> - The category
     *         is online. <estr>invalid</estr> - The category is invalid.
     */
    public String getStatus() throws DfException;

    /**
     * sets the status of the object.
     * 
     * @param newStatus this field can hold the values of {@link #STATUS_OFFLINE}, {@link #STATUS_ONLINE}, or
     *            {@link #STATUS_INVALID}.
     */
    public void setStatus(String newStatus) throws DfException;

    /**
     * Creates a new typed category definition object associated with the category
     */
    public ICategoryDefinition newCategoryDefinition() throws DfException;

    /**
     * Creates a new typed LanguageInfo object associated with the category
     */
    public ILanguageInfo newLanguageInfo() throws DfException;

}
