package com.seldevia.ci;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
* This interface provides methods to work with Content Intelligence Services
* documents. Content Intelligence Services uses the term "document" in various 
* ways. In this help, 
* <ul><li>"object" refers to any Documentum object. </li>
*   <li>"document" refers to an object that has file content stored in
*       an object store. Content Intelligence Services assigns
*       categories and attributes to documents.</li>
*   <li>"TIF document" refers to a document that is automatically extracted
*       from a TIF filetype.</li>
*   <li>"derived document" refers to a document that is created when Content
*       Intelligence categorizes a document.</li></ul>
* 
* Content Intelligence Services uses the term "category" for what is
* commonly called a "class" or a "folder"; "attribute" to refer to
* metadata tags; and "docbase"  to refer to a repository.
* 
*/
public interface IDocProcessor {

	/**
	 * The include values are distinct bits (0x01, 0x02, 0x04), so they can be combined with |. For
	 * example, categories plus attributes is 0x01 | 0x02 = 0x03. This one is zero, so a bitwise
	 * AND with it is always 0. Test for it with == rather than as a bit.
	 */
	public static final int STYLE_MD_INCLUDE_NONE		  = 0x00;
	/**
	 * Bit 0 of the value passed as iIncludePreds to suggestMetadata.
	 */
	public static final int STYLE_MD_INCLUDE_CATEGORIES   = 0x01;
	/**
	 * Bit 1. It can be combined with the other include bits.
	 */
	public static final int STYLE_MD_INCLUDE_ATTRIBUTES   = 0x02;
	/**
	 * Bit 2. It can be combined with the other include bits.
	 */
	public static final int STYLE_MD_INCLUDE_FOLDERS      = 0x04;
	/**
	 * Sets every bit of the low byte, not just the three defined ones. A test such as (value &
	 * STYLE_MD_INCLUDE_FOLDERS) != 0 is therefore true for ALL. A flag added later within 0x08 to
	 * 0x80 would be covered by ALL too.
	 */
	public static final int STYLE_MD_INCLUDE_ALL		  = 0xFF;
	
	/**
	 * Has the same value, 0, as STYLE_MD_INCLUDE_NONE, so the two cannot be told apart by value
	 * alone.
	 */
	public static final int STYLE_CLEAR_DEFAULT			  = 0;

	/**
	 * Wildcard string used in arguments for the {@link #clearAssignmentsByDocset(IDfId, String, String)}
	 * and {@link #clearAssignmentsByDocset(IDfId, String, String, boolean)}
	 * methods that means "all assignment statuses." 
	 */
	public static final String ASSIGN_STATUS_ALL		  = "%";
	/**
	* String used in arguments for the {@link #clearAssignmentsByDocset(IDfId, String, String)}
	* and {@link #clearAssignmentsByDocset(IDfId, String, String, boolean)}
	* methods that restricts assignments to the 
	* assignment status of "Approved". 
	* Note that the actual status in the database is more accurately 
	* described as "assigned."
	*/
	public static final String ASSIGN_STATUS_ASSIGNED	  = "assigned_%";
	/**
	 * String used in arguments for the
	 * {@link #clearAssignmentsByDocset(IDfId, String, String)}
	 * and {@link #clearAssignmentsByDocset(IDfId, String, String, boolean)}
	 * methods that restricts assignments to the 
	 * assignment status of "System Suggestion". 
	 * Note that the actual status in the database is more accurately 
	 * described as "pending."
	 */
	public static final String ASSIGN_STATUS_PENDING	  = "%pending_%";
	/**
	 * Wildcard string used in arguments for the
	 * {@link #clearAssignmentsByDocset(IDfId, String, String)}
	 * and {@link #clearAssignmentsByDocset(IDfId, String, String, boolean)}
	 * methods that means "all assignment types." 
	 */
	public static final String ASSIGN_TYPE_ALL			  = "%";
	/**
	 * String used in arguments for the
	 * {@link #clearAssignmentsByDocset(IDfId, String, String)}
	 * and {@link #clearAssignmentsByDocset(IDfId, String, String, boolean)}
	 * methods that restricts assignments to the 
	 * category type of "active". 
	 */
	public static final String ASSIGN_TYPE_ACTIVE		  = "active";
	/**
	 * String used in arguments for the
	 * {@link #clearAssignmentsByDocset(IDfId, String, String)}
	 * and {@link #clearAssignmentsByDocset(IDfId, String, String, boolean)}
	 * methods that restricts assignments to the 
	 * category type of "test".
	 */
	public static final String ASSIGN_TYPE_TEST			  = "test";

	/**
	 * Key used in the hashtables returned by the
	 * {@link #clearAssignmentsByDocset(IDfId, String, String)}
	 * and {@link #clearAssignmentsByDocset(IDfId, String, String, boolean)}
	 * methods that specifies that the value is the number of assignments cleared.
	 */
	public static final String NUM_ASSIGNMENTS_CLEARED = "numAssigns";

