package com.seldevia.ci.imp;

import com.seldevia.ci.CiRes;
import com.seldevia.ci.CiValidationException;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.ICiEvent;
import com.seldevia.ci.IEvidenceElement;
import com.seldevia.ci.IEvidenceSet;
import com.seldevia.ci.ILanguageInfo;
import com.seldevia.ci.IQualifier;
import com.seldevia.ci.IQualifierSet;
import com.seldevia.ci.QualifierException;
import com.seldevia.ci.imp.helper.SubtypeHelper;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.fc.client.DfFolder;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Category class represents a category object.  It serves as a 
 * bridge between the IDfSysObject and ICategory interfaces by implementing 
 * IDfSysObject and extending the functionality of that interface to add 
 * methods related to categories as defined by the ICategory interface.
 *
 * It implements the ICategory interface. This allows a category developer
 * to extend the Category class.  An extension of this class
 * implemented by the developer can then override any of the ICategory
 * interface methods.
 */
public class Category extends DfFolder
    implements ICategory, ICategoryInternal
{

//========================================================
//             Class Variables and Constants 
//========================================================

    /**
     * Represents the minimum client version with which this version of the 
     * ICategory implementation is known to be compatible. 
     */
    public static final String VERSION = "1.0";
    
    /**
     * Represents the vendor string for this implementation.
     */
     public static final String COPYRIGHT = "Copyright (c) 1998-2009 EMC " +
      "Corporation. All Rights Reserved.";

    /**
     * Represents the extended set of features supported by this implementation,
     * as a comma separated list.
     */
    public static final String FEATURE_LIST = "bulk_load,subclassing";

    /**
     * Represents the default candidate threshold for a newly created category.
     */
    private static final int DEFAULT_CANDIDATE_THRESHOLD = 25;

    /**
     * Represents the default on target threshold for a newly created category.
     */
    private static final int DEFAULT_ON_TARGET_THRESHOLD = 75;

    /**
     * setDescription cuts longer text to this many characters. For example, a 300-character
     * description keeps characters 0 to 254.
     */
    private static final int ATTR_DESCRIPTION_MAX_SIZE = 255;

//========================================================
//             Constructor and Init Methods
//========================================================

    /**
     * The Default constructor for the Category class.
     */
    public Category()
    {
      // Both queues start empty. link and unlink only fill them, and saveLinks applies and clears
      // them during save.
      mParents    = new Vector();
      mDelParents = new Vector();
    }

//========================================================
//                 Interface Methods
//========================================================

    /**
     * Gets the revision of the client interface that an implementation class
     * is directly compatible with.  This method can be used by clients to
     * determine if they can instantiate an implementation class that extends 
     * ICategory.
     *
     * @return Revision represents the major.minor revision as defined
     *         within the implementation.
     */
    public String getVersion()
    {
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
     * @param rev The client's interface revision as defined in ICategory.
     *
     * @return boolean true if implementation is compatible.
     */
    public boolean isCompatible(String rev)
    {
      // An exact string match: "1.0" is compatible, "1.00" is not. A null rev throws
      // NullPointerException.
      return rev.equals(VERSION);
    }

    /**
     * Determines if the implementation supports a specific feature.
     *
     * @param featureName The name of the feature.
     *
     * @return boolean true if implementation supports the feature.
     */
    public boolean supportsFeature(String featureName)
    {
      return FEATURE_LIST.indexOf(featureName) >= 0;
    }

//========================================================
//                 ICategory Methods
//========================================================

    /**
     * Assigns the object to the folder with given path or id.  May be called
     * any time prior to calling save on the object.  May be called multiple
     * times to assign the object to multiple folders.
     *
     * @param    strParentFolder    The path or id of the parent folder
     *
     * @throws DfException When the <code>strParentFolder</code> doesn't exist.
     */
    @Override
    public void link (String strParentFolder)
        throws DfException
    {
      //Try to create the parent object.
      IDfFolder oParent = 
          (IDfFolder)getSession().getObjectByPath(strParentFolder);
      // The argument is tried as a path first. It is read as an object id only when no object has
      // that path.
      if (oParent == null) // it wasn't a path, try to get an id
      {
        oParent = (IDfFolder)getSession().getObject(new DfId(strParentFolder));
      }
      if (oParent == null) // invalid path or id
      {
        throw new DfException(513,
          CiRes.getString("CI.Error.InvalidLinkParameter", strParentFolder));
      }
    // Only queued. Nothing changes in the docbase until save, saveLock or saveAsNew calls
    // saveLinks.
    mParents.addElement(oParent); // save the parent for later linking
  }


    /**
     * Unassigns the object from the folder with given path or id.  May be
     * called any time prior to calling save on the object.  May be
     * called multiple times to unassign the object from multiple folders.
     *
     * @param    strParentFolder The path or id of the parent folder, as a 
     *                           string
     *
     * @throws DfException When the <code>strParentFolder</code> doesn't exist.
     */
    @Override
    public void unlink (String strParentFolder)
        throws DfException
    {
      //Try to create the parent object.
      IDfFolder oParent = 
        (IDfFolder)getSession().getObjectByPath(strParentFolder);
      if (oParent == null) // it wasn't a path, try to get an id
      {
        oParent = (IDfFolder)getSession().getObject(new DfId(strParentFolder));
      }
      if (oParent == null) // invalid path or id
      {
        throw new DfException(
                     513,
                     CiRes.getString("CI.Error.InvalidUnlinkParameter", 
                                     strParentFolder));
      }
      // save the parent for later unlinking
      mDelParents.addElement(oParent);
    }

    /**
     * Saves the category.  Pending links and unlinks are applied first, then
     * the object is saved and a created or modified event is fired through
     * the CiEventCoordinator object.
     *
     * @throws DfException for docbase failures.
     * @throws com.seldevia.ci.CiValidationException if validation fails.
     */
    @Override
    public void save ()
        throws DfException, CiValidationException
    {
      // isNew is captured before super.save, because the object is no longer new afterwards. Event
      // 1 is created, 2 is modified.
      boolean fIsNew = doPreSave();
      super.save();
      sendEvent(fIsNew ? 1 : 2);
    }

    /**
     * Saves the category, and locks the category object in the database.
     * Pending links and unlinks are applied first, then a created or modified
     * event is fired through the CiEventCoordinator object.
     *
     * @throws DfException for docbase failures.
     * @throws com.seldevia.ci.CiValidationException if validation fails.
     */
    @Override
    public void saveLock()
        throws DfException, CiValidationException
    {
      boolean fIsNew = doPreSave();
      super.saveLock();
      sendEvent(fIsNew ? 1 : 2);
    }

    /**
     * Saves the Category as a new object.  Pending links and unlinks are
     * applied first, then a created event for the new category is fired
     * through the CiEventCoordinator object.
     *
     * @param    fIsBranchVersion    passed on to the superclass saveAsNew
     *
     * @return ID of the new category
     *
     * @see com.seldevia.fc.common.IDfId for more information about 
     * id representation.
     *
     * @throws DfException for docbase failures.
     * @throws com.seldevia.ci.CiValidationException if validation fails.
     */
    @Override
    public IDfId saveAsNew(boolean fIsBranchVersion)
        throws DfException, CiValidationException
    {
      // The new object is always created, so the isNew result is not needed. The event is sent
      // from the new object so it carries the new id and name.
      doPreSave();
      IDfId   oNewCategoryId = super.saveAsNew(fIsBranchVersion);
      ((Category)getSession().getObject(oNewCategoryId)).sendEvent(1);
      return oNewCategoryId;
    }

    /**
     * Performs all of the overhead tasks to prepare an ICategory object
     * for save.  This should be called at the start of the save(),
     * saveLock() and saveAsNew() methods.
     * It handles validation, link/unlink operations and the maintenance
     * of the category owner role group.
     *
     * @return boolean true if the current category is new, false otherwise.
     *
     * @throws DfException for docbase failures.
     * @throws com.seldevia.ci.CiValidationException if validation fails.
     */
    private boolean doPreSave()
        throws DfException, CiValidationException
    {
      // Read before links are applied, so the result reflects the state before this save.
      boolean fIsNew = isNew();

      // Validation runs before any link change. A failure leaves the pending parents queued and no
      // parent child counts touched.
      if (getAutoValidate())
      {
        validate();
      }

      // Additions are applied before removals. Each applied change also updates and saves the
      // child count of a category parent.
      saveLinks(false); // link the pending parents
      saveLinks(true);  // unlink the pending parents
      
      // maintain ci_category_owner_role group with values from the category_owner
      // repeating attribute of the dm_category.
      try
      {
        // Attempt to update the group without trimming any values of the 
        // repeating category_owner attribute.
        ensureCategoryOwnerRole(false);
      }
      catch (DfException eVal)
      {
        // Retry the update using trimmed values of the category_owner
        // attributes.
        ensureCategoryOwnerRole(true);
      }
      return fIsNew;
    }
    
    /**
     * Ensures that the members of the `ci_category_owner_role` group, if it
     * exists, include the dm_category object's category_owner repeating
     * attributes.
     * 
     * @param trimOwnerNames Use trimmed copies of the category_owner repeating
     * attributes if TRUE.
     * @throws DfException
     */
    private void ensureCategoryOwnerRole(boolean trimOwnerNames) throws DfException 
    {
      // If the role group does not exist there should be no effect on the save.
      IDfGroup oGroup = getSession().getGroup("ci_category_owner_role");
      // A docbase without the role group saves categories without any group maintenance.
      if (null == oGroup)
      {
        return;
      }
      
      // Ensure that any owner_names specified that are not already members of
      // the role are added as members.
      int iCount = getValueCount("category_owner");
      boolean fUpdated = false;
      for (int i=0; i < iCount; i++)
      {
        String userOrGroupName = getRepeatingString("category_owner", i);
        if (trimOwnerNames) {
          userOrGroupName = userOrGroupName.trim();
        }
        // Empty names are skipped, and whitespace-only names are skipped on the trimmed retry.
        // Names already present as a user or as a group member are not added again.
        if ((userOrGroupName.length() > 0) 
            && !oGroup.isUserInGroup(userOrGroupName)
            && !oGroup.isGroupInGroup(userOrGroupName)) {
          if (Logger.isDebugEnabled(this))
          {
            final String message = String.format("Adding category owner name \"%s\" to \"category_owner\" group.",
                                           userOrGroupName);
            Logger.logDebug(this, message);
          }
          // The name could be a user name or group name.
          // Check to see if it is a group
          if( null != getSession().getGroup(userOrGroupName))
          {
            // Found a group with this name
            oGroup.addGroup(userOrGroupName);
          }
          else
          {
            // Did not find a group with this name, so must be a user
            oGroup.addUser(userOrGroupName);
          }
          fUpdated = true;
        } 
      }
      // Skipping the save when nothing was added avoids a group save on every category save.
      if (fUpdated)
      {
        // Save the role only if it has been updated.
        oGroup.save();
      }    
    }

    
    /**
     * Deletes the Category object together with the child categories that
     * have no other parent; other children are unlinked.
     *
     * @throws DfException for docbase failures.
     */
    @Override
    public void destroy()
        throws DfException
    {
      // The table is shared through the whole recursive delete and holds the ids of categories
      // currently being deleted.
      Hashtable oIdTable = new Hashtable(1001);
      IDfId     oId = getObjectId();

      // Add the current object to the oIdTable table, so that it 
      // is not deleted wrongly
      oIdTable.put(oId, oId);
      // delete the category and its children recursively
      safeDeleteCategory(oIdTable, null);
  }

    /** Deletes the Category object
     * @throws DfException for docbase failures.
     */
    public void destroyAllVersions()
        throws DfException
    {
      // Behaves exactly like destroy; no separate per-version handling is done here.
      destroy();
    }

    /**
     * Performs initialization of a newly instantiated, unpersisted dm_category
     * object.
     *
     * @throws DfException for docbase failures.
     */
    @Override
    protected void init() throws DfException
    {
      super.init();
      // Defaults apply only to new objects, so loading a stored category keeps its saved values.
      if ( !isNew() ) return;
      // Set default values.
      setStatus("offline");
      // A new category starts with candidate threshold 25 and on-target threshold 75.
      setInt(  "candidate_threshold", DEFAULT_CANDIDATE_THRESHOLD );
      setInt(  "on_target_threshold", DEFAULT_ON_TARGET_THRESHOLD );
      setString("definition_type", "none");
    }

    /**
     * Returns the definition as a ICategoryDefinition object.  A category
     * definition defines the membership of the documents in the category.  The
     * returned object may be modified and used to reset the category
     * definition.
     *
     * @see com.seldevia.ci.ICategoryDefinition for more information about 
     * category definitions.
     *
     * @return ICategoryDefinition Describes the definition of the category
     *
     * @throws DfException for docbase failures.
     */
    public ICategoryDefinition getDefinition()
        throws DfException
    {
      // A fresh object is built on each call. Changes to it reach the category only through
      // setDefinition.
      ICategoryDefinition oCategoryDef = new CategoryDefinition();
      
      oCategoryDef.setDefinitionType (getString("definition_type")); 
      oCategoryDef.setOnTargetThreshold (getInt("on_target_threshold"));
      oCategoryDef.setCandidateThreshold (getInt("candidate_threshold"));

      // Get the evidence sets from their database storage format and turn them 
      // into a vector of EvidenceSet objects.
      oCategoryDef.setEvidenceSets (getEvidenceSets());
      oCategoryDef.setQualifiers (getQualifiers());
      return oCategoryDef;
    }

    /**
     * Specifies the definition.  The definition object should be retrieved by
     * the <code>getDefinition()</code> method, then modifed as necessary.
     *
     * @see com.seldevia.ci.ICategoryDefinition for more information about 
     * category definitions.
     *
     * @param oDefinition The ICategoryDefinition object to set as the 
     *                    definition for this category
     *
     * @throws DfException for docbase failures.
     */
    public void setDefinition(ICategoryDefinition oDefinition)
        throws DfException
    {
      // Set the threshold values...
      setInt( "on_target_threshold", 
              oDefinition.getOnTargetThreshold() );
      setInt( "candidate_threshold", 
              oDefinition.getCandidateThreshold() );
      // Both calls replace the stored evidence and qualifier values entirely, they do not merge.
      int iEvidenceSetCount = setEvidenceSets(oDefinition.getEvidenceSets());
      int iQualifierCount   = setQualifiers(oDefinition.getQualifiers());

      // Set the defintion type based on whether there are any evidence sets
      // or qualifiers or not.
      boolean fDefinitionExists = iEvidenceSetCount > 0 || iQualifierCount > 0;
      if (fDefinitionExists)
      {
        String strDefinition = oDefinition.getDefinitionType();
        if (strDefinition.equals("none"))
        {
          setString("definition_type", 
                    "simple");
        }
        else
        {
          setString("definition_type", strDefinition);
        }
      }
      else
      {
        setString("definition_type", 
                  "none");
      }
    }

    /**
     * Gets the description from the category object.
     *
     * @throws DfException for docbase failures.
     */
    public String getDescription()
        throws DfException
    {
      return getString("description");
    }
    
    /**
     * Sets the description for the category.  Any description set through this
     * method will be truncated (using substring()) if the length exceeds the
     * pre-determined length.  The maximum length of a description is 255
     * characters.
     *
     * @param description The description to give to the category.
     *    
     * @throws DfException for docbase failures.
     */
    public void setDescription (String description)
        throws DfException
    {
      // description must not be null. The length is counted in Java chars.
      if (description.length() > ATTR_DESCRIPTION_MAX_SIZE)
      {
        description = description.substring ( 0, ATTR_DESCRIPTION_MAX_SIZE );
      }

      setString ("description", description);
    }

    /**
     * Gets a ILanguageInfo object specifying the language data associated with
     * this object.  This data consists of the languages and translated names
     * that are supported in this definition.
     *
     * @return ILanguageInfo Describes the language support provided in this
     *                       definition.
     *
     * @see com.seldevia.ci.ILanguageInfo for more information about
     *      language information.
     *
     * @throws DfException for docbase failures.
     */
    public ILanguageInfo getLanguageInfo()
      throws DfException
    {
      ILanguageInfo oInfo = new LanguageInfo();

      // Adding the language data, based on getting the Supported
      // Languages & Translated Name from the category object.
      int iCount = getValueCount ("supported_language");

      // Make sure the Supported Language & Translated Name arrays
      // have the same number of elements.
      iCount = Math.min(iCount, 
                        getValueCount("translated_name"));

      for (int i=0; i < iCount; i++)
      {
       String strLang = getRepeatingString("supported_language", i);
       String strTrName = getRepeatingString("translated_name", i);

        // Add the language, translated name pair to the ILanguageInfo object
        oInfo.addLanguageData (strLang, strTrName);
      }
      return oInfo;
    }

    /**
     * Sets the language information for the category object.  It can be
     * retrieved through getLanguageInfo(), modified, then reset through this
     * method.
     *
     * @param oLanguageInfo The ILanguageInfo object that is to replace any
     *                      language data for this object.
     *
     * @see com.seldevia.ci.ILanguageInfo for more information about
     *      language information.
     *
     * @throws DfException for docbase failures.
     */
    public void setLanguageInfo(ILanguageInfo oLanguageInfo)
        throws DfException
    {
      Enumeration oLanguages = oLanguageInfo.getSupportedLanguages();

      // Clear out any existing data
      removeAll("supported_language");
      removeAll("translated_name");

      // Add back in the language data.
      while (oLanguages.hasMoreElements())
      {
        String strLang = (String)oLanguages.nextElement();

        appendString("supported_language", strLang);
        appendString("translated_name", 
                     oLanguageInfo.getTranslatedName(strLang));
      }
    }

    /**
     * Gets the class id of the category.
     *
     * @see com.seldevia.fc.common.IDfId for more information about
     * id representation.
     *
     * @throws DfException for docbase failures
     */
    public IDfId getClassId()
        throws DfException
    {
      return getId("class_id");
    }

    /**
     * Sets the class id of the category.
     *
     * @param oId the IDfId representing the class id of the category
     *
     * @see com.seldevia.fc.common.IDfId for more information about id
     *      representation.
     *
     * @throws DfException for docbase failures
     */
    public void setClassId (IDfId oId)
        throws DfException
    {
      setId("class_id", oId);
    }

    /**
     * Gets the number of children.
     *
     * @throws DfException for docbase failures.
     */
    public int getChildCount ()
        throws DfException
    {
      return(getInt ("child_count"));
    }

    /**
     * Sets the number of children.
     *
     * @param iNum The number of children.
     *    
     * @throws DfException for docbase failures.
     */
    public void setChildCount (int iNum)
        throws DfException
    {
      setInt("child_count", iNum);
    }

    /**
     * Gets the number of active documents.
     *
     * @throws DfException for docbase failures.
     */
    public int getActiveDocCount ()
        throws DfException
    {
      return(getInt ("active_doc_count"));
    }

    /**
     * Sets the number of active documents.
     *
     * @param iNum The number of active documents.
     *
     * @throws DfException for docbase failures.
     */
    public void setActiveDocCount (int iNum)
        throws DfException
    {
      setInt("active_doc_count", iNum);
    }

    /**
     * Gets the number of documents that match the definition.
     *
     * @throws DfException for docbase failures.
     */
    public int getTestDocCount ()
        throws DfException
    {
      return(getInt ("test_doc_count"));
    }

    /**
     * Sets the number of documents that match the definition.
     *
     * @param iNum The number of documents that match the definition.
     *    
     * @throws DfException for docbase failures.
     */
    public void setTestDocCount (int iNum)
        throws DfException
    {
      setInt("test_doc_count", iNum);
    }

    /**
     * Gets the primary category owner.
     *
     * @throws DfException for docbase failures.
     */
    public String getPrimaryCategoryOwner()
        throws DfException
    {
      // Returns an empty string rather than null when there are no owners.
      if (getValueCount("category_owner") <= 0)
      {
        return "";
      }

      return getRepeatingString(
               "category_owner", 0);
    }

    /**
     * Sets the primary category owner.
     *
     * <p>If the name specified is not already the primary owner, the
     * category owners are replaced by this name alone.</p>
     *
     * @param owner The name of the primary category owner.
     *    
     * @throws DfException for docbase failures.
     */
    public void setPrimaryCategoryOwner (String owner)
        throws DfException
    {
      // If owner is already at index 0, the other owners are kept. At any other position, or when
      // absent, all owners are replaced by owner alone.
      int iIndex = findString("category_owner", owner);
      if (iIndex == 0)
      {
        // is already primary category owner
        return;
      }

      // clear the old category owner name(s)
      removeAll ("category_owner");
      insertString ("category_owner", 0, owner);
    }

    /**
     * Gets the operations allowed on the category.
     *
     * @return Vector of the allowed operations.
     *
     * @throws DfException for docbase failures.
     */
    public Vector getAllowedOperations()
        throws DfException
    {
      int    iCount = getValueCount ("allowed_operations"); 
      Vector oOpList = new Vector(iCount);

      for (int i=0; i < iCount; i++)
      {
        oOpList.add(getRepeatingString ("allowed_operations",
                                        i));
      }
      return oOpList;
    }

    /**
     * Sets the allowed operations for the category.
     *
     * @param oOpList The Vector of allowed operations.
     *
     * @throws DfException for docbase failures.
     */
    public void setAllowedOperations (Vector oOpList)
        throws DfException
    {
      int iCount = oOpList.size();

      // The whole list is replaced and the vector order is kept.
      removeAll ("allowed_operations"); 

      for (int i=0; i < iCount; i++)
      {
        appendString ("allowed_operations", 
                      (String)oOpList.elementAt(i));
      }
    }

    /**
     * Gets the status of the category object.
     *
     * @return String the categorization status.
     *
     * @throws DfException for docbase failures.
     */
    public String getStatus()
        throws DfException
    {
      // Categorization Status is stored in a_status
      return getString("a_status");
    }

    /**
     * Sets the status of the dm_category object.
     *
     * @param status String the categorization status.
     *
     * @throws DfException for docbase failures.
     */
    public void setStatus (String status)
        throws DfException
    {
      // The categorization status is kept in a_status; new categories start as "offline".
      setString("a_status", status);
    }

    /**
     * Creates and returns an empty ICategoryDefinition object.  This
     * object should be retrieved using this method to ensure a consistent
     * implementation of the interface throughout all classes.
     *
     * @see com.seldevia.ci.ICategoryDefinition for more information about 
     * category definitions.
     *
     * @return ICategoryDefinition An empty ICategoryDefinition object.
     *
     * @throws DfException for docbase failures.
     */
    public ICategoryDefinition newCategoryDefinition ()
        throws DfException
    {
      return new CategoryDefinition();
    }

    /**
     * Creates and returns an empty ILanguageInfo object.  This object should
     * be retrieved using this method to ensure a consistent implementation of
     * the interface throughout all classes.
     *
     * @see com.seldevia.ci.ILanguageInfo for more information about language
     *      information.
     *
     * @return ILanguageInfo An empty ILanguageInfo object
     *
     * @throws DfException for docbase failures.
     */
    public ILanguageInfo newLanguageInfo ()
        throws DfException
    {
      return new LanguageInfo();
    }

    /**
     * Returns the setting for the <code>mfAutoValidate</code> instance
     * variable.  It determines whether or not doPreSave() calls validate()
     * before the category is saved.
     *
     * @return mfAutoValidate boolean whether to autovalidate or not.
     */
    public boolean getAutoValidate ()
    {
      return mfAutoValidate;
    }

    /**
     * Validates the Category object using a CategoryValidator.
     *
     * @see com.seldevia.ci.CiValidationException for more information on
     *      the exception that is thrown in the event of errors.
     *
     * @throws DfException for docbase failures.
     * @throws com.seldevia.ci.CiValidationException if validation fails.
     */
    public void validate () throws DfException, CiValidationException
    {
      CategoryValidator oValidator = new CategoryValidator(this);

      // The validator's error codes and descriptions travel in the exception for the caller to
      // report.
      if (!oValidator.checkIsValid())
      {
        throw new CiValidationException 
          (CiRes.getString("CI.Error.ValidationFailed"), 
           oValidator.getValidationErrorCodes(),
           oValidator.getValidationErrorDescriptions()
          );
      }
    }

    /**
     * Sends the specified event to all subscribers through the
     * CiEventCoordinator object.  The event carries the object id, the
     * object name and the docbase name.
     *
     * @param iEventType the type of event to send to subscribed listeners
     *
     * @throws DfException for docbase failures.
     */
    void sendEvent(int iEventType) throws DfException
    {
      CiEventCoordinator oEventCoord = CiEventCoordinator.access();
      ICiEvent           oEvent = oEventCoord.newEvent(iEventType,
                                                       getTypeName());

      // Listeners identify the category by id, name and docbase, since the event does not hold the
      // object.
      oEvent.addParameter("r_object_id", getObjectId().toString());
      oEvent.addParameter("object_name", getObjectName());
      oEvent.addParameter("docbase_name", 
                          getSession().getDocbaseName());

      oEventCoord.fireEvent(oEvent);
    }

    /**
     * Deletes the Category object and, recursively, the child categories
     * that have no other parent.  Other children are unlinked from this
     * category.
     *
     * @param seenChildrenList ids of the categories already being deleted
     * @param oParentId the id of the parent category being deleted, or null
     *
     * @see com.seldevia.fc.common.IDfId for more information about
     * id representation.
     *
     * @throws DfException for docbase failures.
     */
    public void safeDeleteCategory(Hashtable seenChildrenList, IDfId oParentId)
        throws DfException
    {
        IDfCollection folderContentCollection = null ;
      try
      {
          // get the category contents
          String strQuery = "select r_object_id,r_object_type " +
                            "from dm_sysobject (ALL) " +
                            "where folder(ID('" + getObjectId() + "'))";
          // The (ALL) query returns every version of every object filed directly in this category.
          DfQuery oQuery = new DfQuery();
          IDfSession oSession = getSession();
          oQuery.setDQL(strQuery);
              // execute the query
              folderContentCollection = oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);
          ICategoryInternal oChildCategoryInternal;
          IDfId oChildId;
          String strChildType ;
          IDfType oChildType ;
          IDfSysObject obj;
              while (folderContentCollection.next())
              {
                  // get the Id and type of the category child
                  oChildId = 
                      folderContentCollection.getId("r_object_id");
                  strChildType = folderContentCollection.getString("r_object_type");
                  oChildType =  oSession.getType(strChildType);
                  // Only category children can be deleted. Any other object is just unlinked from
                  // this category and kept.
                  if (SubtypeHelper.isCategory(oChildType)) 
                  {
                      // child is a category - try to delete
              oChildCategoryInternal = 
                  (ICategoryInternal)oSession.getObject(oChildId);
                      // Hashtable.contains tests values. Every entry maps an id to itself, so this
                      // is the same as a key test. A child already being deleted, such as an
                      // ancestor reached through a cycle, is unlinked instead of recursed into,
                      // which ends the recursion.
                      if (seenChildrenList.contains(oChildId))
                      {
                          // the child is already being deleted - so unlink
                  oChildCategoryInternal.unlink(getObjectId().getId());
                  oChildCategoryInternal.save();
                      }
                      else if (oChildCategoryInternal.getFolderIdCount() > 1)
                      {
                          // another parent category exists - so unlink
                          oChildCategoryInternal.unlink(getObjectId().getId());
                  oChildCategoryInternal.save();
                      }
                      else
                      {

                          // The id is recorded before recursing, so the child's own descendants
                          // cannot come back to it.
                          seenChildrenList.put(oChildId, oChildId);
                          oChildCategoryInternal.safeDeleteCategory(seenChildrenList, getObjectId());
                      }         
                  }
                  else
                  {
                      // child is a sysobject - unlink from the category
                      obj = (IDfSysObject)oSession.getObject(oChildId);  
                      obj.unlink(getObjectId().getId());
                      obj.save();
                  }
              } // end while
      }
      finally
      {
          // The collection is closed even when a child delete throws. Collections of recursive
          // calls stay open until their own call finishes.
          if (null != folderContentCollection)
          {
              folderContentCollection.close();
          }
      }
      // The id is removed only after all children are handled, so it blocks re-entry for the whole
      // subtree.
      seenChildrenList.remove(getObjectId());

      // Event 3 is sent, and the parents are read, while the object still exists, so its id, name
      // and folder links are still readable.
      sendEvent(3);
      // Remove myself from my parent categories (linked) by decrementing
      // their child counting appropriately.
      decrementChildCountOnParents();

      // destroy the category.
      super.destroy();
    }

    /**
     * Gets the set of parents to add to the object on save.
     *
     * @return Vector of parent folders to add.
     */
    public Vector getAddParents()
    {
      // The queue itself is returned, not a copy. Changes to it alter what the next save links.
      return mParents;
    }

//========================================================
//               Private Helper Methods
//========================================================

    /**
     * Takes the keyword evidence and category evidence elements (i.e., the
     * evidence sets themselves) from a dm_category object's storage
     * representation and returns them in a Vector container of EvidenceSet
     * objects.
     *
     * <p>The way that the grouping of the evidence elements works is that all
     * of the elements with the same index (whether from the keyword_evidence
     * or category_evidence attributes) are considered to be part of the same
     * evidence set.</p>
     *
     * @return Vector the vector of evidence sets.
     *
     * @throws DfException for docbase failures.
     *
     * @see com.seldevia.ci.IEvidenceSet for information on the EvidenceSet 
     * interface.
     */
    private Vector getEvidenceSets()
      throws DfException
    {
      // Construct a vector for storing the evidence sets.
      int    iCount = getValueCount("keyword_evidence");
      // Each stored string carries its set index, which parseEvidence uses to group the elements.
      // Keyword elements are parsed before category elements.
      Vector oEvidenceSetVector = new Vector();

      for (int i=0; i<iCount; i++)
      {
        String strEvidence = 
               getRepeatingString("keyword_evidence", i);

        EvidenceElement.parseEvidence(strEvidence, 
                                      "keyword",
                                      oEvidenceSetVector);
      }
      iCount = getValueCount("category_evidence");
      for (int i=0; i<iCount; i++)
      {
        String strEvidence =
               getRepeatingString("category_evidence", i);

        EvidenceElement.parseEvidence(strEvidence,
                                      "category",
                                      oEvidenceSetVector);
      }
      return oEvidenceSetVector;
    }

    /**
     * Sets the evidence sets for the category into the database storage format.
     *
     * <p>The way that the grouping of the evidence elements works is that all
     * of the elements with the same index (whether from the keyword_evidence
     * or category_evidence attributes) are considered to be part of the same
     * evidence set.  In setting up the evidence sets for storage in the
     * database, the index to associate the evidence elements is passed with
     * each added element.</p>
     *
     * @param     oSets The vector of evidence sets to set for the category.
     *
     * @return int the count of evidence sets that contain elements.
     *
     * @throws DfException for docbase failures.
     *
     * @see com.seldevia.ci.CiRes resource handling.
     * @see com.seldevia.ci.IEvidenceSet for more information on 
     * the EvidenceSet interface.
     */
    private int setEvidenceSets(Vector oSets)
      throws DfException
    {
      // Stored evidence is cleared first, so the result holds exactly the given sets.
      removeAll("keyword_evidence");
      removeAll("category_evidence");

      int iCount     = oSets.size();
      int iRealCount = 0;

      // For each evidence set in the vector...
      for (int i=0; i<iCount; i++)
      {
        IEvidenceSet oEvidenceSet = (IEvidenceSet)oSets.elementAt(i);

        // Set based on the index so that we get the index associated with each
        // element and there's a corresponding evidence element in each
        // attribute of the same index (which associates them into a set).
        int iEvidenceElementCount = setEvidenceSet(oEvidenceSet, i);

        if (iEvidenceElementCount > 0 )
        {
          iRealCount++;
        }
      }
      return iRealCount;
    }

    /**
     * Sets this specific evidence set into the database storage format.  This
     * method is used only by the setEvidenceSets() routine and is otherwise a
     * private helper.
     *
     * @param oEvidenceSet The actual evidence set whose elements we will be 
     *                      storing in the database storage format.
     *
     * @param iEvidenceSetIndex The actual evidence set index that associates
     *                           the elements of the set together.  Pass this 
     *                           in
     *                           so that when we store the elements we can do 
     *                           so
     *                           in a manner consistent with their being 
     *                           grouped
     *                           into sets.
     *
     * @return int the number of elements in the evidence set.
     *
     * @throws DfException for docbase failures or an unknown evidence type.
     *
     * @see com.seldevia.ci.CiRes for resource handling.
     * @see com.seldevia.ci.IEvidenceSet for information on the EvidenceSet
     *      interface.
     */
    private int setEvidenceSet(IEvidenceSet oEvidenceSet, int iEvidenceSetIndex)
      throws DfException
    {
      Vector oElements = oEvidenceSet.getEvidence();
      int    iCount    = oElements.size();

      // For each element of the evidence set...
      for (int i=0; i<iCount; i++)
      {
       IEvidenceElement oEvidence = (IEvidenceElement)oElements.elementAt(i);

        if (oEvidence.getType().equals("keyword"))
        {
          appendString ("keyword_evidence", 
            ((EvidenceElement)oEvidence).getAsString(iEvidenceSetIndex));
        }
        else if (oEvidence.getType().equals("category"))
        {
          appendString ("category_evidence", 
            ((EvidenceElement)oEvidence).getAsString(iEvidenceSetIndex));
        }
        else
        {
          // Elements appended before the unknown type, from this set and earlier sets, stay in the
          // attributes when this throws.
          throw new DfException (
            513,
            CiRes.getString ("CI.Error.InvalidEvidenceType",
            oEvidence.getType(), oEvidence.getValue()));
        }
      }
      return iCount;
    }

    /**
     * Gets the qualifier set from the database and returns it as an instance
     * of the QualifierSet class, implementing IQualifierSet.  Qualifiers
     * stored in the repeating qualifiers string attribute are parsed by the
     * Qualifier instances stored in the QualifierSet object.
     *
     * @return IQualifierSet an interface containing information about the
     *                        qualifiers of the category object.
     *
     * @throws DfException for docbase failures.
     *
     * @see com.seldevia.ci.IQualifierSet for more information on the
     *      QualifierSet interface.
     */
    private IQualifierSet getQualifiers() throws DfException
    {
      int iCount = getValueCount ("qualifiers");
      IQualifierSet oQualifierSet = new QualifierSet();
      String strQualifier = null;
      IQualifier oQualifier = null;

      for (int i=0; i<iCount; i++)
      {
        strQualifier = getRepeatingString ("qualifiers", i);
        // Each stored string is parsed by the Qualifier constructor; the order of the stored
        // values is kept.
        oQualifier = new Qualifier(strQualifier);
        oQualifierSet.addQualifier(oQualifier);
      }
      return oQualifierSet;
    }

    /**
     * Sets the qualifiers for the category into the database storage format.
     *
     * @param oQualifierSet The vector of qualifiers (squirreled away into a
     *                      QualifierSet instance) to set for the category.
     *
     * @return int the count of qualifiers as they were set.
     *
     * @throws DfException for docbase failures.
     */
    private int setQualifiers(IQualifierSet oQualifierSet)
      throws DfException
    {
      Vector oQualifierVector = null;

      try
      {
        // Invalid qualifiers are detected here, before removeAll, so the stored qualifiers stay
        // unchanged when this throws.
        oQualifierVector = oQualifierSet.getQualifiers();
      }
      catch (QualifierException oException)
      {
        throw new DfException(oException.getMessage(), oException);
      }
      int iCount = oQualifierVector.size();

      removeAll("qualifiers");

      for (int i=0; i<iCount; i++)
      {
        IQualifier oQualifier = (IQualifier)oQualifierVector.elementAt(i);

        // After removeAll, the values are written at indices 0 to iCount-1 in vector order.
        setRepeatingString("qualifiers", i,
                           oQualifier.getAsString());
      }
      return iCount;
    }

    /**
     * Add/Remove the object to/from the folders specified by mParents/mDelParents.
     *
     * @param fDelete do unlink.
     *
     * @throws DfException for docbase failures.
     * @see com.seldevia.fc.client.IDfSysObject#link, #unlink
     */
    private void saveLinks( boolean fDelete) throws DfException
    {
      Vector oParents = fDelete ? mDelParents : mParents;
      int    iCount = oParents.size() ;
      for( int i = 0; i < iCount; i++)
      {
        IDfFolder oFolder = (IDfFolder)oParents.elementAt(i);
        String   strId = oFolder.getObjectId().getId();
        // Check whether an attachment already exists between parent & this object.
        boolean fFound = findParent(strId);

        if( fDelete)
        {
          if (fFound)
          {
            // If found then unlink
            super.unlink(strId);
            updateChildCount(oFolder, fDelete);
          }
        }
        else
        {
          if (!fFound)
          {
            // If attachment not found then link
            super.link(strId);
            updateChildCount(oFolder, fDelete);
          }
        }
      }

      // Only the queue just processed is cleared, so one call never discards the other queue.
      if( fDelete)
        mDelParents.clear();
      else
        mParents.clear();
    }

    /**
     * Check if the category is attached to the given objectid.
     *
     * @param   strId objectid.
     *
     * @return  boolean true if category is already attached to the id.
     * @throws DfException for docbase failures.
     */
    private boolean findParent(String strId) throws DfException
    {
      // A new category has no saved parents yet.
      if( isNew()) 
        return false;

      boolean fFound = false;
      int     iCount = getFolderIdCount();
      for (int i = 0; i < iCount; i++)
      {
        // Compared as id strings against the folder ids saved on the object.
        String strAnsestorId = getFolderId(i).getId();
        if( strId.equals( strAnsestorId))
        {
          fFound = true;
          break;
        }
      }
      return fFound;
    }

    /**
     * Decrements the child count of every folder this category is linked
     * to, since the category is being deleted.  The links themselves are
     * not removed here; they go away when the category is destroyed.
     *
     * @throws DfException for docbase failures.
     */
    private void decrementChildCountOnParents() throws DfException
    {
      // A new category has no saved parents whose counts could be affected.
      if( isNew())
        return;

      int iCount = getFolderIdCount();
      for (int i = 0; i < iCount; i++)
      {
        IDfId oParentId = getFolderId(i);
        // Parents that are not categories are skipped by updateChildCount.
        IDfFolder oParent = (IDfFolder)getSession().getObject(oParentId);

        // Each category parent is saved with its decremented count one at a time, separately from
        // this object.
        updateChildCount(oParent, true);
      }
    }

    /**
     * Update the child count of the parent category.
     *
     * @param oParent destination parent object, could be dm_cabinet and 
     *        dm_folder.
     * @param fDelete If true then decrement the child count else increment.
     * @throws DfException for docbase failures.
     * @see getChildCount, setChildCount in ICategory
     */
    private void updateChildCount(IDfFolder oParent, boolean fDelete)
        throws DfException
    {
      ICategory oCategory;

      try
      {
        // Folders and cabinets are not ICategory, so the cast fails and their counts are left
        // alone.
        oCategory = (ICategory)oParent;
      }
      catch (ClassCastException oError)
      {
        // not an ICategory..nothing to update
        return;
      }
      int iChildCount = oCategory.getChildCount();
      iChildCount += (fDelete ? -1 : 1);

      // the child count should never become negative so protect against
      // underflow
      if( iChildCount < 0 ) iChildCount = 0;

      oCategory.setChildCount(iChildCount);
      // The parent is saved at once. If it is a Category, that save runs its own validation and
      // sends a modified event.
      oCategory.save();
    }

//========================================================
//               Class Variables
//========================================================

  /**
   * Boolean value indicating whether the category is validated
   * automatically before it is saved.
   */
  private boolean mfAutoValidate = true;

  /** Parents to link while saving this object:  {@link #saveLinks} */
  private Vector mParents = null;

  /** Parents to unlink while saving this object:  {@link #saveLinks} */
  private Vector mDelParents = null;

}
