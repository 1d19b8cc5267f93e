package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.FolderLinkMetadata;
import com.seldevia.ci.IAttributeMetadata;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryAssign;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICategoryMetadata;
import com.seldevia.ci.ICiSharedInfo;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.IDocsetRunProgress;
import com.seldevia.ci.IFolderLinkMetadata;
import com.seldevia.ci.IMetadataSet;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.MetadataSet;
import com.seldevia.ci.imp.communication.CISClientManager;
import com.seldevia.ci.imp.helper.AssignAction;
import com.seldevia.ci.imp.helper.AssignState;
import com.seldevia.ci.imp.helper.AssignStateMachine;
import com.seldevia.ci.imp.helper.DocAssignInfo;
import com.seldevia.ci.imp.helper.IAssignAction;
import com.seldevia.ci.imp.helper.IAssignResult;
import com.seldevia.ci.imp.helper.IAssignState;
import com.seldevia.ci.imp.helper.IDocAssignInfo;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.cis.service.command.ClassifyDocumentCommand;
import com.seldevia.cis.service.command.Command;
import com.seldevia.cis.service.command.CommandExecutionMode;
import com.seldevia.cis.service.command.CommandFactory;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.fc.client.DfAttributeValueException;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.impl.typeddata.ValueLengthException;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The Content Intelligence Support implementation of the IDocProcessor interface.
 *
 *
 * @see com.seldevia.ci.IDocProcessor
 */
public class DocProcessor implements IDocProcessor
{
	//
	// Constants
	//
	public static final int QUEUE_PRIORITY=1;
	public static final boolean QUEUE_IS_MAIL=false;
	// Query strings
	private static final String QUERY_LOAD_BY_DOCSET =
		"select distinct b.r_object_id as category_id, "
		+ "a.child_id as doc_chronicle_id, a.assign_type as assign_type "
		+ "from dm_category b, dm_category_assign a "
		+ "where a.parent_id=b.r_object_id and (a.run_id='')";
	/**
	 * Each template ends in an empty literal ''. The builders insert a value at the index of that
	 * pair plus one, which puts it between the two quotes, so "(a.child_id='')" becomes
	 * "(a.child_id='<id>')". The templates must keep exactly this form for the insertion to work.
	 */
	private static final String QUERY_LOAD_BY_CATEGORY =
		"select distinct b.r_object_id as category_id, "
		+ "a.child_id as doc_chronicle_id, a.assign_type as assign_type "
		+ "from dm_category b, dm_category_assign a "
		+ "where a.parent_id=b.r_object_id and (b.r_object_id='')";
	private static final String QUERY_LOAD_BY_DOCUMENT =
		"select distinct b.r_object_id as category_id, "
		+ "a.child_id as doc_chronicle_id, a.assign_type as assign_type "
		+ "from dm_category b, dm_category_assign a "
		+ "where a.parent_id=b.r_object_id and (a.child_id='')";
	/**
	 * This uses "=" and not "like", so a pattern would be compared literally. The loaders
	 * therefore treat "%" as no type filter and leave this clause out.
	 */
	private static final String QUERY_ASSIGN_TYPE =
		" and a.assign_type=''";
	/**
	 * The status filter uses "like", so callers may pass patterns such as "assigned%". A null or
	 * empty status drops the clause.
	 */
	private static final String QUERY_ASSIGN_STATUS =
		" and a.assign_status like ''";
	/**
	 * This clause is inserted inside the category condition, so assignments to descendant
	 * categories match as well.
	 */
	private static final String QUERY_FOLDER_CLAUSE =
		" or folder(ID(''), descend)";
	//
	// Variables
	//
	private final AssignStateMachine mAssignStateMachine;
	private final ICiSharedInfo mCiSharedInfo;

	//
	// Constructor
	//

	/**
	 * Constructor.
	 */
	public DocProcessor( CiSharedInfo oCiSharedInfo )
	{
		mCiSharedInfo=oCiSharedInfo;
		// A single state machine is shared by all calls on this processor.
		mAssignStateMachine=new AssignStateMachine();
	}

	/**
	 * Allocates a new metadataset api object.
	 *
	 * @return  a <code>IMetadataSet</code> object.
	 *
	 */
	public IMetadataSet newMetadataSet()
		throws CiException
	{
		return new MetadataSet();
	}

	//
	// Operations
	//

	/**
	 * Queues a document to the CI server.
	 *
	 * @param   oDocumentId  the document object Id
	 * @param   strUser  the user that queued the document
	 * @param   fForceManual  if true, force the use of the manual queue
	 *
	 */
	public void queue( IDfId oDocumentId, String strUser, boolean fForceManual )
		throws CiException
	{
		IDfSession oSession=null;
		IDfSessionManager oSessionMgr=getSessionMgr();
		// The auto queue is used only when auto processing is enabled and the caller did not force
		// manual.
		boolean fAutoEnabled=mCiSharedInfo.getConfigurationMgr().isAutoProcessingEnabled();
		boolean fAutoQueue=fAutoEnabled && !fForceManual;
		String strName=fAutoQueue?mCiSharedInfo.getConfigurationMgr().getAutoUser()
			:mCiSharedInfo.getConfigurationMgr().getManualUser();

		try
		{
			// Lookup dmi_queue_item to see if the item may be a duplicate:
			oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());
			// The duplicate check covers only undeleted items for the same document and the same
			// queue owner. A document can therefore sit on both the auto and the manual queue.
			String strQuery="dmi_queue_item where item_id = '"+oDocumentId.getId()
				+"' and name = '"+strName
				+"' and delete_flag=0 ";
			IDfQueueItem oQueueItem=(IDfQueueItem)(oSession.getObjectByQualification(strQuery));

			// Log a warning if the item is already on the queue:
			if (oQueueItem!=null)
			{
				LogUtil.warn(this, "CI.Warning.DuplicateQueueItem", new String[]{oDocumentId.getId(), strName}, null);
				// A duplicate is logged as a warning and skipped without raising an error.
				return;
			}

			// Get the document identified by the queue item:
			IDfSysObject oDocument;
			try
			{
				oDocument=(IDfSysObject)(oSession.getObject(oDocumentId));
			}
			catch(DfException e)
			{
				// fails quietly as documents can be obsoleted and thus inaccessible:
				return;
			}

			if (fAutoQueue)
				// Queue document for automatic processing:
				oDocument.queue(strName, "ci_auto_process", QUEUE_PRIORITY, QUEUE_IS_MAIL, new DfTime(), 
					CiRes.getString("CI.Msg.QueueAutoProcMessage"));
			else
				// Queue document for manual processing:
				oDocument.queue(strName, "ci_manual_process", QUEUE_PRIORITY, QUEUE_IS_MAIL, new DfTime(),
					CiRes.getString("CI.Msg.QueueManualProcMessage"));
		}
		catch(DfException e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
		finally
		{
			if (oSession!=null)
				oSessionMgr.release(oSession);
		}
	}

	/**
	 * Queues documents to the CI server.
	 *
	 * @param   oDocumentIds  the document object Ids (Vector of IDfId's)
	 * @param   strUser  the user that queued the document
	 * @param   fForceManual  if true, force the use of the manual queue
	 *
	 */
	public void queue( Vector oDocumentIds, String strUser, boolean fForceManual )
		throws CiException
	{
		IDfId oId;
		int iCount=oDocumentIds.size();

		// Each document is queued with its own session, and a failure stops the loop with earlier
		// documents already queued.
		for(int i=0; i<iCount; i++)
		{
			oId=(IDfId)(oDocumentIds.elementAt(i));
			queue(oId, strUser, fForceManual);
		}
	}

	/**
	 * Removes a document from the CI queue.
	 *
	 * @param   oItemId  the object Id of the dmi_queue_item object
	 * @param   strUser  the user removing the document from the queue
	 *
	 */
	public void dismissFromQueue( IDfId oItemId, String strUser )
		throws CiException
	{
		IDfSession oSession=null;
		IDfSessionManager oSessionMgr=getSessionMgr();

		try
		{
			oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());
			oSession.dequeue(oItemId);
		}
		catch(DfException e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
		finally
		{
			if (oSession!=null)
				oSessionMgr.release(oSession);
		}
	}

	/**
	 * Removes documents from the CI queue.
	 *
	 * @param   oItemIds  the object Ids of the dmi_queue_item objects (Vector of IDfId's)
	 * @param   strUser  the user removing the documents from the queue
	 *
	 */
	public void dismissFromQueue( Vector oItemIds, String strUser )
		throws CiException
	{
		IDfId oId;
		int iCount=oItemIds.size();

		// Each item is dequeued separately, and a failure stops the loop with earlier items
		// already removed.
		for(int i=0; i<iCount; i++)
		{
			oId=(IDfId)(oItemIds.elementAt(i));
			dismissFromQueue(oId, strUser);
		}
	}

	/**
	 * Performs a manual assignment of a document to a category.
	 *
	 * @param   oDocumentId  the document Id
	 * @param   oCategoryId  the category Id
	 * @param   strUser  the user performing the assignment
	 *
	 */
	public void manualAssign( IDfId oDocumentId, IDfId oCategoryId, String strUser )
		throws CiException
	{
		manualAssign(oDocumentId, oCategoryId, strUser, false);
	}

