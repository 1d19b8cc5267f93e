/*
 * Manages category assignments of repository documents, together with the docset runs, work queues
 * and remote model calls around them. Public entry points open a transaction on one of two session
 * managers and build a DocAssignInfo, which loadAssignment fills. The shared AssignStateMachine
 * turns the requested action into a new state. manageAssignment, saveAssignment and
 * manageDocumentUpdates then persist that state and may link the document into the category folder
 * or write the category name into a target attribute. The begin helpers report whether they
 * started a transaction, so nested calls leave the commit to the outermost caller.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.IAttributeMetadata;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryAssign;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.ICategoryMetadata;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiSharedInfo;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.IDocsetRunProgress;
import com.seldevia.ci.IFolderLinkMetadata;
import com.seldevia.ci.IMetadataSet;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.MetadataSet;
import com.seldevia.ci.imp.helper.AssignAction;
import com.seldevia.ci.imp.helper.AssignState;
import com.seldevia.ci.imp.helper.AssignStateMachine;
import com.seldevia.ci.imp.helper.DocAssignInfo;
import com.seldevia.ci.imp.helper.IAssignResult;
import com.seldevia.ci.imp.helper.IDocAssignInfo;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.ciservices.defs.IDocProcessorSrv;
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
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;

import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation for IDocProcessor
 */
public class DocProcessor implements IDocProcessor {

    /**
     * Event name stored on queue items created for automatic processing; queue uses
     * QUEUE_EVENT_MANUAL_PROCESS instead when the manual user's queue is chosen.
     */
    public final static String QUEUE_EVENT_AUTO_PROCESS = "ci_auto_process";

    public final static String QUEUE_EVENT_MANUAL_PROCESS = "ci_manual_process";

    /**
     * Priority and mail flag are passed unchanged to every IDfSysObject.queue call made by queue,
     * for automatic and manual items alike.
     */
    public final static int QUEUE_PRIORITY = 1;

    public final static boolean QUEUE_IS_MAIL = false;

    /**
     * One state machine instance serves every assignment action of this processor; each helper
     * builds an AssignAction from the current and previous state that loadAssignment read, and
     * asks it for the resulting state.
     */
    private AssignStateMachine mAssignStateMachine = null;

    /**
     * Source of the configuration manager, docbase name and synchronizer; every session,
     * transaction and feature switch in this class is read through it at call time, never copied
     * into fields.
     */
    private ICiSharedInfo mCiSharedInfo = null;

    /**
     * Each query template ends in an empty literal ''; the loaders insert the value one character
     * after lastIndexOf("''"), which is between the two quotes. Here the value is the docset's
     * last run ID, so the query selects assignments stamped with that run.
     */
    private static final String QUERY_LOAD_BY_DOCSET
            = "select distinct b.r_object_id as category_id, " +
            "a.child_id as doc_chronicle_id, a.assign_type as assign_type " +
            "from dm_category b, dm_category_assign a " +
            "where a.parent_id=b.r_object_id and (a.run_id='')";

    /**
     * Filled with the category's object ID; when subfolders are requested, the folder clause is
     * inserted right after the closing quote so that it lands inside the parenthesis, giving
     * (b.r_object_id='X' or folder(ID('X'), descend)) for category X.
     */
    private static final String QUERY_LOAD_BY_CATEGORY
            = "select distinct b.r_object_id as category_id, " +
            "a.child_id as doc_chronicle_id, a.assign_type as assign_type " +
            "from dm_category b, dm_category_assign a " +
            "where a.parent_id=b.r_object_id and (b.r_object_id='')";

    /**
     * Filled with a document chronicle ID, so assignments recorded for any version of the document
     * match.
     */
    private static final String QUERY_LOAD_BY_DOCUMENT
            = "select distinct b.r_object_id as category_id, " +
            "a.child_id as doc_chronicle_id, a.assign_type as assign_type " +
            "from dm_category b, dm_category_assign a " +
            "where a.parent_id=b.r_object_id and (a.child_id='')";

    /**
     * Optional filter appended after the base query's closing parenthesis; the value is quoted
     * with quoteDqlLiteral and inserted between the quotes, so the type active yields and
     * a.assign_type='active'.
     */
    private static final String QUERY_ASSIGN_TYPE = " and a.assign_type=''";

    /**
     * Compares with like rather than equality, so a status value may carry DQL wildcards, such as
     * assigned% for every status beginning with assigned.
     */
    private static final String QUERY_ASSIGN_STATUS = " and a.assign_status like ''";

    /**
     * Used only by loadAssignmentsByCategory; its placeholder receives the same category ID as the
     * base query.
     */
    private static final String QUERY_FOLDER_CLAUSE = " or folder(ID(''), descend)";

    /**
     * Creates a new instance of DocProcessor
     */
    public DocProcessor(CiSharedInfo inCiSharedInfo) {
        // Every other method dereferences mCiSharedInfo without a null check, so the shared info
        // passed here must not be null.
        mCiSharedInfo = inCiSharedInfo;
        mAssignStateMachine = new AssignStateMachine();
    }

    public IMetadataSet newMetadataSet()
            throws CiException {
        // Returns a new MetadataSet on each call; nothing of this processor is attached to it, and
        // callers fill it before handing it to updateDocumentMetadata.
        return new MetadataSet();
    }

