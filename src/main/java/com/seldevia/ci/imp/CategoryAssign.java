package com.seldevia.ci.imp;

import com.seldevia.ci.ICategoryAssign;
import com.seldevia.fc.client.DfRelation;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * The CategoryAssign class represents a category assign relation object.
 * It serves as a bridge between the IDfRelation and ICategoryAssign
 * interfaces by implementing IDfRelation and extending the functionality
 * of that interface to add the dm_category_assign related functionality
 * defined in the ICategoryAssign interface.
 *
 * It implements the ICategoryAssign interface. This allows a category
 * developer to extend the CategoryAssign class.  An extension of this
 * class implemented by the developer can then override any of the
 * ICategoryAssign interface methods.
 */
public class CategoryAssign extends DfRelation implements ICategoryAssign
{
//========================================================
//             Class Variables and Constants
//========================================================

    /**
     * Represents the minimum client version with which this version of the
     * ICategoryAssign implementation is known to be compatible.
     */
    public static final String VERSION = "1.0";

    /**
     * Represents the vendor string for this implementation.
     */
    public static final String COPYRIGHT =  "Copyright (c) 1998-2009 EMC " +
      "Corporation. All Rights Reserved.";

    /**
     * Represents the extended set of features supported by this implementation,
     * as a comma separated list.
     */
    public static final String FEATURE_LIST = "bulk_load,subclassing";

//========================================================
//             Constructor and Init Methods 
//========================================================

    /**
     * The Default constructor for the CategoryAssign class.
     * 
     * @throws DfException for docbase failures.
     */
    public CategoryAssign() throws DfException
    {
      // The no-argument constructor is kept so the class can be instantiated reflectively and
      // extended by subclasses. Object setup happens in init, not here.
      super();
    }
//========================================================
//                 Interface Methods
//========================================================

    /**
     * Gets the revision of the client interface that an implementation class
     * is directly compatible with.  This method can be used by clients to
     * determine if they can instantiate an implementation class that extends
     * ICategoryAssign.
     *
     * @return Revision represents the major.minor revision as defined
     *         within the implementation
     */
    public String getVersion()
    {
      // This is the value isCompatible compares against. Changing VERSION changes which client
      // revisions are accepted.
      return VERSION;
    }

    /**
     * Retrieves the vendor copyright string.
     *
     * @return Vendor as defined within the implementation.
     */
    public String getVendorString()
    {
      return COPYRIGHT;
    }

    /**
     * Determines if the implementation is compatible with a specific revision.
     *
     * @param rev The client's interface revision as defined in
     *                ICategoryAssign.
     *
     * @return boolean true if implementation is compatible
     */
    public boolean isCompatible(String rev)
    {
      // Compatibility is an exact string match against VERSION, so "1.0" passes while "1" or
      // "1.0.0" does not. A null rev throws NullPointerException rather than returning false.
      if (rev.equals(VERSION))
      {
        return true;
      }

      return false;
    }

    /**
     * Determine if the implementation supports a specific feature.
     *
     * @param featureName The name of the feature.
     *
     * @return true if implementation supports the feature.
     */
    public boolean supportsFeature(String featureName)
    {
      // Matching is a substring search over the whole comma-separated list, not a per-entry
      // comparison, so a fragment such as "bulk" or "load" also returns true. A null name throws
      // NullPointerException from String.indexOf.
      if(FEATURE_LIST.indexOf(featureName) < 0)
      {
        return false;
      }

      return true;
    }

//========================================================
//                 ICategoryAssign Methods
//========================================================

  /**
   * Performs initialization of a newly instantiated, unpersisted
   * dm_category_assign relation object.
   *
   * @throws DfException for docbase failures.
   */
  @Override
  protected void init() throws DfException
  {
    super.init();
    // Defaults apply only to new, unpersisted objects, so a relation loaded from the docbase keeps
    // its stored permanent_link and relation_name. The base init runs first, and the defaults
    // below are set after it.
    if( !isNew()) return;

    // Set default values.
    setBoolean( "permanent_link", false);
    // Every new instance is tagged with this relation name. Subclasses that call super.init()
    // inherit the same name and the non-permanent link.
    setString( "relation_name", "dm_category_assign");
  }
  
