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
import com.seldevia.fc.client.DfFolder;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  A default importable implementation of the ICategory interface.
 * <p>
 * This implementation behaves as follows:
 * <ul>
 * <li> If a category is deleted, it is deleted immediately rather than
 * being marked for delete. 
 * <li> Deleting a category will recursively delete all of its descendant
 * categories that have no other parent.
 * <li> No check is done to prevent the creation of cycles.
 * </ul> 
 *
 */
public class Category extends DfFolder implements ICategory
{
	/**
	 * VERSION is also the only target string that isCompatible accepts.
	 */
	public static final String VERSION = "1.0";
	public static final String COPYRIGHT = "Copyright (C) Documentum, Inc., 2003";
	public static final String FEATURE_LIST = "bulk_load,subclassing";
    
    /**
     * A new category starts with these thresholds from init(); only newly created objects get
     * them.
     */
    private static final int DEFAULT_CANDIDATE_THRESHOLD = 25;
    private static final int DEFAULT_ON_TARGET_THRESHOLD = 75;
    
    /**
     *  if true, then validate the Category before saving changes.
     */
    private boolean mfAutoValidate = true; 
    /**
     *  Vector(IDfFolder).
     */
    private Vector mParents = null;
    /**
     *  Vector(IDfFolder).
     */
    private Vector mDelParents = null;
    
    public Category()
    {
    	super();
    	
    	// Both lists are created here so that link() and unlink() can queue folders before the
    	// first save.
    	mParents = new Vector();
    	mDelParents = new Vector();
    }
    
    /**
     *  Gets this bridge plug-in's version.
     *
     * @return	The bridge plugin's version.
     */
    public String getVersion()
    {
    	return VERSION;
    }
    
    /**
     *  Gets this bridge plug-in's vendor string.
     *
     * @return	The bridge plugin's vendor string. 
     */
    public String getVendorString()
    {
    	return COPYRIGHT;
    }
    
    /**
     * Checks if the bridge plug-in is compatible with the specified target.
     *
     * @param target target
     * @return True if compatible, false if not compatible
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
     * Checks if the bridge plug-in supports the specified feature.
     *
     * @param featureStr feature
     * @return  True if supported, false is not supported.
     */
    public boolean supportsFeature(String featureStr)
    {
    	if(Category.FEATURE_LIST.indexOf(featureStr) < 0)
    	{
    		return false;
    	}
    	
        return true;
    }
    
    /**
     * Links this object to another folder object.
     * 
     * @param objId The name or id of the folder to link.
     * @throws DfException
     */
    public void link(String objId) throws DfException
    {
        IDfFolder f;
        
        // The argument is tried first as a folder path and only then as an object id, so a path
        // wins when both readings could match.
        f = (IDfFolder) getSession().getObjectByPath(objId);
        if(f==null)
        {
            f = (IDfFolder) getSession().getObject(new DfId(objId));
        }
        
        // Error code 513 is raised when neither reading finds a folder; nothing is queued in that
        // case.
        if (f==null)
        {
            throw new DfException(513,CiRes.getString("CI.Error.InvalidLinkParameter",objId));
        }
        
        mParents.addElement(f);        
    }
    
    /**
     *  Unlinks this object from another folder object.
     * 
     * @param objId The name or id of the folder.
     * @throws DfException
     */
    public void unlink(String objId) throws DfException
    {
        IDfFolder f;
        
        // Same path-then-id lookup as link(); the folder is only queued here and removed from the
        // repository at save().
        f = (IDfFolder) getSession().getObjectByPath(objId);
        if(f==null)
        {
            f = (IDfFolder) getSession().getObject(new DfId(objId));
        }
        
        if (f==null)
        {
            throw new DfException(513,CiRes.getString("CI.Error.InvalidUnlinkParameter",objId));
        }
        
        mDelParents.addElement(f);        
    }
    
