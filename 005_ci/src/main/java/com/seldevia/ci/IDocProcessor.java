package com.seldevia.ci;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

//--------------------------------------------------------------------------------
// Name: com.seldevia.ci.IDocProcessor
//--------------------------------------------------------------------------------

public interface IDocProcessor
{
    //Constants used to indicate which model fields should be updated during suggest calls
    public static final int STYLE_MD_INCLUDE_NONE            = 0x0;
    /**
     * Each STYLE_MD_INCLUDE_* value is a single bit, so flags combine with OR, e.g. CATEGORIES |
     * ATTRIBUTES = 0x3, and are tested with AND.
     */
    public static final int STYLE_MD_INCLUDE_CATEGORIES      = 0x1;
    public static final int STYLE_MD_INCLUDE_ATTRIBUTES      = 0x2;
    public static final int STYLE_MD_INCLUDE_FOLDERS         = 0x4;
    /**
     * 0xFF sets all eight low bits, so it covers the three flags above and any further flag below
     * 0x100; a new flag at 0x100 or higher would not be in ALL.
     */
    public static final int STYLE_MD_INCLUDE_ALL             = 0xFF;

    /**
     * Same value as STYLE_MD_INCLUDE_NONE, so code receiving the int cannot tell which of the two
     * the caller meant.
     */
    public static final int STYLE_CLEAR_DEFAULT = 0x0;

    // Assignment properties constants
    public static final String ASSIGN_STATUS_ALL            = "%";
    /**
     * These have the shape of SQL LIKE patterns: % matches any run of characters and _ exactly
     * one, so "assigned_%" needs at least one character after "assigned".
     */
    public static final String ASSIGN_STATUS_ASSIGNED       = "assigned_%";
    /**
     * Matches any status containing "pending" followed by at least one more character, wherever
     * "pending" appears.
     */
    public static final String ASSIGN_STATUS_PENDING        = "%pending_%";

    /**
     * Same "%" as ASSIGN_STATUS_ALL; the namespace javadoc on clearAssignmentsByCategory lists
     * "%", "active" and "test" as the accepted values.
     */
    public static final String ASSIGN_TYPE_ALL              = "%";
    public static final String ASSIGN_TYPE_ACTIVE           = "active";
    /**
     * Equals IDocsetRun.RUN_TYPE_TEST, but ASSIGN_TYPE_ACTIVE is not "production", so a run type
     * cannot be passed through as a namespace unchanged.
     */
    public static final String ASSIGN_TYPE_TEST             = "test";

    /**
     * This is a key string, not a count.
     */
    public static final String NUM_ASSIGNMENTS_CLEARED      = "numAssigns";

    /**
     * Same strings as the HOST_TYPE_* constants in ICiConfig, which getHostName takes; both sets
     * must stay equal.
     */
    public static final String HOST_TYPE_LOCAL               = "localhost";
    public static final String HOST_TYPE_DEV                 = "development";
    public static final String HOST_TYPE_PROD           = "production";


    /***************************************************
    * Creates a new metadata set
    ***************************************************/
    public IMetadataSet newMetadataSet()
        throws CiException;

    /***************************************************
    * Queue the object under the specified queue event
    *
    * @param    IDfId objectId
    * @param    String queueEvent
    * @param    boolean sessionLess
    ***************************************************/
    public void queue(IDfId objectId,
                           String queueEvent, boolean sessionLess)
        throws CiException;

    /**
     * Batch form of queue: all ids in the raw Vector go under one queue event with one sessionLess
     * setting.
     */
    public void queue(Vector objectIds,
                           String queueEvent, boolean sessionLess)
        throws CiException;

    /***************************************************
    * Remove the object from the specified queue event
    *
    * @param    IDfId objectId
    * @param    String queueEvent
    ***************************************************/
    public void dismissFromQueue(IDfId objectId,
                                      String queueEvent) throws CiException;

    /**
     * Batch form of dismissFromQueue; one queue event applies to every id in the Vector.
     */
    public void dismissFromQueue(Vector objectIds,
                                      String queueEvent) throws CiException;

