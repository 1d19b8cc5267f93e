package com.seldevia.ci;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * Class represents dm_category_assign relation 
 * It can be thought as abstraction for category assignment - association between category and Documentum document
 * This relation name is also used to create relation associations
 */
public interface ICategoryAssign extends IDfRelation, IDfBusinessObject {
	public final static String TYPE_CATEGORY_ASSIGN = "dm_category_assign";

	public final static String RELATION_NAME = "dm_category_assign";
	
	public final static String ATTR_DOCUMENT_ID = "document_id";
	/**
	 * The category is the relation parent and the document's chronicle the child, so the category
	 * id lives in parent_id and the chronicle id in child_id.
	 */
	public final static String ATTR_CATEGORY_ID = "parent_id";
	public final static String ATTR_CHRONICLE_ID = "child_id";

	public final static String ATTR_ASSIGN_STATUS = "assign_status";
	/**
	 * The prev_ attributes pair with assign_status and modifier, holding the values from before
	 * the last change.
	 */
	public final static String ATTR_PREV_ASSIGN_STATUS = "prev_assign_status";
	public final static String ATTR_ASSIGN_TYPE = "assign_type";
	public final static String ATTR_RELEVANCE = "relevance";
	public final static String ATTR_MODIFIER = "modifier";
	public final static String ATTR_PREV_MODIFIER = "prev_modifier";
	public final static String ATTR_RUN_ID = "run_id";
	public final static String ATTR_ACTIVE_ASSIGNMENT = "active_assignment";

	public final static String STATUS_NONE = "";
	/**
	 * Unlike the patterns below, this holds no % character, so it matches nothing when used in a
	 * LIKE comparison.
	 */
	public final static String STATUS_ANY = "any";
	/**
	 * Every assigned state starts with this prefix and an underscore, which is what
	 * STATUS_ASSIGNED relies on.
	 */
	public final static String STATUS_PREFIX_ASSIGNED = "assigned";
	public final static String STATUS_ASSIGNED_AUTO = "assigned_auto";
	public final static String STATUS_ASSIGNED_MANUAL = "assigned_manual";
	public final static String STATUS_ASSIGNED_APPROVED = "assigned_approved";
	public final static String STATUS_ASSIGNED_FINAL = "assigned_final";
	public final static String STATUS_ASSIGNED_PENDING_REMOVE = "assigned_pending_remove";
	public final static String STATUS_PENDING_ASSIGN = "pending_assign";
	public final static String STATUS_REMOVED_AUTO = "removed_auto";
	public final static String STATUS_REMOVED_MANUAL = "removed_manual";
	public final static String STATUS_REMOVED_APPROVED = "removed_approved";
	public final static String STATUS_REMOVED_FINAL = "removed_final";
	
	// status patterns
	public final static String STATUS_ALL = "%";
	/**
	 * Matches every assigned_ state, including assigned_pending_remove, but not pending_assign.
	 */
	public final static String STATUS_ASSIGNED = "assigned_%";
	// leading "%" also matches assigned_pending_remove
	public final static String STATUS_PENDING = "%pending_%";


	/**
	 * Matches both the test and active assignment types.
	 */
	public final static String ASSIGN_TYPE_ALL = "%";
	/**
	 * Test category assignment is the one that is just a recommendation made by CI Server.
	 * It will not have any consequence for user documents. Almost always needs user review.
	 */
	public final static String ASSIGN_TYPE_TEST = "test";
	/**
	 * Active category assignment is the one that is non test assignment.
	 * If assignment is approved then associated user document will be assigned to appropriate category.
	 * Active assignment for categories in auto assignment taxonomy will appear immediately.
	 * Active assignment for categories in manual assignment taxonomy will appear only after user approval.
	 */
	public final static String ASSIGN_TYPE_ACTIVE = "active";

	/**
	 * Relevance bounds; a value is expected between 0 and 100.
	 */
	public final static int MAX_RELEVANCE = 100;
	public final static int MIN_RELEVANCE = 0;
	
	/**
	 * An empty modifier marks it unset; the default names the server as modifier.
	 */
	public final static String MODIFIER_UNDEFINED = "";
	public final static String MODIFIER_DEFAULT = "CI Server";

	// accessors
	public IDfId getCategoryId() throws DfException;
	public void setCategoryId(IDfId categoryId) throws DfException;
	public IDfId getChronicleId() throws DfException;
	public void setChronicleId(IDfId chronicleId) throws DfException;
	public IDfId getDocumentId() throws DfException;
	public void setDocumentId(IDfId documentId) throws DfException;

	public String getAssignStatus() throws DfException;
	public void setAssignStatus(String assignStatus) throws DfException;
	public String getPrevAssignStatus() throws DfException;
	public void setPrevAssignStatus(String prevAssignStatus) throws DfException;

	public String getAssignType() throws DfException;
	public void setAssignType(String assignType) throws DfException;

	public int getRelevance() throws DfException;
	public void setRelevance(int relevance) throws DfException;

	public String getModifier() throws DfException;
	public void setModifier(String modifier) throws DfException;
	public String getPrevModifier() throws DfException;
	public void setPrevModifier(String prevModifier) throws DfException;

	public IDfId getRunId() throws DfException;
	public void setRunId(IDfId runId) throws DfException;

	public boolean getActiveAssignment() throws DfException;
	public void setActiveAssignment(boolean activeAssignment) throws DfException;
}