    /**
     * Queue a single document
     *
     * @param inDocumentId documentID
     * @param inQueueName not used; the queue user comes from the configuration
     * @param inQueueInactive true to queue for manual processing even when automatic processing is enabled
     */
    public void queue(IDfId inDocumentId, String inQueueName, boolean inQueueInactive)
            throws CiException {
        IDfSession session = null;
        IDfSessionManager sessionMgr = getSessionMgr();

        try {
            // Automatic queuing needs both the configuration switch and a caller that did not ask
            // for inactive queuing; if either is false the document goes to the manual user's
            // queue.
            boolean queueAuto = mCiSharedInfo.getConfigurationMgr().isAutoProcessingEnabled()
                    && !inQueueInactive;
            // The same flag later picks the event name and message, so queue name and event always
            // agree: the auto user goes with ci_auto_process, the manual user with
            // ci_manual_process.
            String queueName = (queueAuto)
                    ? mCiSharedInfo.getConfigurationMgr().getAutoUser()
                    : mCiSharedInfo.getConfigurationMgr().getManualUser();

            // Uses the non-impersonated session manager; the session is released in finally
            // whether queuing succeeds or fails.
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());

            // Check for an existing queued item based on the doc ID and queue name
            String where = "dmi_queue_item where item_id = '" + inDocumentId.getId()
                    + "' and name = '" + queueName + "' and delete_flag=0 ";
            // delete_flag=0 restricts the duplicate check to queue items not flagged as deleted
            // for this document and queue name.
            IDfQueueItem queueItem = (IDfQueueItem) session.getObjectByQualification(where);

            // If queue item is found, do NOT queue again
            if (queueItem != null) {
                String[] params = new String[]{inDocumentId.getId().toString(), queueName};
                // A duplicate is only logged as a warning with the document ID and queue name; the
                // method still returns normally and creates nothing.
                LogUtil.warn(this, "CI.Warning.DuplicateQueueItem", params, null);
            } else {
                // The document is fetched only when a new item will be created, so no object is
                // loaded for duplicates.
                IDfSysObject document = (IDfSysObject) session.getObject(inDocumentId);

                if (queueAuto) {
                    document.queue(queueName,
                            QUEUE_EVENT_AUTO_PROCESS,
                            QUEUE_PRIORITY,
                            QUEUE_IS_MAIL,
                            new DfTime(),
                            CiRes.getString("CI.Msg.QueueAutoProcMessage"));
                } else {
                    document.queue(queueName,
                            QUEUE_EVENT_MANUAL_PROCESS,
                            QUEUE_PRIORITY,
                            QUEUE_IS_MAIL,
                            new DfTime(),
                            CiRes.getString("CI.Msg.QueueManualProcMessage"));
                }
            }
        } catch (DfException ex) {
            // Repository errors are printed and rethrown wrapped in CiException, so callers handle
            // one exception type.
            ex.printStackTrace();
            throw new CiException(ex);
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    public void queue(Vector inDocumentIds, String inQueueName, boolean inQueueInactive)
            throws CiException {
        // Queues each ID in order through the single-document method; each call opens and releases
        // its own session, and a failure stops the loop with the earlier documents already queued.
        int nDocuments = inDocumentIds.size();
        for (int i = 0; i < nDocuments; i++)
            queue((IDfId) inDocumentIds.elementAt(i), inQueueName, inQueueInactive);
    }

    public void dismissFromQueue(IDfId inDocumentId, String inQueueName)
            throws CiException {
        IDfSession session = null;
        IDfSessionManager sessionMgr = getSessionMgr();

        try {
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());
            // Removal goes through session.dequeue with the given ID alone; assignFromQueue calls
            // this method with the queue item ID it was handed.
            session.dequeue(inDocumentId);
        } catch (DfException ex) {
            ex.printStackTrace();
            throw new CiException(ex);
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    public void dismissFromQueue(Vector inDocumentIds, String inQueueName)
            throws CiException {
        // Dismisses each ID in turn; a failure stops the loop and leaves the earlier items already
        // dismissed.
        int nDocuments = inDocumentIds.size();
        for (int i = 0; i < nDocuments; i++)
            dismissFromQueue((IDfId) inDocumentIds.elementAt(i), inQueueName);
    }

    public void assignFromQueue(IDfId inQueueItemId, IDfId inCategoryId, String inQueueName, boolean inDismiss)
            throws CiException {
        IDfSession session = null;
        // Same session manager whose transaction is begun below, so the queue item lookup runs
        // under the impersonated identity.
        IDfSessionManager sessionMgr = getImpersonationSessionMgr();
        IDfQueueItem queueItem = null;
        boolean txTransaction = false;

        try {
            // Begun before manualAssign runs; manualAssign's own begin then finds the transaction
            // active and returns false, so the single commit below covers the assignment and the
            // optional dismissal.
            txTransaction = beginImpersonatedTransaction();
            session = sessionMgr.getSession(mCiSharedInfo.getConfigurationMgr().getDocbaseName());
            queueItem = (IDfQueueItem) session.getObject(inQueueItemId);

            // The queue item's item ID is the document. Skipping workflow makes this a direct
            // manual assignment (action 2) rather than a request, and the queue name is recorded
            // as the assignment modifier.
            manualAssign(queueItem.getItemId(), inCategoryId, inQueueName, true);

            // Clean up queue
            if (inDismiss) {
                // Runs only after manualAssign has returned without error, so a failed assignment
                // leaves the item in the queue.
                dismissFromQueue(inQueueItemId, inQueueName);
            }

            if (txTransaction) {
                commitImpersonatedTransaction();
            }
        } catch (Throwable tx) {
            // Any Throwable aborts the active impersonated transaction, including one begun by an
            // outer caller, and is rethrown as CiException.
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    public void assignFromQueue(Vector inQueueItemIds, Vector inCategoryIds, String inQueueName, boolean inDismiss)
            throws CiException {
        // Every queue item is assigned to every category, n times m single calls; for example 2
        // items and 3 categories give 6 assignments. Dismissal is deferred until all categories of
        // an item are done, hence false inside the inner loop.
        int nDocuments = inQueueItemIds.size();
        int nCategories = inCategoryIds.size();

        for (int i = 0; i < nDocuments; i++) {
            IDfId queueItemId = (IDfId) inQueueItemIds.elementAt(i);

            for (int j = 0; j < nCategories; j++) {
                assignFromQueue(queueItemId, (IDfId) inCategoryIds.elementAt(j), inQueueName, false);
            }

            // Clean up queue
            if (inDismiss) dismissFromQueue(queueItemId, inQueueName);
        }
    }

    public void manualAssign(IDfId inDocumentId, IDfId inCategoryId, String inCategoryModifier, boolean inSkipWorkflow)
            throws CiException {
        boolean txTransaction = false;

        try {
            // Each single-document manual action runs in its own impersonated transaction unless a
            // caller already opened one, in which case the caller commits.
            txTransaction = beginImpersonatedTransaction();
            // Starts from the assign type active; manual actions only ever act on active
            // assignments, and manualAssignHelper sets the type to active again before saving.
            DocAssignInfo assignInfo = new DocAssignInfo(inDocumentId, inCategoryId, "active");
            // inCreate true prepares a new dm_category_assign object when none exists; preloaded
            // false fetches the document because nothing is loaded yet.
            loadAssignment(assignInfo, true, false);
            // doSafeSave true saves the document right after its link or attribute is changed,
            // since no batch save follows in this path.
            manualAssignHelper(assignInfo, inCategoryModifier, inSkipWorkflow, true);
            if (txTransaction) {
                commitImpersonatedTransaction();
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public void manualAssign(IDfId inDocumentId, IDfId inCategoryId, String inCategoryModifier)
            throws CiException {
        // Passes inSkipWorkflow false, so the configured manual workflow decides between a request
        // (action 3) and a direct assignment (action 2).
        manualAssign(inDocumentId, inCategoryId, inCategoryModifier, false);
    }

    public void manualAssign(Vector inDocumentIds, Vector inCategoryIds, String inCategoryModifier, boolean inSkipWorkflow)
            throws CiException {
        try {
            // Documents are processed one at a time, each in its own transaction: a failure on one
            // document aborts only the transaction currently open, and documents handled before it
            // stay committed.
            int nDocuments = inDocumentIds.size();
            int nCategories = inCategoryIds.size();
            IDocAssignInfo assignInfo = null;
            boolean batchUpdate = false;
            boolean txTransaction = false;

            for (int i = 0; i < nDocuments; i++) {
                IDfId documentId = (IDfId) inDocumentIds.elementAt(i);
                txTransaction = beginImpersonatedTransaction();

                for (int j = 0; j < nCategories; j++) {
                    IDfId categoryId = (IDfId) inCategoryIds.elementAt(j);

                    // The first category loads the document from the repository; later categories
                    // reuse that same document object (preloaded true), so link and attribute
                    // changes from all categories accumulate on it before the single save below.
                    if (j == 0) {
                        assignInfo = new DocAssignInfo(documentId, categoryId, "active");
                        loadAssignment(assignInfo, true, false);
                    } else {
                        assignInfo.setCategoryId(categoryId);
                        loadAssignment(assignInfo, true, true);
                    }

                    // doSafeSave false defers the document save; the assignment objects themselves
                    // are still saved one by one in saveAssignment.
                    manualAssignHelper(assignInfo, inCategoryModifier, inSkipWorkflow, false);
                }

                // Saves the document once after all its categories; a checked-out document keeps
                // its lock through saveLock.
                safeSaveDocument(assignInfo.getDocument());
                if (txTransaction) {
                    commitImpersonatedTransaction();
                }
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public void manualAssign(Vector inDocumentIds, Vector inCategoryIds, String inCategoryModifier)
            throws CiException {
        // Passes inSkipWorkflow false, so the configuration decides whether each assignment
        // becomes a request.
        manualAssign(inDocumentIds, inCategoryIds, inCategoryModifier, false);
    }

    public void manualRemoveAssignment(IDfId inDocumentId, IDfId inCategoryId, String inCategoryModifier, boolean inSkipWorkflow)
            throws CiException {
        boolean txTransaction = false;

        try {
            // One impersonated transaction wraps load, state change, assignment save and document
            // update.
            txTransaction = beginImpersonatedTransaction();
            DocAssignInfo assignInfo = new DocAssignInfo(inDocumentId, inCategoryId, "active");
            // inCreate false: when no assignment exists none is prepared, and the state machine
            // sees the empty default state.
            loadAssignment(assignInfo, false, false);
            // The configured workflow decides between a removal request (action 5) and a direct
            // removal (action 4) unless inSkipWorkflow is set.
            manualRemoveHelper(assignInfo, inCategoryModifier, inSkipWorkflow, true);
            if (txTransaction) {
                commitImpersonatedTransaction();
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public void manualRemoveAssignment(IDfId inDocumentId, IDfId inCategoryId, String inCategoryModifier)
            throws CiException {
        // Delegates with workflow left to the configuration.
        manualRemoveAssignment(inDocumentId, inCategoryId, inCategoryModifier, false);
    }

    public void manualRemoveAssignment(Vector inDocumentIds, Vector inCategoryIds, String inCategoryModifier, boolean inSkipWorkflow)
            throws CiException {
        try {
            int nDocuments = inDocumentIds.size();
            int nCategories = inCategoryIds.size();
            IDocAssignInfo assignInfo = null;
            boolean batchUpdate = false;
            boolean txTransaction = false;

            for (int i = 0; i < nDocuments; i++) {
                IDfId documentId = (IDfId) inDocumentIds.elementAt(i);
                // Same per-document transaction and preloaded-document pattern as the batch
                // manualAssign, but assignments are loaded without creating new ones.
                txTransaction = beginImpersonatedTransaction();

                for (int j = 0; j < nCategories; j++) {
                    IDfId categoryId = (IDfId) inCategoryIds.elementAt(j);

                    if (j == 0) {
                        assignInfo = new DocAssignInfo(documentId, categoryId, "active");
                        loadAssignment(assignInfo, false, false);
                    } else {
                        assignInfo.setCategoryId(categoryId);
                        loadAssignment(assignInfo, false, true);
                    }

                    // doSafeSave false; the document is saved once after all categories below.
                    manualRemoveHelper(assignInfo, inCategoryModifier, inSkipWorkflow, false);
                }

                // Saves the document after the last category, which is when unlinking and
                // attribute removal become visible in the repository.
                safeSaveDocument(assignInfo.getDocument());
                if (txTransaction) {
                    commitImpersonatedTransaction();
                }
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public void manualRemoveAssignment(Vector inDocumentIds, Vector inCategoryIds, String inCategoryModifier)
            throws CiException {
        // Delegates with workflow left to the configuration.
        manualRemoveAssignment(inDocumentIds, inCategoryIds, inCategoryModifier, false);
    }

    public void manualConfirm(IDfId inDocumentId, IDfId inCategoryId, String inCategoryModifier)
            throws CiException {
        boolean txTransaction = false;

        try {
            txTransaction = beginImpersonatedTransaction();
            DocAssignInfo assignInfo = new DocAssignInfo(inDocumentId, inCategoryId, "active");
            // Confirmation may prepare a new assignment object when none exists, unlike rejection,
            // which loads with inCreate false.
            loadAssignment(assignInfo, true, false);
            // Confirmation is sent as action 9 whatever the workflow setting is; approve and
            // reject never read the workflow switch that assign and remove consult.
            manualApproveHelper(assignInfo, inCategoryModifier, true, true);
            if (txTransaction) {
                commitImpersonatedTransaction();
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public void manualConfirm(Vector inDocumentIds, Vector inCategoryIds, String inCategoryModifier)
            throws CiException {
        try {
            int nDocuments = inDocumentIds.size();
            int nCategories = inCategoryIds.size();
            IDocAssignInfo assignInfo = null;
            boolean batchUpdate = false;
            boolean txTransaction = false;

            for (int i = 0; i < nDocuments; i++) {
                IDfId documentId = (IDfId) inDocumentIds.elementAt(i);
                // One transaction per document, committed after that document's save, as in the
                // batch manualAssign.
                txTransaction = beginImpersonatedTransaction();

                for (int j = 0; j < nCategories; j++) {
                    IDfId categoryId = (IDfId) inCategoryIds.elementAt(j);

                    if (j == 0) {
                        assignInfo = new DocAssignInfo(documentId, categoryId, "active");
                        loadAssignment(assignInfo, true, false);
                    } else {
                        assignInfo.setCategoryId(categoryId);
                        loadAssignment(assignInfo, true, true);
                    }

                    // Each category is confirmed in turn against the same document object; the
                    // document is saved once afterwards.
                    manualApproveHelper(assignInfo, inCategoryModifier, true, false);
                }

                safeSaveDocument(assignInfo.getDocument());
                if (txTransaction) {
                    commitImpersonatedTransaction();
                }
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public void manualReject(IDfId inDocumentId, IDfId inCategoryId, String inCategoryModifier)
            throws CiException {
        boolean txTransaction = false;

        try {
            txTransaction = beginImpersonatedTransaction();
            DocAssignInfo assignInfo = new DocAssignInfo(inDocumentId, inCategoryId, "active");
            // Loads without creating, so rejecting a pair with no assignment hands the empty
            // default state to the state machine.
            loadAssignment(assignInfo, false, false);
            // false selects the reject action, code 10.
            manualApproveHelper(assignInfo, inCategoryModifier, false, true);
            if (txTransaction) {
                commitImpersonatedTransaction();
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public void manualReject(Vector inDocumentIds, Vector inCategoryIds, String inCategoryModifier)
            throws CiException {
        try {
            int nDocuments = inDocumentIds.size();
            int nCategories = inCategoryIds.size();
            IDocAssignInfo assignInfo = null;
            boolean batchUpdate = false;
            boolean txTransaction = false;

            for (int i = 0; i < nDocuments; i++) {
                IDfId documentId = (IDfId) inDocumentIds.elementAt(i);
                txTransaction = beginImpersonatedTransaction();

                for (int j = 0; j < nCategories; j++) {
                    IDfId categoryId = (IDfId) inCategoryIds.elementAt(j);

                    if (j == 0) {
                        assignInfo = new DocAssignInfo(documentId, categoryId, "active");
                        // First category loads the document, later ones reuse it, so all
                        // rejections for this document end in one save.
                        loadAssignment(assignInfo, false, false);
                    } else {
                        assignInfo.setCategoryId(categoryId);
                        loadAssignment(assignInfo, false, true);
                    }

                    // doSafeSave false; the save follows after the loop over categories.
                    manualApproveHelper(assignInfo, inCategoryModifier, false, false);
                }

                safeSaveDocument(assignInfo.getDocument());
                if (txTransaction) {
                    commitImpersonatedTransaction();
                }
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public Hashtable clearAssignmentsByCategory(IDfId inCategoryId, String inAssignStatus, String inAssignType,
                                                boolean inSubfolders)
            throws CiException {
        // Delegating overload that also clears the document models on the server.
        return clearAssignmentsByCategory(inCategoryId, inAssignStatus, inAssignType, inSubfolders, true);
    }

    public Hashtable clearAssignmentsByCategory(IDfId inCategoryId, String inAssignStatus, String inAssignType,
                                                boolean inSubfolders, boolean inClearDocumentModels)
            throws CiException {
        IDfSession session = null;
        IDfQuery query = null;
        IDfCollection collection = null;
        IDfSysObject category = null;
        IDfSysObject document = null;
        // Reads through the impersonation manager; each matched row is then cleared by
        // clearAssignment in its own impersonated transaction unless one is already active.
        IDfSessionManager sessionMgr = getImpersonationSessionMgr();

        try {
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());
            // The fetched object is cast to ICategory when passed on, so the ID must name a
            // category.
            category = (IDfSysObject) session.getObject(inCategoryId);
            collection = loadAssignmentsByCategory(session, (ICategory) category, inAssignStatus,
                    inAssignType, inSubfolders);

            // Clears every matched assignment and closes the collection; the returned table
            // carries the number of cleared rows under numAssigns.
            Hashtable result = clearResultsAndCloseCollection(collection);

            // Clear any document models
            if (inClearDocumentModels) {
                boolean developmentModel = true;
                boolean productionModel = true;

                // The assign type picks which server models are cleared: active clears only
                // production, test clears only development, and any other value, including null,
                // clears both. Clear style 0 is passed to the server unchanged.
                if ("active".equals(inAssignType)) {
                    developmentModel = false;
                } else if ("test".equals(inAssignType)) {
                    productionModel = false;
                }

                if (developmentModel)
                    clearAllDocumentModels(0, "development");
                if (productionModel)
                    clearAllDocumentModels(0, "production");
            }

            // Returned only after model clearing, so a failure on the server side raises an
            // exception even though the assignments are already cleared.
            return result;
        } catch (DfException dfe) {
            dfe.printStackTrace();
            throw new CiException(dfe);
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }


    public Hashtable clearAssignmentsByDocset(IDfId inDocsetId, String inAssignStatus, String inAssignType)
            throws CiException {
        return clearAssignmentsByDocset(inDocsetId, inAssignStatus, inAssignType, true);
    }

    public Hashtable clearAssignmentsByDocset(IDfId inDocsetId, String inAssignStatus, String inAssignType,
                                              boolean inClearDocumentModels)
            throws CiException {
        IDfSession session = null;
        IDfSessionManager sessionMgr = getImpersonationSessionMgr();
        IDfQuery query = null;
        IDfCollection collection = null;
        IDfCollection value = null;
        IDfSysObject category = null;
        IDfSysObject document = null;

        try {
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());
            // The docset's last run ID scopes the query; with no last run the loader returns null
            // and the result reports numAssigns 0.
            IDocset docset = (IDocset) session.getObject(inDocsetId);
            collection = loadAssignmentsByDocset(session, docset, inAssignStatus, inAssignType);

            // Every assignment stamped with the last run is cleared and counted, each through
            // clearAssignment.
            Hashtable result = clearResultsAndCloseCollection(collection);

            // Clear any document models
            if (inClearDocumentModels) {
                boolean developmentModel = true;
                boolean productionModel = true;

                // Same type-to-model mapping as clearing by category, but only the models for this
                // docset are cleared.
                if ("active".equals(inAssignType)) {
                    developmentModel = false;
                } else if ("test".equals(inAssignType)) {
                    productionModel = false;
                }

                if (developmentModel)
                    clearDocumentModels(inDocsetId, 0, "development");
                if (productionModel)
                    clearDocumentModels(inDocsetId, 0, "production");
            }

            return result;
        } catch (DfException dfe) {
            dfe.printStackTrace();
            throw new CiException(dfe);
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }


    public IMetadataSet suggestCategories(IDfId inDocumentId, IDfId inDocsetId, String inServer)
            throws CiException {
        // Thin overloads forward a fixed metadata-type code to the general suggestMetadata: 1
        // here, 2 in suggestAttributes and 255 in the three-argument suggestMetadata.
        return suggestMetadata(inDocumentId, inDocsetId, 1, inServer);
    }

    public IMetadataSet suggestAttributes(IDfId inDocumentId, IDfId inDocsetId, String inServer)
            throws CiException {
        return suggestMetadata(inDocumentId, inDocsetId, 2, inServer);
    }

    public IMetadataSet suggestMetadata(IDfId inDocumentId, IDfId inDocsetId, String inServer)
            throws CiException {
        return suggestMetadata(inDocumentId, inDocsetId, 255,
                inServer);
    }

    public IMetadataSet suggestMetadata(IDfId inDocumentId, IDfId inDocsetId, int inMetadataType, String inServer)
            throws CiException {
        IDfSession session = null;
        IDfSessionManager sessionMgr = getSessionMgr();
        String server = null;
        boolean production = false;
        boolean development = false;

        try {
            // Server name resolution: null, empty or localhost in any case uses the local
            // registry; production or development in any case reads the host from the CI
            // configuration; any other string is used as a host name.
            if (inServer != null && inServer.length() != 0 && !inServer.equalsIgnoreCase("localhost")) {
                if (inServer.equalsIgnoreCase("production")) {
                    production = true;
                } else if (inServer.equalsIgnoreCase("development")) {
                    development = true;
                } else {
                    server = inServer;
                }
            } else {
                server = "localhost";
            }

            // Get user name and ticket so we can call the server as this user
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());

            // The configuration is looked up only for the two symbolic names; a missing
            // configuration is reported as CI_E_CONFIG_LOAD before any remote call is made.
            if (production || development) {
                ICiConfig ciConfig = DocbaseUtil.findConfig(session);

                if (ciConfig == null) {
                    throw new CiException(CiException.CI_E_CONFIG_LOAD, CiRes.getString("CI.Error.ConfigLoadError"));
                } else if (production) {
                    server = ciConfig.getCiServerHostProd();
                } else {
                    server = ciConfig.getCiServerHostDev();
                }
            }

            String userName = session.getLoginUserName();
            String userTicket = session.getLoginTicket();

            // Get docset so its ID can be passed to the server
            IDfTypedObject docset = findDocset(inDocsetId);
            // The docset is fetched to confirm it exists; its object ID, read from the fetched
            // object, is what the server receives.
            if (docset == null) {
                throw new CiException(CiException.CI_E_INVALID_OBJECT,
                        CiRes.getString("CI.Error.InvalidObject", "dm_docset", inDocsetId.getId()));
            }

            IDocProcessorSrv docProcessor = null;

            try {
                Registry registry = null;

                // getRegistry() without a host contacts the registry on the local host at the
                // default RMI port; with a host it uses that host's default port. Both branches
                // look up the stub under the name stored at the resource key
                // CI.DocProcessor.RmiName.
                if (server.equals("localhost")) {
                    registry = LocateRegistry.getRegistry();
                    docProcessor = (IDocProcessorSrv) registry.lookup(CiRes.getString("CI.DocProcessor.RmiName"));
                } else {
                    registry = LocateRegistry.getRegistry(server);
                    docProcessor = (IDocProcessorSrv) registry.lookup(CiRes.getString("CI.DocProcessor.RmiName"));
                }

                // Returns the server's metadata set directly; the docbase name, document ID,
                // docset ID, login name, ticket and type code are all sent as strings or ints.
                return docProcessor.suggestMetadata(mCiSharedInfo.getDocbaseName(),
                        inDocumentId.getId(),
                        docset.getObjectId().getId(),
                        userName,
                        userTicket,
                        inMetadataType);
            } catch (ConnectException cex) {
                // ConnectException is a subclass of RemoteException and must be caught first to
                // get the message naming the server; other remote and lookup failures map to
                // CIS_CONNECTION_ERROR without that message.
                throw new CiException(CiException.CIS_CONNECTION_ERROR,
                        CiRes.getString("CI.Error.NoCis", server));
            } catch (RemoteException rex) {
                throw new CiException(rex, CiException.CIS_CONNECTION_ERROR);
            } catch (NotBoundException nex) {
                throw new CiException(nex, CiException.CIS_CONNECTION_ERROR);
            } catch (RuntimeException rex) {
                throw new CiException(rex, CiException.CI_E_GENERAL_ERROR);
            }
        } catch (CiException ex) {
            // CiExceptions raised inside, including those mapped from remote errors above, pass
            // through unchanged; a DfException becomes CI_E_DFC_ERROR and a runtime error
            // CI_E_GENERAL_ERROR.
            throw ex;
        } catch (DfException dex) {
            throw new CiException(dex, CiException.CI_E_DFC_ERROR);
        } catch (RuntimeException rex) {
            throw new CiException(rex, CiException.CI_E_GENERAL_ERROR);
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    public IDocsetRun createProductionRun(String inRunName, IDfId inDocsetId,
                                          String inRunOwner, boolean inRunNow, boolean inSynchronize,
                                          boolean isModelBuild)
            throws CiException {
        IDfSession session = null;
        boolean transaction = false;
        boolean started = false;
        int result = 0;
        IDocsetRun docsetRun = null;

        try {
            // Uses the non-impersonated manager; createRun writes the run and the docset's
            // lastRunId within this transaction.
            transaction = beginTransaction();
            IDfTypedObject object = createRun(inRunName, inDocsetId, "production", inRunOwner,
                    null, inRunNow);

            if (transaction) {
                // Committed before synchronizing: when this method began the transaction and
                // synchronization then fails, abortTransaction finds nothing active and the newly
                // created run stays in the repository.
                commitTransaction();
            }

            if (inSynchronize) {
                // Production runs synchronize against the production model.
                result = mCiSharedInfo.getSynchronizer().processDocset(inDocsetId, "production");

                // 10 signals a successful synchronization
                if (result != 10) {
                    throw new CiException(CiException.CI_E_SYNC_DOCSET_ERROR,
                            CiRes.getString("CI.Error.SyncFailedAtProcessDocset", inRunName, String.valueOf(result)));
                }
            }

            session = getSessionMgr().getSession(mCiSharedInfo.getDocbaseName());
            IDfId docsetRunId = object.getObjectId();
            // The run is read again by object ID through a fresh session rather than returning the
            // object created inside createRun.
            docsetRun = (IDocsetRun) session.getObject(docsetRunId);
            return docsetRun;
        } catch (CiException ex) {
            // Both catch blocks call abortTransaction, which only acts if a transaction is still
            // active on the manager.
            abortTransaction();
            ex.printStackTrace();
            throw ex;
        } catch (Throwable tx) {
            abortTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        } finally {
            if (session != null) {
                getSessionMgr().release(session);
            }
        }
    }

    public IDocsetRun createTestRun(String inRunName, IDfId inDocsetId,
                                    String inRunOwner, ITaxonomy inTaxonomy, boolean inRunNow,
                                    boolean inSynchronize, boolean isModelBuild)
            throws CiException {
        IDfSession session = null;
        boolean transaction = false;
        boolean started = false;
        int result = 0;
        IDocsetRun docsetRun = null;

        try {
            // A taxonomy is optional; null leaves the run's first taxonomy unset. A non-null
            // taxonomy is cast to IDfTypedObject, so it must be a repository object.
            IDfId taxonomyId = (inTaxonomy != null) ? ((IDfTypedObject) inTaxonomy).getObjectId() : null;
            transaction = beginTransaction();
            IDfTypedObject object = createRun(inRunName, inDocsetId, "test", inRunOwner,
                    taxonomyId, inRunNow);

            if (transaction) {
                commitTransaction();
            }

            if (inSynchronize) {
                // Test runs synchronize against the development model.
                result = mCiSharedInfo.getSynchronizer().processDocset(inDocsetId, "development");

                // 10 signals a successful synchronization
                if (result != 10) {
                    throw new CiException(CiException.CI_E_SYNC_DOCSET_ERROR,
                            CiRes.getString("CI.Error.SyncFailedAtProcessDocset", inRunName, String.valueOf(result)));
                }
            }

            // Fresh session for re-reading the run; released in finally.
            session = getSessionMgr().getSession(mCiSharedInfo.getDocbaseName());
            IDfId docsetRunId = object.getObjectId();
            docsetRun = (IDocsetRun) session.getObject(docsetRunId);
            return docsetRun;
        } catch (CiException ex) {
            abortTransaction();
            ex.printStackTrace();
            throw ex;
        } catch (Throwable tx) {
            abortTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        } finally {
            if (session != null) {
                getSessionMgr().release(session);
            }
        }
    }

    public IDocsetRun updateRun(IDocsetRun inDocsetRun, String inRunOwner, boolean inRunNow,
                                boolean inIgnoreRunStatus, boolean inSynchronize, boolean isModelBuild)
            throws CiException {
        boolean transaction = false;
        boolean started = false;
        int result = 0;
        IDfSession session = null;
        IDocsetRun docsetRun = null;

        try {
            transaction = beginTransaction();

            // Delegates to the private updateRun, which checks that the run still exists, refuses
            // a started run unless told otherwise, recalculates the estimate and saves.
            IDocsetRun activeRun = updateRun(inDocsetRun, inRunOwner, inRunNow, inIgnoreRunStatus);

            if (transaction) {
                // Reset before committing so that the catch blocks no longer abort once the update
                // is committed; a later synchronization failure therefore leaves the update in
                // place.
                transaction = false;
                commitTransaction();
            }

            if (inSynchronize) {
                // Do NOT start run, just sync documents
                String modelType = (activeRun.getRunType().equals("production"))
                        ? "production" : "development";
                result = mCiSharedInfo.getSynchronizer().processDocset(activeRun.getDocsetId(), modelType);

                // 10 signals a successful synchronization
                if (result != 10) {
                    throw new CiException(CiException.CI_E_SYNC_DOCSET_ERROR,
                            CiRes.getString("CI.Error.SyncFailedAtProcessDocset", ((IDfSysObject) activeRun).getObjectName(), String.valueOf(result)));
                }
            }

            session = getSessionMgr().getSession(mCiSharedInfo.getDocbaseName());
            // The object ID of the updated run is used to fetch a new copy for the caller.
            docsetRun = (IDocsetRun) session.getObject(((IDfTypedObject) activeRun).getObjectId());
            return docsetRun;
        } catch (CiException ex) {
            if (transaction) {
                abortTransaction();
            }
            throw ex;
        } catch (Throwable tx) {
            if (transaction) {
                abortTransaction();
            }
            tx.printStackTrace();
            throw new CiException(tx);
        } finally {
            if (session != null) {
                getSessionMgr().release(session);
            }
        }
    }

    public boolean isComplete(IDfId inDocsetRunId)
            throws CiException {
        try {
            IDocsetRun docsetRun = findRun(inDocsetRunId);

            if (docsetRun != null) {
                // A run counts as complete only when its status is exactly completed; a missing
                // run raises CI_E_INVALID_OBJECT instead of returning false.
                return docsetRun.getRunStatus().equals("completed");
            } else {
                throw new CiException(CiException.CI_E_INVALID_OBJECT,
                        CiRes.getString("CI.Error.InvalidObject", "dm_docset_run", inDocsetRunId.getId()));
            }
        } catch (CiException ex) {
            // CiException is rethrown as is so it is not wrapped a second time; other repository
            // errors are printed and wrapped.
            throw ex;
        } catch (DfException dex) {
            dex.printStackTrace();
            throw new CiException(dex);
        }
    }

    public IDocsetRunProgress getProgress(IDfId inDocsetRunId)
            throws CiException {
        try {
            IDocsetRun docsetRun = findRun(inDocsetRunId);

            if (docsetRun != null) {
                // Progress is read from the run object itself, fetched anew on every call.
                return docsetRun.getProgress();
            } else {
                throw new CiException(CiException.CI_E_INVALID_OBJECT,
                        CiRes.getString("CI.Error.InvalidObject", "dm_docset_run", inDocsetRunId.getId()));
            }
        } catch (CiException ex) {
            throw ex;
        } catch (DfException dex) {
            dex.printStackTrace();
            throw new CiException(dex);
        }
    }

    public void terminate(IDfId inDocsetRunId, String inUserName)
            throws CiException {
        try {
            IDfSysObject docsetRun = findRun(inDocsetRunId);

            if (docsetRun != null) {
                // Termination is done by destroying the run object; the docset and its lastRunId
                // are not changed here.
                docsetRun.destroy();
            } else {
                throw new CiException(CiException.CI_E_INVALID_OBJECT,
                        CiRes.getString("CI.Error.InvalidObject", "dm_docset_run", inDocsetRunId.getId()));
            }

        } catch (CiException ex) {
            throw ex;
        } catch (DfException dex) {
            dex.printStackTrace();
            throw new CiException(dex);
        }
    }

    public void setQueueBinding(IDfId inDocsetId, String inUserName, boolean inSetBinding)
            throws CiException {
        try {
            IDocset docset = findDocset(inDocsetId);

            if (docset != null) {
                // The binding flag is written and saved immediately; a missing docset raises
                // CI_E_INVALID_OBJECT.
                docset.setQueueBound(inSetBinding);
                ((IDfPersistentObject) docset).save();
            } else {
                throw new CiException(CiException.CI_E_INVALID_OBJECT,
                        CiRes.getString("CI.Error.InvalidObject", "dm_docset", inDocsetId.getId()));
            }
        } catch (CiException ex) {
            throw ex;
        } catch (DfException dex) {
            dex.printStackTrace();
            throw new CiException(dex);
        }
    }

    public void autoAssign(IDfId inDocumentId, IDfId inCategoryId, String inCategoryModifier, String inAssignType,
                           IDfId inRunId, int inRelevance, boolean inOnTarget)
            throws CiException {
        // 6 = assign as active, 7 = assign as inactive (candidate)
        int actionType = 7;
        boolean txTransaction = false;

        try {
            txTransaction = beginImpersonatedTransaction();
            // An on-target result becomes an active assignment (6), any other an inactive
            // candidate (7); relevance is stored as given.
            if (inOnTarget) {
                actionType = 6;
            } else {
                actionType = 7;
            }

            DocAssignInfo assignInfo = new DocAssignInfo(inDocumentId, inCategoryId, inAssignType);
            loadAssignment(assignInfo, true, false);
            // doSafeSave true: the whole action, including the document save, completes inside
            // this one impersonated transaction.
            autoAssignHelper(assignInfo, inCategoryModifier, actionType, inAssignType, inRunId, inRelevance, true);

            if (txTransaction) {
                commitImpersonatedTransaction();
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public void autoRemoveAssignment(IDfId inDocumentId, IDfId inCategoryId, String inCategoryModifier, String inAssignType,
                                     IDfId inRunId)
            throws CiException {
        // 8 = automatic removal
        int actionType = 8;
        boolean txTransaction = false;

        try {
            txTransaction = beginImpersonatedTransaction();
            DocAssignInfo assignInfo = new DocAssignInfo(inDocumentId, inCategoryId, inAssignType);
            // inCreate true, so the state machine receives the current state even when no record
            // exists yet.
            loadAssignment(assignInfo, true, false);
            // Relevance 0 is stored if the assignment is kept rather than destroyed; whether it is
            // destroyed is decided in isDestroyAssignment from the new status.
            autoAssignHelper(assignInfo, inCategoryModifier, actionType, inAssignType, inRunId, 0, true);
            if (txTransaction) {
                commitImpersonatedTransaction();
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public void processAutoAssingment(IDfId inDocumentId, IDfId inCategoryId, String inCategoryModifier, String inAssignType,
                                      IDfId inRunId, int inRelevance)
            throws CiException {
        int actionType = 6;
        boolean txTransaction = false;

        try {
            txTransaction = beginImpersonatedTransaction();
            IDocAssignInfo assignInfo = new DocAssignInfo(inDocumentId, inCategoryId, inAssignType);
            loadAssignment(assignInfo, true, false);

            // Determine action type based on relevance vs. thresholds
            int acceptanceCandidate = 0, onTarget = 0;
            // Thresholds come from the category definition; assignInfo.getCategory() is set by
            // loadAssignment above, so the load must come first.
            ICategoryDefinition categoryDef = assignInfo.getCategory().getDefinition();
            acceptanceCandidate = categoryDef.getCandidateThreshold();
            onTarget = categoryDef.getOnTargetThreshold();
            actionType = 8;

            // Checked from the top down: with a candidate threshold of 50 and an on-target
            // threshold of 80, relevance 85 gives 6, 60 gives 7 and 30 gives 8. A relevance equal
            // to a threshold counts as meeting it.
            if (inRelevance >= onTarget) {
                actionType = 6;
            } else if (inRelevance >= acceptanceCandidate) {
                actionType = 7;
            } else {
                actionType = 8;
            }

            autoAssignHelper(assignInfo, inCategoryModifier, actionType, inAssignType, inRunId, inRelevance, true);

            if (txTransaction) {
                commitImpersonatedTransaction();
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    public void updateDocumentMetadata(IDfId inDocumentId, IMetadataSet inMetadataSet, String inAssignType, IDfId inRunId, boolean inRemove)
            throws CiException {
        IDfSession session = null;
        IDfSessionManager sessionMgr = getImpersonationSessionMgr();
        IDfDocument document = null;
        boolean txTransaction = false;
        // Tracks failure so the finally block aborts the impersonated transaction only after an
        // error, never after a successful commit.
        boolean success = true;

        try {
            txTransaction = beginImpersonatedTransaction();
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());
            // Fetched through the impersonation manager; a null result is reported as an invalid
            // dm_document.
            document = (IDfDocument) session.getObject(inDocumentId);

            if (document == null) {
                throw new CiException(CiException.CI_E_INVALID_OBJECT,
                        CiRes.getString("CI.Error.InvalidObject", "dm_document", inDocumentId.getId()));
            }

            updateDocumentMetadata(document, inMetadataSet, inAssignType, inRunId, inRemove);

            if (txTransaction) {
                commitImpersonatedTransaction();
            }
        } catch (Throwable tx) {
            success = false;
            tx.printStackTrace();
            throw new CiException(tx);
        } finally {
            if (!success) {
                abortImpersonatedTransaction();
            }

            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    private void updateDocumentMetadata(IDfDocument document, IMetadataSet metadataSet, String assignType, IDfId runId, boolean remove)
            throws DfException {
        IDfCollection c = null;
        // Metadata kinds: 1 = categories, 10 = attributes, 11 = folder links
        Vector categories = metadataSet.getMetadata(1);
        Vector attributes = metadataSet.getMetadata(10);
        Vector links = metadataSet.getMetadata(11);
        boolean modified = false;
        // The set's source is recorded as the modifier on the assignments removed below.
        String source = metadataSet.getSource();

        // Get all current assignment relationships for this document. If any no longer appear in the
        // metadata set then unassign them
        if (remove) {
            try {
                IDfSession session = document.getSession();
                IDfId docChronicleId = document.getChronicleId();
                // Status null matches every status, and the type filter limits removal to
                // assignments of the same type as the update, so a test update never removes
                // active assignments.
                c = loadAssignmentsByDocument(session, docChronicleId, null, assignType);
                // Runs before the additions, so categories kept in the set are updated afterwards
                // rather than removed.
                removeUnreferencedAssignments(c, categories, document, source, runId);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // Process any categories
        if (categories != null) {
            // Uses |= rather than a short-circuit form, so each of the three updates runs even
            // after an earlier one reported a change.
            modified |= updateCategoryMetadata(document, categories, assignType, runId);
        }

        // Process any attributes
        if (attributes != null) {
            modified |= updateAttributeMetadata(document, attributes, assignType);
        }

        // Process any user folders
        if (links != null) {
            modified |= updateFolderLinkMetadata(document, links, assignType);
        }

        // Save document if anything was modified
        if (modified) {
            // One save covers links, target attributes and attribute values from all passes; the
            // helpers below pass doSafeSave false for this reason.
            safeSaveDocument(document);
        }
    }

    private void removeUnreferencedAssignments(IDfCollection c, Vector categoryMetadata, IDfSysObject document, String source, IDfId runId)
            throws DfException {
        if (c != null) {
            Hashtable<String, ICategoryMetadata> cache = null;
            // A null category vector means the set names no categories; every existing assignment
            // of the document for this type is then removed.
            boolean foundCategories = categoryMetadata != null;

            // Cache categories for faster lookup
            if (foundCategories) {
                // Keyed by category ID string for one lookup per collection row; a capacity of
                // 2n+1 keeps the load below one half, for example 5 categories give 11 buckets.
                cache = new Hashtable<String, ICategoryMetadata>(categoryMetadata.size() * 2 + 1);
                ICategoryMetadata category = null;

                for (int i = 0; i < categoryMetadata.size(); i++) {
                    category = (ICategoryMetadata) categoryMetadata.elementAt(i);
                    cache.put(category.getCategoryId(), category);
                }
            }

            while (c.next()) {
                IDfId docChronicleId = null;
                IDfId categoryId = null;
                String assignType = null;
                // Columns are matched by name, so their order in the select list does not matter;
                // a row missing any of the three values is skipped.
                int nAttrs = c.getAttrCount();

                for (int j = 0; j < nAttrs; j++) {
                    String attrName = c.getAttr(j).getName();

                    if (attrName.equals("category_id")) {
                        categoryId = c.getId(attrName);
                    } else if (attrName.equals("doc_chronicle_id")) {
                        docChronicleId = c.getId(attrName);
                    } else if (attrName.equals("assign_type")) {
                        assignType = c.getString(attrName);
                    }
                }

                if (docChronicleId != null && categoryId != null && assignType != null) {
                    if (!foundCategories) {
                        // No categories passed in metadata set so remove all existing category assignments
                        // for this document
                        clearAssignmentForDocument(document, categoryId, assignType, source, runId);
                    } else {
                        // The key is categoryId.getId(), which must match the string form returned
                        // by ICategoryMetadata.getCategoryId() for a listed category to be kept.
                        ICategoryMetadata category = cache.get(categoryId.getId());

                        if (category == null) {
                            // Assignment category does not appear in metadata set, remove this assignment from document
                            clearAssignmentForDocument(document, categoryId, assignType, source, runId);
                        }
                    }
                }
            }
        }
    }

    private boolean updateCategoryMetadata(IDfDocument document, Vector categoryMetadata, String assignType, IDfId runId)
            throws DfException {
        ICategoryMetadata category = null;
        IDocAssignInfo assignInfo = null;
        boolean modified = false;

        for (int i = 0; i < categoryMetadata.size(); i++) {
            category = (ICategoryMetadata) categoryMetadata.elementAt(i);
            // The document's object ID keys the assignment info; loadAssignment still matches
            // stored assignments by the document's chronicle ID.
            IDfId docChronicleId = ((IDfTypedObject) document).getObjectId();
            IDfId categoryId = new DfId(category.getCategoryId());
            int actionType = 8;
            int relevance = category.getRelevance();
            String modifier = category.getSource();
            boolean isCandidate = category.getIsCandidate();

            // Determine action type based on state of candidate property (6 = active, 7 = inactive)
            if (!isCandidate) {
                // A non-candidate entry becomes an active assignment (6), a candidate an inactive
                // one (7); no entry in the set leads to removal here.
                actionType = 6;
            } else {
                actionType = 7;
            }

            // Load assignment
            if (i == 0) {
                // One assignment info is reused for all entries with only its category changing,
                // and the caller's document is set each time so every change lands on the same
                // object.
                assignInfo = new DocAssignInfo(docChronicleId, categoryId, assignType);
            } else {
                assignInfo.setCategoryId(categoryId);
            }

            assignInfo.setDocument(document);
            // inCreate true prepares a new assignment object for categories the document was not
            // yet in; preloaded true keeps the caller's document.
            loadAssignment(assignInfo, true, true);

            // Validate that the categoryId is a valid category
            if (!isValidCategory(assignInfo)) {
                // Entries whose category does not resolve are logged with the category ID and
                // document name and skipped; they do not set modified.
                String[] params = new String[]{categoryId.getId().toString(),
                        ((IDfSysObject) document).getObjectName()};
                LogUtil.warn(this, "CI.Warning.UnknownCategoryInMetadataUpdate", params, null);
            } else {
                // Modify assignment based on action type
                autoAssignHelper(assignInfo, modifier, actionType, assignType, runId, relevance, false);

                // autoAssignHelper above ran with doSafeSave false, leaving the save to the
                // caller; modified becomes true after the first valid entry.
                if (!modified) {
                    modified = true;
                }
            }
        }

        return modified;
    }

    private boolean isValidCategory(IDocAssignInfo assignInfo) {
        return assignInfo.getCategory() != null;
    }

    private boolean updateAttributeMetadata(IDfDocument document, Vector attributeMetadata, String assignType)
            throws DfException {
        // Do NOT update documents for test assignments
        if (assignType.equals("test")) return false;

        IAttributeMetadata attributeMetadatum = null;
        boolean modified = false;

        for (int i = 0; i < attributeMetadata.size(); i++) {
            attributeMetadatum = (IAttributeMetadata) attributeMetadata.elementAt(i);
            String attrName = attributeMetadatum.getAttrName();
            int valueType = attributeMetadatum.getValueType();
            boolean attrRepeating = attributeMetadatum.isAttrRepeating();
            String value = null;

            // Validate that the attribute exists on the object
            if (((IDfTypedObject) document).hasAttr(attrName)) {
                // modified is set as soon as the attribute exists, even if the value type is
                // unknown and nothing is written.
                if (!modified) {
                    modified = true;
                }

                // Value types: 1 = integer, 2 = string, 4 = time
                switch (valueType) {
                    case 2:
                        if (!attrRepeating) {
                            ((IDfTypedObject) document).setString(attrName, attributeMetadatum.getString());
                        } else {
                            ((IDfTypedObject) document).removeAll(attrName);
                            int nRepeating = attributeMetadatum.getValueCount();
                            for (int j = 0; j < nRepeating; j++)
                                ((IDfTypedObject) document).appendString(attrName, attributeMetadatum.getRepeatingString(j));
                        }
                        break;
                    // Time values are wrapped in DfTime before being set or appended.
                    case 4:
                        if (!attrRepeating) {
                            ((IDfTypedObject) document).setTime(attrName, new DfTime(attributeMetadatum.getTime()));
                        } else {
                            ((IDfTypedObject) document).removeAll(attrName);
                            int nRepeating = attributeMetadatum.getValueCount();
                            for (int j = 0; j < nRepeating; j++)
                                ((IDfTypedObject) document).appendTime(attrName, new DfTime(attributeMetadatum.getRepeatingTime(j)));
                        }
                        break;
                    case 1:
                        if (!attrRepeating) {
                            ((IDfTypedObject) document).setInt(attrName, attributeMetadatum.getInt());
                        } else {
                            ((IDfTypedObject) document).removeAll(attrName);
                            int nRepeating = attributeMetadatum.getValueCount();
                            for (int j = 0; j < nRepeating; j++)
                                ((IDfTypedObject) document).appendInt(attrName, attributeMetadatum.getRepeatingInt(j));
                        }
                        break;
                    // Any other value code writes nothing.
                    default:
                        break;
                }
            }
        }

        return modified;
    }

    private boolean updateFolderLinkMetadata(IDfDocument document, Vector folderLinkMetadata, String assignType)
            throws DfException {
        // Do NOT update documents for test assignments
        if (assignType.equals("test")) return false;

        IFolderLinkMetadata folderLinkMetadatum = null;
        IDfFolder folder = null;
        IDfSession session = document.getSession();
        boolean modified = false;

        for (int i = 0; i < folderLinkMetadata.size(); i++) {
            folderLinkMetadatum = (IFolderLinkMetadata) folderLinkMetadata.elementAt(i);
            // Each folder is looked up by path; a path that does not resolve is skipped without
            // error.
            folder = (IDfFolder) session.getObjectByPath(folderLinkMetadatum.getFolderpath());

            if (folder != null) {
                // Links only when not already linked; this pass never removes a link, because
                // isAssigned is always true here.
                manageLink(document, folder, true);

                // modified becomes true even when the document was already in the folder.
                if (!modified) {
                    modified = true;
                }
            }
        }

        return modified;
    }


    private Hashtable clearResultsAndCloseCollection(IDfCollection c)
            throws DfException {
        IDfSession session = null;
        IDfCollection value = null;
        IDfId docChronicleId = null;
        IDfId categoryId = null;
        String assignType = null;
        int count = 0;

        // A null collection, as returned for a docset without a last run, skips straight to the
        // result with count 0.
        if (c != null) {
            try {
                while (c.next()) {
                    docChronicleId = null;
                    categoryId = null;
                    assignType = null;
                    int n = c.getAttrCount();
                    for (int i = 0; i < n; i++) {
                        String attributeName = c.getAttr(i).getName();

                        if (attributeName.equals("category_id")) {
                            categoryId = c.getId(attributeName);
                        } else if (attributeName.equals("doc_chronicle_id")) {
                            docChronicleId = c.getId(attributeName);
                        } else if (attributeName.equals("assign_type")) {
                            assignType = c.getString(attributeName);
                        }
                    }
                    // Rows missing any of the three columns are neither cleared nor counted.
                    if (docChronicleId != null && categoryId != null && assignType != null) {
                        // Each row is cleared in its own impersonated transaction unless a caller
                        // holds one, so with three rows a failure on the third leaves the first
                        // two cleared and propagates the error.
                        clearAssignment(docChronicleId, categoryId, assignType);
                        count++;
                    }
                }
            } finally {
                // The collection is closed even when a clear fails partway through.
                if (c != null) {
                    c.close();
                }
            }
        }

        // Returns a two-slot table whose numAssigns entry is the count as a string, for example
        // "3" after three cleared rows.
        Hashtable metadata = new Hashtable(2);
        metadata.put("numAssigns", String.valueOf(count));
        return metadata;
    }

    private void manualAssignHelper(IDocAssignInfo inAssignInfo, String inCategoryModifier, boolean inSkipWorkflow,
                                    boolean doSafeSave)
            throws DfException {
        AssignAction action = null;
        IAssignResult result = null;
        // Both switches are read at call time from the configuration manager.
        boolean manualEnabled = mCiSharedInfo.getConfigurationMgr().isManualProcessingEnabled();
        boolean workflowRequired = mCiSharedInfo.getConfigurationMgr().getManualWorkflow();

        if (inSkipWorkflow) {
            // Callers that skip workflow force a direct action even when the configuration
            // requires workflow.
            workflowRequired = false;
        }

        if (!manualEnabled) {
            // Manual processing must be enabled
            throw new CiException(CiException.CI_E_ILLEGAL_OPERATION,
                    CiRes.getString("CI.Error.ManualAssignmentDisabled"));
        }

        // 3 = request manual assignment, 2 = direct manual assignment
        int actionType = (workflowRequired) ? 3 : 2;

        // Calculate the state transition
        action = new AssignAction(actionType, "", inAssignInfo.getCurrentState(),
                inAssignInfo.getPrevState());
        // The state machine derives the new state from the action and the current and previous
        // states loaded by loadAssignment; an invalid result makes manageAssignment do nothing.
        result = mAssignStateMachine.calculate(action);

        // Create/modify the assignment relationship and save if this not a batch update.
        inAssignInfo.setAssignType("active");
        inAssignInfo.setSaveDocument(doSafeSave);
        // Manual actions carry no run ID and a fixed relevance of 100; with a null run ID
        // saveAssignment leaves any earlier run ID on the assignment.
        manageAssignment(inAssignInfo, result, null, 100, inCategoryModifier);
    }

    private void manualRemoveHelper(IDocAssignInfo inAssignInfo, String inCategoryModifier, boolean inSkipWorkflow,
                                    boolean doSafeSave)
            throws DfException {
        AssignAction action = null;
        IAssignResult result = null;
        boolean manualEnabled = mCiSharedInfo.getConfigurationMgr().isManualProcessingEnabled();
        boolean workflowRequired = mCiSharedInfo.getConfigurationMgr().getManualWorkflow();

        if (inSkipWorkflow) {
            workflowRequired = false;
        }

        if (!manualEnabled) {
            // Manual processing must be enabled
            throw new CiException(CiException.CI_E_ILLEGAL_OPERATION,
                    CiRes.getString("CI.Error.ManualAssignmentDisabled"));
        }

        // 5 = request removal, 4 = direct manual removal
        int actionType = (workflowRequired) ? 5 : 4;

        // Calculate the state transition
        action = new AssignAction(actionType, "", inAssignInfo.getCurrentState(),
                inAssignInfo.getPrevState());
        // Same transition and save path as manual assignment; only the action code differs.
        result = mAssignStateMachine.calculate(action);

        // Create/modify the assignment relationship and save if this not a batch update.
        inAssignInfo.setAssignType("active");
        inAssignInfo.setSaveDocument(doSafeSave);
        manageAssignment(inAssignInfo, result, null, 100, inCategoryModifier);
    }

    private void manualApproveHelper(IDocAssignInfo inAssignInfo, String inCategoryModifier,
                                     boolean inIsApprove, boolean doSafeSave)
            throws DfException {
        AssignAction action = null;
        IAssignResult result = null;
        // Approve and reject check only that manual processing is enabled; the workflow switch is
        // not read.
        boolean manualEnabled = mCiSharedInfo.getConfigurationMgr().isManualProcessingEnabled();

        if (!manualEnabled) {
            // Manual processing must be enabled
            throw new CiException(CiException.CI_E_ILLEGAL_OPERATION,
                    CiRes.getString("CI.Error.ManualAssignmentDisabled"));
        }

        // 9 = approve, 10 = reject
        int actionType = (inIsApprove) ? 9 : 10;

        // Calculate the state transition
        action = new AssignAction(actionType, "", inAssignInfo.getCurrentState(),
                inAssignInfo.getPrevState());
        result = mAssignStateMachine.calculate(action);

        // Create/modify the assignment relationship and save if this not a batch update.
        inAssignInfo.setAssignType("active");
        inAssignInfo.setSaveDocument(doSafeSave);
        manageAssignment(inAssignInfo, result, null, 100, inCategoryModifier);
    }

    private void autoAssignHelper(IDocAssignInfo inAssignInfo, String inCategoryModifier,
                                  int inActionType, String inAssignType, IDfId inRunId, int inRelevance,
                                  boolean doSafeSave)
            throws DfException {
        AssignAction action = null;
        IAssignResult result = null;
        // Automatic actions are refused outright while automatic processing is disabled, before
        // any state is calculated.
        boolean autoEnabled = mCiSharedInfo.getConfigurationMgr().isAutoProcessingEnabled();

        if (!autoEnabled) {
            throw new CiException(CiException.CI_E_ILLEGAL_OPERATION,
                    CiRes.getString("CI.Error.AutoAssignmentDisabled"));
        }

        // Only automatic actions are allowed: 7 = inactive, 6 = active, 8 = automatic removal
        if (inActionType != 7 &&
                inActionType != 6 &&
                inActionType != 8) {
            // Any other code, such as a manual action 2, is rejected before it reaches the state
            // machine.
            throw new CiException(CiException.CI_E_INVALID_ASSIGN_ACTION_TYPE,
                    CiRes.getString("CI.Error.InvalidAssignActionType", String.valueOf(inActionType)));
        }

        // Calculate the state transition
        action = new AssignAction(inActionType, "", inAssignInfo.getCurrentState(), inAssignInfo.getPrevState());
        result = mAssignStateMachine.calculate(action);

        // Create/modify the assignment relationship and save if this not a batch update.
        inAssignInfo.setAssignType(inAssignType);
        inAssignInfo.setSaveDocument(doSafeSave);
        // Unlike the manual helpers, the caller's assign type (active or test) is kept, and the
        // run ID and relevance are stored on the assignment.
        manageAssignment(inAssignInfo, result, inRunId, inRelevance, inCategoryModifier);
    }

    private void loadAssignment(IDocAssignInfo inAssignInfo, boolean inCreate, boolean inDocumentIsPreloaded)
            throws DfException {
        IDfSession session = null;
        // Reads through the impersonation manager; the session is released before returning, while
        // the document and category objects are kept in the assignment info.
        IDfSessionManager sessionMgr = getImpersonationSessionMgr();
        IDfId categoryId = inAssignInfo.getCategoryId();
        String categoryIdStr = categoryId.getId();
        IDfSysObject document = inAssignInfo.getDocument();
        String assignType = inAssignInfo.getAssignType();

        try {
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());

            // Document may not be set dependent on logic in caller
            if (!inDocumentIsPreloaded || document == null) {
                // A fresh load also happens when preloading was requested but no document is set
                // yet.
                document = (IDfSysObject) session.getObject(inAssignInfo.getDocumentId());
            }

            ICategory category = (ICategory) session.getObject(categoryId);
            // Assignments are matched by chronicle ID, so one record covers all versions of the
            // document; a quote in the assign type is doubled by quoteDqlLiteral.
            String docChrnicleId = document.getChronicleId().getId();
            String where = "dm_category_assign where parent_id = '" + categoryIdStr + "' " +
                    "and child_id = '" + docChrnicleId + "' " +
                    "and assign_type='" + quoteDqlLiteral(assignType) + "'";
            // The lookup key is category, document chronicle ID and assign type; the code treats a
            // null result as no assignment.
            ICategoryAssign assignment = (ICategoryAssign) session.getObjectByQualification(where);

            // Set document, category, and assignment info
            inAssignInfo.setDocument(document);
            inAssignInfo.setCategory(category);

            // Set state based on assignment, if no assignment found then set to default state
            if (assignment == null) {
                // A missing assignment yields the empty status with isAssigned false as both
                // current and previous state; manageAssignment later treats an empty previous
                // status as an assignment that did not exist before.
                AssignState defaultState = new AssignState("", false);
                inAssignInfo.setCurrentState(defaultState);
                inAssignInfo.setPrevState(defaultState);

                if (inCreate) {
                    // Only with inCreate is a new, unsaved dm_category_assign object attached;
                    // setIsNew(true) makes saveAssignment fill in category, chronicle ID and type.
                    inAssignInfo.setCategoryAssign((ICategoryAssign) session.newObject("dm_category_assign"));
                    inAssignInfo.setIsNew(true);
                }
            } else {
                inAssignInfo.setCategoryAssign(assignment);
                inAssignInfo.setIsNew(false);
                inAssignInfo.setAssignType(assignType);
                String status = assignment.getAssignStatus();
                // A status counts as assigned when it begins with assigned, so every status with
                // that prefix is treated alike.
                boolean isAssigned = status.startsWith("assigned");
                inAssignInfo.setCurrentState(new AssignState(status, isAssigned));

                // The previous status is read from the stored object as well; both values must be
                // non-null strings for startsWith to succeed.
                String prevStatus = assignment.getPrevAssignStatus();
                isAssigned = prevStatus.startsWith("assigned");
                inAssignInfo.setPrevState(new AssignState(prevStatus, isAssigned));
            }
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    private boolean isDestroyAssignment(IAssignResult inAssignResult)
            throws CiException {
        // Any status other than removed_manual, removed_approved and removed_auto keeps the
        // record; for example removed_manual destroys it only while automatic processing is off.
        String newStatus = inAssignResult.getNewState().getStatus();

        // Manual removals destroy the assignment only when automatic processing is disabled;
        // automatic removals always destroy it
        if (newStatus.equals("removed_manual") ||
                newStatus.equals("removed_approved")) {
            if (!mCiSharedInfo.getConfigurationMgr().isAutoProcessingEnabled()) {
                return true;
            }
        } else if (newStatus.equals("removed_auto")) {
            return true;
        }
        return false;
    }

    private void manageAssignment(IDocAssignInfo inAssignInfo, IAssignResult inAssignResult,
                                  IDfId inRunId, int inRelevance, String inCategoryModifier)
            throws DfException {
        // An invalid transition leaves assignment and document untouched, including links and
        // target attributes.
        if (!inAssignResult.getIsValidResult()) {
            return;
        }

        // Destroy dm_category_assignment object if needed
        boolean rollback = inAssignResult.getNewState().getIsRallback();
        boolean destroy = false;
        destroy = ((!rollback) && isDestroyAssignment(inAssignResult));
        ICategoryAssign assignment = inAssignInfo.getCategoryAssign();

        // Compensate if this is a new assignment
        if (rollback && !destroy) {
            // A rollback whose previous status is empty undoes an assignment that did not exist
            // before, so the record is destroyed rather than restored.
            if ((inAssignInfo.getPrevState().getStatus()).equals("")) {
                destroy = true;
            }
        }

        // Destroying skips saveAssignment entirely; the document updates below still run with the
        // calculated result.
        if (destroy && assignment != null) {
            ((IDfPersistentObject) assignment).destroy();
        } else {
            if (rollback) {
                // On rollback the result's new state becomes the previous one, which
                // saveAssignment then writes as the current status.
                inAssignResult.setNewState(inAssignInfo.getPrevState());
            }

            // The run ID, relevance and modifier given by the helper are written only on this
            // path.
            saveAssignment(inAssignInfo, inAssignResult, inRunId, inRelevance, inCategoryModifier);
        }

        // Add a link or term dependent on configuration
        manageDocumentUpdates(inAssignInfo, inAssignResult, false);
    }

    private void saveAssignment(IDocAssignInfo inAssignInfo, IAssignResult inAssignResult,
                                IDfId inRunId, int inRelevance, String inCategoryModifier)
            throws DfException {
        ICategoryAssign assignment = inAssignInfo.getCategoryAssign();
        IDfSysObject document = inAssignInfo.getDocument();
        IDfId categoryId = inAssignInfo.getCategoryId();
        String assignType = inAssignInfo.getAssignType();
        String newStatus = inAssignResult.getNewState().getStatus();
        boolean newIsAssigned = inAssignResult.getNewState().getIsAssigned();
        // Only an active-type record can carry the denormalized active flag.
        boolean active = assignType.equals("active");

        // Set category and document chronicle ID on new assignment
        if (inAssignInfo.getIsNew()) {
            // New records get their fixed keys: category, document chronicle ID and, when known,
            // assign type.
            assignment.setCategoryId(categoryId);
            assignment.setChronicleId(document.getChronicleId());

            if (assignType != null) {
                assignment.setAssignType(assignType);
            }
        } else {
            // Move current state information to previous state
            assignment.setPrevAssignStatus(assignment.getAssignStatus());
            assignment.setPrevModifier(assignment.getModifier());
        }

        // Always reset document ID since it changes as result of checkin/checkout and versioning
        assignment.setDocumentId(((IDfTypedObject) document).getObjectId());
        // Set state based on state transition action
        assignment.setAssignStatus(newStatus);
        // Relevance and modifier are overwritten on every save; manual actions store 100.
        assignment.setRelevance(inRelevance);
        assignment.setModifier(inCategoryModifier);

        // Adjust denormalized attrib.
        if (newIsAssigned && active) {
            // True only for an assigned state on an active-type record; an assigned test
            // assignment stays false.
            assignment.setActiveAssignment(true);
        } else {
            assignment.setActiveAssignment(false);
        }

        // A null run ID keeps whatever run ID the record had, so manual changes do not detach it
        // from the run that created it.
        if (inRunId != null) {
            assignment.setRunId(inRunId);
        }

        ((IDfPersistentObject) assignment).save();
    }


    private void manageDocumentUpdates(IDocAssignInfo inAssignInfo, IAssignResult inAssignResult, boolean isDeleted)
            throws DfException {
        // Two independent configuration switches choose how an assignment shows on the document,
        // as a folder link and as a target attribute value; both, one or neither may be active.
        boolean useAssignmentLinks = mCiSharedInfo.getConfigurationMgr().getAssignAsLink();
        boolean updateDocument = mCiSharedInfo.getConfigurationMgr().getAssignAsAttribute();
        boolean doSafeSave = inAssignInfo.getSaveDocument();
        String assignType = inAssignInfo.getAssignType();

        // Do NOT perform document updates for non-active assignments
        if (!assignType.equals("active")) {
            return;
        }

        boolean isAssigned = false;

        // A null result, as passed by clearAssignment, counts as not assigned.
        if (inAssignResult != null) {
            isAssigned = inAssignResult.getNewState().getIsAssigned();
        }

        if (useAssignmentLinks) {
            // isDeleted forces removal of link and attribute even if the state says assigned.
            manageLink(inAssignInfo, (!isDeleted && isAssigned));
        }

        if (updateDocument) {
            updateTargetAttribute(inAssignInfo, (!isDeleted && isAssigned));
        }

        // Save document if requested
        if (doSafeSave) {
            // With doSafeSave false the document is left modified but unsaved; the batch callers
            // save it later.
            safeSaveDocument(inAssignInfo.getDocument());
        }
    }

    private void manageLink(IDocAssignInfo inAssignInfo, boolean isAssigned)
            throws DfException {
        // The category is passed where a folder is expected, so a category is a folder, and an
        // assignment links the document into the category's folder.
        manageLink(inAssignInfo.getDocument(), inAssignInfo.getCategory(), isAssigned);
    }

    private void manageLink(IDfSysObject document, IDfFolder folder, boolean isAssigned)
            throws DfException {
        // Add document to folder if isAssigned and not already in folder.  Remove if !isAssigned
        IDfId folderId = ((IDfTypedObject) folder).getObjectId();
        // Scans the document's folder IDs for the target; for a document in folders A and B with
        // target B the match is found at index 1. Adding and removing happen only when needed, so
        // repeated calls change nothing further.
        int n = document.getFolderIdCount();
        boolean found = false;

        for (int j = 0; j < n; j++) {
            IDfId currentFolderId = document.getFolderId(j);
            if (folderId.compareTo(currentFolderId) == 0) {
                found = true;
                break;
            }
        }

        if (found && !isAssigned) {
            // unlink and link take the folder ID as a string.
            document.unlink(folderId.getId());
        }

        if (!found && isAssigned) {
            document.link(folderId.getId());
        }
    }

    private void updateTargetAttribute(IDocAssignInfo inAssignInfo, boolean isAssigned)
            throws DfException {
        IDfSysObject document = inAssignInfo.getDocument();
        ICategory category = inAssignInfo.getCategory();

        // Add target attribute of the category to the document if isAssigned and not already in the document.
        // Remove if !isAssigned
        IDfId classId = category.getClassId();
        ICategoryClass categoryClass = null;
        String categoryName = null;
        String attrName = null;
        boolean found = false;

        // Each missing piece ends the update quietly: no class ID, no class object, an empty
        // target attribute name, or an attribute the document type lacks.
        if (classId == null) {
            return;
        }

        IDfSession session = ((IDfTypedObject) document).getSession();
        categoryClass = (ICategoryClass) session.getObject(classId);

        if (categoryClass == null) {
            return;
        }

        attrName = categoryClass.getTargetAttribute();
        if (attrName == null || attrName.length() == 0) {
            return;
        }

        if (!((IDfTypedObject) document).hasAttr(attrName)) {
            return;
        }

        // The target attribute must be repeating to hold category names; otherwise raise an error
        // as this document cannot be assigned to this category
        if (((IDfTypedObject) document).isAttrRepeating(attrName)) {
            categoryName = ((IDfSysObject) category).getObjectName();
            // findString gives the index of the category name or a negative number; that index is
            // reused for removal, so only the first occurrence is removed.
            int i = ((IDfTypedObject) document).findString(attrName, categoryName);

            if (i >= 0) {
                found = true;
            }

            if (found && !isAssigned) {
                ((IDfTypedObject) document).remove(attrName, i);
            }

            // Appending only when the name is absent keeps at most one copy per add.
            if (!found && isAssigned) {
                ((IDfTypedObject) document).appendString(attrName, categoryName);
            }
        } else {
            // Raised with the attribute, class name and document type; it propagates to the
            // caller's transaction handler, which aborts.
            throw new CiException(CiException.CI_E_ILLEGAL_OPERATION,
                    CiRes.getString("CI.Error.NonRepeatingTargetAttribute",
                            attrName,
                            ((IDfSysObject) categoryClass).getObjectName(),
                            ((IDfPersistentObject) document).getType().getName()));
        }
    }

    private void safeSaveDocument(IDfSysObject inDocument)
            throws DfException {
        // A checked-out document is saved with saveLock so the checkout lock remains; any other
        // document gets a plain save.
        if (inDocument.isCheckedOut()) {
            inDocument.saveLock();
        } else {
            ((IDfPersistentObject) inDocument).save();
        }
    }

    private IDocsetRun createRun(String inRunName, IDfId inDocsetId, String inRunType,
                                 String inRunOwner, IDfId inTaxonomyId, boolean inRunNow)
            throws DfException {
        IDfSession session = null;
        // Runs on the non-impersonated manager, inside the transaction begun by
        // createProductionRun or createTestRun.
        IDfSessionManager sessionMgr = getSessionMgr();
        String docsetId = inDocsetId.getId();

        // Check to see if run exists and delete it
        try {
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());
            String folderPath = mCiSharedInfo.getConfigurationMgr().getRunsAdminPath();
            // At most one run per docset is kept here: an existing run found for this docset is
            // destroyed before the new one is created.
            String where = "dm_docset_run where docset_id = '" + docsetId + "'";
            IDocsetRun docsetRun = (IDocsetRun) session.getObjectByQualification(where);

            if (docsetRun != null) {
                ((IDfPersistentObject) docsetRun).destroy();
                docsetRun = null;
            }

            // Create the run
            docsetRun = (IDocsetRun) session.newObject("dm_docset_run");
            String runStatus;
            // run_now takes precedence; otherwise the new object's schedule flag chooses between
            // scheduled and not_scheduled.
            if (inRunNow) {
                runStatus = "run_now";
            } else {
                if (docsetRun.getScheduleEnabled()) {
                    runStatus = "scheduled";
                } else {
                    runStatus = "not_scheduled";
                }
            }

            ((IDfSysObject) docsetRun).setObjectName(inRunName);
            docsetRun.setDocsetId(inDocsetId);
            docsetRun.setRunOwner(inRunOwner);
            docsetRun.setRunType(inRunType);
            docsetRun.setRunStatus(runStatus);
            docsetRun.setRunNow(inRunNow);

            // Store estimated item count on the run
            int nItems = getEstimatedCount(session, inDocsetId);
            // The estimate is computed from the docset query at creation time; updateRun
            // recalculates it later.
            docsetRun.setEstimatedCount(nItems);

            if (inTaxonomyId != null) {
                docsetRun.setFirstTaxonomyId(inTaxonomyId);
            }

            ((IDfSysObject) docsetRun).link(folderPath);
            ((IDfPersistentObject) docsetRun).save();

            // Set the lastRunId of the docset
            IDocset docset = findDocset(inDocsetId);
            // A missing docset at this point raises CI_E_INVALID_OBJECT, which aborts the caller's
            // transaction and with it the new run.
            if (docset == null) {
                throw new CiException(CiException.CI_E_INVALID_OBJECT,
                        CiRes.getString("CI.Error.InvalidObject", "dm_docset", inDocsetId.getId()));
            }
            // The docset's lastRunId is what loadAssignmentsByDocset filters on, so clearing by
            // docset afterwards targets this new run.
            docset.setLastRunId(((IDfTypedObject) docsetRun).getObjectId());
            ((IDfPersistentObject) docset).save();

            return docsetRun;
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    private IDocsetRun updateRun(IDocsetRun inDocsetRun, String inRunOwner, boolean inRunNow,
                                 boolean inIgnoreRunStatus)
            throws DfException, CiException {
        IDfSession session = null;
        IDfSessionManager sessionMgr = getSessionMgr();
        IDfQuery query = null;
        IDfId docsetId = inDocsetRun.getDocsetId();

        try {
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());

            // Validate that this docset run exist
            String where = "dm_docset_run where r_object_id = '" +
                    ((IDfTypedObject) inDocsetRun).getObjectId() + "'";
            // The run is re-queried by object ID only to confirm it still exists; the caller's
            // object, not this one, is modified and saved.
            IDocsetRun docsetRun = (IDocsetRun) session.getObjectByQualification(where);
            if (docsetRun == null) {
                throw new CiException(CiException.CI_E_DOCSET_RUN_UPDATE_INVALID_OBJECT,
                        CiRes.getString("CI.Error.DocsetRunUpdateInvalidObject",
                                ((IDfSysObject) inDocsetRun).getObjectName(), inDocsetRun.getDocsetId().getId()));
            }

            // Refuse the update while the run is in progress unless inIgnoreRunStatus is set
            String status = docsetRun.getRunStatus();
            // Only the status started blocks the update; a completed or scheduled run is updated
            // normally.
            if (!inIgnoreRunStatus && status.equals("started")) {
                IDocset docset = (IDocset) session.getObject(docsetId);
                throw new CiException(CiException.CI_E_DOCSET_RUN_IN_PROGRESS,
                        CiRes.getString("CI.Error.DocsetRunInProgress",
                                ((IDfSysObject) inDocsetRun).getObjectName(), docset.getObjectName(), inDocsetRun.getRunStatus()));
            }

            // Determine the new run status
            String runStatus;
            if (inRunNow) {
                runStatus = "run_now";
            } else {
                // The schedule flag is read from the caller's object.
                if (inDocsetRun.getScheduleEnabled()) {
                    runStatus = "scheduled";
                } else {
                    runStatus = "not_scheduled";
                }
            }

            // Update the run
            inDocsetRun.setRunOwner(inRunOwner);
            inDocsetRun.setRunStatus(runStatus);
            inDocsetRun.setRunNow(inRunNow);

            // Store estimated item count on the run
            int nItems = getEstimatedCount(session, docsetId);
            inDocsetRun.setEstimatedCount(nItems);

            ((IDfPersistentObject) inDocsetRun).save();
            return inDocsetRun;
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    private int getEstimatedCount(IDfSession inSession, IDfId inDocsetId)
            throws DfException {
        IDfCollection c = null;

        try {
            // A missing docset is an error here rather than a count of 0.
            IDocset docset = findDocset(inDocsetId);

            if (docset == null) {
                throw new CiException(CiException.CI_E_INVALID_OBJECT,
                        CiRes.getString("CI.Error.InvalidObject", "dm_docset", inDocsetId.getId()));
            }

            String docsetQuery = DocbaseUtil.getDocsetQueryAsString(docset);
            int nItems = 0;
            // The first from in the lower-cased query marks the end of the select list; from there
            // on the query is kept and the select list replaced, so select r_object_id from
            // dm_document where x=1 becomes select count(*) as item_count from dm_document where
            // x=1. A query without from yields 0.
            int idxOfFrom = docsetQuery.toLowerCase().indexOf("from");

            // Count the items selected by the docset query
            if (idxOfFrom >= 0) {
                DfQuery query = new DfQuery();
                query.setDQL("select count(*) as item_count " + docsetQuery.substring(idxOfFrom));
                c = query.execute(inSession, IDfQuery.DF_READ_QUERY);

                // count(*) returns one row; an empty result leaves 0.
                if (c.next()) {
                    nItems = c.getInt("item_count");
                }
            }

            return nItems;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private IDocsetRun findRun(IDfId inDocsetRunId)
            throws CiException {
        IDfSession session = null;
        IDfSessionManager sessionMgr = getSessionMgr();

        try {
            // Opens and releases a session per lookup; the cast requires the ID to name a docset
            // run.
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());
            IDocsetRun docsetRun = (IDocsetRun) session.getObject(inDocsetRunId);
            return docsetRun;
        } catch (DfException ex) {
            ex.printStackTrace();
            throw new CiException(ex);
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    private IDocset findDocset(IDfId inDocsetId)
            throws CiException {
        IDfSession session = null;
        IDfSessionManager sessionMgr = getSessionMgr();

        try {
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());
            // Repository errors are wrapped in CiException; callers still check the result for
            // null.
            IDocset docset = (IDocset) session.getObject(inDocsetId);
            return docset;
        } catch (DfException ex) {
            ex.printStackTrace();
            throw new CiException(ex);
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    private void clearAssignment(IDfId inDocumentId, IDfId inCategoryId, String inAssignType)
            throws CiException {
        boolean txTransaction = false;

        try {
            // Called once per row by clearResultsAndCloseCollection; inside a caller's transaction
            // this begin returns false and the caller commits.
            txTransaction = beginImpersonatedTransaction();
            IDocAssignInfo assignInfo = new DocAssignInfo(inDocumentId, inCategoryId, inAssignType);
            // Loaded without creating, so an existing assignment for this document, category and
            // type is expected.
            loadAssignment(assignInfo, false, false);
            ((IDfPersistentObject) assignInfo.getCategoryAssign()).destroy();
            // A null result with isDeleted true makes manageDocumentUpdates unlink the document
            // and strip the category name for active assignments.
            manageDocumentUpdates(assignInfo, null, true);
            if (txTransaction) {
                commitImpersonatedTransaction();
            }
        } catch (Throwable tx) {
            abortImpersonatedTransaction();
            tx.printStackTrace();
            throw new CiException(tx);
        }
    }

    private void clearAssignmentForDocument(IDfSysObject inDocument, IDfId inCategoryId, String inAssignType,
                                            String inCategoryModifier, IDfId inRunId)
            throws DfException {
        // Reuses the caller's document (preloaded) so removal changes join the pending changes;
        // action 8 with relevance 0 and doSafeSave false leaves saving to updateDocumentMetadata.
        IDocAssignInfo assignInfo = new DocAssignInfo(((IDfTypedObject) inDocument).getObjectId(), inCategoryId, inAssignType);
        assignInfo.setDocument(inDocument);
        loadAssignment(assignInfo, false, true);
        // 8 = automatic removal
        int actionType = 8;
        autoAssignHelper(assignInfo, inCategoryModifier, actionType, inAssignType, inRunId, 0, false);
    }

    private IDfCollection loadAssignmentsByCategory(IDfSession inSession, ICategory inCategory, String inAssignStatus,
                                                    String inAssignType, boolean inSubfolders)
            throws DfException {
        IDfCollection c = null;
        boolean statusIncluded = (inAssignStatus != null && inAssignStatus.length() != 0);
        boolean typeIncluded = (inAssignType != null && inAssignType.length() != 0);
        IDfQuery query = new DfQuery();
        String queryStr = null;
        int idxOfInsert = 0;

        StringBuffer dql = new StringBuffer();

        // Set up base query string with category ID
        dql.append(QUERY_LOAD_BY_CATEGORY);
        // The category ID goes between the two quotes of the template's empty literal.
        idxOfInsert = dql.toString().lastIndexOf("''") + 1;
        dql.insert(idxOfInsert, inCategory.getObjectId().toString());

        // Assignments for subfolders?
        if (inSubfolders) {
            // The folder clause gets the category ID the same way, giving or folder(ID('X'),
            // descend) for category X.
            idxOfInsert = QUERY_FOLDER_CLAUSE.indexOf("''") + 1;
            StringBuffer temp = new StringBuffer(QUERY_FOLDER_CLAUSE);
            temp = temp.insert(idxOfInsert, inCategory.getObjectId().getId());
            queryStr = temp.toString();
            // Insert the folder clause right after the closing quote of the category ID
            idxOfInsert = dql.toString().lastIndexOf("'") + 1;
            // The query then reads (b.r_object_id='X' or folder(ID('X'), descend)), so assignments
            // to categories located beneath this category also match.
            dql.insert(idxOfInsert, queryStr);
        }

        // Add assignment type clause
        if (typeIncluded) {
            // Type and status filters are appended after the closing parenthesis, so they apply to
            // both branches of the or.
            idxOfInsert = QUERY_ASSIGN_TYPE.indexOf("''") + 1;
            StringBuffer temp = new StringBuffer(QUERY_ASSIGN_TYPE);
            temp = temp.insert(idxOfInsert, quoteDqlLiteral(inAssignType));
            dql.append(temp);
        }

        // Procede to add assignment status clause if needed
        if (statusIncluded) {
            idxOfInsert = QUERY_ASSIGN_STATUS.indexOf("''") + 1;
            StringBuffer temp = new StringBuffer(QUERY_ASSIGN_STATUS);
            temp = temp.insert(idxOfInsert, quoteDqlLiteral(inAssignStatus));
            dql.append(temp);
        }

        // Execute query
        query.setDQL(dql.toString());
        // The caller owns the returned collection and must close it;
        // clearResultsAndCloseCollection does so.
        c = query.execute(inSession, IDfQuery.DF_READ_QUERY);
        return c;
    }

    private IDfCollection loadAssignmentsByDocset(IDfSession inSession, IDocset inDocset, String inAssignStatus, String inAssignType)
            throws DfException {
        IDfCollection c = null;
        boolean statusIncluded = (inAssignStatus != null && inAssignStatus.length() != 0);
        boolean typeIncluded = (inAssignType != null && inAssignType.length() != 0);
        IDfQuery query = new DfQuery();
        IDfId runId = inDocset.getLastRunId();
        int idxOfInsert = 0;

        // Without a last run there is nothing to scope by, so null is returned instead of a
        // collection.
        if (runId == null) {
            return null;
        }

        StringBuffer dql = new StringBuffer();

        // Set up base query string with run ID
        dql.append(QUERY_LOAD_BY_DOCSET);
        idxOfInsert = dql.toString().lastIndexOf("''") + 1;
        // The run ID fills the run_id literal; only assignments stamped with that run are
        // selected.
        dql.insert(idxOfInsert, runId.toString());

        // Add assignment type clause
        if (typeIncluded) {
            idxOfInsert = QUERY_ASSIGN_TYPE.indexOf("''") + 1;
            StringBuffer temp = new StringBuffer(QUERY_ASSIGN_TYPE);
            temp = temp.insert(idxOfInsert, quoteDqlLiteral(inAssignType));
            dql.append(temp);
        }

        // Procede to add assignment status clause if needed
        if (statusIncluded) {
            idxOfInsert = QUERY_ASSIGN_STATUS.indexOf("''") + 1;
            StringBuffer temp = new StringBuffer(QUERY_ASSIGN_STATUS);
            temp = temp.insert(idxOfInsert, quoteDqlLiteral(inAssignStatus));
            dql.append(temp);
        }

        // Execute query
        query.setDQL(dql.toString());
        c = query.execute(inSession, IDfQuery.DF_READ_QUERY);
        return c;
    }

    private IDfCollection loadAssignmentsByDocument(IDfSession inSession, IDfId inDocChronicleId, String inAssignStatus, String inAssignType)
            throws DfException {
        IDfCollection c = null;
        // A null or empty status or type omits that filter; updateDocumentMetadata passes status
        // null.
        boolean statusIncluded = (inAssignStatus != null && inAssignStatus.length() != 0);
        boolean typeIncluded = (inAssignType != null && inAssignType.length() != 0);
        IDfQuery query = new DfQuery();
        int idxOfInsert = 0;

        StringBuffer dql = new StringBuffer();

        // Set up base query string with document chronicle ID
        dql.append(QUERY_LOAD_BY_DOCUMENT);
        idxOfInsert = dql.toString().lastIndexOf("''") + 1;
        dql.insert(idxOfInsert, inDocChronicleId.toString());

        // Add assignment type clause
        if (typeIncluded) {
            idxOfInsert = QUERY_ASSIGN_TYPE.indexOf("''") + 1;
            StringBuffer temp = new StringBuffer(QUERY_ASSIGN_TYPE);
            temp = temp.insert(idxOfInsert, quoteDqlLiteral(inAssignType));
            dql.append(temp);
        }

        // Procede to add assignment status clause if needed
        if (statusIncluded) {
            idxOfInsert = QUERY_ASSIGN_STATUS.indexOf("''") + 1;
            StringBuffer temp = new StringBuffer(QUERY_ASSIGN_STATUS);
            temp = temp.insert(idxOfInsert, quoteDqlLiteral(inAssignStatus));
            dql.append(temp);
        }

        // Execute query
        query.setDQL(dql.toString());
        // Read-only query; the caller closes the returned collection.
        c = query.execute(inSession, IDfQuery.DF_READ_QUERY);
        return c;
    }

    private static String quoteDqlLiteral(String value) {
        // Doubles each single quote so the value stays one DQL string literal, so it's becomes
        // it''s; null stays null.
        return (value == null) ? null : value.replace("'", "''");
    }

    public void clearAllDocumentModels(int inClearStyle, String inServer)
            throws DfException {
        // A null docset ID makes clearDocumentModels ask the server to clear the models of all
        // documents.
        clearDocumentModels(null, inClearStyle, inServer);
    }

    /* Clears document models on the CI server for one docset, or for all
     * documents when no docset is given.
     */
    public void clearDocumentModels(IDfId inDocsetId, int inClearStyle, String inServer)
            throws DfException {
        IDfSession session = null;
        IDfSessionManager sessionMgr = getSessionMgr();
        String server = null;
        boolean production = false;
        boolean development = false;

        try {
            // Same server name resolution as suggestMetadata: local registry, a configured
            // production or development host, or a literal host name.
            if (inServer != null && inServer.length() != 0 &&
                    !inServer.equalsIgnoreCase("localhost")) {
                if (inServer.equalsIgnoreCase("production")) {
                    production = true;
                } else if (inServer.equalsIgnoreCase("development")) {
                    development = true;
                } else {
                    server = inServer;
                }
            } else {
                server = "localhost";
            }

            // Get user name and ticket so we can call CIS as this user
            session = sessionMgr.getSession(mCiSharedInfo.getDocbaseName());

            // The CI configuration is read only for the two symbolic names, and its absence raises
            // CI_E_CONFIG_LOAD.
            if (production || development) {
                ICiConfig ciConfig = DocbaseUtil.findConfig(session);

                if (ciConfig == null) {
                    throw new CiException(CiException.CI_E_CONFIG_LOAD, CiRes.getString("CI.Error.ConfigLoadError"));
                } else if (production) {
                    server = ciConfig.getCiServerHostProd();
                } else {
                    server = ciConfig.getCiServerHostDev();
                }
            }

            String userName = session.getLoginUserName();
            String userTicket = session.getLoginTicket();
            IDfTypedObject docset = null;
            IDocProcessorSrv docProcessor = null;

            try {
                Registry registry = null;

                // Registry lookup under the configured RMI name, on the local host or the resolved
                // server.
                if (server.equals("localhost")) {
                    registry = LocateRegistry.getRegistry();
                    docProcessor = (IDocProcessorSrv) registry.lookup(CiRes.getString("CI.DocProcessor.RmiName"));
                } else {
                    registry = LocateRegistry.getRegistry(server);
                    docProcessor = (IDocProcessorSrv) registry.lookup(CiRes.getString("CI.DocProcessor.RmiName"));
                }

                // Clear model for all documents
                if (inDocsetId == null) {
                    docProcessor.clearAllDocumentModels(mCiSharedInfo.getDocbaseName(),
                            userName,
                            userTicket,
                            inClearStyle);
                } else {
                    // The docset is checked only in the per-docset case, after the registry lookup
                    // has succeeded.
                    docset = findDocset(inDocsetId);

                    if (docset == null) {
                        throw new CiException(CiException.CI_E_INVALID_OBJECT,
                                CiRes.getString("CI.Error.InvalidObject", "dm_docset", inDocsetId.getId()));
                    }

                    docProcessor.clearDocumentModels(mCiSharedInfo.getDocbaseName(),
                            docset.getObjectId().getId(),
                            userName,
                            userTicket,
                            inClearStyle);
                }
            } catch (ConnectException cex) {
                // ConnectException precedes RemoteException, its superclass, so the message naming
                // the server is produced for refused connections.
                throw new CiException(CiException.CIS_CONNECTION_ERROR,
                        CiRes.getString("CI.Error.NoCis", server));
            } catch (RemoteException rex) {
                throw new CiException(rex, CiException.CIS_CONNECTION_ERROR);
            } catch (NotBoundException nex) {
                throw new CiException(nex, CiException.CIS_CONNECTION_ERROR);
            } catch (RuntimeException rex) {
                throw new CiException(rex, CiException.CI_E_GENERAL_ERROR);
            }
        } catch (CiException ex) {
            // CiExceptions pass through unchanged; repository and runtime errors are wrapped with
            // their own codes.
            throw ex;
        } catch (DfException dex) {
            throw new CiException(dex, CiException.CI_E_DFC_ERROR);
        } catch (RuntimeException rex) {
            throw new CiException(rex, CiException.CI_E_GENERAL_ERROR);
        } finally {
            if (session != null) {
                sessionMgr.release(session);
            }
        }
    }

    private final IDfSessionManager getSessionMgr() {
        // false selects the ordinary session manager and getImpersonationSessionMgr passes true;
        // both are fetched from the configuration manager on every call rather than cached here.
        return mCiSharedInfo.getConfigurationMgr().getSessionMgr(false);
    }

    private final IDfSessionManager getImpersonationSessionMgr() {
        return mCiSharedInfo.getConfigurationMgr().getSessionMgr(true);
    }

    private boolean beginTransaction()
            throws DfServiceException {
        boolean started = false;
        IDfSessionManager sessionMgr = getSessionMgr();

        // Returns true only if this call started the transaction; nested callers get false and
        // must not commit, leaving that to the outermost caller.
        if (!sessionMgr.isTransactionActive()) {
            sessionMgr.beginTransaction();
            started = true;
        }

        return started;
    }

    private void commitTransaction()
            throws DfServiceException {
        IDfSessionManager sessionMgr = getSessionMgr();

        // Commits whatever transaction is active on the manager, so callers only call it when
        // their begin returned true.
        if (sessionMgr.isTransactionActive()) {
            sessionMgr.commitTransaction();
        }
    }

    private void abortTransaction() {
        try {
            IDfSessionManager sessionMgr = getSessionMgr();

            // Never throws: a failed abort is logged, so it can be called from catch blocks
            // without hiding the original error.
            if (sessionMgr.isTransactionActive()) {
                sessionMgr.abortTransaction();
            }
        } catch (DfServiceException ex) {
            LogUtil.error(this, "CI.Error.AbortTransaction", null, ex);
        }
    }

    private boolean beginImpersonatedTransaction()
            throws DfServiceException {
        boolean started = false;
        IDfSessionManager sessionMgr = getImpersonationSessionMgr();

        // Same nesting rule for the impersonation manager; assignment methods rely on it when they
        // call one another, as assignFromQueue does with manualAssign.
        if (!sessionMgr.isTransactionActive()) {
            sessionMgr.beginTransaction();
            started = true;
        }

        return started;
    }

    private void commitImpersonatedTransaction()
            throws DfServiceException {
        IDfSessionManager sessionMgr = getImpersonationSessionMgr();

        // Commits only if a transaction is active; the callers check their begin flag first.
        if (sessionMgr.isTransactionActive()) {
            sessionMgr.commitTransaction();
        }
    }

    private void abortImpersonatedTransaction() {
        try {
            IDfSessionManager sessionMgr = getImpersonationSessionMgr();

            // Aborts whatever impersonated transaction is active, including one an outer caller
            // began; failures are logged rather than thrown.
            if (sessionMgr.isTransactionActive()) {
                sessionMgr.abortTransaction();
            }
        } catch (DfServiceException ex) {
            LogUtil.error(this, "CI.Error.AbortTransaction", null, ex);
        }
    }
}