    /**
     * Saves the object to the repository. The category is validated first
     * if auto-validation is on, pending links and unlinks are applied and
     * the category owners are added to the owner role.
     *
     * @throws DfException
     * @throws CiValidationException Validation of the Category failed.
     */
    public void save() throws DfException, CiValidationException
    {
        // isNew() must be read before super.save(), because afterwards the object is no longer new
        // and the event would report a modification.
        boolean isNew = isNew();
        
        if(this.getAutoValidate())
        {
            // Validation runs before any link is applied, so a failure throws before parent
            // categories are changed or saved.
            this.validate();    
        }
        
        // Pending links are applied before pending unlinks. Each applied change saves the parent
        // category's child_count right away, before this object is saved.
        this.saveLinks(false);
        this.saveLinks(true);
        this.ensureCategoryOwnerRole();
        
        super.save();
        //-- Event 1 for a new category, 2 for a modified one --//
        this.sendEvent((isNew) ? 1 : 2);
    }
    
    
    /**
     * Adds every category_owner entry to the 'ci_category_owner_role' group,
     * if that group exists.
     * @throws DfException
     */
    private void ensureCategoryOwnerRole() throws DfException
    {
        IDfGroup role = this.getSession().getGroup("ci_category_owner_role");
        int vcount = 0;
        int ndx = 0;
        String owner = null;
        boolean changed = false;
        
        if (role == null)
            return;

        // Owners are trimmed and blank entries are skipped. The group is saved only when at least
        // one user was added, and only if the group exists at all.
        vcount = this.getValueCount("category_owner");
        for (ndx = 0, changed = false; ndx < vcount; ndx++)
        {
            owner = this.getRepeatingString("category_owner", ndx).trim();
            if (owner.length() <= 0)
                continue;
            
            if (role.isUserInGroup(owner) == false)
            {
                role.addUser(owner);
                changed = true;
            }
        } //-- Loop over given values --//
        
        if (changed)
        {
            role.save();
        }
    }
    
    /**
     * Destroys this category and its descendant categories from the repository.
     */
    public void destroy() throws DfException
    {
        // The id of this category is seeded so that a child linking back to it is unlinked rather
        // than deleted again.
        Hashtable visited = new Hashtable(1001);
        IDfId thisCat = this.getObjectId();
        visited.put(thisCat, thisCat);
        
        this.safeDeleteCategory(visited, null);
    }
    
    /**
     * @see #destroy()
     *
     * @throws DfException
     */
    public void destroyAllVersions() throws DfException
    {
        // Categories have no separate versions to delete, so this behaves exactly like destroy().
        this.destroy();
    }
    
    
    /**
     * This is called to initialize an object after a successful setSessionManager()
     * on a new object.  This calls super.init() and then sets default values
     * for new categories.
     *
     * @throws DfException   
     */
    protected void init() throws DfException
    {
        super.init();
        
        // Existing objects keep their stored values; only new categories get the defaults below.
        if (this.isNew() == false)
            return;
        
        this.setStatus("offline");
        this.setInt("candidate_threshold", DEFAULT_CANDIDATE_THRESHOLD);
        this.setInt("on_target_threshold", DEFAULT_ON_TARGET_THRESHOLD);
        this.setString("definition_type", "none");
    }
    
    /**
     * Gets this category's categorization definition
     *
     * @return  This Category's current definition (a ICategoryDefinition).
     * @throws DfException
     */
    public ICategoryDefinition getDefinition() throws DfException
    {
        ICategoryDefinition rval = new CategoryDefinition();
        
        //-- Get the definition type and thresholds --//
        rval.setDefinitionType(this.getString("definition_type"));
        rval.setOnTargetThreshold(this.getInt("on_target_threshold"));
        rval.setCandidateThreshold(this.getInt("candidate_threshold"));
        
        //-- Now parse and add the evidence sets --//
        rval.setEvidenceSets(this.getEvidenceSets());

        //-- Create the qualifiers and add them to the definition --//
        rval.setQualifiers(this.getQualifiers());
        
        return rval;
    }
    
    /**
     *  Sets this category's categorization definition
     *
     * @param   def -   The category definition to use (a ICategoryDefinition)
     * @throws DfException
     */
    public void setDefinition(ICategoryDefinition def) throws DfException
    {
        // The definition type written here is replaced by setEvidenceSets below, which sets
        // "simple" or "none" from the evidence count.
        this.setString("definition_type", def.getDefinitionType());
        this.setInt("on_target_threshold", def.getOnTargetThreshold());
        this.setInt("candidate_threshold", def.getCandidateThreshold());
        
        //-- Set the evidence sets now --//
        this.setEvidenceSets(def.getEvidenceSets());

        //-- Set the qualifiers now --//
        this.setQualifiers(def.getQualifiers());
      
        return;         
    }
    