    /***************************************************
    * Manually assigns a category to an object.
    *
    * @param    IDfId objectId
    * @param    IDfId categoryId
    * @param    String namespace
    * @param    boolean assignAsAttribute
    ***************************************************/
    public void manualAssign(IDfId objectId,
                                  IDfId categoryId,
                                  String namespace,
                                  boolean assignAsAttribute)
        throws CiException;

    /**
     * Leaves out assignAsAttribute; IConfigurationMgr.getAssignAsAttribute reports the configured
     * default for attribute assignment.
     */
    public void manualAssign(IDfId objectId,
                                  IDfId categoryId,
                                  String namespace)
        throws CiException;


    /**
     * Objects and categories come in two separate raw Vectors; their pairing is up to the
     * implementation, so callers should not assume index-by-index or all-with-all.
     */
    public void manualAssign(Vector objectIds,
                                  Vector categoryIds,
                                  String namespace,
                                  boolean assignAsAttribute)
        throws CiException;

    /**
     * Batch form without assignAsAttribute; the same pairing caution applies to the two Vectors.
     */
    public void manualAssign(Vector objectIds,
                                  Vector categoryIds,
                                  String namespace)
        throws CiException;

    /***************************************************
    * Manually removes a category assignment from an object.
    *
    * @param    IDfId objectId
    * @param    IDfId categoryId
    * @param    String namespace
    * @param    boolean unassignAsAttribute
    ***************************************************/
    public void manualRemoveAssignment(IDfId objectId,
                                            IDfId categoryId,
                                            String namespace,
                                            boolean unassignAsAttribute)
        throws CiException;

    /**
     * Leaves out unassignAsAttribute; the choice is up to the implementation.
     */
    public void manualRemoveAssignment(IDfId objectId,
                                            IDfId categoryId,
                                            String namespace)
        throws CiException;


    /**
     * Batch removal; as with manualAssign, the pairing of the two Vectors is up to the
     * implementation.
     */
    public void manualRemoveAssignment(Vector objectIds,
                                            Vector categoryIds,
                                            String namespace,
                                            boolean unassignAsAttribute)
        throws CiException;

    /**
     * Batch removal without unassignAsAttribute.
     */
    public void manualRemoveAssignment(Vector objectIds,
                                            Vector categoryIds,
                                            String namespace)
        throws CiException;


    /***************************************************
    * Assigns the category to a queued object
    *
    * @param    IDfId objectId
    * @param    IDfId categoryId
    * @param    String namespace
    * @param    boolean assignAsAttribute
    ***************************************************/
    public void assignFromQueue(IDfId objectId,
                                     IDfId categoryId,
                                     String namespace,
                                     boolean assignAsAttribute)
        throws CiException;

    /**
     * The batch form has no overload without assignAsAttribute, so callers always state it.
     */
    public void assignFromQueue(Vector objectIds,
                                     Vector categoryIds,
                                     String namespace,
                                     boolean assignAsAttribute)
        throws CiException;



    /***************************************************
    * Confirms the assignment of a category to an object in the specified namespace
    ***************************************************/
    public void manualConfirm(IDfId objectId,
                                   IDfId categoryId,
                                   String namespace)
        throws CiException;

    /**
     * Batch confirm over two raw Vectors in one namespace.
     */
    public void manualConfirm(Vector objectIds,
                                   Vector categoryIds,
                                   String namespace)
        throws CiException;

    /***************************************************
    * Rejects a current category assignment
    ***************************************************/
    public void manualReject(IDfId objectId,
                                  IDfId categoryId,
                                  String namespace)
        throws CiException;

    /**
     * Batch reject over two raw Vectors in one namespace.
     */
    public void manualReject(Vector objectIds,
                                  Vector categoryIds,
                                  String namespace)
        throws CiException;

    /***************************************************
    * Call this method to start an impersonated transaction
    * in the current session.  Impersonation consists of
    * impersonating the user specified in the system configuration
    * object while performing an auto assignment operation
    *
    * @return true if a transaction was started else false
    ***************************************************/
    public boolean beginImpersonatedTransaction()
        throws DfException;


    /***************************************************
    * Call this method to end an impersonated transaction
    * in the current session.
    ***************************************************/
    public void commitImpersonatedTransaction()
        throws DfException;