	/**
	 * String used in arguments for the 
	 * {@link #setQueueBinding(IDfId, String, boolean)}
	 * method
	 * specifying that the host type of the queue should be "local," which
	 * means it is on the same system as the Java code.
	 */
	public static final String HOST_TYPE_LOCAL	= "localhost";
	/**
	 * String used in arguments for the 
	 * {@link #setQueueBinding(IDfId, String, boolean)}
	 * method
	 * specifying that the host type of the queue should be "development."
	 */
	public static final String HOST_TYPE_DEV	= "development";
	/**
	 * String used in arguments for the 
	 * {@link #setQueueBinding(IDfId, String, boolean)}
	 * method
	 * specifying that the host type of the queue should be "production."
	 */
	public static final String HOST_TYPE_PROD	= "production";

	/**
	* Creates a new metadata set.
	* <p> Does not access the database.</p>
	* @return                The metadata set object that was created.
	* @throws CiException    Failed to create the metadata set.
	* @see                   IMetadataSet
	*/
	public IMetadataSet newMetadataSet()
				throws CiException;

	/**
	* Places the document on the specified queue.
	* If the queue is not in the database, an exception is thrown.
	* If the document is already on another queue for the same taxonomy,
	* and {@link ITaxonomy#getAllowMultipleQueues} is false for that taxonomy,
	* an exception is thrown.
	* If the specified queue is not bound to a taxonomy, the method succeeds. 
	* If the object is not a document, a DfObjectNotQueueableException
    * is thrown.
	* If <code>synchronous</code> is <code>true</code>, after putting the document on the 
	* queue, the method calls {@link #assignFromQueue}
	* for each docset bound to the queue's taxonomy.
	* @param objId           The objectId of the document.
	* @param qName           The object name of the queue.
	* @param synchronous     True to run the methods synchronously; false to
	*                        run the methods asynchronously.
	* @throws CiException    Failed to put the document on the queue.
	*/
	public void queue(IDfId objId,
                      String qName,
                      boolean synchronous)
				throws CiException;


	/**
	* Places the documents on the specified queue. See 
	* {@link #queue(IDfId, String, boolean)} 
	* for details and restrictions.
	* If <code>synchronous</code> is <code>true</code>, after putting the documents on the 
	* queue, the methods calls {@link #assignFromQueue}
	* for each docset bound to the queue's taxonomy.
	* @param objIds  The {@link java.util.Vector} of the object IDs of the TIF 
	*                documents.
	* @param qName   The object name of the queue.
	* @param synchronous     True to run the methods synchronously; false to
	*                        run the methods asynchronously.
	* @throws CiException    One or more of the documents were not put 
	*                        on the queue. Use  
	*                        {@link ExceptionHelper#getMultipleExceptions} to
    *                        get the specific exceptions and object IDs.
	*/
	public void queue(Vector objIds,
                      String qName, 
                      boolean synchronous	)
				throws CiException;

	/**
	* Removes the document from a queue. If the specified queue is
	* not bound to a taxonomy, the method succeeds. 
	* If the object is not a document, a DfObjectNotQueueableException
    * is thrown.
	* @param objId           The objectId of the document.
	* @param qName           The object name of the queue.
	* @throws CiException    Failed to remove the document from the queue.
	*/
	public void dismissFromQueue(IDfId objId,
                                 String qName)
				throws CiException;

	/**
	* Removes the documents from a queue. See 
	* {@link #dismissFromQueue(IDfId, String)} 
	* for details and restrictions.
	* @param objIds  The {@link java.util.Vector} of the object IDs of 
	*                the documents.
	* @param qName   The object name of the queue.
	* @throws CiException    One or more of the documents were not removed 
	*                        from the queue. Use  
	*                        {@link ExceptionHelper#getMultipleExceptions} to
    *                        get the specific exceptions and object IDs.
	*/
	public void dismissFromQueue(Vector objIds,
                                 String qName)
				throws CiException;