    /**
     * Gets category's description (English description and comments about this category).
     * @return  Category description.
     */
    public String getDescription() throws DfException
    {
        return this.getString("description");
    }
    
    /**
     * Sets category's description (English description and comments about this category).
     *
     * @param   desc - Category description.
     */
    public void setDescription(String desc) throws DfException
    {
        this.setString("description", desc);
        return;
    }
    
    /**
     * Gets this category's language info (the translated names and supported languages).
     *
     * @return  This category's language info (a LanguageInfo).
     */
    public ILanguageInfo getLanguageInfo() throws DfException
    {
        ILanguageInfo rval;
        String lang = null;
        String name = null;
        int langCount = 0;
        int nameCount = 0;
        int i = 0;
        int last = 0;
        
        rval = new LanguageInfo();
        
        //-- Get supported languages and translated names --//
        langCount = this.getValueCount("supported_language");
        nameCount = this.getValueCount("translated_name");
        
        // Languages and names are paired by index, so extra values in the longer field are
        // ignored. For example, 3 languages and 2 names give 2 pairs.
        last = Math.min(langCount, nameCount); 
        
        for (i=0; i < last; i++)
        {
            lang = this.getRepeatingString("supported_language", i);
            name = this.getRepeatingString("translated_name", i);
                
            rval.addLanguageData(lang, name);
        }
                
        return rval;
    }

    /**
     * Sets the translated category names and the list of supported languages for this category.
     *
     * @param   info  - The language info to use (a ILanguageInfo).
     */
    public void setLanguageInfo(ILanguageInfo info) throws DfException
    {
        Enumeration allElems = info.getSupportedLanguages();
        String lang = null;
        
        //-- First remove any existing info --//
        this.removeAll("supported_language");
        this.removeAll("translated_name");
        
        while (allElems.hasMoreElements() == true)
        {
             lang = (String)allElems.nextElement();
             
             this.appendString("supported_language", lang);
             this.appendString("translated_name", info.getTranslatedName(lang));
        }
        return;
    }
    
    /**
     * Gets the category class's class_id (gets the repository defined id of the
     * category class that should be used when producing this category).
     *
     * @return  The category class's class_id. 
     * @throws DfException
     */
    public IDfId getClassId() throws DfException
    {
        return this.getId("class_id");
    }

    /**
     * Sets the category class's class_id.
     *
     * @param   id  - Category class's ID.
     */
    public void setClassId(IDfId id) throws DfException
    {
        this.setId("class_id", id);
        return;
    }                        

    /**
     * Gets the category's child count
     *
     * @return  The Category's child count
     */
    public int getChildCount() throws DfException
    {
        return this.getInt("child_count");
    }
    
    /**
     * Sets this category's child count
     *
     * @param   ccount  - The new value for this category's child count
     */
    public void setChildCount(int ccount) throws DfException
    {
        this.setInt("child_count", ccount);
    }
    
    /**
     * Gets this category's active (non-test) categorized doc count.
     * @return Active doc count.
     */
    public int getActiveDocCount() throws DfException
    {
        return this.getInt("active_doc_count");                    
    }

    /**
     * Sets this category's non-test categorized doc count.
     *
     * @param   count - Number of non-test categorized docs under control of this category.
     */
    public void setActiveDocCount(int count) throws DfException
    {
         this.setInt("active_doc_count", count);
         return; 
    }
                              
    /**
     * Gets this category's test/candidate doc count (Number of candidate docs under control of this category).
     *
     * @return  Number of candidate docs under control of this category.
     */
    public int getTestDocCount() throws DfException
    {
        return this.getInt("test_doc_count");
    }
    
    /**
     * Sets this category's test/candidate doc count (Number of candidate docs under control of this category).
     *
     * @param   count - Number of candidate docs under control of this category.
     */
    public void setTestDocCount(int count) throws DfException
    {
         this.setInt("test_doc_count", count);
         return;
    }
    
    /**
     * Get the user login who is the manager for this category.
     *
     * @return The user login name for this category's manager.
     */
    public String getPrimaryCategoryOwner() throws DfException
    {
    
        // With no owners, an empty string is returned rather than null.
        if (this.getValueCount("category_owner") <= 0)
            return "";
            
        return this.getRepeatingString("category_owner", 0);
    }
        