    /**
     * Gets the object id of the category assigned.
     *
     * @see com.seldevia.fc.common.IDfId for more information about
     * id representation.
     *
     * @return IDfId the id of the category
     *
     * @throws DfException for docbase failures.
     */
    public IDfId getCategoryId()
        throws DfException
    {
      // The category is stored as the relation's parent, so getCategoryId and setCategoryId read
      // and write the same attribute as the generic parent id.
      return getId("parent_id");
    }

    /**
     * Sets the id of the category object of this relation.
     *
     * @see com.seldevia.fc.common.IDfId for more information 
     *      about id representation.
     *
     * @param oId The id of the category being assigned.
     *
     * @throws DfException for docbase failures.
     */
    public void setCategoryId(IDfId oId)
        throws DfException
    {
      setId("parent_id", oId);
    }

    /**
     * Gets the chronicle id of the document being categorized.
     *
     * @see com.seldevia.fc.common.IDfId for more information 
     *      about id representation.
     *
     * @return IDfId the chronicle id of the document being categorized
     *
     * @throws DfException for docbase failures.
     */
    public IDfId getChronicleId()
        throws DfException
    {
      // The chronicle id is stored in child_id, which makes the document side of the relation the
      // child.
      return getId("child_id");
    }

    /**
     * Sets the chronicle id of the document being categorized.
     *
     * @see com.seldevia.fc.common.IDfId for more information 
     *      about id representation.
     *
     * @param oId The id of the chronicle being categorized.
     *
     * @throws DfException for docbase failures.
     */
    public void setChronicleId(IDfId oId)
        throws DfException
    {
      // category assign links categories to documents....
      // child_id is the chronicle id of the doc
      setId("child_id", oId);
    }

    /**
     * Gets the id of the document being categorized.
     *
     * @see com.seldevia.fc.common.IDfId 
     *      for more information about id representation.
     *
     * @return IDfId the id of the document being categorized
     *
     * @throws DfException for docbase failures.
     */
    public IDfId getDocumentId()
        throws DfException
    {
      // document_id is a separate attribute from child_id. Setting one leaves the other unchanged,
      // so callers keep the two consistent themselves.
      return getId("document_id");
    }

    /**
     * Sets the id of the document being categorized.
     *
     * @see com.seldevia.fc.common.IDfId for more information about id
     *      representation.
     *
     * @param oId The id of the document being categorized.
     *
     * @throws DfException for docbase failures.
     */
    public void setDocumentId(IDfId oId)
        throws DfException
    {
      setId("document_id", oId);
    }

    /**
     * Gets the status associated with the assignment of the category to the
     * document.
     *
     * @return String Return the categorization status.
     *
     * @throws DfException for docbase failures.
     */
    public String getAssignStatus()
        throws DfException
    {
      return getString("assign_status");
    }

    /**
     * Sets the categorization status of the category to the document.
     *
     * @param status The categorization status of the document to assign.
     *
     * @throws DfException for docbase failures.
     */
    public void setAssignStatus(String status)
        throws DfException
    {
      // The current value is not moved into prev_assign_status here. Callers that track history
      // call setPrevAssignStatus themselves, normally before overwriting this value.
      setString("assign_status", status);
    }

    /**
     * Gets the previous categorization status.
     *
     * @return String Return the previous categorization status.
     *
     * @throws DfException for docbase failures.
     */
    public String getPrevAssignStatus()
        throws DfException
    {
      return getString("prev_assign_status");
    }