	/**
	* Manually assigns the document to the taxonomy.
	* You call this method with the object IDs of the docset and the document.
	* The method will automatically determine the correct docbase.
	* The document is immediately assigned to its suggested metadata.
	* You can modify the behavior using different values of the
	* <code>autoConfirm</code> argument,  and possibly the 
	* {@link IDocsetRun#getAutoConfirmConfidence} property of the
	* docset run that created the assignment.
	* The following table summarizes the use of this method.
	* <table width="100%" border="1" style="border-collapse: collapse">
	* <tr>
	* <th align = center>autoConfirm</th>
	* <th>Auto confirm confidence level configured in run</th>
	* <th>Automatic confirmation configured for taxonomy</th>
	* <th>Effect</th></tr>
	* <tr>
	* <td rowspan="4" align=center>false</td>
	* <td>Low</td>
	* <td>on or off</td>
	* <td>The assignment is always returned to the user with suggestions
	* after the assignment is processed.</td></tr>
	* <tr><td rowspan="3">Medium or High</td>
	* <td>off</td>
	* <td>The assignment is always returned to the user with suggestions
	* after the assignment is processed.</td></tr>
	* <tr><td>on</td>
	* <td>If any suggestion has a confidence of Medium or High, the assignment is returned to the user.</td></tr>
	* <tr><td>on</td>
	* <td>If no suggestion has a confidence of Medium or High, the assignment
	* is confirmed automatically. The user is not notified.</td></tr>
	* 
	* <tr><td rowspan="4" align=center>true</td>
	* <td>N/A</td>
	* <td>on or off</td>
	* <td>If any suggestion has a confidence
	* equal to the value specified in {@link IDocsetRun#getAutoConfirmConfidence}, then 
	* the assignment is returned to the user before the assignment is processed.</td></tr>
	* <tr><td rowspan="3">Medium or High</td>
	* <td>off</td>
	* <td>If any suggestion has a confidence
	* equal to the value specified in {@link IDocsetRun#getAutoConfirmConfidence}, then 
	* the assignment is confirmed automatically.</td></tr>
	* <tr><td>on</td>
	* <td>If any suggestion has a confidence
	* equal to the value specified in {@link IDocsetRun#getAutoConfirmConfidence}, then 
	* the assignment is returned to the user.</td></tr>
	* <tr><td>on</td>
	* <td>If any suggestion has a confidence
	* equal to the value specified in {@link IDocsetRun#getAutoConfirmConfidence}, then 
	* the assignment is confirmed automatically.</td></tr>
	* </table>
	*
	* <p>The method uses the derived documents and TIFs to build the list
	* of suggested metadata.</p>
	*
	* <p>Derived documents and TIFs from the document must not be assigned to 
	* categories from the 
	* taxonomy, and the document itself must not be assigned to 
	* categories from the 
	* taxonomy. Otherwise the method does not assign the document to the 
	* taxonomy.</p>
	*
	* The call does not access the object.
	*
	* <p> The method can be successful, but no assignment is created. For example,
	* if the <code>autoConfirm</code> argument to the 
	* {@link #createProductionRun} method was <code>true</code> and
	* no suggestions will be presented to the reviewer, the method is successful, but
	* the method can not return an assignment object because an assignment was not
	* yet created.</p>
	*
	* <p>If <code>synchronous</code> is <code>true</code>, this method calls 
	* {@link IDocsetRun#start} for the associated run.
	* @param docsetId        The document ID of the docset.
	* @param objId           The object ID of the document to assign.
	* @param tName           The name of the target taxonomy.
	* @param synchronous     True to run the methods synchronously; false to
	*                        run the methods asynchronously.
	* @throws CiException    Failed to assign the metadata to the 
	*                        document. Possible reasons include:
	* <ul><li>No valid assignment exists for the document in this docset.</li>
	*	  <li>No valid suggestions are available for this document.</li>
	*	  <li>The document has one or more derived documents or TIFs that
	*         must be processed before you can assign it.</li>
	*     <li>The assignment is queued for audit. All assignments must be
	*         audited to prevent improper access or use.</li></ul>
	*/
	public void manualAssign(IDfId docsetId,
                             IDfId objId, 
                             String tName,
                             boolean synchronous)
				throws CiException;
	
	/**
	* Manually assigns the document to the taxonomy. 
	* Equivalent to calling {@link #manualAssign(IDfId, IDfId, String, boolean)} 
	* with <code>synchronous</code> set to <code>false</code>.
	* @param docsetId        The document ID of the docset.
	* @param objId           The object ID of the document to assign.
	* @param tName           The name of the target taxonomy.
	* @throws CiException    Failed to assign the metadata to the 
	*                        document. Possible reasons include:
	* <ul><li>No valid assignment exists for the document in this docset.</li>
	*	  <li>No valid suggestions are available for this document.</li>
	*	  <li>The document has one or more derived documents or TIFs that
	*         must be processed before you can assign it.</li>
	*     <li>The assignment is queued for audit. All assignments must be
	*         audited to prevent improper access or use.</li></ul>
	* @see #manualAssign(IDfId, IDfId, String, boolean)
	*/
	public void manualAssign(IDfId docsetId,
                             IDfId objId, 
                             String tName)
				throws CiException;

	/**
	* Manually assigns the documents to the taxonomy. See 
	* {@link #manualAssign(IDfId, IDfId, String, boolean)} 
	* for details and restrictions.
	* @param docsetIds The {@link java.util.Vector} of the document IDs of
	*                  the docsets.
	* @param objIds          The {@link java.util.Vector} of the object IDs of
	*                        the TIF documents.
	* @param tName           The name of the target taxonomy.
	* @param synchronous     True to run the methods synchronously; false to
	*                        run the methods asynchronously.
	* @throws CiException    One or more of the documents were not assigned. Use  
	*                        {@link ExceptionHelper#getMultipleExceptions} to
    *                        get the specific exceptions and object IDs.
	*/
	public void manualAssign(Vector docsetIds,
                             Vector objIds, 
                             String tName, 
                             boolean synchronous)
				throws CiException;

	/**
	* Manually assigns the documents to the taxonomy. 
	* Equivalent to calling {@link #manualAssign(Vector, Vector, String, boolean)} 
	* with <code>synchronous</code> set to <code>false</code>.
	* @param docsetIds The {@link java.util.Vector} of the document IDs of
	*                  the docsets.
	* @param objIds          The {@link java.util.Vector} of the object IDs of
	*                        the documents.
	* @param tName           The name of the target taxonomy.                       
	* @throws CiException    One or more of the documents were not assigned. Use  
	*                        {@link ExceptionHelper#getMultipleExceptions} to
    *                        get the specific exceptions and object IDs.
	* @see #manualAssign(Vector, Vector, String, boolean)
	*/
	public void manualAssign(Vector docsetIds,
                             Vector objIds, 
                             String tName)
				throws CiException;