    /**
     * Set the user login name for this category's manager.
     *
     * @param username the login name of the user to made owner of this category.
     */
    public void setPrimaryCategoryOwner(String username) throws DfException
    {
        // When the user is already first, nothing changes. Otherwise the whole owner list is
        // replaced by this one name, so any other owners are dropped.
        int ndx = this.findString("category_owner", username);
        
        if (ndx == 0)
            return;
            
        this.removeAll("category_owner");
        this.insertString("category_owner", 0, username);

        return;
    }
    
    /**
     * Gets the list of operations that are allowed to be performed against any document that is categorized by this category.
     *
     * @return  A Vector of strings (the tokens for the operations).
     */
    public Vector getAllowedOperations() throws DfException
    {
        int elemCount = this.getValueCount("allowed_operations");
        int i = 0;
        // A new Vector is returned each time; changing it does not change the category until
        // setAllowedOperations is called.
        Vector rval = new Vector(elemCount);
        
        for (i=0; i < elemCount; i++)
        {
            rval.add(this.getRepeatingString("allowed_operations", i));
        }
        
        return rval;
    }
    
    /**
     * Sets the list of operations that are allowed to be performed against any document that is categorized by this category.
     *
     * @param   ops - The list of operations that will be done ( a Vector of Strings)
     */
    public void setAllowedOperations(Vector ops) throws DfException
    {
        // The stored list is replaced, not merged. Every element must be a String, or the cast
        // throws ClassCastException partway through.
        int elemCount = ops.size();
        int i = 0;
        
        this.removeAll("allowed_operations");
 
        for (i=0; i < elemCount; i++)
            this.appendString("allowed_operations", (String)ops.elementAt(i));
            
        return;
    }
    
    /**
     * Gets status of the category itself (offline, online, etc.).
     *
     * @return  The category status (offline, etc.).
     */
    public String getStatus() throws DfException
    {
        return this.getString("a_status");
    }
    
    /**
     * Sets status of the category itself (offline, online, etc.).
     *
     * @param   status    The category's status (offline, etc.).
     */
    public void setStatus(String status) throws DfException
    {
        this.setString("a_status", status);
        return;
    }

    /**
     * Creates a new and empty Category definition object of the correct type.  This is a factory method that can be used to create any required interface from the Category software bridge.
     *
     * @return  A new Category definition (CategoryDefinition).
     */
    public ICategoryDefinition newCategoryDefinition() throws DfException
    {
        return new CategoryDefinition();
    }
    
    /**
     * Creates a new and empty Category language info object of the correct type.  This is a factory method that can be used to create any required interface from the Category software bridge.
     *
     * @return  New Category language info (LanguageInfo)
     */
    public ILanguageInfo newLanguageInfo() throws DfException
    {
        return new LanguageInfo();
    }
    
    /**
     * Gets the flag that determines whether properties and other elements
     * of the category are validated before they are committed to the
     * repository by {@link #save()}
     * @return True if the category will be validated by {@link #save()}
     * @see #validate()
     * @see #setAutoValidate(boolean)
     */
    public boolean getAutoValidate()
    {
        return mfAutoValidate;
    }
    /**
     * Sets the flag that determines whether properties and other elements
     * of the category are validated before they are committed to the
     * repository by {@link #save()}
     * @param b If True the category will be validated by {@link #save()}
     * @see #getAutoValidate()
     * @see #validate()
     */    
    public void setAutoValidate(boolean b)
    {
       mfAutoValidate = b;
    }
    /**
     * Validates this category. 
     * @throws CiValidationException if the category is not valid; the
     * exception carries the validation error codes and descriptions.
     * @see #getAutoValidate()
     * @see #setAutoValidate(boolean)
     */
    public void validate() throws DfException, CiValidationException
    {
        CategoryValidator validator = new CategoryValidator(this);
        if(!validator.checkIsValid())
        {
            throw new CiValidationException(CiRes.getString("CI.Error.ValidationFailed"),
                                            validator.getValidationErrorCodes(),
                                            validator.getValidationErrorDescriptions());           
        } 
    }
    