    /***************************************************
    * Aborts the impersonated transaction
    *
    * @return   void
    ***************************************************/
    public void abortImpersonatedTransaction();

    /**
     * The returned info carries only the docset name and whether classic assignment is enabled.
     */
    public IDocsetInfo getDocsetInfo(IDfId docsetId)
        throws CiException;

    /***************************************************
    * Stops the scheduled processing of the docset.
    ***************************************************/
    public boolean stopSchedulingDocset(IDfId docsetId, long finishId)
        throws CiException;

    /***************************************************
    * Batch clears assignments for the specified category.
    *
    * @param    IDfId categoryId
    * @param    String namespace - "%" = all namespaces, "active" or "test",
    * @param    String status
    * @param    boolean link
    * @param    boolean assignAsAttribute
    * @return
    ***************************************************/
    public Hashtable clearAssignmentsByCategory(IDfId categoryId,
                                                     String namespace,
                                                     String status,
                                                     boolean link,
                       boolean assignAsAttribute)
        throws CiException;

    /**
     * Same as the overload above minus assignAsAttribute; the result is also a raw Hashtable.
     */
    public Hashtable clearAssignmentsByCategory(IDfId categoryId,
                                                     String namespace,
                                                     String status,
                                                     boolean link)
        throws CiException;
    /***************************************************
    * Batch clears assignments for the specified docset.
    *
    * @param    IDfId docsetId
    * @param    String namespace - "%" = all namespaces, "active" or "test",
    * @param    String status
    * @param    boolean assignAsAttribute
    * @return
    ***************************************************/
    public Hashtable clearAssignmentsByDocset(IDfId docsetId,
                                                   String namespace,
                                                   String status,
                     boolean assignAsAttribute)
        throws CiException;

    /**
     * Same as the overload above minus assignAsAttribute.
     */
    public Hashtable clearAssignmentsByDocset(IDfId docsetId,
                                                   String namespace,
                                                   String status)
        throws CiException;

    /**
     * Category-only suggest; the suggestMetadata overload with styleFlags picks fields with the
     * STYLE_MD_INCLUDE_* bits instead.
     */
    public IMetadataSet suggestCategories(IDfId objectId,
                                               IDfId docsetId,
                                               String namespace)
        throws CiException;


    /***************************************************
    * Suggests metadata attributes
    *
    * @param    IDfId objectId
    * @param    IDfId docsetId
    * @param    String namespace
    * @return
    ***************************************************/
    public IMetadataSet suggestAttributes(IDfId objectId,
                                               IDfId docsetId,
                                               String namespace)
        throws CiException;


    /***************************************************
    * Suggests metadata categories and attributes
    *
    * @param    IDfId objectId
    * @param    IDfId docsetId
    * @param    String namespace
    * @return
    ***************************************************/
    public IMetadataSet suggestMetadata(IDfId objectId,
                                             IDfId docsetId,
                                             String namespace)
        throws CiException;

    /***************************************************
    * Suggests metadata categories and attributes
    *
    * @param    IDfId objectId
    * @param    IDfId docsetId
    * @param    int styleFlags
    * @param    String namespace
    * @return
    ***************************************************/
    public IMetadataSet suggestMetadata(IDfId objectId,
                                             IDfId docsetId,
                                             int styleFlags,
                                             String namespace)
        throws CiException;


    /***************************************************
    * Creates a run
    *
    * @exception CiException
    * @return
    ***************************************************/
    public IDocsetRun createProductionRun(IDfSession session,
                                               String title,
                                               IDfId docsetId,
                                               String runOwner,
                                               boolean reProcess,
                                               boolean schedule,
                                               boolean runNow)
        throws CiException;

    /***************************************************
    * Creates a run
    *
    * @exception CiException
    * @return
    ***************************************************/
    public IDocsetRun createProductionRun(String title,
                                               IDfId docsetId,
                                               String runOwner,
                                               boolean reProcess,
                                               boolean schedule,
                                               boolean runNow)
        throws CiException;