	/**
	* Manually removes an assignment for the document in the taxonomy.
	* The call must be made with the object IDs of the docset and the document.
	* The method will automatically determine the correct docbase.
	* After the method is successfully processed, the assignment will be deleted, the
	* document will be placed back on its queue.
	*
	* <p>If <code>synchronous</code> is <code>true</code>, this method calls 
	* {@link IDocsetRun#start} for the associated run.
	* @param docsetId        The document ID of the docset.
	* @param objId           The object ID of the document.
	* @param tName           The name of the taxonomy.
	* @param synchronous     True to run the methods synchronously; false to
	*                        run the methods asynchronously.
	* @throws CiException    Failed to remove the assignment. Possible reasons 
	*                        include:
	* <ul><li>The specified taxonomy is not valid.</li>
	* <li>The specified document is not assigned to the specified taxonomy.</li>
	* <li>The user does not have permission to remove the assignment.</li>
	* <li>The assignment is queued for audit. All assignments must be
	*         audited to prevent improper access or use.</li></ul>
	*/
	public void manualRemoveAssignment(IDfId docsetId,
                                       IDfId objId, 
                                       String tName,
                                       boolean synchronous)		
				throws CiException;

	/**
	* Manually removes an assignment for the document in the taxonomy. 
	* Equivalent to calling {@link #manualRemoveAssignment(IDfId, IDfId, String, boolean)} 
	* with <code>synchronous</code> set to <code>false</code>.
	* @param docsetId        The document ID of the docset.
	* @param objId           The object ID of the document.
	* @param tName           The name of the taxonomy.
	* @throws CiException    Failed to remove the assignment. Possible reasons 
	*                        include:
	* <ul><li>The specified taxonomy is not valid.</li>
	* <li>The specified document is not assigned to the specified taxonomy.</li>
	* <li>The user does not have permission to remove the assignment.</li>
	* <li>The assignment is queued for audit. All assignments must be
	*         audited to prevent improper access or use.</li></ul>
	* @see #manualRemoveAssignment(IDfId, IDfId, String, boolean)
	*/
	public void manualRemoveAssignment(IDfId docsetId,
                                       IDfId objId, 
                                       String tName)		
				throws CiException;

	/**
	* Manually removes the documents' assignments in the taxonomy. See 
	* {@link #manualRemoveAssignment(IDfId, IDfId, String, boolean)} 
	* for details and restrictions.
	* @param docsetIds The {@link java.util.Vector} of the document IDs of
	*                  the docsets.
	* @param objIds          The {@link java.util.Vector} of the object IDs of
	*                        the documents.
	* @param tName           The name of the taxonomy.
	* @param synchronous     True to run the methods synchronously; false to
	*                        run the methods asynchronously.
	* @throws CiException    One or more of the assignments were not removed. Use  
	*                        {@link ExceptionHelper#getMultipleExceptions} to
    *                        get the specific exceptions and object IDs.
	*/
	public void manualRemoveAssignment(Vector docsetIds,
                                       Vector objIds,
                                       String tName,
                                       boolean synchronous)
				throws CiException;

	/**
	* Manually removes the documents' assignments in the taxonomy. See 
	* {@link #manualRemoveAssignment(IDfId, IDfId, String, boolean)} 
	* for details and restrictions.
	* Equivalent to calling {@link #manualRemoveAssignment(Vector, Vector, String, boolean)} 
	* with <code>synchronous</code> set to <code>false</code>.
	* @param docsetIds The {@link java.util.Vector} of the document IDs of
	*                  the docsets.
	* @param objIds          The {@link java.util.Vector} of the object IDs of
	*                        the documents.
	* @param tName           The name of the taxonomy.
	* @throws CiException    One or more of the assignments were not removed. Use  
	*                        {@link ExceptionHelper#getMultipleExceptions} to
    *                        get the specific exceptions and object IDs.
	* @see #manualRemoveAssignment(Vector, Vector, String, boolean)
	*/
	public void manualRemoveAssignment(Vector docsetIds,
                                       Vector objIds,
                                       String tName)
				throws CiException;

	/**
	* Assigns the document from a queue to the taxonomy.
	* If the specified queue is not bound to the taxonomy, an exception is thrown.
	* See the documentation for {@link #manualAssign(IDfId, IDfId, String, boolean)} 
	* for details and restrictions.
	* @param docsetId The document ID of the docset.
	* @param queueId The object ID of the queue.
	* @param tName The name of the target taxonomy.
	* @param synchronous     True to run the methods synchronously; false to
	*                        run the methods asynchronously.
	* @throws CiException Failed to assign the metadata to the 
	*                        document. Possible reasons include:
	* <ul><li>The specified queue is not bound to the taxonomy.</li>
    *     <li>The object is not queuable.</li>
    *     <li>The document is not in the queue.</li>
	*     <li>No valid assignment exists for the document in this docset.</li>
	*	  <li>No valid suggestions are available for this document.</li>
	*	  <li>The document has one or more derived documents or TIFs that
	*         must be processed before you can assign it.</li>
	*     <li>The assignment is queued for audit. All assignments must be
	*         audited to prevent improper access or use.</li></ul>
	*/
	public void assignFromQueue(IDfId docsetId,
                                IDfId queueId,
                                String tName,
                                boolean synchronous)
				throws CiException;