    /**
     * Called by save() and when the category is destroyed. The given event
     * code is broadcast to any listening receptacles.
     * 
     * @param eventCode
     * @throws DfException
     */
    void sendEvent(int eventCode) throws DfException
    {
        // Event codes used in this class: 1 for a new category and 2 for a modified one (both from
        // save()), and 3 just before deletion.
        CiEventCoordinator ceb = CiEventCoordinator.access();
        ICiEvent ev = ceb.newEvent(eventCode,this.getObjectType());
        ev.addParameter("r_object_id",this.getObjectId().toString());
        ev.addParameter("object_name",this.getObjectName());
        ev.addParameter("docbase_name",this.getSession().getDocbaseName());
        ceb.fireEvent(ev);
    }

    /**
     * Recursively unlink descendants of the given category then finally
     * destroy this object. <p>
     * The algorithm is a depth first delete using an internal hashtable
     * to keep track of all nodes that have been visited. Hopefully the only
     * time the hashtable needs to be consulted is when a link back to the
     * same object is encountered due to a repository object being in more than 
     * one category.<p>
     * <b>Note</b> The algorithm that this method uses is to recursively
     * call itself. This means that DQL queries are executed within
     * the call stack of other DQL queries. 
     * @param  visited A table of all categories that have been visited
     * so far in the delete.  
     * @param parentId id of the parent category being deleted, or null.
     * @throws DfException 
     */
    void safeDeleteCategory(Hashtable visited, IDfId parentId) throws DfException
    {
        // visited holds the categories on the current delete path. Each id is added before its
        // recursive call and removed when that category is destroyed. A child found in it is
        // unlinked instead of deleted, which stops the recursion on cycles.
        IDfCollection ci = null;
        String q;
        IDfId childId;
        DfQuery Q;
        IDfSession sess;
        IDfTypedObject to;
        String type;
        String selectClause = "select r_object_id,r_object_type";
        String fromClause = "from dm_sysobject";
        
        try
        {
            // This selects every object filed directly in this category, whether category or not.
            q = selectClause + " " + fromClause +
                " where folder(ID('" + this.getObjectId() + "'))";

            Q = new DfQuery();
            sess = this.getSession();
            Q.setDQL(q);
                 
            ci = Q.execute(sess,IDfQuery.DF_READ_QUERY);
            // The collection stays open while nested calls run their own queries and saves, so it
            // is closed in the finally block even when a nested delete throws.
            while(ci.next())
            {
                to = ci;
                childId = to.getId("r_object_id");
                type = to.getString("r_object_type");
                // Non-category children are only unlinked from this category, never destroyed.
                if(!type.equals("dm_category"))
                {
                    //-- 'this' is a parent of a non category, so remove
                    //-- this parent from it.
                    IDfSysObject sysObj = (IDfSysObject)sess.getObject(childId);
                    sysObj.unlink(this.getObjectId().getId());
                    sysObj.save();
                }
                else
                {
                    //-- This child is a category so check if it's been visited
                    //-- or if it is a multi parent object.
                    Category childCat = (Category)sess.getObject(childId);                    
                    // A child already on the delete path is an ancestor reached again through a
                    // cycle, so only this link to it is removed.
                    if (visited.get(childId) != null)
                    {
                        childCat.unlink(this.getObjectId().getId());
                        childCat.save();
                        continue;
                    }
                    
                    // A child with another parent survives; it loses only its link to this
                    // category.
                    if (childCat.getFolderIdCount() > 1)
                    {
                        childCat.unlink(this.getObjectId().getId());
                        childCat.save();
                        continue;
                    }
                        
                    
                    //-- Recursively delete from this category.                                        
                    visited.put(childId,childId);
                    // The child is marked before recursing so that any path leading back to it is
                    // treated as a cycle.
                    childCat.safeDeleteCategory(visited,this.getObjectId());
                }
            }
        }
        finally
        {
            if (ci != null) ci.close();
        }
        
        //-- At this point, this category can be deleted.
        visited.remove(this.getObjectId());
        // The event is sent before destroy so that the object id, name and docbase name can still
        // be read.
        this.sendEvent(3);
        // The parent list must be read before super.destroy(), because the folder ids are no
        // longer available afterwards.
        Vector parents = this.makeParentList();
        super.destroy();
        // Each parent that is a category has its child_count lowered by one after the delete.
        this.updateParentCounts(parents,true);
    }
    