    /**
     * Sets the previous categorization status.
     *
     * @param status The previous categorization status.
     *
     * @throws DfException for docbase failures.
     */
    public void setPrevAssignStatus(String status)
        throws DfException
    {
      // This is stored as given, with no link to assign_status. Any value, including one equal to
      // the current status, is accepted.
      setString("prev_assign_status", status);
    }

    /**
     * Returns the method of assignment.
     *
     * @return String specifying the type of assignment.
     *
     * @throws DfException for docbase failures.
     */
    public String getAssignType()
        throws DfException
    {
      return getString("assign_type");
    }

    /**
     * Sets the method of assignment.
     *
     * @param type A String specifying the type of assignment.
     *
     * @throws DfException for docbase failures.
     */
    public void setAssignType(String type)
        throws DfException
    {
      setString("assign_type", type);
    }

    /**
     * Returns the relevance assigned to this relation.
     *
     * @return int the relevance.
     *
     * @throws DfException for docbase failures.
     */
    public int getRelevance()
        throws DfException
    {
      return getInt("relevance");
    }

    /**
     * Sets the relevance assigned to this relation.
     *
     * @param iNum The integer relevance score for the relationship.
     *
     * @throws DfException for docbase failures.
     */
    public void setRelevance(int iNum)
        throws DfException
    {
      // No range or sign check is made, so any int value, including negative ones, is written to
      // the relevance attribute.
      setInt("relevance", iNum);
    }

    /**
     * Gets the modifier of the assignment.
     *
     * @return String The modifier of the assignment.
     *
     * @throws DfException for docbase failures.
     */
    public String getModifier()
        throws DfException
    {
      return getString("modifier");
    }

    /**
     * Sets the modifier of the assignment.
     *
     * @param  modifier The modifier of the assignment.
     *
     * @throws DfException for docbase failures.
     */
    public void setModifier(String modifier)
        throws DfException
    {
      // The same rule as the status pair applies: the old modifier is not copied into
      // prev_modifier automatically.
      setString("modifier", modifier);
    }

    /**
     * Gets the previous modifier of the assignment.
     *
     * @return String The previous modifier of the assignment.
     *
     * @throws DfException for docbase failures.
     */
    public String getPrevModifier()
        throws DfException
    {
      return getString("prev_modifier");
    }

    /**
     * Sets the previous modifier of the assignment.
     *
     * @param  modifier The previous modifier of the assignment.
     *
     * @throws DfException for docbase failures.
     */
    public void setPrevModifier(String modifier)
        throws DfException
    {
      setString("prev_modifier", modifier);
    }

    /**
     * Gets the run id of the assignment.
     *
     * @return IDfId the id of the run
     *
     * @see com.seldevia.fc.common.IDfId for more information about 
     * id representation.
     *
     * @throws DfException for docbase failures.
     */
    public IDfId getRunId()
        throws DfException
    {
      return getId("run_id");
    }

    /**
     * Sets the run id of the assignment.
     *
     * @see com.seldevia.fc.common.IDfId for more information 
     *      about id representation
     *
     * @param oId The id of the run assigning the category.
     *
     * @throws DfException for docbase failures.
     */
    public void setRunId(IDfId oId)
        throws DfException
    {
      // The run id is stored independently of the category and document ids. Nothing here checks
      // that it refers to an existing object.
      setId("run_id", oId);
    }

    /**
     * Returns the value of the active_assignment attribute.
     *
     * @return boolean If the assignment is active.
     *
     * @throws DfException for docbase failures.
     */
    public boolean getActiveAssignment()
        throws DfException
    {
      return getBoolean("active_assignment");
    }

    /**
     * Sets the active assignment mode.
     *
     * @param  fIsSet true to make the assignment active, false otherwise.
     *
     * @throws DfException for docbase failures.
     */
    public void setActiveAssignment(boolean fIsSet)
      throws DfException
    {
      // Only the flag is written here. Clearing it does not alter the status, modifier or id
      // attributes.
      setBoolean( "active_assignment", fIsSet);
    }

}