	/**
	* Assigns the documents from a queue to the taxonomy.
	* If the specified queue is not bound to the taxonomy, an exception is thrown.
	* See the documentation for {@link #manualAssign(IDfId, IDfId, String, boolean)} 
	* for details and restrictions.
	* The method attempts to process all of the specified assignments.
	* @param docsetIds The {@link java.util.Vector} of the document IDs of
	*                  the docsets.
	* @param queueIds        The {@link java.util.Vector} of the object IDs of
	*                        the queues.
	* @param tName           The name of the taxonomy.
	* @param synchronous     True to run the methods synchronously; false to
	*                        run the methods asynchronously.
	* @throws CiException Possible reasons include:
	* <ul><li>The specified queue is not bound to the taxonomy.</li>
    *     <li>The object is not queuable.</li>
    *     <li>The document is not in the queue.</li>
	*     <li>No valid assignment exists for the document in this docset.</li>
	*	  <li>No valid suggestions are available for this document.</li>
	*	  <li>The document has one or more derived documents or TIFs that
	*         must be processed before you can assign it.</li>
	*     <li>The assignment is queued for audit. All assignments must be
	*         audited to prevent improper access or use.</li></ul>
	*/
	public void assignFromQueue(Vector docsetIds,
                                Vector queueIds,
                                String tName,
                                boolean synchronous)
				throws CiException;

	/**
	* Manually confirms the document's assignment in the taxonomy.
	* The call must be made with the object IDs of the docset and the document.
	* The method will automatically determine the correct docbase.
	* No category or attribute metadata will be applied to the actual document
	* during this call.
	* <p>When auto-confirm is enabled for the docset run or the runs it uses TIFs in,
	* the method can still succeed, but no assignment is created.</p>
	* @param docsetId        The document ID of the docset.
	* @param objId           The object ID of the document.
	* @param tName           The name of the taxonomy.
	* @throws CiException    Failed to confirm the assignment. Possible reasons include:
	* <ul><li>The specified taxonomy is not valid.</li>
	* <li>The specified document is not assigned to the specified taxonomy.</li>
	* <li>The user does not have permission to confirm the assignment.</li>
	* <li>The assignment is queued for audit. All assignments must be
	*         audited to prevent improper access or use.</li></ul>
	*/
	public void manualConfirm(IDfId docsetId,
                              IDfId objId, 
                              String tName)
				throws CiException;

	/**
	* Manually confirms the document's assignment in the taxonomy. See 
	* {@link #manualConfirm(IDfId, IDfId, String)} for details and restrictions.
	* @param docsetIds The {@link java.util.Vector} of the document IDs of
	*                  the docsets.
	* @param objIds          The {@link java.util.Vector} of the object IDs of
	*                        the documents.
	* @param tName           The name of the taxonomy.
	* @throws CiException    One or more of the assignments were not confirmed. Use  
	*                        {@link ExceptionHelper#getMultipleExceptions} to
    *                        get the specific exceptions and object IDs.
	*/
	public void manualConfirm(Vector docsetIds,
                              Vector objIds, 
                              String tName)
				throws CiException;

	/**
	* Manually rejects the document's assignment in the taxonomy and places
	* the document back on the queue.
	* The call must be made with the object IDs of the docset and the document.
	* The method will automatically determine the correct docbase.
	* The document will be returned to the queue that sent it to the taxonomy.
	* @param docsetId        The document ID of the docset.
	* @param objId           The object ID of the document.
	* @param tName           The name of the taxonomy.
	* @throws CiException    Failed to reject the assignment. Possible reasons include:
	* <ul><li>The specified docset is not valid.</li>
    * <li>The specified object is not a document.</li>
	* <li>The specified document is not assigned to the specified taxonomy.</li>
	* <li>The user does not have permission to confirm the assignment.</li>
	* <li>The assignment is queued for audit. All assignments must be
	*         audited to prevent improper access or use.</li></ul>
	*/
	public void manualReject(IDfId docsetId,
                             IDfId objId, 
                             String tName)
				throws CiException;

	/**
	* Manually rejects the document's assignment in the taxonomy and places
	* the document back on the queue.
	* Use {@link #manualReject(IDfId, IDfId, String)} for details and restrictions.
	* The method attempts to process all of the specified assignments.
	* @param docsetIds The {@link java.util.Vector} of the document IDs of
	*                  the docsets.
	* @param objIds          The {@link java.util.Vector} of the object IDs of
	*                        the documents.
	* @param tName           The name of the taxonomy.
	* @throws CiException    One or more of the assignments were not rejected. Use  
	*                        {@link ExceptionHelper#getMultipleExceptions} to
    *                        get the specific exceptions and object IDs.
	* @see #manualReject(IDfId, IDfId, String)
	*/
	public void manualReject(Vector docsetIds,
                             Vector objIds, 
                             String tName)
				throws CiException;