    /**
     * Gets the list of parents that have been added.
     *
     * @return A vector of IDfFolder objects.
     */
    protected Vector getAddParents()
    {
        // This returns the pending list itself, not a copy, so changes made through it are applied
        // at the next save.
        return mParents;
    }
    
    /**
     * Gets the list of parents that have been deleted.
     *
     * @return A vector of IDfFolder objects.
     */
    protected Vector getDelParents()
    {
        return mDelParents;
    }
    
    /**
     * Gets object type string for this object.
     *
     * @return "dm_category" the category object type
     */
    String getObjectType()
    {
        // This type name is also the event type sent by sendEvent.
        return "dm_category";
    }
    

    /**
     * Parses out the evidence sets from the keyword_evidence and 
     * category_evidence repeating fields.
     *
     * @return  A vector of IEvidenceSet objects (that describe this category).
     */
    private Vector getEvidenceSets() throws DfException
    {
        // Keyword evidence is parsed before category evidence, and both go into the same vector.
        int repCount = this.getValueCount("keyword_evidence");
        int i = 0;
        Vector rval = new Vector();
        String str = null;

        for ( i=0; i < repCount; i++)
        {
            str = this.getRepeatingString("keyword_evidence", i);

            EvidenceElement.parseEvidence(str, "keyword",  rval);

        }

        repCount = this.getValueCount("category_evidence");
        
        for ( i=0; i < repCount; i++)
        {
            str = this.getRepeatingString("category_evidence", i);

            EvidenceElement.parseEvidence(str, "category", rval);

        }
        
        return rval;
    }

    /**
     * Sets the evidence for this category.
     *
     * @param   sets -  The evidence to use (A vector of EvidenceSet objects).
     */
    private void setEvidenceSets(Vector sets) throws DfException
    {
        this.removeAll("keyword_evidence");
        this.removeAll("category_evidence");
        
        // The total element count decides the definition type. For example, sets with 3 and 0
        // elements give 3, so the type is "simple"; no elements gives "none".
        int numSets = sets.size();
        int i = 0;
        int totElements = 0;
        
        for (i=0; i < numSets; i++)
        {
            totElements += setEvidenceSet((IEvidenceSet)sets.elementAt(i), i);
        }
        
        if (totElements > 0)
            this.setString("definition_type", "simple");
        else
            this.setString("definition_type", "none");
            
        return;
    }
    
    /**
     * Sets the evidence for this category.
     *
     * @param   ES  - The evidence set to use (EvidenceSet).
     * @param   num -   The set number
     */
    private int setEvidenceSet(IEvidenceSet ES, int num) throws DfException
    {
        // num is the set's position in the vector and is encoded into each stored element string.
        // An unknown type throws after earlier elements were appended and after both fields were
        // cleared.
        Vector elems = ES.getEvidence();
        IEvidenceElement E = null;
        int elemCount = elems.size();
        int i = 0;

        //-- Now loop thru the evidence elements and add them --//
        for (i=0; i < elemCount; i++)
        {
            E = (IEvidenceElement)elems.elementAt(i);

            if (E.getType().equals("keyword") ==  true)
            {
                this.appendString("keyword_evidence", ((EvidenceElement)E).getAsString(num));
            }
            else if (E.getType().equals("category") == true)
            {
                this.appendString("category_evidence", ((EvidenceElement)E).getAsString(num));
            }
            else
            {
                throw new DfException(513,CiRes.getString("CI.Error.InvalidEvidenceType",E.getType(),E.getValue()));
            }
        }
        return elemCount;
    }
    
    /**
     * Gets the list of qualifiers for this category.
     *
     * @return  The list of qualifiers ( Vector of Qualifiers).
     */
    private IQualifierSet getQualifiers() throws DfException
    {
        int repCount = this.getValueCount("qualifiers");
        int i = 0;
        Qualifier q;
        IQualifierSet qSet = new QualifierSet();
        String str = null;

        for ( i=0; i < repCount; i++)
        {
            str = this.getRepeatingString("qualifiers", i);
            q = new Qualifier(str);
            qSet.addQualifier(q);
        }
        return qSet;
    }