	/**
	 * Performs a manual assignment of a document to a category.
	 *
	 * @param   oDocumentId  the document Id
	 * @param   oCategoryId  the category Id
	 * @param   strUser  the user performing the assignment
	 * @param   fBypassApproval  whether to bypass approval processing
	 *
	 */
	public void manualAssign( IDfId oDocumentId, IDfId oCategoryId, String strUser, boolean fBypassApproval )
		throws CiException
	{
		boolean fOwnsTransaction=false;

		try
		{
			// A transaction is begun only when none is active. When this call runs inside an outer
			// transaction, as it does from assignFromQueue, it joins that transaction and leaves
			// the commit to the caller that owns it.
			fOwnsTransaction=beginImpersonatedTransaction();

			IDocAssignInfo oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, "active");
			// The assignment object is created if missing, and the document is read again.
			loadAssignment(oDocAssignInfo, true, false);
			manualAssignHelper(oDocAssignInfo, strUser, fBypassApproval, true);

			if (fOwnsTransaction)
				commitImpersonatedTransaction();
		}
		catch(Throwable e)
		{
			// The abort is not limited to transactions begun here. It rolls back whatever
			// impersonated transaction is active, including one owned by an outer caller.
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Performs manual assignments of documents to categories.
	 *
	 * @param   oDocumentIds  the document Ids (Vector of IDfId's)
	 * @param   oCategoryIds  the category Ids (Vector of IDfId's)
	 * @param   strUser  the user performing the assignment
	 *
	 */
	public void manualAssign( Vector oDocumentIds, Vector oCategoryIds, String strUser )
		throws CiException
	{
		manualAssign(oDocumentIds, oCategoryIds, strUser, false);
	}

	/**
	 * Performs manual assignments of documents to categories.
	 *
	 * @param   oDocumentIds  the document Ids (Vector of IDfId's)
	 * @param   oCategoryIds  the category Ids (Vector of IDfId's)
	 * @param   strUser  the user performing the assignment
	 * @param   fBypassApproval  whether to bypass approval processing
	 *
	 */
	public void manualAssign( Vector oDocumentIds, Vector oCategoryIds, String strUser, boolean fBypassApproval )
		throws CiException
	{
		try
		{
			int iDocCount=oDocumentIds.size();
			int iCatCount=oCategoryIds.size();
			IDfId oDocumentId, oCategoryId;
			IDocAssignInfo oDocAssignInfo=null;
			boolean fOwnsTransaction=false;

			for(int i=0; i<iDocCount; i++)
			{
				oDocumentId=(IDfId)(oDocumentIds.elementAt(i));
				// Each document gets its own transaction. If a later document fails, the documents
				// before it stay committed.
				fOwnsTransaction=beginImpersonatedTransaction();

				for(int k=0; k<iCatCount; k++)
				{
					oCategoryId=(IDfId)(oCategoryIds.elementAt(k));

					// The first category builds the assign info and reads the document. Later
					// categories keep that document, so folder links and attribute values
					// accumulate on one object.
					if (k==0)
					{
						oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, "active");
						loadAssignment(oDocAssignInfo, true, false);
					}
					else
					{
						oDocAssignInfo.setCategoryId(oCategoryId);
						loadAssignment(oDocAssignInfo, true, true);
					}

					// Passing false stops each category from saving the document. The document is
					// saved once after the inner loop.
					manualAssignHelper(oDocAssignInfo, strUser, fBypassApproval, false);
				}

				safeSaveDocument(oDocAssignInfo.getDocument());

				if (fOwnsTransaction)
					commitImpersonatedTransaction();
			}
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Removes a manual assignment of a document to a category.
	 *
	 * @param   oDocumentId  the document Id
	 * @param   oCategoryId  the category Id
	 * @param   strUser  the user performing the removal
	 *
	 */
	public void manualRemoveAssignment( IDfId oDocumentId, IDfId oCategoryId, String strUser )
		throws CiException
	{
		manualRemoveAssignment(oDocumentId, oCategoryId, strUser, false);
	}

	/**
	 * Removes a manual assignment of a document to a category.
	 *
	 * @param   oDocumentId  the document Id
	 * @param   oCategoryId  the category Id
	 * @param   strUser  the user performing the removal
	 * @param   fBypassApproval  whether to bypass approval processing
	 *
	 */
	public void manualRemoveAssignment( IDfId oDocumentId, IDfId oCategoryId, String strUser, boolean fBypassApproval )
		throws CiException
	{
		boolean fOwnsTransaction=false;

		try
		{
			fOwnsTransaction=beginImpersonatedTransaction();

			IDocAssignInfo oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, "active");
			// Removal does not create an assignment object when none exists.
			loadAssignment(oDocAssignInfo, false, false);
			manualRemoveHelper(oDocAssignInfo, strUser, fBypassApproval, true);

			if (fOwnsTransaction)
				commitImpersonatedTransaction();
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Removes manual assignments of documents to categories.
	 *
	 * @param   oDocumentIds  the document Ids (Vector of IDfId's)
	 * @param   oCategoryIds  the category Ids (Vector of IDfId's)
	 * @param   strUser  the user performing the removal
	 *
	 */
	public void manualRemoveAssignment( Vector oDocumentIds, Vector oCategoryIds, String strUser )
		throws CiException
	{
		manualRemoveAssignment(oDocumentIds, oCategoryIds, strUser, false);
	}

	/**
	 * Removes manual assignments of documents to categories.
	 *
	 * @param   oDocumentIds  the document Ids (Vector of IDfId's)
	 * @param   oCategoryIds  the category Ids (Vector of IDfId's)
	 * @param   strUser  the user performing the removal
	 * @param   fBypassApproval  whether to bypass approval processing
	 *
	 */
	public void manualRemoveAssignment( Vector oDocumentIds, Vector oCategoryIds, String strUser, boolean fBypassApproval )
		throws CiException
	{
		try
		{
			int iDocCount=oDocumentIds.size();
			int iCatCount=oCategoryIds.size();
			IDfId oDocumentId, oCategoryId;
			IDocAssignInfo oDocAssignInfo=null;
			boolean fOwnsTransaction=false;

			for(int i=0; i<iDocCount; i++)
			{
				oDocumentId=(IDfId)(oDocumentIds.elementAt(i));
				fOwnsTransaction=beginImpersonatedTransaction();

				for(int k=0; k<iCatCount; k++)
				{
					oCategoryId=(IDfId)(oCategoryIds.elementAt(k));

					if (k==0)
					{
						oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, "active");
						loadAssignment(oDocAssignInfo, false, false);
					}
					else
					{
						oDocAssignInfo.setCategoryId(oCategoryId);
						loadAssignment(oDocAssignInfo, false, true);
					}

					manualRemoveHelper(oDocAssignInfo, strUser, fBypassApproval, false);
				}

				safeSaveDocument(oDocAssignInfo.getDocument());

				if (fOwnsTransaction)
					commitImpersonatedTransaction();
			}
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Performs a manual assignment of a document (in queue) to a category
	 * and completes the processing of the queue item.
	 *
	 * @param   oItemId  the Object Id of the dmi_queue_item
	 * @param   oCategoryId  the category Id
	 * @param   strUser  the user performing the action
	 * @param   fDismissQueueItem  if true, dismiss the queue item
	 *                             once the assignment is completed
	 *
	 */
	public void assignFromQueue( IDfId oItemId, IDfId oCategoryId, String strUser, boolean fDismissQueueItem )
		throws CiException
	{
		IDfSession oSession=null;
		IDfSessionManager oSessionMgr=getImpersonationSessionMgr();
		IDfQueueItem oItem;
		IDfId oDocumentId;
		boolean fOwnsTransaction=false;

		try
		{
			fOwnsTransaction=beginImpersonatedTransaction();
			oSession=oSessionMgr.getSession(mCiSharedInfo.getConfigurationMgr().getDocbaseName());
			oItem=null;
			try
			{
				// An item that cannot be read leaves nothing assigned, and no error is raised.
				oItem=(IDfQueueItem)(oSession.getObject(oItemId));
			}
			catch(DfException e) { }

			if (oItem!=null)
			{
				oDocumentId=oItem.getItemId();
				// Approval is bypassed for queue assignments, and this call joins the transaction
				// begun above.
				manualAssign(oDocumentId, oCategoryId, strUser, true);

				// dismissFromQueue uses the non-impersonating session manager, so the dequeue is
				// not part of the transaction begun here.
				if (fDismissQueueItem)
					dismissFromQueue(oItemId, strUser);
			}

			if (fOwnsTransaction)
				commitImpersonatedTransaction();
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
		finally
		{
			if (oSession!=null)
				oSessionMgr.release(oSession);
		}
	}

	/**
	 * Performs manual assignments of documents (in queue) to categories
	 * and completes the processing queue items.
	 *
	 * @param   oItemIds  the Object Ids of the dmi_queue_item objects (Vector of IDfId's)
	 * @param   oCategoryIds  the category Ids (Vector of IDfId's)
	 * @param   strUser  the user performing the action
	 * @param   fDismissQueueItem  if true, dismiss each queue item
	 *                             once all assignments are completed
	 *
	 */
	public void assignFromQueue( Vector oItemIds, Vector oCategoryIds, String strUser, boolean fDismissQueueItem )
		throws CiException
	{
		IDfId oItemId, oCategoryId;
		int iDocCount=oItemIds.size();
		int iCatCount=oCategoryIds.size();

		for(int i=0; i<iDocCount; i++)
		{
			oItemId=(IDfId)(oItemIds.elementAt(i));

			for(int k=0; k<iCatCount; k++)
			{
				oCategoryId=(IDfId)(oCategoryIds.elementAt(k));
				// Each category is assigned in its own call. Dismissal is done once per item after
				// all its categories, not per category.
				assignFromQueue(oItemId, oCategoryId, strUser, false);
			}

			if (fDismissQueueItem)
				dismissFromQueue(oItemId, strUser);
		}
	}

	/**
	 * Confirms a manual assignment action.
	 *
	 * @param   oDocumentId  the document Id
	 * @param   oCategoryId  the category Id
	 * @param   strUser  the user performing the action
	 *
	 */
	public void manualConfirm( IDfId oDocumentId, IDfId oCategoryId, String strUser )
		throws CiException
	{
		boolean fOwnsTransaction=false;

		try
		{
			fOwnsTransaction=beginImpersonatedTransaction();

			IDocAssignInfo oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, "active");
			// Confirming creates the assignment object when none exists yet.
			loadAssignment(oDocAssignInfo, true, false);
			manualApproveHelper(oDocAssignInfo, strUser, true, true);

			if (fOwnsTransaction)
				commitImpersonatedTransaction();
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Confirms manual assignment actions.
	 *
	 * @param   oDocumentIds  the document Ids (Vector of IDfId's)
	 * @param   oCategoryIds  the category Ids (Vector of IDfId's)
	 * @param   strUser  the user performing the action
	 *
	 */
	public void manualConfirm( Vector oDocumentIds, Vector oCategoryIds, String strUser )
		throws CiException
	{
		try
		{
			int iDocCount=oDocumentIds.size();
			int iCatCount=oCategoryIds.size();
			IDfId oDocumentId, oCategoryId;
			IDocAssignInfo oDocAssignInfo=null;
			boolean fOwnsTransaction=false;

			for(int i=0; i<iDocCount; i++)
			{
				oDocumentId=(IDfId)(oDocumentIds.elementAt(i));
				fOwnsTransaction=beginImpersonatedTransaction();

				for(int k=0; k<iCatCount; k++)
				{
					oCategoryId=(IDfId)(oCategoryIds.elementAt(k));

					if (k==0)
					{
						oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, "active");
						loadAssignment(oDocAssignInfo, true, false);
					}
					else
					{
						oDocAssignInfo.setCategoryId(oCategoryId);
						loadAssignment(oDocAssignInfo, true, true);
					}

					manualApproveHelper(oDocAssignInfo, strUser, true, false);
				}

				safeSaveDocument(oDocAssignInfo.getDocument());

				if (fOwnsTransaction)
					commitImpersonatedTransaction();
			}
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Rejects a manual assignment action.
	 *
	 * @param   oDocumentId  the document Id
	 * @param   oCategoryId  the category Id
	 * @param   strUser  the user performing the action
	 *
	 */
	public void manualReject( IDfId oDocumentId, IDfId oCategoryId, String strUser )
		throws CiException
	{
		boolean fOwnsTransaction=false;

		try
		{
			fOwnsTransaction=beginImpersonatedTransaction();

			IDocAssignInfo oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, "active");
			// Rejecting does not create an assignment object when none exists.
			loadAssignment(oDocAssignInfo, false, false);
			manualApproveHelper(oDocAssignInfo, strUser, false, true);

			if (fOwnsTransaction)
				commitImpersonatedTransaction();
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Rejects manual assignment actions.
	 *
	 * @param   oDocumentIds  the document Ids (Vector of IDfId's)
	 * @param   oCategoryIds  the category Ids (Vector of IDfId's)
	 * @param   strUser  the user performing the action
	 *
	 */
	public void manualReject( Vector oDocumentIds, Vector oCategoryIds, String strUser )
		throws CiException
	{
		try
		{
			int iDocCount=oDocumentIds.size();
			int iCatCount=oCategoryIds.size();
			IDfId oDocumentId, oCategoryId;
			IDocAssignInfo oDocAssignInfo=null;
			boolean fOwnsTransaction=false;

			for(int i=0; i<iDocCount; i++)
			{
				oDocumentId=(IDfId)(oDocumentIds.elementAt(i));
				fOwnsTransaction=beginImpersonatedTransaction();

				for(int k=0; k<iCatCount; k++)
				{
					oCategoryId=(IDfId)(oCategoryIds.elementAt(k));

					if (k==0)
					{
						oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, "active");
						loadAssignment(oDocAssignInfo, false, false);
					}
					else
					{
						oDocAssignInfo.setCategoryId(oCategoryId);
						loadAssignment(oDocAssignInfo, false, true);
					}

					manualApproveHelper(oDocAssignInfo, strUser, false, false);
				}

				safeSaveDocument(oDocAssignInfo.getDocument());

				if (fOwnsTransaction)
					commitImpersonatedTransaction();
			}
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	//
	// Private helpers
	//

	/**
	 * Manual assignment to be used internally in other methods.
	 */
	private void manualAssignHelper( IDocAssignInfo oDocAssignInfo,
		String strUser, boolean fBypassApproval, boolean fSaveDocument )
		throws DfException
	{
		// check configuration to see if manual assignment is enabled
		boolean fManualEnabled=mCiSharedInfo.getConfigurationMgr().isManualProcessingEnabled();
		// Pending actions are used when the manual workflow is configured, unless approval is
		// bypassed.
		boolean fPending=mCiSharedInfo.getConfigurationMgr().getManualWorkflow();

		if (fBypassApproval)
			// if fBypassApproval is true the workflow is ignored:
			fPending=false;

		// The enabled check comes after the bypass, so bypassing approval does not get round
		// disabled manual processing.
		if (!fManualEnabled)
			throw new CiException(CiException.CI_E_ILLEGAL_OPERATION,
				CiRes.getString("CI.Error.ManualAssignmentDisabled"));

		// perform manual assignment
		int iAssignActionType=fPending?IAssignAction.ACTION_TYPE_PENDING_ASSIGN:IAssignAction.ACTION_TYPE_DIRECT_ASSIGN;
		IAssignAction oAssignAction=null;
		IAssignResult oAssignResult=null;
		oAssignAction=new AssignAction(iAssignActionType, "", oDocAssignInfo.getCurrentState(),
			oDocAssignInfo.getPrevState());
		oAssignResult=mAssignStateMachine.calculate(oAssignAction);
		// Manual actions always work on active assignments, with maximum relevance and no run id.
		oDocAssignInfo.setAssignType("active");
		oDocAssignInfo.setSaveDocument(fSaveDocument);
		manageAssignment(oDocAssignInfo, oAssignResult, null, ICategoryAssign.MAX_RELEVANCE, strUser);
	}

	/**
	 * Removal of an assignment to be used internally in other methods.
	 */
	private void manualRemoveHelper( IDocAssignInfo oDocAssignInfo,
		String strUser, boolean fBypassApproval, boolean fSaveDocument )
		throws DfException
	{
		// check configuration to see if manual assignment is enabled
		boolean fManualEnabled=mCiSharedInfo.getConfigurationMgr().isManualProcessingEnabled();
		boolean fPending=mCiSharedInfo.getConfigurationMgr().getManualWorkflow();

		if (fBypassApproval)
			// if fBypassApproval is true the workflow is ignored:
			fPending=false;

		if (!fManualEnabled)
			throw new CiException(CiException.CI_E_ILLEGAL_OPERATION,
				CiRes.getString("CI.Error.ManualAssignmentDisabled"));

		// perform manual remove assignment
		int iAssignActionType=fPending?IAssignAction.ACTION_TYPE_PENDING_REMOVE:IAssignAction.ACTION_TYPE_DIRECT_REMOVE;
		IAssignAction oAssignAction=null;
		IAssignResult oAssignResult=null;
		oAssignAction=new AssignAction(iAssignActionType, "", oDocAssignInfo.getCurrentState(),
			oDocAssignInfo.getPrevState());
		oAssignResult=mAssignStateMachine.calculate(oAssignAction);
		oDocAssignInfo.setAssignType("active");
		oDocAssignInfo.setSaveDocument(fSaveDocument);
		manageAssignment(oDocAssignInfo, oAssignResult, null, ICategoryAssign.MAX_RELEVANCE, strUser);
	}

	/**
	 * Confirmation of an assignment to be used internally in other methods.
	 */
	private void manualApproveHelper( IDocAssignInfo oDocAssignInfo,
		String strUser, boolean fIsApprove, boolean fSaveDocument )
		throws DfException
	{
		// check configuration to see if manual assignment is enabled
		boolean fManualEnabled=mCiSharedInfo.getConfigurationMgr().isManualProcessingEnabled();

		// Approve and reject have no bypass; they only require manual processing to be enabled.
		if (!fManualEnabled)
			throw new CiException(CiException.CI_E_ILLEGAL_OPERATION,
				CiRes.getString("CI.Error.ManualAssignmentDisabled"));

		// perform confirmation
		int iAssignActionType=fIsApprove?IAssignAction.ACTION_TYPE_APPROVE:IAssignAction.ACTION_TYPE_REJECT;
		IAssignAction oAssignAction=null;
		IAssignResult oAssignResult=null;
		oAssignAction=new AssignAction(iAssignActionType, "", oDocAssignInfo.getCurrentState(),
			oDocAssignInfo.getPrevState());
		oAssignResult=mAssignStateMachine.calculate(oAssignAction);
		oDocAssignInfo.setAssignType("active");
		oDocAssignInfo.setSaveDocument(fSaveDocument);
		manageAssignment(oDocAssignInfo, oAssignResult, null, ICategoryAssign.MAX_RELEVANCE, strUser);
	}

	/**
	 * Begins a transaction on the impersonation session manager
	 * if none is active.
	 *
	 * @return  true if a new transaction was started
	 *
	 */
	private boolean beginImpersonatedTransaction()
		throws DfServiceException
	{
		IDfSessionManager oMgr=getImpersonationSessionMgr();

		// The return value tells the caller whether it owns the transaction and must commit it.
		if (!oMgr.isTransactionActive())
		{
			oMgr.beginTransaction();
			return true;
		}

		return false;
	}

	/**
	 * Commits the active transaction of the impersonation session manager.
	 */
	private void commitImpersonatedTransaction()
		throws DfServiceException
	{
		IDfSessionManager oMgr=getImpersonationSessionMgr();

		if (oMgr.isTransactionActive())
			oMgr.commitTransaction();
	}

	/**
	 * Aborts the active transaction of the impersonation session manager.
	 */
	private void abortImpersonatedTransaction()
	{
		try
		{
			IDfSessionManager oMgr=getImpersonationSessionMgr();

			if (oMgr.isTransactionActive())
				oMgr.abortTransaction();
		}
		catch(DfServiceException e)
		{
			// Errors during the abort are logged and not thrown, so they do not replace the
			// exception that led to the abort.
			LogUtil.error(this, "CI.Error.AbortTransaction", null, e);
		}
	}

	/**
	 * Saves a document, keeping the lock if it is checked out.
	 *
	 * @param oDocument  the document to save
	 *
	 */
	private void safeSaveDocument( IDfSysObject oDocument )
		throws DfException
	{
		// saveLock keeps the document checked out, whereas save would release the checkout held on
		// it.
		if (oDocument.isCheckedOut())
			oDocument.saveLock();
		else
			oDocument.save();
	}

	/**
	 * Applies an assignment result: destroys, rolls back or saves the
	 * assignment and updates the document.
	 *
	 * @param oDocAssignInfo  the document assign info
	 * @param oAssignResult  the state machine result
	 * @param oRunId  the run id (optional)
	 * @param iRelevance  the relevance
	 * @param strModifier  the modifier
	 *
	 */
	private void manageAssignment( IDocAssignInfo oDocAssignInfo, IAssignResult oAssignResult,
		IDfId oRunId, int iRelevance, String strModifier )
		throws DfException
	{
		// An invalid state machine result leaves both the assignment and the document untouched.
		if (!oAssignResult.getIsValidResult())
			return;

		// A rollback restores the previous state instead of applying a new one. The destroy rules
		// below are only checked when the result is not a rollback.
		boolean fIsRollback=oAssignResult.getNewState().getIsRallback();
		boolean fDestroy=!fIsRollback&&isDestroyAssignment(oAssignResult);
		ICategoryAssign oAssignment=oDocAssignInfo.getCategoryAssign();

		if (fIsRollback&&!fDestroy)
		{
			IAssignState oPrevState=oDocAssignInfo.getPrevState();

			if (oPrevState.getStatus().equals(""))
				// this is important for the following condition:
				// prev state is an empty (never assigned) state
				// current state is anything besides an assignment
				// in this case we want to deassign instead of rollback,
				// so we set the deassign flag:
				fDestroy=true;
		}

		// When the flag is set but no assignment object exists, the else branch runs and saves
		// instead of destroying. In both branches the document updates below use the result's new
		// state.
		if (fDestroy&&oAssignment!=null)
			// destroy it:
			oAssignment.destroy();
		else
		{
			// do a rollback:
			if (fIsRollback)
				oAssignResult.setNewState(oDocAssignInfo.getPrevState());

			saveAssignment(oDocAssignInfo, oAssignResult, oRunId, iRelevance, strModifier);
		}

		// manage document updates:
		manageDocumentUpdates(oDocAssignInfo, oAssignResult, false);
	}

	/**
	 * Determines whether the assignment object is to be destroyed.
	 *
	 * @param oAssignResult  the state machine result
	 *
	 * @return  true if the assignment is to be destroyed
	 *
	 */
	private boolean isDestroyAssignment( IAssignResult oAssignResult )
		throws CiException
	{
		// Manual and approved removals are kept as records while auto processing is enabled, and
		// destroyed only when it is disabled. Automatic removals are always destroyed, and every
		// other status is kept.
		IAssignState oNewState=oAssignResult.getNewState();
		String strNewStatus=oNewState.getStatus();

		// This method determines whether we should delete the dm_category_assign object.
		// (A strict interpretation of the state machine would never destroy the dm_category_assign object.)
		if ((strNewStatus.equals("removed_manual")
				|| strNewStatus.equals("removed_approved"))
			&& !mCiSharedInfo.getConfigurationMgr().isAutoProcessingEnabled())
			return true;
		else if (strNewStatus.equals("removed_auto"))
			return true;
		else
			return false;
	}

	/**
	 * Writes the new state of an assignment to the assignment object and saves it.
	 *
	 * @param oDocAssignInfo  the document assign info
	 * @param oAssignResult  the state machine result
	 * @param oRunId  the run id (optional)
	 * @param iRelevance  the relevance
	 * @param strModifier  the modifier
	 *
	 */
	private void saveAssignment( IDocAssignInfo oDocAssignInfo, IAssignResult oAssignResult,
		IDfId oRunId, int iRelevance, String strModifier )
		throws DfException
	{
		ICategoryAssign oAssignment=oDocAssignInfo.getCategoryAssign();
		IDfSysObject oDocument=oDocAssignInfo.getDocument();
		IDfId oCategoryId=oDocAssignInfo.getCategoryId();
		String strAssignType=oDocAssignInfo.getAssignType();
		String strAssignStatus=oAssignResult.getNewState().getStatus();
		boolean fIsAssigned=oAssignResult.getNewState().getIsAssigned();
		boolean fIsActiveRun="active".equals(strAssignType);

		// Category, chronicle and type are set only on new objects and are never changed
		// afterwards.
		if (oDocAssignInfo.getIsNew())
		{
			// for new assignment set category and document (set only once):
			oAssignment.setCategoryId(oCategoryId);
			oAssignment.setChronicleId(oDocument.getChronicleId());

			if (strAssignType!=null)
				oAssignment.setAssignType(strAssignType);
		}
		else
		{
			// save last assignment state:
			oAssignment.setPrevAssignStatus(oAssignment.getAssignStatus());
			oAssignment.setPrevModifier(oAssignment.getModifier());
		}

		// set/update basic attributes:
		oAssignment.setDocumentId(oDocument.getObjectId());
		// The new status must be written after the previous status has been copied above;
		// reversing the order would lose the history.
		oAssignment.setAssignStatus(strAssignStatus);
		oAssignment.setRelevance(iRelevance);
		oAssignment.setModifier(strModifier);

		// set active assignment = true for active assign status (for active assignements
		// that have been removed the assignment will be destoyed in manageAssignment()):
		if (fIsAssigned&&fIsActiveRun)
			oAssignment.setActiveAssignment(true);
		else
			oAssignment.setActiveAssignment(false);

		// A null run id leaves the stored run id unchanged. The manual paths always pass null, so
		// they keep the run id of the last automatic assignment.
		if (oRunId!=null)
			oAssignment.setRunId(oRunId);

		// update assignment in database:
		oAssignment.save();
	}

	/**
	 * Updates the folder link and target attribute of the document
	 * for active assignments.
	 *
	 * @param oDocAssignInfo  the document assign info
	 * @param oAssignResult  the state machine result (may be null)
	 * @param fAssignmentDestroyed  whether the assignment has been destroyed
	 *
	 */
	private void manageDocumentUpdates( IDocAssignInfo oDocAssignInfo, IAssignResult oAssignResult,
		boolean fAssignmentDestroyed )
		throws DfException
	{
		boolean fLinkEnabled=mCiSharedInfo.getConfigurationMgr().getAssignAsLink();
		boolean fAttrEnabled=mCiSharedInfo.getConfigurationMgr().getAssignAsAttribute();
		boolean fSaveDocument=oDocAssignInfo.getSaveDocument();
		String strAssignType=oDocAssignInfo.getAssignType();
		// Test assignments return before anything is written, including the document save
		// requested by the caller.
		boolean fIsActiveRun=strAssignType.equals("active");

		// test run assignments have no docbase side effects,
		// return without further processing
		if (!fIsActiveRun)
			return;

		// When there is no result, as in clearAssignment, the link and the attribute value are
		// both removed.
		boolean fNewAssigned=(oAssignResult!=null)&&oAssignResult.getNewState().getIsAssigned();

		if (fLinkEnabled)
			manageLink(oDocAssignInfo, !fAssignmentDestroyed&&fNewAssigned);

		if (fAttrEnabled)
			updateTargetAttribute(oDocAssignInfo, !fAssignmentDestroyed&&fNewAssigned);

		// The save keeps an existing checkout lock; see safeSaveDocument.
		if (fSaveDocument)
			safeSaveDocument(oDocAssignInfo.getCurrentDocument());
	}

	/**
	 * Links or unlinks a category assignment target
	 * folder to/from a document.
	 *
	 * @param oDocAssignInfo  the document assign info
	 * @param fNewAssigned  the new assignment state flag
	 *
	 */
	private void manageLink( IDocAssignInfo oDocAssignInfo, boolean fNewAssigned )
		throws DfException
	{
		IDfSysObject oDocument=oDocAssignInfo.getCurrentDocument();
		ICategory oCategory=oDocAssignInfo.getCategory();

		manageLink(oDocument, oCategory, fNewAssigned);
	}

	/**
	 * Links or unlinks a folder to/from a document.
	 *
	 * @param oDocument  the document
	 * @param oFolder  the assignment target
	 * @param fAdd  whether to add or remove the link
	 *
	 */
	private void manageLink( IDfSysObject oDocument, IDfFolder oFolder, boolean fAdd )
		throws DfException
	{
		// Linking is idempotent: the link is added only when missing and removed only when
		// present.
		IDfId oTargetId=oFolder.getObjectId();
		int iLinkCount=oDocument.getFolderIdCount();
		IDfId oFolderId;
		boolean fFound=false;

		for(int iFolder=0; iFolder<iLinkCount; iFolder++)
		{
			oFolderId=oDocument.getFolderId(iFolder);

			if (oTargetId.compareTo(oFolderId)==0)
			{
				fFound=true;
				break;
			}
		}

		if (fFound&&!fAdd)
			oDocument.unlink(oTargetId.getId());

		if (!fFound&&fAdd)
			oDocument.link(oTargetId.getId());
	}

	/**
	 * Adds or removes the category name in the target attribute
	 * of the document.
	 *
	 * @param oDocAssignInfo  the document assign info
	 * @param fNewAssigned  the new assignment state flag
	 *
	 */
	private void updateTargetAttribute( IDocAssignInfo oDocAssignInfo, boolean fNewAssigned )
		throws DfException
	{
		IDfSysObject oDocument=oDocAssignInfo.getCurrentDocument();
		ICategory oCategory=oDocAssignInfo.getCategory();
		IDfId oClassId=oCategory.getClassId();
		IDfSession oSession=null;
		ICategoryClass oClass=null;
		boolean fFound=false;

		// do not update attribute if classid is null
		if (oClassId==null)
			return;

		// lookup target attribute name:
		oSession=oDocument.getSession();

		try
		{
			oClass=(ICategoryClass)(oSession.getObject(oClassId));
		}
		catch(DfException e)
		{
			// ignore if object is invalid; the attribute will not get updated
			return;
		}

		// The attribute name comes from the category class. A category without a class, a class
		// that cannot be loaded, an empty name or a name the document type lacks all leave the
		// document unchanged.
		String strTargetAttribute=oClass.getTargetAttribute();

		// do not update attribute is target attribute name is empty
		// or null:
		if (strTargetAttribute==null||strTargetAttribute.length()==0)
			return;

		// do not update attribute if it not present in the dm_document
		// type definition:
		if (!oDocument.hasAttr(strTargetAttribute))
			return;

		// find the value index in the current attribute:
		boolean fRepeating=oDocument.isAttrRepeating(strTargetAttribute);
		String strValue=oCategory.getObjectName();
		int iIndex;

		// Only repeating target attributes are supported; a single-valued one raises an
		// illegal-operation error.
		if (fRepeating)
		{
			try
			{
				iIndex=oDocument.findString(strTargetAttribute, strValue);
			}
			catch(ValueLengthException e)
			{
				// If the category name is longer than the attribute allows, it is cut to the
				// allowed length and searched again. For example, with an allowed length of 32 a
				// 40-character name becomes its first 32 characters. The same cut value is then
				// removed or appended below.
				int allowedLength=oDocument.getAttr(oDocument.findAttrIndex(strTargetAttribute)).getAllowedLength(strValue);
				strValue=strValue.substring(0,allowedLength);
				iIndex=oDocument.findString(strTargetAttribute, strValue);
			}
			catch(DfAttributeValueException e)
			{
				int allowedLength=oDocument.getAttr(oDocument.findAttrIndex(strTargetAttribute)).getAllowedLength(strValue);
				strValue=strValue.substring(0,allowedLength);
				iIndex=oDocument.findString(strTargetAttribute, strValue);
			}
		}
		else
			throw new CiException(CiException.CI_E_ILLEGAL_OPERATION,
				CiRes.getString("CI.Error.NonRepeatingTargetAttribute", strTargetAttribute,
				oClass.getObjectName(), oDocument.getType().getName()));

		// findString returns a negative index when the value is absent.
		if (iIndex>=0)
			fFound=true;

		// remove value from repeating attribute if present and new status is not assigned
		if (fFound&&!fNewAssigned)
			oDocument.remove(strTargetAttribute, iIndex);

		// append value to repeating attribute if not present and new status is assigned
		if (!fFound&&fNewAssigned)
			oDocument.appendString(strTargetAttribute, strValue);
	}

	/**
	 * Retrieves a session manager instance with impersonation.
	 *
	 * @return  an <code>IDfSessionManager</code> object.
	 *
	 */
	private IDfSessionManager getImpersonationSessionMgr()
	{
		return mCiSharedInfo.getConfigurationMgr().getSessionMgr(true);
	}

	/**
	 * Clears all fired assignments for a category, and in case the
	 * document no longer has an assignment, also clears the test
	 * assignment.  Optionally, includes all descendants.
	 *
	 * @param   oCategoryId  the category Id for which to clear assignments
	 * @param   strStatus  the assignment status to include.  Can be a like string
	 * @param   strAssignType  the assignment type to include.  Can be a like string
	 * @param   fClearChildren  if true, descendants will also be included
	 *
	 * @return  an Hashtable with result information (entry: 'numAssigns').
	 *
	 */
	public Hashtable clearAssignmentsByCategory( IDfId oCategoryId, String strStatus, String strAssignType, boolean fClearChildren )
		throws CiException
	{
		// Call clearAssignmentsByCategory and set fClearCiServerDocModels to default of true:
		return clearAssignmentsByCategory(oCategoryId, strStatus, strAssignType, fClearChildren, true);
	}

	/**
	 * Clears all fired assignments for a category, and in case the
	 * document no longer has an assignment, also clears the test
	 * assignment.  Optionally, includes all descendants.
	 *
	 * @param   oCategoryId  the category Id for which to clear assignments
	 * @param   strStatus  the assignment status to include.  Can be a like string
	 * @param   strAssignType  the assignment type to include.  Can be a like string
	 * @param   fClearChildren  if true, descendants will also be included
	 * @param   fClearCiServerDocModels  if true clear ci server document models using CISClient
	 *
	 * @return  an Hashtable with result information (entry: 'numAssigns').
	 *
	 */
	public Hashtable clearAssignmentsByCategory( IDfId oCategoryId, String strStatus,
		String strAssignType, boolean fClearChildren, boolean fClearCiServerDocModels )
		throws CiException
	{
		IDfSession oSession=null;
		IDfSessionManager oSessionMgr=getImpersonationSessionMgr();
		ICategory oCategory=null;
		IDfCollection oResults=null;
		Hashtable oReturnInfo=null;

		try
		{
			// Get Category:
			oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());
			oCategory=(ICategory)(oSession.getObject(oCategoryId));

			// Clear all assignments:
			try
			{
				// Load assignemts:
				oResults=loadAssignmentsByCategory(oSession, oCategory, strStatus, strAssignType, fClearChildren);

				// Clear:
				oReturnInfo=clearResults(oResults);
			}
			finally
			{
				// The collection is closed before the CI server commands are sent.
				if (oResults!=null)
					oResults.close();
			}

			// Clear CI Server document models
			if( fClearCiServerDocModels )
			{
				// Determine if sending commands against test and/or production
				boolean clearTest=true;
				boolean clearProd=true;

				// Active clears only production models and test clears only development models.
				// Any other value, including null, "%" or a pattern, clears both.
				if( "active".equals(strAssignType) )
				{
					clearTest=false;
				}
				else if( "test".equals(strAssignType) )
				{
					clearProd=false;
				}

				// Clear only test models
				if( clearTest )
				{
					try
					{
						// No transaction wraps this method, so assignments already cleared in the
						// docbase stay cleared if sending a command fails.
						mCiSharedInfo.getCISClientMgr("development").sendCommand(
							CommandFactory.createClearAssignmentsTaxonomyCommand(oCategoryId.toString(),
									fClearChildren, CommandExecutionMode.TEST));
					}
					catch(IOException ex)
					{
						throw new CiException(ex,CiException.CIS_CONNECTION_ERROR);
					}
				}

				// Clear only prod models
				if( clearProd )
				{
					try
					{
						mCiSharedInfo.getCISClientMgr("production").sendCommand(
							CommandFactory.createClearAssignmentsTaxonomyCommand(oCategoryId.toString(),
									fClearChildren, CommandExecutionMode.PRODUCTION));
					}
					catch(IOException ex)
					{
						throw new CiException(ex,CiException.CIS_CONNECTION_ERROR);
					}
				}
			}
		}
		catch(DfException e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
		finally
		{
			if (oSession!=null)
				oSessionMgr.release(oSession);
		}

		return oReturnInfo;
	}

	/**
	 * Clears all fired assignments for a docset.
	 *
	 * @param   oDocsetId  the docset Id for which to clear assignments
	 * @param   strStatus  the assignment status to include.  Can be a like string
	 * @param   strAssignType  the assignment type to include.  Can be a like string
	 *
	 * @return  an Hashtable with result information (entry: 'numAssigns').
	 *
	 */
	public Hashtable clearAssignmentsByDocset( IDfId oDocsetId, String strStatus, String strAssignType )
		throws CiException
	{
		// Call clearAssignmentsByDocset and set fClearCiServerDocModels to default of true:
		return clearAssignmentsByDocset(oDocsetId, strStatus, strAssignType, true);
	}

	/**
	 * Clears all fired assignments for a docset.
	 *
	 * @param   oDocsetId  the docset Id for which to clear assignments
	 * @param   strStatus  the assignment status to include.  Can be a like string
	 * @param   strAssignType  the assignment type to include.  Can be a like string
	 * @param   fClearCiServerDocModels  if true clear ci server document models using CISClient
	 *
	 * @return  an Hashtable with result information (entry: 'numAssigns').
	 *
	 */
	public Hashtable clearAssignmentsByDocset( IDfId oDocsetId, String strStatus,
		String strAssignType, boolean fClearCiServerDocModels )
		throws CiException
	{
		IDfSession oSession=null;
		IDfSessionManager oSessionMgr=getImpersonationSessionMgr();
		IDocset oDocSet=null;
		IDfCollection oResults=null;
		Hashtable oReturnInfo=null;

		try
		{
			// Get docset:
			oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());
			oDocSet=(IDocset)(oSession.getObject(oDocsetId));

			// Clear all assignments:
			try
			{
				// Load assignemts:
				oResults=loadAssignmentsByDocset(oSession, oDocSet, strStatus, strAssignType);

				// Clear:
				oReturnInfo=clearResults(oResults);
			}
			finally
			{
				if (oResults!=null)
					oResults.close();
			}

			// Clear CI Server document models
			if( fClearCiServerDocModels )
			{
				// Determine if sending commands against test and/or production
				boolean clearTest=true;
				boolean clearProd=true;

				// Same selection as for categories: active targets production only, test targets
				// development only, and anything else targets both.
				if( "active".equals(strAssignType) )
				{
					clearTest=false;
				}
				else if( "test".equals(strAssignType) )
				{
					clearProd=false;
				}

				// Clear only test models
				if( clearTest )
				{
					try
					{
						mCiSharedInfo.getCISClientMgr("development").sendCommand(
							CommandFactory.createClearAssignmentsDocsetCommand(oDocsetId.toString(),
									CommandExecutionMode.TEST));
					}
					catch(IOException ex)
					{
						throw new CiException(ex,CiException.CIS_CONNECTION_ERROR);
					}
				}

				// Clear only prod models
				if( clearProd )
				{
					try
					{
						mCiSharedInfo.getCISClientMgr("production").sendCommand(
							CommandFactory.createClearAssignmentsDocsetCommand(oDocsetId.toString(),
									CommandExecutionMode.PRODUCTION));
					}
					catch(IOException ex)
					{
						throw new CiException(ex,CiException.CIS_CONNECTION_ERROR);
					}
				}
			}
		}
		catch(DfException e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
		finally
		{
			if (oSession!=null)
				oSessionMgr.release(oSession);
		}

		return oReturnInfo;
	}

	/**
	 * Generates a list of category suggestions for a document.
	 *
	 * @param documentId  the document object Id
	 * @param docsetId  the docset object Id
	 * @param host  the CI server host to use
	 *
	 * @return  <code>IMetadataSet</code> contents:
	 * <li>Category suggestions (separately)
	 *
	 *
	 * @see com.seldevia.ci.IMetadataSet
	 */
	public IMetadataSet suggestCategories( IDfId documentId, IDfId docsetId, String host) throws CiException
	{
		return suggestMetadata(documentId, docsetId, IDocProcessor.STYLE_MD_INCLUDE_CATEGORIES, host);
	}

	/**
	 * Generates a list of attribute suggestions for a document.
	 *
	 * @param documentId  the document object Id
	 * @param docsetId  document set (optional)
	 * @param host  the CI server host to use
	 *
	 * @return  <code>IMetadataSet</code> contents:
	 * <li>Attribute suggestions
	 *
	 *
	 * @see com.seldevia.ci.IMetadataSet
	 * @see com.seldevia.ci.IDocProcessor#suggestMetadata
	 */
	public IMetadataSet suggestAttributes( IDfId documentId, IDfId docsetId, String host) throws CiException
	{
		return suggestMetadata(documentId, docsetId, IDocProcessor.STYLE_MD_INCLUDE_ATTRIBUTES, host);
	}

	/**
	 * Generates a list of metadata suggestions for a document.
	 *
	 * @param documentId  the document object Id
	 * @param docsetId  document set (optional)
	 * @param host  the CI server host to use
	 *
	 * @return  <code>IMetadataSet</code> contents:
	 * <li>Category suggestions
	 * <li>Attribute suggestions
	 *
	 *
	 * @see com.seldevia.ci.IMetadataSet
	 * @see com.seldevia.ci.IDocProcessor#suggestMetadata
	 */
	public IMetadataSet suggestMetadata( IDfId documentId, IDfId docsetId, String host) throws CiException
	{
		return suggestMetadata(documentId, docsetId, IDocProcessor.STYLE_MD_INCLUDE_ALL, host);
	}

	/**
	 * Generates a list of metadata suggestions for a document according
	 * to the style specified.  Style is a bitmap where bit 0 indicates
	 * categories are to be returned, bit 1 indicates that attributes
	 * are to be returned and bit 2 indicates that folder links are to
	 * be returned.
	 *
	 * @param documentId  the document object Id
	 * @param docsetId  document set identifier (optional)
	 * @param  style  a bitmap of the metadata types to return
	 * @param  host  the CI server host to use
	 *
	 * @return  <code>IMetadataSet</code> contents:
	 * <li>Category suggestions (if indicated by style)
	 * <li>Attribute suggestions (if indicated by style)
	 *
	 *
	 * @see com.seldevia.ci.IMetadataSet
	 */
	public IMetadataSet suggestMetadata( IDfId documentId, IDfId docsetId, int style, String host) throws CiException
	{
		// Get the docset id
		String strDocsetId=docsetId==null?null:docsetId.toString();

		// Create the command
		ClassifyDocumentCommand classifyDocumentCommand=CommandFactory.createClassifyDocumentCommand(
				documentId.toString(), strDocsetId);

		// Send the command
		CISClientManager cisClientMgr=mCiSharedInfo.getCISClientMgr(host);
		// A processing error reported by the server raises an exception, so no partial metadata
		// set is returned.
		IMetadataSet metadataSet=new MetadataSet();

		try
		{
			cisClientMgr.sendCommand(classifyDocumentCommand);
		}
		catch(IOException e)
		{
			throw new CiException(e,CiException.CIS_CONNECTION_ERROR);
		}

		// Throw an exception if the processing failed
		if( classifyDocumentCommand.hasProcessingError() )
		{
			throw new CiException(classifyDocumentCommand.getProcessingException(),
				CiException.CI_SRV_DOC_PROCESSING_ERROR);
		}

		// Return suggestions
		try
		{
			// Get the folder links of the category assignments
			if( (style&IDocProcessor.STYLE_MD_INCLUDE_FOLDERS)!=0 && isAssignAsLinkEnabled() )
			{
				// Folder links are added only when the style asks for them and the docbase config
				// enables assign as link.
				int categoryAssignmentCount=classifyDocumentCommand.getAssignmentCount();

				for( int i=0;i<categoryAssignmentCount;i++ )
				{
					String strDocbaseFolder=getCategoryPath(classifyDocumentCommand.getCategoryId(i));
					IFolderLinkMetadata oFolderLinkMetadata = new FolderLinkMetadata();
					oFolderLinkMetadata.setSource("CI Server");
					oFolderLinkMetadata.setMethod(1);
					oFolderLinkMetadata.setFolderpath(strDocbaseFolder);
					metadataSet.addMetadata(oFolderLinkMetadata);
				}
			}
		}
		catch( DfException de )
		{
			throw new CiException(de);
		}


		// Get the category assignments
		if( (style&IDocProcessor.STYLE_MD_INCLUDE_CATEGORIES)!=0 )
		{
			int categoryAssignmentCount=classifyDocumentCommand.getAssignmentCount();

			for( int i=0;i<categoryAssignmentCount;i++ )
			{
				ICategoryMetadata categoryMetadata=metadataSet.newCategoryMetadata();

				categoryMetadata.setCategoryId(classifyDocumentCommand.getCategoryId(i));
				categoryMetadata.setCategoryName(classifyDocumentCommand.getCategoryName(i));
				categoryMetadata.setRelevance(classifyDocumentCommand.getAssignmentConfidence(i));
				// A suggestion counts as a candidate only for the candidate strength; every other
				// strength is marked as not a candidate.
				categoryMetadata.setIsCandidate(
					classifyDocumentCommand.getAssignmentStrength(i).equals(ClassifyDocumentCommand.AssignmentStrength.CANDIDATE_ASSIGN));

				metadataSet.addMetadata(categoryMetadata);
			}
		}

		// Get the attributes
		if( (style&IDocProcessor.STYLE_MD_INCLUDE_ATTRIBUTES)!=0 )
		{
			// Add all properties
			Iterator<String> propertyNames=classifyDocumentCommand.getPropertyNames();

			while( propertyNames.hasNext() )
			{
				String name=propertyNames.next();
				IAttributeMetadata propertyMetadata=metadataSet.newAttributeMetadata();

				propertyMetadata.setAttrName(name);
				propertyMetadata.setSource("CI Server");
				propertyMetadata.setMethod(11);
				propertyMetadata.setString(classifyDocumentCommand.getPropertyValue(name));
				metadataSet.addMetadata(propertyMetadata);
			}

			// Group target attributes
			Map<String,StringBuilder> targetAttrValues=new HashMap<String,StringBuilder>(20);
			// On-target categories that share a target attribute are joined into one
			// comma-separated value in assignment order. For example, "Finance" and "Legal" give
			// "Finance,Legal".
			int categoryAssignmentCount=classifyDocumentCommand.getAssignmentCount();

			for( int i=0;i<categoryAssignmentCount;i++ )
			{
				// Get the on target assignments
				if( classifyDocumentCommand.getAssignmentStrength(i).equals(ClassifyDocumentCommand.AssignmentStrength.ON_TARGET_ASSIGN) )
				{
					// Get the properties from this assignment (if they exist)
					String targetAttribute=classifyDocumentCommand.getTargetAttribute(i);
					String assignedCategory=classifyDocumentCommand.getCategoryName(i);

					// Is the target attribute already in the map
					StringBuilder targetAttrValue=targetAttrValues.get(targetAttribute);

					if( targetAttrValue==null )
					{
						// Add the assigned category as the first target attribute value
						targetAttrValue=new StringBuilder(assignedCategory);
						targetAttrValues.put(targetAttribute,targetAttrValue);
					}
					else
					{
						// Append additional target attribute values seperated by a comma
						targetAttrValue.append(',').append(assignedCategory);
					}
				}
			}

			// Create metadata elements for grouped target attributes
			for( Map.Entry<String,StringBuilder> targetAttr : targetAttrValues.entrySet() )
			{
				// The iteration order of the map is not defined, so grouped attributes may come
				// out in any order.
				String targetAttribute=targetAttr.getKey();
				String targetAttrValue=targetAttr.getValue().toString();
				IAttributeMetadata propertyMetadata=metadataSet.newAttributeMetadata();

				// Save the target attribute and the grouped attribute value
				propertyMetadata.setAttrName(targetAttribute);
				propertyMetadata.setSource("CI Server");
				propertyMetadata.setMethod(1);
				propertyMetadata.setString(targetAttrValue);
				metadataSet.addMetadata(propertyMetadata);
			}
		}

		return metadataSet;
	}

	/**
	 * Creates a production run for a docset.
	 *
	 * @param   strName  the name of the run
	 * @param   oDocsetId  the docset Id
	 * @param   strUser  the user that requested the run
	 * @param   fSetRunNow  whether the server should run the run immediately
	 * @param   fAutoSyncDocset  whether the user wants to synchronize the docset
	 * @param   fAutoSyncTax  whether the user wants to synchronize taxonomies associated with the docset
	 *
	 * @return  the created docset run
	 *
	 */
	public IDocsetRun createProductionRun( String strName, IDfId oDocsetId, String strUser,
		boolean fSetRunNow, boolean fAutoSyncDocset, boolean fAutoSyncTax )
		throws CiException
	{
		boolean fOwnsTransaction=false;
		IDocsetRun oDocsetRun=null;
		int iStatus=0;
		IDfSession oSpecialSession=null;

		try
		{
			// create run
			fOwnsTransaction=beginTransaction();
			oDocsetRun=createRun(strName, oDocsetId, "production", strUser, null, fSetRunNow);

			// The run is committed before the blocking sync so that it is stored before
			// processDocset runs.
			if (fOwnsTransaction)
				commitTransaction();

			// sync docset if requested, processDocset blocks:
			if (fAutoSyncDocset)
			{
				// Any status other than 10 is treated as a failed sync.
				iStatus=mCiSharedInfo.getSynchronizer().processDocset(oDocsetId, "production");

				// check for errors:
				if (iStatus != 10)
					throw new CiException(CiException.CI_E_SYNC_DOCSET_ERROR,
						CiRes.getString("CI.Error.SyncFailedAtProcessDocset", strName, String.valueOf(iStatus)));
			}

			// get a new session to return an up-to-date object:
			oSpecialSession=getSessionMgr().getSession(mCiSharedInfo.getDocbaseName());
			// The run is read again in a separate session so that the caller gets the state as
			// stored after the sync.
			oDocsetRun=(IDocsetRun)(oSpecialSession.getObject(oDocsetRun.getObjectId()));
		}
		catch(CiException e)
		{
			// The transaction was already committed above, so this abort only affects a
			// transaction still active at the time of the failure.
			abortTransaction();
			e.printStackTrace();
			throw e;
		}
		catch(Throwable e)
		{
			abortTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
		finally
		{
			if (oSpecialSession!=null)
				getSessionMgr().release(oSpecialSession);
		}

		return oDocsetRun;
	}

	/**
	 * Creates a test run for a docset.  Optionally fires a taxonomy into the
	 * test database for testing.
	 *
	 * @param   strName  the name of the run
	 * @param   oDocsetId  the docset Id
	 * @param   strUser  the user that requested the run
	 * @param   oTaxonomy  the taxonomy to be tested (optional)
	 * @param   fSetRunNow  whether the server should run the run immediately
	 * @param   fAutoSyncDocset  whether the user wants to synchronize the docset
	 * @param   fAutoSyncTax  whether the user wants to synchronize taxonomies associated with the docset
	 *
	 * @return  the created docset run
	 *
	 */
	public IDocsetRun createTestRun( String strName, IDfId oDocsetId, String strUser, ITaxonomy oTaxonomy,
		boolean fSetRunNow, boolean fAutoSyncDocset, boolean fAutoSyncTax )
		throws CiException
	{
		Collection<IDfId> taxonomies=null;

		if (oTaxonomy != null)
		{
			taxonomies=new HashSet<IDfId>(1);
			try
			{
				taxonomies.add(oTaxonomy.getObjectId());
			}
			catch(DfException e)
			{
				e.printStackTrace();
				throw new CiException(e);
			}
		}

		return createTestRun(strName, oDocsetId, strUser, taxonomies, fSetRunNow, fAutoSyncDocset, fAutoSyncTax);
	}

	/**
	 * Creates a test run for a docset.  Optionally fires a taxonomy into the
	 * test database for testing.
	 *
	 * @param   strName  the name of the run
	 * @param   oDocsetId  the docset Id
	 * @param   strUser  the user that requested the run
	 * @param   taxonomies  a collection of taxonomy Ids of the taxonomies to be tested (optional)
	 * @param   fSetRunNow  whether the server should run the run immediately
	 * @param   fAutoSyncDocset  whether the user wants to synchronize the docset
	 * @param   fAutoSyncTax  whether the user wants to synchronize taxonomies associated with the docset
	 *
	 * @return  the created docset run
	 *
	 */
	public IDocsetRun createTestRun( String strName, IDfId oDocsetId, String strUser,
		Collection<IDfId> taxonomies, boolean fSetRunNow, boolean fAutoSyncDocset, boolean fAutoSyncTax )
		throws CiException
	{
		boolean fOwnsTransaction=false;
		IDocsetRun oDocsetRun=null;
		int iStatus=0;
		IDfSession oSpecialSession=null;

		try
		{
			// create run
			fOwnsTransaction=beginTransaction();
			oDocsetRun=createRun(strName, oDocsetId, "test", strUser, taxonomies, fSetRunNow);

			if (fOwnsTransaction)
				commitTransaction();

			// sync docset if requested, processDocset blocks:
			if (fAutoSyncDocset)
			{
				// Test runs are synchronized against the development server.
				iStatus=mCiSharedInfo.getSynchronizer().processDocset(oDocsetId, "development");

				// check for errors:
				if (iStatus != 10)
					throw new CiException(CiException.CI_E_SYNC_DOCSET_ERROR,
						CiRes.getString("CI.Error.SyncFailedAtProcessDocset", strName, String.valueOf(iStatus)));
			}

			// get a new session to return an up-to-date object:
			oSpecialSession=getSessionMgr().getSession(mCiSharedInfo.getDocbaseName());
			oDocsetRun=(IDocsetRun)(oSpecialSession.getObject(oDocsetRun.getObjectId()));
		}
		catch(CiException e)
		{
			abortTransaction();
			e.printStackTrace();
			throw e;
		}
		catch(Throwable e)
		{
			abortTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
		finally
		{
			if (oSpecialSession!=null)
				getSessionMgr().release(oSpecialSession);
		}

		return oDocsetRun;
	}

	/**
	 * Updates (and runs) an existing docset run.
	 *
	 * @param   oDocsetRun  the docset run object to update
	 * @param   strUser  the user that requests the update
	 * @param   fSetRunNow  whether the server should run the run immediately
	 * @param   fIgnoreRunStatus  whether to ignore the run status.  If false,
	 *                            the run status must be different from 'started'
	 * @param   fAutoSyncDocset  whether the user wants to synchronize the docset
	 * @param   fAutoSyncTax  whether the user wants to synchronize taxonomies associated with the docset
	 *
	 * @return  the updated docset run
	 *
	 */
	public IDocsetRun updateRun( IDocsetRun oDocsetRun, String strUser,
		boolean fSetRunNow, boolean fIgnoreRunStatus, boolean fAutoSyncDocset,
		boolean fAutoSyncTax )
		throws CiException
	{
		boolean fOwnsTransaction=false;

		try
		{
			// Update run info:
			fOwnsTransaction=beginTransaction();
			// The run update is committed before the fresh read and the sync command below.
			oDocsetRun=updateRun(oDocsetRun, strUser, fSetRunNow, fIgnoreRunStatus);

			if (fOwnsTransaction)
			{
				fOwnsTransaction=false; // a failed commit is not followed by an abort
				commitTransaction();
			}
		}
		catch(DfException e)
		{
			throw new CiException(e);
		}
		finally
		{
			if (fOwnsTransaction)
				abortTransaction();
		}

		// Get docset run with a new session to get fresh info:
		IDfSession oSpecialSession=null;

		try
		{
			oSpecialSession=getSessionMgr().getSession(mCiSharedInfo.getDocbaseName());
			oDocsetRun=(IDocsetRun)(oSpecialSession.getObject(oDocsetRun.getObjectId()));
		}
		catch(DfException e)
		{
			throw new CiException(e);
		}
		finally
		{
			if (oSpecialSession!=null)
				getSessionMgr().release(oSpecialSession);
		}

		// Sync the docset if necessary:
		if (fAutoSyncDocset)
			try
			{
				// The sync is sent after the commit, so a failed send leaves the updated run
				// stored.
				IDfId docSetId=oDocsetRun.getDocsetId();
				Command command=CommandFactory.createSynchronizeDocSetCommand(docSetId.toString(), fSetRunNow);
				// The run type is used as the key to choose the CI server client.
				CISClientManager cisClientMgr=mCiSharedInfo.getCISClientMgr(oDocsetRun.getRunType());
				cisClientMgr.sendCommand(command);
			}
			catch(DfException e)
			{
				throw new CiException(e, CiException.CI_E_DFC_ERROR);
			}
			catch(IOException e)
			{
				throw new CiException(e, CiException.CIS_CONNECTION_ERROR);
			}

		return oDocsetRun;
	}

	/**
	 * Updates (and runs) an existing docset run.
	 *
	 * @param   oRun  the docset run object to update
	 * @param   strUser  the user that requested the run
	 * @param   fSetRunNow  whether the server should run the run immediately
	 * @param   fIgnoreRunStatus  whether to ignore the run 'IN PROGRESS' status.  If false,
	 *                            the run status must be different from 'started'
	 *
	 * @return  the updated docset run
	 *
	 */
	private IDocsetRun updateRun( IDocsetRun oRun, String strUser,
		boolean fSetRunNow, boolean fIgnoreRunStatus )
		throws DfException, CiException
	{
		IDfId oDocsetId=oRun.getDocsetId();
		IDfSession oSession=null;
		IDfSessionManager oSessionMgr=getSessionMgr();

		try
		{
			oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			// Specify docset run object
			String strQuery="dm_docset_run where r_object_id = '"+oRun.getObjectId()+"'";

			// Get docset run object:
			IDocsetRun docsetRunReadAgain=(IDocsetRun)(oSession.getObjectByQualification(strQuery));

			// Check if run object is valid:
			if (docsetRunReadAgain==null)
				throw new CiException(CiException.CI_E_DOCSET_RUN_UPDATE_INVALID_OBJECT,
					CiRes.getString("CI.Error.DocsetRunUpdateInvalidObject",
					oRun.getObjectName(),
					oRun.getDocsetId().getId()));

			// Check run status (IN PROGESS or not)
			if (!fIgnoreRunStatus
				&& docsetRunReadAgain.getRunStatus().equals("started"))
			{
				IDocset oDocset=(IDocset)(oSession.getObject(oDocsetId));
				throw new CiException(CiException.CI_E_DOCSET_RUN_IN_PROGRESS,
					CiRes.getString("CI.Error.DocsetRunInProgress",
					oRun.getObjectName(),
					oDocset.getObjectName(),
					oRun.getRunStatus()));
			}

			String strRunStatus;

			// The scheduled status follows the passed run object, not the copy read again above.
			if (fSetRunNow)
				// send 'run_now' status to CI Server:
				strRunStatus="run_now";
			else
				// send 'scheduled' status to CI Server:
				strRunStatus=oRun.getScheduleEnabled()?"scheduled":"not_scheduled";

			// Changes are made on the freshly read copy, and that copy is what is returned.
			docsetRunReadAgain.setRunOwner(strUser);
			docsetRunReadAgain.setRunStatus(strRunStatus);
			docsetRunReadAgain.setRunNow(fSetRunNow);
			docsetRunReadAgain.setEstimatedCount(getEstimatedCount(oSession, oDocsetId));
			docsetRunReadAgain.save();
			return docsetRunReadAgain;
		}
		finally
		{
			if (oSession!=null)
				oSessionMgr.release(oSession);
		}
	}

	/**
	 * Determines if a docset run has completed.
	 *
	 * @param   oRunId  The docset run id that will be checked for completion.
	 *
	 * @return boolean value indicates whether or not the run has completed.
	 *
	 */
	public boolean isComplete( IDfId oRunId )
		throws CiException
	{
		try
		{
			IDocsetRun oRun=findRun(oRunId);

			if (oRun==null)
				throw new CiException(CiException.CI_E_INVALID_OBJECT,
					CiRes.getString("CI.Error.InvalidObject", "dm_docset_run", oRunId.getId()));

			// Only the status "completed" counts as complete.
			return oRun.getRunStatus().equals("completed");
		}
		catch(CiException e)
		{
			throw e;
		}
		catch(DfException e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Gets the docset run progress.
	 *
	 * @param   oRunId  The docset run id that will be checked for progress.
	 *
	 * @return IDocsetRunProgress that holds the progress of the run.
	 *
	 */
	public IDocsetRunProgress getProgress( IDfId oRunId )
		throws CiException
	{
		try
		{
			IDocsetRun oRun=findRun(oRunId);

			if (oRun==null)
				throw new CiException(CiException.CI_E_INVALID_OBJECT,
					CiRes.getString("CI.Error.InvalidObject", "dm_docset_run", oRunId.getId()));

			return oRun.getProgress();
		}
		catch(CiException e)
		{
			throw e;
		}
		catch(DfException e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Terminates a dm_docset_run.
	 *
	 * @param   oRunId  the docset run Id
	 * @param   strUser  the user that requested the run
	 *
	 */
	public void terminate( IDfId oRunId, String strUser )
		throws CiException
	{
		try
		{
			IDocsetRun oRun=findRun(oRunId);

			// Terminating destroys the run object itself.
			if (oRun==null)
				throw new CiException(CiException.CI_E_INVALID_OBJECT,
					CiRes.getString("CI.Error.InvalidObject", "dm_docset_run", oRunId.getId()));

			// Destroy run:
			oRun.destroy();
		}
		catch(CiException e)
		{
			throw e;
		}
		catch(DfException e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Looks up a docset run.
	 *
	 * @param   oRunId  the docset run Id
	 *
	 * @return  the docset run object identified by oRunId
	 *
	 */
	private IDocsetRun findRun( IDfId oRunId )
		throws CiException
	{
		IDfSession oSession=null;
		IDfSessionManager oSessionMgr=getSessionMgr();

		try
		{
			oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());
			return (IDocsetRun)(oSession.getObject(oRunId));
		}
		catch(DfException e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
		finally
		{
			if (oSession!=null)
				oSessionMgr.release(oSession);
		}
	}

	/**
	 * Sets or clears an queue consumer association to a docset.
	 *
	 * @param   oDocsetId  the docset Id
	 * @param   strUser  the user that requested the bind/unbind
	 * @param   fBind  if true, bind the queue consumer to  the docset,
	 *                 otherwise unbind it
	 *
	 */
	public void setQueueBinding( IDfId oDocsetId, String strUser, boolean fBind )
		throws CiException
	{
		try
		{
			IDocset oDocset=findDocset(oDocsetId);

			if (oDocset==null)
				throw new CiException(CiException.CI_E_INVALID_OBJECT,
					CiRes.getString("CI.Error.InvalidObject", "dm_docset", oDocsetId.getId()));

			oDocset.setQueueBound(fBind);
			oDocset.save();
		}
		catch(CiException e)
		{
			throw e;
		}
		catch(DfException e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Performs an auto assignment of a document to a category.
	 * This action can also be used to remove an auto assignment.
	 *
	 * @param   oDocumentId  the document Id
	 * @param   oCategoryId  the category Id
	 * @param   strUser  the user performing the assignment
	 * @param   strAssignType  the type of assignment
	 * @param   oRunId  the dm_docset_run id associated with this auto assignment
	 * @param   iRelevance  the relevance integer (0-100) of the assignment
	 * @param   fIsOnTarget  if true, this action describes an on target
	 *                       assignment, otherwise a candidate assignment
	 *
	 */
	public void autoAssign( IDfId oDocumentId, IDfId oCategoryId, String strUser, String strAssignType,
		IDfId oRunId, int iRelevance, boolean fIsOnTarget )
		throws CiException
	{
		boolean fOwnsTransaction=false;

		try
		{
			fOwnsTransaction=beginImpersonatedTransaction();

			// start assignment action
			int iActionType=fIsOnTarget?IAssignAction.ACTION_TYPE_AUTO_ON_TARGET:IAssignAction.ACTION_TYPE_AUTO_CANDIDATE;
			// The assign type given here is used both for the lookup and for the stored record.
			IDocAssignInfo oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, strAssignType);
			loadAssignment(oDocAssignInfo, true, false);
			autoAssignHelper(oDocAssignInfo, strUser, iActionType, strAssignType, oRunId, iRelevance, true);

			// commit database changes
			if (fOwnsTransaction)
				commitImpersonatedTransaction();
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Automatic assignment or removal to be used internally in other methods.
	 *
	 * @param oDocAssignInfo  the document assign info
	 * @param strUser  the modifier
	 * @param iAssignActionType  the auto assign action type
	 * @param strAssignType  the assignment type
	 * @param oRunId  the run id (optional)
	 * @param iRelevance  the relevance
	 * @param fSaveDocument  whether to save the document
	 *
	 */
	private void autoAssignHelper( IDocAssignInfo oDocAssignInfo,
		String strUser, int iAssignActionType, String strAssignType, IDfId oRunId,
		int iRelevance, boolean fSaveDocument )
		throws DfException
	{
		boolean fAutoEnabled=mCiSharedInfo.getConfigurationMgr().isAutoProcessingEnabled();

		if (!fAutoEnabled)
			throw new CiException(CiException.CI_E_ILLEGAL_OPERATION,
				CiRes.getString("CI.Error.AutoAssignmentDisabled"));

		// Only the three automatic action types are accepted; anything else raises an
		// invalid-action error.
		if (iAssignActionType!=IAssignAction.ACTION_TYPE_AUTO_CANDIDATE
			&&iAssignActionType!=IAssignAction.ACTION_TYPE_AUTO_ON_TARGET
			&&iAssignActionType!=IAssignAction.ACTION_TYPE_AUTO_REMOVE)
			throw new CiException(CiException.CI_E_INVALID_ASSIGN_ACTION_TYPE,
				CiRes.getString("CI.Error.InvalidAssignActionType", String.valueOf(iAssignActionType)));

		IAssignAction oAssignAction=null;
		IAssignResult oAssignResult=null;

		// start assignment action
		oAssignAction=new AssignAction(iAssignActionType, "", oDocAssignInfo.getCurrentState(),
			oDocAssignInfo.getPrevState());
		oAssignResult=mAssignStateMachine.calculate(oAssignAction);
		oDocAssignInfo.setAssignType(strAssignType);
		oDocAssignInfo.setSaveDocument(fSaveDocument);
		manageAssignment(oDocAssignInfo, oAssignResult, oRunId, iRelevance, strUser);
	}

	/**
	 * Removes an assignment identified by document id, category id
	 * and assign type.
	 *
	 * @param   oDocumentId  the document Id
	 * @param   oCategoryId  the category Id
	 * @param   strUser  the user performing the assignment
	 * @param   strAssignType  the type of assignment
	 * @param   oRunId  the dm_docset_run id associated with this auto removal
	 *
	 */
	public void autoRemoveAssignment( IDfId oDocumentId, IDfId oCategoryId, String strUser,
		String strAssignType, IDfId oRunId )
		throws CiException
	{
		boolean fOwnsTransaction=false;

		try
		{
			fOwnsTransaction=beginImpersonatedTransaction();

			// start assignment action
			int iActionType=IAssignAction.ACTION_TYPE_AUTO_REMOVE;
			IDocAssignInfo oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, strAssignType);
			loadAssignment(oDocAssignInfo, true, false);
			// Removals always record the minimum relevance.
			autoAssignHelper(oDocAssignInfo, strUser, iActionType, strAssignType, oRunId, ICategoryAssign.MIN_RELEVANCE, true);

			// commit database changes
			if (fOwnsTransaction)
				commitImpersonatedTransaction();
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Process a removal of an assignment.  If the assignment did
	 * not previously exist, this call has no effect.
	 *
	 * @param   oDocumentId  the document object Id
	 * @param   oCategoryId  the category object Id
	 * @param   strUser  the user name to be set as modifier
	 * @param   strAssignType  the assignment type
	 * @param   oRunId  the runId to be set as last modifier
	 * @param   iRelevance  the relevance in percent (0-100)
	 *
	 */
	public void processAutoAssingment( IDfId oDocumentId, IDfId oCategoryId, String strUser,
		String strAssignType, IDfId oRunId, int iRelevance )
		throws CiException
	{
		boolean fOwnsTransaction=false;

		try
		{
			fOwnsTransaction=beginImpersonatedTransaction();

			// start assignment action
			int iActionType=IAssignAction.ACTION_TYPE_AUTO_REMOVE;
			// This runs as an automatic removal with the minimum relevance, the same as
			// autoRemoveAssignment.
			IDocAssignInfo oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, strAssignType);
			loadAssignment(oDocAssignInfo, true, false);
			autoAssignHelper(oDocAssignInfo, strUser, iActionType, strAssignType, oRunId, ICategoryAssign.MIN_RELEVANCE, true);

			// commit database changes
			if (fOwnsTransaction)
				commitImpersonatedTransaction();
		}
		catch(Throwable e)
		{
			abortImpersonatedTransaction();
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Update document metadata based on metadata <code>IMetadataSet</code> contents:
	 * <li>Document category assignments
	 * <li>Meta-data values for document attributes and their persistent document links
	 * (foldering)
	 *
	 * @param  oDocumentId  The document object id
	 * @param  oMetadata    The <code> IMetadataSet </code> that wraps meta-data records.
	 * @param  strAssignType assign type (active & test)
	 * @param  oRunId  the run ID to associate with this update.
	 * @param  fOverwrite  if true, overwrite existing assignments that are not referenced in oMetadata
	 *
	 *
	 * @see com.seldevia.ci.IMetadataSet
	 */
	public void updateDocumentMetadata( IDfId oDocumentId, IMetadataSet oMetadata,
		String strAssignType, IDfId oRunId, boolean fOverwrite )
		throws CiException
	{
		IDfSession oSession=null;
		IDfSessionManager oSessionMgr=getImpersonationSessionMgr();
		IDfDocument oDocument=null;
		boolean fOwnsTransaction=false;
		boolean fSuccess=true;

		try
		{
			fOwnsTransaction=beginImpersonatedTransaction();
			oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			// Get the document object
			try
			{
				IDfPersistentObject o=oSession.getObject(oDocumentId);

				if (o instanceof IDfDocument)
					oDocument=(IDfDocument)o;
			}
			catch(DfException e)
			{
				// Document is invalid, an exception is raised below:
			}

			// A missing object and an object that is not a document both fail with an
			// invalid-object error.
			if (oDocument==null)
				throw new CiException(CiException.CI_E_INVALID_OBJECT,
					CiRes.getString("CI.Error.InvalidObject", "dm_document", oDocumentId.getId()));

			// Update metadata:
			updateDocumentMetadata(oDocument, oMetadata, strAssignType, oRunId, fOverwrite);

			if (fOwnsTransaction)
				commitImpersonatedTransaction();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			fSuccess=false;
			throw new CiException(e);
		}
		finally
		{
			// The abort runs only after a failure, including a failed commit.
			if (!fSuccess)
				abortImpersonatedTransaction();

			if (oSession!=null)
				oSessionMgr.release(oSession);
		}
	}

	/**
	 * Update document metadata based on metadata <code>IMetadataSet</code> contents:
	 * <li>Document category assignments
	 * <li>Meta-data values for document attributes and their persistent document links
	 * (foldering)
	 *
	 * @param oDocument    The document object, must be the current version.
	 * @param oMetadata    The <code> IMetadataSet </code> that wraps meta-data records.
	 * @param  strAssignType assign type (active & test)
	 * @param  oRunId  the run ID to associate with the update
	 * @param  fOverwrite  overwrite existing assignments not part of metadata
	 *
	 *
	 * @see com.seldevia.ci.IMetadataSet
	 * @see com.seldevia.ci.imp.DocProcessor#updateDocumentMetadata
	 */
	private void updateDocumentMetadata( IDfDocument oDocument, IMetadataSet oMetadata,
		String strAssignType, IDfId oRunId, boolean fOverwrite )
		throws DfException
	{
		IDfCollection oResults=null;
		// Any of these vectors may be null, in which case its update step is skipped.
		Vector oMdCategories=oMetadata.getMetadata(1);
		Vector oMdAttributes=oMetadata.getMetadata(10);
		Vector oMdFolderLinks=oMetadata.getMetadata(11);
		boolean fSave=false;

		// get source name form metadata set
		String strUser=oMetadata.getSource();

		// Unreferenced assignments are removed before the new ones are applied, so the categories
		// named in the metadata are not removed again. Only assignments of the given assign type
		// are considered.
		if (fOverwrite)
			try
			{
				// get category assignments to be removed:
				oResults=loadAssignmentsByDocument(oDocument.getSession(), oDocument.getChronicleId(),
					null, strAssignType);

				// remove unreferenced assignments:
				fSave|=removeUnreferencedAssignments(oResults, oMdCategories, oDocument, strUser, oRunId);
			}
			finally
			{
				if (oResults!=null)
					oResults.close();
			}

		// step through category metadata and update
		// category assignments:
		if (oMdCategories!=null)
			fSave|=updateCategoryMetadata(oDocument, oMdCategories, strAssignType, oRunId);

		// step through attribute metadata and update
		// document attributes:
		if (oMdAttributes!=null)
			fSave|=updateAttributeMetadata(oDocument, oMdAttributes, strAssignType);

		// step through folder link metadata and update
		// folder links:
		if (oMdFolderLinks!=null)
			fSave|=updateFolderLinkMetadata(oDocument, oMdFolderLinks, strAssignType);

		// save document if necessary:
		if (fSave)
			safeSaveDocument(oDocument);
	}

	/**
	 * Loads all assignments of a document identified by its chronicle
	 * id filtered by assignment status.
	 *
	 * The collection returned by executing the generated query
	 * contains all assignments with assign_status like @param strStatus.
	 * Each result is a record of the following format:
	 *
	 * CatId, DocChronicleId, AssignType
	 *
	 * @param   oSession  the docbase session
	 * @param   oChronicleId  the document chronicle id
	 * @param   strStatus  the assignment status to include.  Can be a like string
	 * @param   strAssignType  the assignment type to include.  Can be a like string
	 *
	 * @return  an <code>IDfCollection</code> object
	 *
	 */
	private IDfCollection loadAssignmentsByDocument( IDfSession oSession,
		IDfId oChronicleId, String strStatus, String strAssignType )
		throws DfException
	{
		IDfCollection oResults=null;
		boolean fFilterByStatus=(strStatus!=null)&&(strStatus.length()!=0);
		boolean fFilterByAssignType=(strAssignType!=null)&&(strAssignType.length()!=0);

		// "%" would match every type, so it is treated the same as no type filter.
		if (fFilterByAssignType&&strAssignType.equals("%"))
			fFilterByAssignType=false;

		// Construct and execute query:
		IDfQuery oQuery=new DfQuery();
		int iIndex=0;
		StringBuffer strQuery=new StringBuffer(QUERY_LOAD_BY_DOCUMENT);
		// The id is inserted unescaped between the quotes of the template's final '' pair.
		iIndex=strQuery.toString().lastIndexOf("''")+1;
		strQuery.insert(iIndex, oChronicleId.getId());

		if (fFilterByAssignType)
		{
			iIndex=QUERY_ASSIGN_TYPE.indexOf("''")+1;
			strQuery.append(new StringBuffer(QUERY_ASSIGN_TYPE).insert(iIndex, escapeDqlLiteral(strAssignType)));
		}

		if (fFilterByStatus)
		{
			iIndex=QUERY_ASSIGN_STATUS.indexOf("''")+1;
			strQuery.append(new StringBuffer(QUERY_ASSIGN_STATUS).insert(iIndex, escapeDqlLiteral(strStatus)));
		}

		oQuery.setDQL(strQuery.toString());
		oResults=oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);
		return oResults;
	}

	/**
	 * Removes assignments that have are no longer referenced
	 * in the metadata set (oMdCategories.)
	 *
	 * @param   oResults  a dfc query result collection containing
	 *                    all assignments of document identified by oDocument
	 * @param   oMdCategories  category metadata elements from a metadata set
	 * @param   oDocument  the document
	 * @param   strUser  the user to be set for modification
	 * @param   oRunId  the run ID to set on the assignment
	 *
	 * @return  true if a document save is necessary
	 *
	 */
	private boolean removeUnreferencedAssignments( IDfCollection oResults, Vector oMdCategories,
		IDfSysObject oDocument, String strUser, IDfId oRunId )
		throws DfException
	{
		boolean fSave=false;

		if (oResults!=null)
		{
			Hashtable oMdCategoryTable=null;
			// Without category metadata, every assignment in the collection is removed.
			boolean fLookup=(oMdCategories!=null);

			if (fLookup)
			{
				// Create hashtable with category metadata elements using catid as hash key:
				oMdCategoryTable=new Hashtable(oMdCategories.size()*2+1);
				ICategoryMetadata oCategoryMetadata;

				for(int i=0; i<oMdCategories.size(); i++)
				{
					oCategoryMetadata=(ICategoryMetadata)(oMdCategories.elementAt(i));
					oMdCategoryTable.put(oCategoryMetadata.getCategoryId(), oCategoryMetadata);
				}
			}

			// Loop over query result collection (assignments):
			while(oResults.next())
			{
				IDfId oDocChronicalId=null;
				IDfId oCatId=null;
				String strAssignStatus=null;

				// Iterate over attributes:
				int iAttrCount=oResults.getAttrCount();

				for(int i=0; i<iAttrCount; i++)
				{
					IDfAttr oAttr=oResults.getAttr(i);
					String strName=oAttr.getName();

					if (strName.equals("category_id"))
						oCatId=oResults.getId(strName);
					else if (strName.equals("doc_chronicle_id"))
						oDocChronicalId=oResults.getId(strName);
					else if (strName.equals("assign_type"))
						strAssignStatus=oResults.getString(strName);
				}

				// Check if row is valid:
				if (oDocChronicalId!=null&&oCatId!=null&&strAssignStatus!=null)
				{
					// Rows missing the category, chronicle or type column are skipped.
					if (fLookup)
					{
						// Check if this assignment is referenced in the metadata:
						ICategoryMetadata oTmpCategoryMetadata=(ICategoryMetadata)(oMdCategoryTable.get(oCatId.getId()));

						if (oTmpCategoryMetadata==null)
						{
							// If not referenced, remove assignment
							clearAssignmentForDocument(oDocument, oCatId, strAssignStatus, strUser, oRunId);
							fSave=true;
						}
					}
					else
					{
						clearAssignmentForDocument(oDocument, oCatId, strAssignStatus, strUser, oRunId);
						fSave=true;
					}
				}
			}
		}

		return fSave;
	}

	/**
	 * Remove assignment based on assign type (test/active) form a document object.
	 *
	 * @param oDocument The document object to work on
	 * @param oCategoryId  the category id
	 * @param strAssignType  the assignment type
	 * @param  strUser  modifier name
	 * @param  oRunId  run id in not null
	 *
	 */
	private void clearAssignmentForDocument( IDfSysObject oDocument, IDfId oCategoryId,
		String strAssignType, String strUser, IDfId oRunId )
		throws DfException
	{
		IDocAssignInfo oDocAssignInfo=null;

		oDocAssignInfo=new DocAssignInfo(oDocument.getObjectId(), oCategoryId, strAssignType);
		oDocAssignInfo.setDocument(oDocument);
		// No new assignment object is created here, and the caller's document is kept so that its
		// changes are saved with the caller's single save.
		loadAssignment(oDocAssignInfo, false, true);

		int iActionType=IAssignAction.ACTION_TYPE_AUTO_REMOVE;
		autoAssignHelper(oDocAssignInfo, strUser, iActionType, strAssignType, oRunId, ICategoryAssign.MIN_RELEVANCE, false);
	}

	/**
	 * Updates category assignments based on category metadata contents.
	 *
	 * @param oDocument  the document object
	 * @param oMdCategories  the category metadata elements
	 * @param  strAssignType  the assignment type
	 * @param  oRunId  the runID
	 *
	 * @return  true if the document has to be saved
	 *
	 * @see com.seldevia.ci.IMetadataSet
	 */
	private boolean updateCategoryMetadata( IDfDocument oDocument, Vector oMdCategories,
		String strAssignType, IDfId oRunId )
		throws DfException
	{
		ICategoryMetadata oMdElement;
		IDocAssignInfo oDocAssignInfo=null;

		IDfId oDocumentId;
		IDfId oCategoryId;
		int iRelevance;
		String strSource;
		boolean fIsOnTarget;
		int iActionType;
		boolean fSave=false;

		// Iterate over all metadata elements:
		for(int i=0; i<oMdCategories.size(); i++)
		{
			// Extract metadata parameters:
			oMdElement=(ICategoryMetadata)(oMdCategories.elementAt(i));
			oDocumentId=oDocument.getObjectId(); // not in MD
			oCategoryId=new DfId(oMdElement.getCategoryId());
			iRelevance=oMdElement.getRelevance();
			strSource=oMdElement.getSource();
			fIsOnTarget=!oMdElement.getIsCandidate();
			iActionType=fIsOnTarget?IAssignAction.ACTION_TYPE_AUTO_ON_TARGET:IAssignAction.ACTION_TYPE_AUTO_CANDIDATE;

			// One assign info is reused for all elements; only the category changes between
			// iterations.
			if (i==0)
				oDocAssignInfo=new DocAssignInfo(oDocumentId, oCategoryId, strAssignType);
			else
				oDocAssignInfo.setCategoryId(oCategoryId);

			// set document to avoid useless requery:
			oDocAssignInfo.setDocument(oDocument);

			// load assignment (if it exists):
			loadAssignment(oDocAssignInfo, true, true);

			// Process only if category_object is valid:
			if (!isValidCategory(oDocAssignInfo))
				LogUtil.warn(this, "CI.Warning.UnknownCategoryInMetadataUpdate",
					new String[]{oCategoryId.getId(), oDocument.getObjectName()}, null);
			else
			{
				// Perform assignment:
				autoAssignHelper(oDocAssignInfo, strSource, iActionType, strAssignType, oRunId, iRelevance, false);

				// Unknown categories are logged and skipped, so a metadata set with only unknown
				// categories does not cause a save.
				if (!fSave)
					fSave=true;
			}
		}

		return fSave;
	}

	/**
	 * Checks whether the assign info refers to an existing category.
	 *
	 * @param oDocAssignInfo  the document assign info
	 *
	 * @return  true if the category is set
	 *
	 */
	private boolean isValidCategory( IDocAssignInfo oDocAssignInfo )
	{
		return oDocAssignInfo.getCategory()!=null;
	}

	/**
	 * Updates attribute values based on attribute metadata contents.
	 * Assignment as property is deactivated if
	 * strAssignType is equal to 'test'
	 *
	 * @param oDocument  the document object
	 * @param oMdAttributes  the attribute metadata elements
	 * @param  strAssignType  the assignment type
	 *
	 * @return true if the document has to be saved
	 *
	 */
	private boolean updateAttributeMetadata( IDfDocument oDocument, Vector oMdAttributes, String strAssignType )
		throws DfException
	{
		IAttributeMetadata oMdElement;
		String strAttrName;
		int iValueType;
		boolean fRepeating;
		int iCount;
		boolean fSave=false;

		// Check if attributes should be written at all.
		// Test assignments do not write the document.
		if (strAssignType.equals("test"))
			return false;

		// Process all attributes and lookup corresponding document attributes,
		// update document attribute if necessary:
		for(int i=0; i<oMdAttributes.size(); i++)
		{
			// Extract metadata parameters:
			oMdElement=(IAttributeMetadata)(oMdAttributes.elementAt(i));
			strAttrName=oMdElement.getAttrName();
			iValueType=oMdElement.getValueType();
			fRepeating=oMdElement.isAttrRepeating();
			iCount=0;

			// A save is flagged whenever the attribute exists, even if the value is unchanged or
			// the value type matches no case below. Attributes the document type lacks are skipped
			// silently.
			if (oDocument.hasAttr(strAttrName))
			{
				// Step through values:
				if (!fSave)
					fSave=true;

				// Whether the attribute is repeating comes from the metadata, not the document.
				// Repeating values replace all existing values.
				switch(iValueType)
				{
					case IAttributeMetadata.VALUE_TYPE_INTEGER:

						if (!fRepeating)
							oDocument.setInt(strAttrName, oMdElement.getInt());
						else
						{
							// Remove old attribute values:
							oDocument.removeAll(strAttrName); // remove all

							// Add new values:
							iCount=oMdElement.getValueCount();

							for(int j=0; j<iCount; j++)
								oDocument.appendInt(strAttrName, oMdElement.getRepeatingInt(j));
						}

						break;
					case IAttributeMetadata.VALUE_TYPE_STRING:

						if (!fRepeating)
							oDocument.setString(strAttrName, oMdElement.getString());
						else
						{
							// Remove old attribute values:
							oDocument.removeAll(strAttrName); // remove all

							// Add new values:
							iCount=oMdElement.getValueCount();

							for(int j=0; j<iCount; j++)
								oDocument.appendString(strAttrName, oMdElement.getRepeatingString(j));
						}

						break;
					case IAttributeMetadata.VALUE_TYPE_TIME:

						if (!fRepeating)
							oDocument.setTime(strAttrName, new DfTime(oMdElement.getTime()));
						else
						{
							// Remove old attribute values:
							oDocument.removeAll(strAttrName); // remove all

							// Add new values:
							iCount=oMdElement.getValueCount();

							for(int j=0; j<iCount; j++)
								oDocument.appendTime(strAttrName, new DfTime(oMdElement.getRepeatingTime(j)));
						}

						break;
				}
			}
		}

		return fSave;
	}

	/**
	 * Updates folder links based on folder link metadata contents.
	 * Assignment as folder link is deactivated if
	 * strAssignType is equal to 'test'
	 *
	 * @param oDocument  the document object
	 * @param oMdFolderLinks  the folder link metadata elements
	 * @param  strAssignType  the assignment type
	 *
	 * @return true if the document has to be saved
	 *
	 */
	private boolean updateFolderLinkMetadata( IDfDocument oDocument, Vector oMdFolderLinks, String strAssignType )
		throws DfException
	{
		// Check if folder links should be written at all.
		// Test assignments do not write the document.
		if (strAssignType.equals("test"))
			return false;

		IDfSession oSession=oDocument.getSession();
		IFolderLinkMetadata oMdElement;
		String strFolderpath;
		boolean fSave=false;

		// Link the document to each folder found by its path:
		for(int i=0; i<oMdFolderLinks.size(); i++)
		{
			oMdElement=(IFolderLinkMetadata)(oMdFolderLinks.elementAt(i));
			strFolderpath=oMdElement.getFolderpath();

			// Folder links are only ever added here, never removed, and a path that resolves to no
			// folder is skipped.
			IDfFolder oFolder=(IDfFolder)(oSession.getObjectByPath(strFolderpath));

			// Process only if folder is valid:
			if (oFolder!=null)
			{
				// Link document to folder:
				manageLink(oDocument, oFolder, true);

				if (!fSave)
					fSave=true;
			}
		}

		return fSave;
	}

	/**
	 * NOT YET IMPLEMENTED
     * Clears a document from existing models. The operation is blocking.
     *
     * @param   oDocsetId  the docset id
     * @param   iClearStyle  the clearing behavior
     *
     */
	public void clearDocumentModels( IDfId oDocsetId, int iClearStyle, String strHost )
		throws DfException
	{
		// This always throws.
		Logger.logError(this, "Not implemented !!!");
		throw new RuntimeException("DocProcessor.clearDocumentModels Not implemented !!!");
	}

	/**
	 * Loads all assignments of a category filtered by assignment status.
	 * Optionally, includes all descendants.
	 *
	 * The collection returned by executing the generated query
	 * contains all assignments with assign_status like @param strStatus.
	 * Each result is a record of the following format:
	 *
	 * CatId, DocChronicleId, AssignType
	 *
	 * @param   oSession  the session
	 * @param   oCategory  the category
	 * @param   strStatus  the assignment status to include.  Can be a like string
	 * @param   strAssignType  the assignment type to include.  Can be a like string
	 * @param   fIncludeChildren  if true, descendants will also be included
	 *
	 * @return  an <code>IDfCollection</code> object
	 *
	 */
	private IDfCollection loadAssignmentsByCategory( IDfSession oSession,
		ICategory oCategory, String strStatus, String strAssignType,
		boolean fIncludeChildren )
		throws DfException
	{
		IDfCollection oResults=null;
		boolean fFilterByStatus=(strStatus!=null)&&(strStatus.length()!=0);
		boolean fFilterByAssignType=(strAssignType!=null)&&(strAssignType.length()!=0);

		if (fFilterByAssignType&&strAssignType.equals("%"))
			fFilterByAssignType=false;

		// Construct and execute query:
		IDfQuery oQuery=new DfQuery();
		int iIndex=0;
		String strDescendClause=null;
		StringBuffer strQuery=new StringBuffer(QUERY_LOAD_BY_CATEGORY);
		iIndex=strQuery.toString().lastIndexOf("''")+1;
		strQuery.insert(iIndex, oCategory.getObjectId().toString());

		if (fIncludeChildren)
		{
			iIndex=QUERY_FOLDER_CLAUSE.indexOf("''")+1;
			strDescendClause=new StringBuffer(QUERY_FOLDER_CLAUSE).insert(iIndex, oCategory.getObjectId().getId())
				.toString();
			// After the category id has been inserted, no "''" is left, so the last single quote
			// marks the end of the id literal. The folder clause therefore lands inside the
			// parentheses and the condition becomes "(b.r_object_id='X' or folder(ID('X'),
			// descend))".
			iIndex=strQuery.toString().lastIndexOf("'")+1;
			strQuery.insert(iIndex, strDescendClause);
		}

		if (fFilterByAssignType)
		{
			iIndex=QUERY_ASSIGN_TYPE.indexOf("''")+1;
			strQuery.append(new StringBuffer(QUERY_ASSIGN_TYPE).insert(iIndex, escapeDqlLiteral(strAssignType)));
		}

		if (fFilterByStatus)
		{
			iIndex=QUERY_ASSIGN_STATUS.indexOf("''")+1;
			strQuery.append(new StringBuffer(QUERY_ASSIGN_STATUS).insert(iIndex, escapeDqlLiteral(strStatus)));
		}

		oQuery.setDQL(strQuery.toString());
		oResults=oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);
		return oResults;
	}

	/**
	 * Clears the assignment and the document of a query result.
	 *
	 * @param   oResults  the query result to be cleared
	 *
	 * @return  a refer to a <code>Hashtable</code> with result information
	 *
	 */
	private Hashtable clearResults( IDfCollection oResults )
		throws DfException
	{
		// Each row is cleared separately, and the first failure stops the loop with the earlier
		// rows already cleared.
		int iAssignmentsCleared=0;

		if (oResults!=null)
			// Clear assignments:
			while(oResults.next())
			{
				IDfId oDocChronicalId=null;
				IDfId oCatId=null;
				String strAssignStatus=null;

				// Iterate over attributes:
				int iAttrCount=oResults.getAttrCount();

				for(int i=0; i<iAttrCount; i++)
				{
					IDfAttr oAttr=oResults.getAttr(i);
					String strName=oAttr.getName();

					if (strName.equals("category_id"))
						oCatId=oResults.getId(strName);
					else if (strName.equals("doc_chronicle_id"))
						oDocChronicalId=oResults.getId(strName);
					else if (strName.equals("assign_type"))
						strAssignStatus=oResults.getString(strName);
				}

				// Clear valid assignments:
				if (oDocChronicalId!=null&&oCatId!=null&&strAssignStatus!=null)
				{
					// The third column holds the row's assign type, and it is passed as the
					// assignment type.
					clearAssignment(oDocChronicalId, oCatId, strAssignStatus);
					iAssignmentsCleared++;
				}
			}

		// Return result:
		Hashtable oReturnInfo=new Hashtable(2);
		// The count is stored as a string; it is "0" for a null or empty collection.
		oReturnInfo.put("numAssigns", String.valueOf(iAssignmentsCleared));
		return oReturnInfo;
	}

	/**
	 * Clears an assignment by deleting the assignment and the
	 * cabinet link.
	 *
	 * @param   oDocumentId  the document chronicle id
	 * @param   oCategoryId  the category id to which operation is applied
	 * @param   strAssignType  the assignment type
	 *
	 */
	private void clearAssignment( IDfId oDocumentId, IDfId oCategoryId, String strAssignType )
		throws CiException
	{
		try
		{
			// Search for the current document
			StringBuffer curdoc=new StringBuffer("SELECT r_object_id FROM dm_document WHERE i_chronicle_id='")
				.append(oDocumentId.getId()).append("'");
			IDfQuery oQuery=new DfQuery();
			oQuery.setDQL(curdoc.toString());

			IDfSessionManager oSessionMgr=getImpersonationSessionMgr();
			IDfSession oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			IDfSysObject curDoc;

			try
			{
				IDfCollection col=oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);

				try
				{
					// Only the first row is used. No row, or a row with other than one column,
					// fails the whole clear.
					if (col.next()&&col.getAttrCount()==1)
						// If we found the current document, let's work on this...
						curDoc=(IDfSysObject)oSession.getObject(col.getId("r_object_id"));
					else
						// Without a current document nothing can be done, cancel everything.
						throw new CiException("Can't find CURRENT document for i_chronicle_id "+oDocumentId.getId());
				}
				finally
				{
					col.close();
				}
			}
			finally
			{
				oSessionMgr.release(oSession);
			}

			// Load assignment, don't save document yet:
			IDocAssignInfo oDocAssignInfo=new DocAssignInfo(oDocumentId, curDoc, oCategoryId, strAssignType);
			// Passing false means no assignment object is created, and the document found above is
			// used.
			loadAssignment(oDocAssignInfo, false, false);
			// Destroying before the document updates lets the folder link and target attribute
			// value be removed; the null result passed below counts as unassigned.
			ICategoryAssign oAssignment=oDocAssignInfo.getCategoryAssign();

			// destroy assignment:
			oAssignment.destroy();

			// manage document link and attr
			manageDocumentUpdates(oDocAssignInfo, null, true);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
	}

	/**
	 * Loads an assignment identified by document chronicle id and
	 * category id.  Creates a new object if none exists and fCreateNew is true.
	 *
	 * @param   oDocAssignInfo  the document assign info object
	 * @param   fCreateNew  create a new empty assignment object if
	 *                      no assignment exists
	 * @param   fKeepDocument  if false, a new document object is read from the database
	 *
	 */
	private void loadAssignment( IDocAssignInfo oDocAssignInfo, boolean fCreateNew, boolean fKeepDocument )
		throws DfException
	{
		IDfSessionManager oSessionMgr=getImpersonationSessionMgr();
		IDfSession oSession=null;

		// get required objects:
		IDfId oCategoryId=oDocAssignInfo.getCategoryId();
		String strParentId=oCategoryId.getId();
		IDfSysObject oDocument=oDocAssignInfo.getDocument();
		String strAssignType=oDocAssignInfo.getAssignType();

		try
		{
			oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			// reload document if necessary:
			if (!fKeepDocument||oDocument==null)
				oDocument=(IDfSysObject)(oSession.getObject(oDocAssignInfo.getDocumentId()));

			ICategory oCategory=(ICategory)(oSession.getObject(oCategoryId));
			// Assignments are keyed by chronicle id, so one assignment covers every version of the
			// document.
			String strChronicleId=oDocument.getChronicleId().getId();

			// try to lookup any existing assignment, qualify by assign type
			String strQuery="dm_category_assign where parent_id = '"+strParentId
				+"' and child_id = '"+strChronicleId+"' and assign_type='"+escapeDqlLiteral(strAssignType)+"'";
			// The lookup is qualified by assign type, so a document can hold a separate active and
			// test assignment for the same category.
			ICategoryAssign oAssignment=(ICategoryAssign)(oSession.getObjectByQualification(strQuery));

			// set objects and IDs:
			oDocAssignInfo.setDocument(oDocument);
			oDocAssignInfo.setCategory(oCategory);

			if (oAssignment==null)
			{
				// return unborn state:
				IAssignState oState=new AssignState("", false);
				// With no stored assignment, the current and previous states are both the unborn
				// state with status "". manageAssignment relies on this empty previous status to
				// destroy instead of rolling back.
				oDocAssignInfo.setCurrentState(oState);
				oDocAssignInfo.setPrevState(oState);

				// create new assignment if no exists:
				if (fCreateNew)
				{
					// The new object is not saved here. It is only persisted when saveAssignment
					// runs.
					oAssignment=(ICategoryAssign)(oSession.newObject("dm_category_assign"));
					oDocAssignInfo.setCategoryAssign(oAssignment);
					oDocAssignInfo.setIsNew(true);
				}

				return;
			}

			// save assignment in DocAssignInfo object:
			oDocAssignInfo.setCategoryAssign(oAssignment);
			oDocAssignInfo.setIsNew(false);
			oDocAssignInfo.setAssignType(strAssignType);

			// construct current state:
			String strStatus=oAssignment.getAssignStatus();
			// Any status that begins with "assigned" counts as assigned, for both the current and
			// the previous state.
			boolean fIsAssigned=strStatus.startsWith("assigned");
			IAssignState oState=new AssignState(strStatus, fIsAssigned);
			oDocAssignInfo.setCurrentState(oState);

			// construct previous state:
			strStatus=oAssignment.getPrevAssignStatus();
			fIsAssigned=strStatus.startsWith("assigned");
			oState=new AssignState(strStatus, fIsAssigned);
			oDocAssignInfo.setPrevState(oState);
		}
		finally
		{
			if (oSession!=null)
				oSessionMgr.release(oSession);
		}
	}

	/**
	 * Loads all assignments associated with the last run of a docset
	 * filtered by assignment status.
	 *
	 * The collection returned by executing the generated query
	 * contains all assignments with assign_status like @param strStatus.
	 * Each result is a record of the following format:
	 *
	 * CatId, DocChronicleId, AssignType
	 *
	 * @param   oSession  the session
	 * @param   oDocset  the docset
	 * @param   strStatus  the assignment status to include.  Can be a like string
	 * @param   strAssignType  the assignment type to include.  Can be a like string
	 *
	 * @return  an <code>IDfCollection</code> object, null if the docset has no last run
	 *
	 */
	private IDfCollection loadAssignmentsByDocset( IDfSession oSession,
		IDocset oDocset, String strStatus, String strAssignType )
		throws DfException
	{
		IDfCollection oResults=null;
		boolean fFilterByStatus=(strStatus!=null)&&(strStatus.length()!=0);
		boolean fFilterByAssignType=(strAssignType!=null)&&(strAssignType.length()!=0);

		if (fFilterByAssignType&&strAssignType.equals("%"))
			fFilterByAssignType=false;

		// Lookup last run id:
		IDfId oRunId=oDocset.getLastRunId();

		// A docset without a last run yields null, which clearResults reports as zero cleared
		// assignments.
		if (oRunId==null)
			return null;

		// Construct and execute query:
		IDfQuery oQuery=new DfQuery();
		int iIndex=0;
		StringBuffer strQuery=new StringBuffer(QUERY_LOAD_BY_DOCSET);
		iIndex=strQuery.toString().lastIndexOf("''")+1;
		// Only assignments stamped with the docset's last run id match.
		strQuery.insert(iIndex, oRunId.toString());

		if (fFilterByAssignType)
		{
			iIndex=QUERY_ASSIGN_TYPE.indexOf("''")+1;
			strQuery.append(new StringBuffer(QUERY_ASSIGN_TYPE).insert(iIndex, escapeDqlLiteral(strAssignType)));
		}

		if (fFilterByStatus)
		{
			iIndex=QUERY_ASSIGN_STATUS.indexOf("''")+1;
			strQuery.append(new StringBuffer(QUERY_ASSIGN_STATUS).insert(iIndex, escapeDqlLiteral(strStatus)));
		}

		oQuery.setDQL(strQuery.toString());
		oResults=oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);
		return oResults;
	}

	/**
	 * Doubles single quotes so that a value can be embedded in a DQL string literal.
	 *
	 * @param   strValue  the value, may be null
	 *
	 * @return  the escaped value, or null if strValue is null
	 *
	 */
	private static String escapeDqlLiteral( String strValue )
	{
		// For example, O'Brien becomes O''Brien.
		return strValue==null?null:strValue.replace("'", "''");
	}

	/**
	 * Retrieves a session manager instance.
	 *
	 * @return  an <code>IDfSessionManager</code> object.
	 *
	 */
	private final IDfSessionManager getSessionMgr()
	{
		return mCiSharedInfo.getConfigurationMgr().getSessionMgr(false);
	}

	/**
	 * Begins a transaction on the session manager if none is active.
	 *
	 * @return  true if a new transaction was started
	 *
	 */
	private boolean beginTransaction()
		throws DfServiceException
	{
		IDfSessionManager oMgr=getSessionMgr();

		if (!oMgr.isTransactionActive())
		{
			oMgr.beginTransaction();
			return true;
		}

		return false;
	}

	/**
	 * Creates a docset run object.
	 *
	 * @param   strName  the run name
	 * @param   oDocsetId  the docset id
	 * @param   strType  the run type
	 * @param   strUser  the user executing this action
	 * @param   taxonomies  the taxonomy ids to set on the run (optional)
	 * @param   fSetRunNow  sets the run now flag
	 *
	 * @return  a newly create docset run object
	 *
	 */
	private IDocsetRun createRun( String strName, IDfId oDocsetId, String strType,
		String strUser, Collection<IDfId> taxonomies, boolean fSetRunNow )
		throws DfException
	{
		String strDocsetId=oDocsetId.getId();
		IDfSession oSession=null;
		IDfSessionManager oSessionMgr=getSessionMgr();
		String strParent=mCiSharedInfo.getConfigurationMgr().getRunsAdminPath();

		try
		{
			oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			// Check availability of run for this docset
			String strQuery="dm_docset_run where docset_id = '"+strDocsetId+"'";
			// Only one run is kept per docset; an existing run is destroyed before a new one is
			// created.
			IDocsetRun oRun=(IDocsetRun)(oSession.getObjectByQualification(strQuery));
			String strRunStatus=null;

			// If a run exists, destroy it:
			if (oRun!=null)
			{
				oRun.destroy();
				oRun=null;
			}

			// Create new docset run:
			oRun=(IDocsetRun)(oSession.newObject("dm_docset_run"));

			// The schedule flag is read from the object just created, so it reflects the new
			// object's initial value.
			if (fSetRunNow)
				// send 'run_now' status to CI Server:
				strRunStatus="run_now";
			else
				// send 'scheduled' status to CI Server:
				strRunStatus=oRun.getScheduleEnabled()?"scheduled":"not_scheduled";

			// Set run object attributes:
			oRun.setFullText(false);
			oRun.setObjectName(strName);
			oRun.setDocsetId(oDocsetId);
			oRun.setRunOwner(strUser);
			oRun.setRunType(strType);
			oRun.setRunStatus(strRunStatus);
			oRun.setRunNow(fSetRunNow);
			oRun.setEstimatedCount(getEstimatedCount(oSession, oDocsetId));
			
			// Taxonomy ids are stored in the collection's iteration order, starting at index 0.
			if (taxonomies != null)
			{
				int index=0;
				for(IDfId taxonomy : taxonomies)
					oRun.setRepeatingId("taxonomy_id", index++, taxonomy);
			}

			// Link to administration folder and save:
			oRun.link(strParent);
			// The run is linked to the runs admin folder before this save.
			oRun.save();

			// Update docset:
			IDocset oDocset=findDocset(oDocsetId);

			if (oDocset==null)
				throw new CiException(CiException.CI_E_INVALID_OBJECT,
					CiRes.getString("CI.Error.InvalidObject", "dm_docset", oDocsetId.getId()));

			// The docset points at the newest run; loadAssignmentsByDocset uses this id.
			oDocset.setLastRunId(oRun.getObjectId());
			oDocset.save();
			return oRun;
		}
		finally
		{
			if (oSession!=null)
				oSessionMgr.release(oSession);
		}
	}

	/**
	 * Gets the estimated count for a docset run.
	 *
	 * @param   oSession      the docbase session in which to execute the query
	 * @param   oDocsetId     the Id of the docset to be evaluated
	 *
	 * @return  the estimated count, 0 if the query yielded no results
	 *
	 */
	private int getEstimatedCount( IDfSession oSession, IDfId oDocsetId )
		throws DfException
	{
		IDfCollection oRes=null;

		try
		{
			// Lookup docset object
			IDocset oDocset=findDocset(oDocsetId);

			if (oDocset==null)
				throw new CiException(CiException.CI_E_INVALID_OBJECT,
					CiRes.getString("CI.Error.InvalidObject", "dm_docset", oDocsetId.getId()));

			// Construct query from docset:
			String strQuery=DocbaseUtil.getDocsetQueryAsString(oDocset);
			// The match is case-insensitive and cuts at the first "from". For example, "select
			// r_object_id from dm_document where ..." becomes "select count(*) as item_count from
			// dm_document where ...".
			String strQueryLower=strQuery.toLowerCase();
			int iIndex=strQueryLower.indexOf("from");

			if (iIndex<0)
				return 0;

			// Execute the count query and read the result:
			DfQuery oQuery=new DfQuery();
			int iCount=0;
			oQuery.setDQL("select count(*) as item_count "+strQuery.substring(iIndex));
			oRes=oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);

			// A query that returns no row gives 0.
			if (oRes.next())
				iCount=oRes.getInt("item_count");

			return iCount;
		}
		catch(CiException e)
		{
			throw e;
		}
		finally
		{
			if (oRes!=null)
				oRes.close();
		}
	}

	/**
	 * Commits the active transaction of the session manager.
	 */
	private void commitTransaction()
		throws DfServiceException
	{
		IDfSessionManager oMgr=getSessionMgr();

		if (oMgr.isTransactionActive())
			oMgr.commitTransaction();
	}

	/**
	 * Aborts the active transaction of the session manager.
	 */
	private void abortTransaction()
	{
		try
		{
			IDfSessionManager oMgr=getSessionMgr();

			if (oMgr.isTransactionActive())
				oMgr.abortTransaction();
		}
		catch(DfServiceException e)
		{
			LogUtil.error(this, "CI.Error.AbortTransaction", null, e);
		}
	}

	/**
	 * Looks up a docset.
	 *
	 * @param   oDocsetId  the docset Id
	 *
	 * @return  the docset object
	 *
	 */
	private IDocset findDocset( IDfId oDocsetId )
		throws CiException
	{
		IDfSession oSession=null;
		IDfSessionManager oSessionMgr=getSessionMgr();

		try
		{
			oSession=oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());
			return (IDocset)(oSession.getObject(oDocsetId));
		}
		catch(DfException e)
		{
			e.printStackTrace();
			throw new CiException(e);
		}
		finally
		{
			if (oSession!=null)
				oSessionMgr.release(oSession);
		}
	}

	/**
	 * Gets the category path for the category id passed in.
	 *
	 * @param   categoryId     the id of the category to look for
	 *
	 * @return  a string containing the category path, empty string if not found.
	 *
	 */
	private String getCategoryPath( String categoryId )
		throws DfException
	{
		IDfSession session=null;
		IDfSessionManager sessionMgr=getImpersonationSessionMgr();

		try
		{
			String categoryPath="";

			// get session
			session=sessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			// build query
			String strCategoryPath="select r_object_id from dm_category where r_object_id = '"+escapeDqlLiteral(categoryId)+"'";
			IDfQuery dfQuery=new DfQuery();
			dfQuery.setDQL(strCategoryPath);
			IDfCollection collection=dfQuery.execute(session,IDfQuery.DF_EXEC_QUERY);

			try
			{
				// iterate through the result set and take the folder path of the category
				while(collection.next())
				{
					IDfSysObject category=(IDfSysObject)session.getObject(collection.getId("r_object_id"));
					// The category is read as a folder, and its first folder path is taken. The
					// method returns "" when no row matches.
					categoryPath=((IDfFolder)category).getFolderPath(0);
				}
			}
			finally
			{
				collection.close();

				if (session!=null)
					sessionMgr.release(session);
			}

			return categoryPath;
		}
		catch(DfException de)
		{
			throw new DfException(de);
		}
	}

	/**
	 * Determines if assign as link is turned on.
	 *
	 * @return  a boolean
	 *
	 */
	private boolean isAssignAsLinkEnabled()
		throws DfException
	{
		IDfSession session=null;
		IDfSessionManager sessionMgr=getImpersonationSessionMgr();

		try
		{
			// get session
			session=sessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			// build query
			String strQueryAssignAsLink="select * from dm_ci_config";
			IDfQuery dfQuery=new DfQuery();
			dfQuery.setDQL(strQueryAssignAsLink);
			IDfCollection collection=dfQuery.execute(session,IDfQuery.DF_EXEC_QUERY);
			collection.next();

			try
			{
				// Only the first row of dm_ci_config is read; any non-zero value enables linking.
				// This reads the docbase row directly instead of the configuration manager value.
				return collection.getInt("assign_as_link")==0?false:true;
			}
			finally
			{
				collection.close();

				if (session!=null)
					sessionMgr.release(session);
			}
		}
		catch(DfException de)
		{
			throw new DfException(de);
		}
	}
}