	/**
	* Clears the assignments by category for a docset.<p> 
	* Deletes the assignments 
	* for a given docset and category name.
	* <p> The assignment status to be cleared is specified by the 
	* <code>status</code> argument. The method will clear the assignments by category 
	* whether they are currently in a production or in a test state.</p>
	* <p> Each assignment being cleared must pass a permissions check for 
	* the current user to delete it. If the user does not have permissions, 
	* an exception is thrown.</p>
	* <p> If the specified category has subcategories, they are not expanded.</p>
	* 
	* @param docsetId The docset ID.
	* @param categoryName The name of the category, using a WDK-compliant 
	*                     backslash character for the separator.
	* @param status The assignment status; specify one of ASSIGN_STATUS_ALL,
	*                           ASSIGN_STATUS_ASSIGNED,
	*                           ASSIGN_STATUS_PENDING.
	* @param disablePredict disable running the predictor afterwards
    * @return                A {@link java.util.Hashtable} with the results. 
	* @throws CiException    Failed to clear the assignments.
	* @see #clearAssignmentsByCategory(IDfId, String, String, boolean, boolean)
	*/
	public Hashtable clearAssignmentsByCategory (IDfId docsetId,
                                                 String categoryName,
										         String status,
                                                 boolean disablePredict)
				throws CiException;

	/**
	* Similar to {@link #clearAssignmentsByCategory(IDfId, String, String, boolean)}, but with extended recursive processing
	*
	* @param docsetId The docset ID.
	* @param categoryName The name of the category, using a WDK-compliant 
	*                     backslash character for the separator.
	* @param status The assignment status; specify one of ASSIGN_STATUS_ALL,
	*                           ASSIGN_STATUS_ASSIGNED,
	*                           ASSIGN_STATUS_PENDING.
	* @param disablePredict disable running the predictor afterwards
	* @param recursive descend into sub-categories and attribute having categories
	*
	* @return                A {@link java.util.Hashtable} with the results.
	* @throws CiException    Failed to clear the assignments.
	* @see #clearAssignmentsByCategory(IDfId, String, String, boolean)
	**/
	public Hashtable clearAssignmentsByCategory (IDfId docsetId,
                                                 String categoryName,
										         String status,
                                                 boolean disablePredict,
											     boolean recursive)
				throws CiException;
	
	
	/**
	* Clears assignments for a docset by metadata type, status, and 
	* taxonomy state.<p> 
	* The assignment status to be cleared is specified by the 
	* <code>status</code> argument. You can specify a value of ASSIGN_STATUS_ALL,
	* ASSIGN_STATUS_ASSIGNED, or ASSIGN_STATUS_PENDING. The type of assignments to
	* be cleared is specified by the <code>type</code> argument. You can specify one
	* of the following types:</p>
	* <ul><li>ASSIGN_TYPE_ALL</li>
	*     <li>ASSIGN_TYPE_ACTIVE</li>
	*     <li>ASSIGN_TYPE_TEST</li>
	*     <li>{@link ITaxonomy#getTaxonomyId}</li></ul>
	* <p>If you pass in a valid taxonomy ID, this method automatically checks 
	* that it is the one associated with the specified docset.</p>
	* <p>Each assignment being cleared must pass a permissions check for 
	* the current user to delete it. If the user does not have permissions, 
	* an exception is thrown.</p>
	*
	* @param docsetId The docset ID.
	* @param type  Assignment type; specify ALL, or the taxonomy ID.
	* @param status The assignment status; specify one of ASSIGN_STATUS_ALL,
	*                           ASSIGN_STATUS_ASSIGNED,
	*                           ASSIGN_STATUS_PENDING.
	*
	* @return  A {@link java.util.Hashtable} with the results. The hashtable has 
	*                        NUM_ASSIGNMENTS_CLEARED, and one or more CID_CATEGORY
	*                        and CID_ATTRIBUTE values.
	* @throws CiException The operation gives rise to the following errors:
	* <ul>
	* <li>Specified user does not have appropriate permissions.
	* <li>Invalid docset specification.
	* <li>Invalid taxonomy specification.
	* <li>Both associated automated test and production runs must be in 
	*     {@link IDocsetRun#STATE_REGISTERED},
	*     {@link IDocsetRun#STATE_SUSPENDED}, or 
	*     {@link IDocsetRun#STATE_COMPLETED} states.
	* </ul>
	*
	*/
	public Hashtable clearAssignmentsByDocset (IDfId docsetId,
							  String type, 
							  String status)
				throws CiException;

	/**
	* Differs from {@link #clearAssignmentsByDocset(IDfId, String, String)}
	* in that the predictor can be run immediately after the
	* clear method
	*
	* @param docsetId The docset ID.
	* @param taxonomyName The name of the taxonomy.
	* @param status The assignment status; specify one of ASSIGN_STATUS_ALL,
	*                           ASSIGN_STATUS_ASSIGNED,
	*                           ASSIGN_STATUS_PENDING.
	* @param disablePredict
	*                           disable predictor processing after clean
	*
	* @return  A {@link java.util.Hashtable} with the results. The hashtable has
	*                        NUM_ASSIGNMENTS_CLEARED, and one or more CID_CATEGORY
	*                        and CID_ATTRIBUTE values.
	* @throws CiException The operation gives rise to the following errors:
	* <ul>
	* <li>Specified user does not have appropriate permissions.
	* <li>Invalid docset specification.
	* <li>Invalid taxonomy specification.
	* <li>Both associated automated test and production runs must be in
	*     {@link IDocsetRun#STATE_REGISTERED},
	*     {@link IDocsetRun#STATE_SUSPENDED}, or
	*     {@link IDocsetRun#STATE_COMPLETED} states.
	* </ul>
	*
	*/
	public Hashtable clearAssignmentsByDocset (IDfId docsetId,
											   String taxonomyName,
											   String status,
											   boolean disablePredict)
			throws CiException;
	/**
	* Suggests categories from a taxonomy. 
	* The call must be made with the object IDs of the docset and the document.
	* Does not access the object.
	*
	* <p>The method does not process a TIF master; it returns an empty metadata set
	* in that case. If the document is from a TIF, the method automatically uses
	* the master to build the list of suggested metadata. If the document 
	* is not from a TIF, the method uses the document itself.</p>
	*
	* @param docsetId        The document ID of the docset.
	* @param objId           The object ID of the document.
	* @param tName           The name of the taxonomy.
	* @return                The metadata set object with the suggested items.
	* @throws CiException    Failed to suggest categories.
	*/
	public IMetadataSet suggestCategories(IDfId docsetId,
                                          IDfId objId,
                                          String tName)
				throws CiException;