    /***************************************************
    * Creates a test run
    *
    * @exception CiException
    * @return
    ***************************************************/
    public IDocsetRun createTestRun(String title,
                                       IDfId docsetId,
                                       String runOwner,
                                       ITaxonomy taxonomy,
                                       boolean reProcess,
                                       boolean schedule,
                                       boolean runNow)
        throws CiException;


    /***************************************************
    * Create category-overlap test run
    *
    * @exception CiException
    * @return
    ***************************************************/
    public IDocsetRun createTestRun(String title,
                                       IDfId docsetId,
                                       String runOwner,
                                       Collection<IDfId> taxonomyIdCollection,
                                       boolean reProcess,
                                       boolean schedule,
                                       boolean runNow)
        throws CiException;

    /***************************************************
    * Updates docset run information
    *
    * @exception CiException
    * @return
    ***************************************************/
    public IDocsetRun updateRun(IDfSession session,
                                     IDocsetRun run,
                                     String runOwner,
                                     boolean reProcess,
                                     boolean schedule,
                                     boolean runNow,
                                     boolean test)
        throws CiException;

    /***************************************************
    * Updates docset run information
    *
    * @exception CiException
    * @return
    ***************************************************/
    public IDocsetRun updateRun(IDocsetRun run,
                                     String runOwner,
                                     boolean reProcess,
                                     boolean schedule,
                                     boolean runNow,
                                     boolean test)
        throws CiException;

    /***************************************************
    * Determines if a run for a given docset is complete
    *
    * @exception CiException
    * @return
    ***************************************************/
    public boolean isComplete(IDfId runId)
        throws CiException;



    /**
     * Looks up progress by run id; IDocsetRun.getProgress gives the same kind of object from a
     * loaded run.
     */
    public IDocsetRunProgress getProgress(IDfId runId)
        throws CiException;

    /**
     * Takes the name of the user ending the run next to the run id.
     */
    public void terminate(IDfId runId,String userName)
        throws CiException;



    /***************************************************
    * Sets the queue binding on an object
    *
    * @param    IDfId objectId
    * @param    String queueId
    * @param    boolean binding
    ***************************************************/
    public void setQueueBinding(IDfId objectId,
                                     String queueId,
                                     boolean binding)
        throws CiException;

    /**
     * confidenceLevel is an int; IConfigurationMgr.numToStrConfidence and strToNumConfidence
     * convert between this and string form.
     */
    public void autoAssign(IDfId objectId,
                                IDfId categoryId,
                                String namespace,
                                String correctionType,
                                IDfId runId,
                                int confidenceLevel,
                                boolean sessionless)
        throws CiException;


    /**
     * Unlike autoAssign, this carries no confidence level and no sessionless flag.
     */
    public void autoRemoveAssignment(IDfId objectId,
                                          IDfId categoryId,
                                          String namespace,
                                          String correctionType,
                                          IDfId runId)
        throws CiException;

    /***************************************************
    * Processes an automatic category assignment
    *
    * @param    IDfId objectId
    * @param    IDfId categoryId
    * @param    String namespace
    * @param    String correctionType
    * @param    IDfId runId
    * @param    int confidenceLevel
    ***************************************************/
    public void processAutoAssingment(IDfId objectId,
                                           IDfId categoryId,
                                           String namespace,
                                           String correctionType,
                                           IDfId runId,
                                           int confidenceLevel)
        throws CiException;

    /***************************************************
     * Updates the meta-data attributes on an object
     *
     * @param    IDfId objectId
     * @param    IMetadataSet model
     * @param    String namespace
     * @param    IDfId runId
     * @param    boolean assignAsAttribute
     * @return   void
     ***************************************************/
    public void updateDocumentMetadata(IDfId objectId,
                                            IMetadataSet model,
                                            String namespace,
                                            IDfId runId,
                                            boolean assignAsAttribute)
        throws CiException;


     /***************************************************
     * Clears relevant CI meta-data attributes of an object
     *
     * @param    IDfId objectId
     * @param    int styleFlags
     * @param    String namespace
     * @return   void
     ***************************************************/
    public void clearDocumentModels(IDfId objectId,
                                         int styleFlags,
                         String namespace)
        throws DfException;
}