    /**
     * Sets the repeating qualifiers for this category.
     *
     * @param   qualifiers  - The list of qualifiers to add ( a Vector of Qualifiers).
     */
    private void setQualifiers(IQualifierSet qualifiers) throws DfException
    {
        Vector elements = qualifiers.getQualifiers();
        int elemCount = elements.size();
        int i = 0;
        IQualifier q;
        
        // Qualifiers are written at indexes 0..n-1 after clearing, so the stored order matches the
        // set's order.
        this.removeAll("qualifiers");

        for (i=0; i < elemCount; i++)
        {
            q = (IQualifier)elements.elementAt(i);

            this.setRepeatingString("qualifiers", i, q.getAsString());
        }
        return;
    }
    
    /**
     * Saves/restores links while updating the category's parent count.
     *
     * @param isDelete true if deleting parents
     */
    private void saveLinks(boolean isDelete) throws DfException
    {
        // Only folders that actually change the links are counted: an unlink of a missing parent
        // and a link to an existing parent are skipped and leave child_count as it is.
        Vector todo = (isDelete) ? mDelParents : mParents;
        int todoCount = todo.size();
        int i = 0;
        IDfFolder f;
        String fId;
        boolean found;
        
        for (i = 0; i < todoCount; i++)
        {
            f = (IDfFolder)todo.elementAt(i);
            fId = f.getObjectId().getId();
            found = this.findParent(fId);
            
            if (isDelete)
            {
                //-- Ignore already deleted parents --//
                if (found == false)
                    continue;
                    
                super.unlink(fId);
            }
            else
            {
                //-- Ignore a category if it already has parent as a parent --//
                if (found == true)
                    continue;
                    
                super.link(fId);
            }
            
            this.updateParentCount(f, isDelete);
        }
        
        // The queue is cleared after it is applied so that a second save() does not apply it
        // again.
        if (isDelete)
            mDelParents.clear();
        else
            mParents.clear();
    }
    
    /**
     * Returns true if this parent exists.
     * @param fId parent
     * @return true if found
     */
    private boolean findParent(String fId) throws DfException
    {
        int pCount;
        int i;
        
        // A new object has no stored folders, so it never has a parent.
        if (this.isNew() == true)
            return false;
            
        pCount = this.getFolderIdCount();
        for (i = 0; i < pCount; i++)
        {
            if (fId.equals(this.getFolderId(i).getId()))
                return true;
        }
        
        return false;
    }
    /**
     * Makes the list of current parents (just before an object is deleted).
     * @return A new vector unchecked IDfFolder objects of the parent folders.
     */
    private Vector makeParentList() throws DfException
    {
        int pcount;
        Vector rval = new Vector();
        IDfId pid;
        int i;
        
        // A new object has no stored parents, so the list is empty.
        if (this.isNew() == true)
            return rval;
        
        pcount = this.getFolderIdCount();
        for (i = 0; i < pcount; i++)
        {
            pid = this.getFolderId(i);
            rval.add((IDfFolder)this.getSession().getObject(pid));
        }
        return rval;
    }
    
    /**
     * Updates the 'child_count' property for all objects of the given list.  
     * If the given object is an IDfFolder, but not an ICategory, then this
     * method does nothing.
     * <p>This method allows deletes and links to update parent counts correctly.
     * @param lst a list of (Checked) IDfFolder objects.
     * @param isDecrement If true, 'lst' is a result of a delete, whereas if false, 
     * then 'lst' contains objects that have been linked.
     */
    private void updateParentCounts(Vector lst, boolean isDecrement) throws DfException
    {
        int listCount = lst.size();
        int i = 0;
        
        for (i=0; i < listCount; i++)
        {
            this.updateParentCount((IDfFolder)lst.elementAt(i), isDecrement);
        }  
    }
    /**
     * Update the parent count of the given folder.
     * @param f the parent
     * @param isDecrement true if child count is decremented.
     */
    private void updateParentCount(IDfFolder f, boolean isDecrement) throws DfException
    {
        ICategory cat;
        
        try
        {
            // A plain folder that is not an ICategory has no child_count to update and is skipped.
            cat = (ICategory)f;
        }
        catch(ClassCastException ex1)
        {
            return;
        }
        
        int count = cat.getChildCount();
        count += ((isDecrement) ? -1 : 1);
        // The count is clamped at 0, so decrementing a parent whose count is already 0 leaves it
        // at 0.
        if (count < 0) count = 0;
        
        cat.setChildCount(count);
        // Each parent is saved right away, separately from the child's own save.
        cat.save();
    }
}