	/**
	* Suggests attributes from a taxonomy. 
	* The call must be made with the object IDs of the docset and the document.
	* Does not access the object.
	*
	* <p>The method does not process a TIF master; it returns an empty metadata set
	* in that case. If the document is from a TIF, the method automatically uses
	* the master to build the list of suggested metadata. If the document 
	* is not from a TIF, the method uses the document itself.</p>
	*
	* @param docsetId        The document ID of the docset.
	* @param objId           The object ID of the document.
	* @param tName           The name of the taxonomy.
	* @return                The metadata set object with the suggested items.
	* @throws CiException    Failed to suggest attributes.
	*/
	public IMetadataSet suggestAttributes(IDfId docsetId,
                                          IDfId objId,
                                          String tName)
				throws CiException;

	/**
	* Suggests all metadata from a taxonomy. 
	* The call must be made with the object IDs of the docset and the document.
	* Does not access the object.
	*
	* <p>The method does not process a TIF master; it returns an empty metadata set
	* in that case. If the document is from a TIF, the method automatically uses
	* the master to build the list of suggested metadata. If the document 
	* is not from a TIF, the method uses the document itself.</p>
	*
	* @param docsetId        The document ID of the docset.
	* @param objId           The object ID of the document.
	* @param taxName           The name of the taxonomy.
	* @return                The metadata set object with the suggested items.
	* @throws CiException    Failed to suggest metadata.
	*/
	public IMetadataSet suggestMetadata(IDfId docsetId,
                                        IDfId objId,
                                        String taxName)
				throws CiException;

	/**
	* Suggests metadata for the specified document. The suggestions are
	* based on the taxonomy supplied in the call.
	* The call must be made with the object IDs of the docset and the document.
	* Does not access the object.
	* @param docsetId        The document ID of the docset.
	* @param objId           The object ID of the document.
	* @param iIncludePreds   A value that determines the metadata to include. Valid 
	*                        values are the <code>STYLE_MD_INCLUDE</code> 
	*                        fields of this interface.
	* @param taxName           The name of the taxonomy.
	* @return                The metadata set object with the suggested items.
	* @throws CiException    Failed to suggest metadata.
	*/
	public IMetadataSet suggestMetadata(IDfId docsetId,
                                        IDfId objId,
                                        int iIncludePreds,
                                        String taxName)
				throws CiException;

	/**
	* Creates a production run.
	* @param runName         The name to give the run.
	* @param taxId           The objectId of the <code>dmc_taxonomy</code>
	* @param taxName         The taxonomy's name.
	* @param autoSubmit      True means the run is to be automatic.
	* @param autoConfirm     True means documents with high-confidence assignments will be confirmed 
	*                        automatically. Documents with other assignments 
	*                        are classified, but are not confirmed.
	* @param scheduled       True if the run is scheduled.
	*
	* @return A docset run object.
	* @throws CiException Failed to create the production run.
	*/
	public IDocsetRun createProductionRun(
			String runName,
			IDfId taxId,
			String taxName,
			boolean autoSubmit,
			boolean autoConfirm,
            boolean scheduled)
				throws CiException;

	/**
	* Creates a test run for the specified taxonomy.
	* @param runName          The name to give the run.
	* @param taxId            The taxonomy.
	* @param taxName          The taxonomy's name.
	* @param taxObj           The ITaxonomy.
	* @param autoConfirm      True means documents with high-confidence assignments
	*                         will be confirmed automatically.
	*                         Documents with other assignments are classified, but are
	*                         not confirmed.
	* @param autoSubmit       True means the run is to be automatic.
	* @param scheduled        True if the run is scheduled.
	* @return A docset run object.
	* @throws CiException Failed to create the assignments for the test run.
	*/
	public IDocsetRun createTestRun(String runName,
                                    IDfId taxId,
									String taxName,
                                    ITaxonomy taxObj,
                                    boolean autoConfirm,
									boolean autoSubmit,
									boolean scheduled)
				throws CiException;

	/**
	* Creates a test run for the specified taxonomy and collection.
	* To create a test run for a single set of documents, pass in one {@link java.util.Collection}
	* in <code>collIds</code>.
	* @param runName          The name to give the run.
	* @param taxId            The taxonomy.
	* @param taxName          The taxonomy's name.
	* @param collIds          The IDs of the documents for the run.
	* @param autoConfirm      True means documents with high-confidence assignments
	*                         will be confirmed automatically.
	*                         Documents with other assignments are classified, but are
	*                         not confirmed.
	* @param autoSubmit       True means the run is to be automatic.
	* @param scheduled        True if the run is scheduled.
	* @return A docset run object.
	* @throws CiException Failed to create the assignments for the test run.
	*/
	public IDocsetRun createTestRun(String runName,
                                    IDfId taxId,
									String taxName,
                                    Collection<IDfId> collIds,
                                    boolean autoConfirm,
									boolean autoSubmit,
									boolean scheduled )
				throws CiException;

	/**
	* Updates a docset run's properties and status.
	* @param docsetRun       The docset run to update.
	* @param runName         The name of the run.
	* @param autoSubmit      True to run automatically;
	*                        false to make it manual.
	* @param autoConfirm     True to confirm
	*                        automatically.
	* @param scheduled       True if the run is scheduled.
	* @param disableQueue    True to disable the queue.
	*
	* @return The updated docset run.
	* @throws CiException Failed to update the docset run object.
	*/
	public IDocsetRun updateRun(IDocsetRun docsetRun,
                                String runName,
                                boolean autoSubmit,
                                boolean autoConfirm,
                                boolean scheduled,
                                boolean disableQueue
                                )
				throws CiException;

	/**
	* Reports whether the run is finished.
	* @param docsetId        The document ID of the docset.
	* @return                True if finished; false if not.
	* @throws CiException    Failed to return the docset status.
	*/
	public boolean isComplete(IDfId docsetId)
				throws CiException;

	/**
	* Returns the progress of the docset run.
	* @param docsetId        The document ID of the docset.
	* @return                The progress object.
	* @throws CiException    Failed to return the docset progress.
	*/
	public IDocsetRunProgress getProgress(IDfId docsetId)
				throws CiException;


	/**
	 * Takes the docset ID, as isComplete and getProgress do, plus a state given as a String. Like
	 * the other run operations, failure is reported as CiException.
	 */
	public void terminate( IDfId docsetId, String state )
				throws CiException;

	/**
	* Binds the queue to the taxonomy.
	* @param qId             The queue ID.
	* @param taxName         The taxonomy name.
	* @param bind            <code>True</code> to bind the queue to the taxonomy;
	*                        <code>false</code> to remove the binding.
	* @throws CiException    Failed to change the queue binding.
	*/
	public void setQueueBinding( IDfId qId, String taxName, boolean bind )
				throws CiException;

	/**
	 * Assigns a document to a category with user defined confidence, and no
	 * CI Servers involvement.  If no assignment exists for the document
	 * yet, one is created.
	 *
	 * @param docsetId
	 * @param objId
	 * @param taxName
	 * @param categoryName
	 * @param userId  ID of user that is making the assignment
	 * @param confidence  value between 1 and 100
	 * @param autoConfirm  value true if to automatically confirm regardless of
	 *                     of the category's auto confirm setting
	 */
	public void autoAssign( IDfId docsetId, IDfId objId,
						String taxName,
						String categoryName, IDfId userId,
						int confidence, boolean autoConfirm )
				throws CiException;

	/**
	 * Removes an assignment for a document to a category with no
	 * CI Servers involvement.
	 *
	 * @param docsetId
	 * @param objId
	 * @param taxName
	 * @param categoryName
	 * @param userId  ID of user that is removing the assignment
	 */
	public void autoRemoveAssignment( IDfId docsetId, IDfId objId,
						String taxName,
						String categoryName, IDfId userId )
				throws CiException;


	/**
	 * Processes an assignment according to confidence value.  Creates
	 * an assignment (or assignments for derived documents) if none exist
	 * and the confidence value specifies to.  If confidence value dictates it,
	 * assignments are confirmed and documents processed.
	 *
	 * @param docsetId
	 * @param objId
	 * @param taxName
	 * @param categoryName if null, the auto assignment processing for all
	 *                     assignment documents in the category tree based
	 *                     on the confidence value specified
	 * @param userId  ID of user that is making the assignment
	 * @param confidence  value between 1 and 100
	 */
	public void processAutoAssingment( IDfId docsetId, IDfId objId,
						String taxName, String categoryName,
                        IDfId userId, int confidence )
				throws CiException;

	/**
	 * Updates a document's (IDfSysObject) category and attribute metadata that was
	 * determined externally or by CIS. The
	 * specified category and attribute metadata (or defaults) are applied to the document.
	 * @param objId The object ID of the dm_sysobject to update.
	 * @param md  Optional metadata.  Specifies attributes and categories to apply to the document.  If null,
	 *            default values are used.
	 * @param rs  Represention of the classification system source type.
	 * @param taxName The taxonomy ID.
	 * @param enableAudit True to enable auditing.
	 * @throws CiException Failed to update the object metadata.
	 */
	public void updateDocumentMetadata(IDfId objId, IMetadataSet md,
                                       String rs,
			  							IDfId taxName,
                                       boolean enableAudit) throws CiException;

    /**
     * This is the only method in the interface declared to throw DfException instead of
     * CiException. Error handling written for the other methods has to cover it separately.
     */
    public void clearDocumentModels(IDfId objId, int includePredicates,
               String docbaseHost)
                          throws DfException;
}
