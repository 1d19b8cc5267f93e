package com.seldevia.cis.service.internal.command;

import com.seldevia.ci.ICiService;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.cis.service.command.ClassifyDocumentCommand.AssignmentStrength;
import com.seldevia.cis.service.command.CommandExecutionMode;
import com.seldevia.cis.service.internal.config.ServerProperty;
import com.seldevia.cis.shared.config.CISProperties;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.cis.shared.util.NamedThreadFactory;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the document sets of the CIS server and keeps its taxonomy snapshots.
 *
 * A run classifies the documents that the set's query selects against the taxonomies of the set's last run
 * (taxonomy_id), writes the assignments (type "active" for a production run, "test" for a test run) with the
 * run's id, records each processed document in the registered table dm_docstatus and keeps the run's status and
 * processed count.
 * Documents recorded for the set are not classified again unless the run is forced. Runs execute on the worker
 * pool (cis.server.execution.threads); the scheduler pool (cis.server.scheduling.threads) plans scheduled runs
 * and polls the queue of the automatic user (cis.server.scheduling.queue_delay / queue_interval).
 *
 * The status codes of a synchronization are those of ISynchronizerSrv: 10 synchronized, 20 synchronized with
 * issues, 30 not synchronized, 40 locked by another process.
 */
public class DocSetRunner
{
    public static final int STATUS_SYNCHRONIZED = 10;
    public static final int STATUS_SYNCHRONIZED_WITH_ISSUES = 20;
    public static final int STATUS_NOT_SYNCHRONIZED = 30;
    public static final int STATUS_LOCKED = 40;

    /** modifier of the assignments that the server writes */
    private static final String MODIFIER = "CI Server";
    private static final String AUTO_PROCESS_EVENT = "ci_auto_process";

    /**
     * Volatile: set by the constructor's thread and read through access() from other threads.
     */
    private static volatile DocSetRunner s_current;

    private final CISCommandProcessor m_processor;
    private final String m_repository;
    private final int m_stopTimeout;
    private final TaxonomySnapshots m_snapshots;
    private final ExecutorService m_workers;
    private final ScheduledThreadPoolExecutor m_scheduler;
    /**
     * Holds only the pending next firing of each set; fire replaces it each time it reschedules.
     */
    private final Map<String, ScheduledFuture<?>> m_schedules = new ConcurrentHashMap<String, ScheduledFuture<?>>();
    /**
     * Ids of the sets and taxonomies in progress. Set runs and taxonomy snapshots share this one
     * set.
     */
    private final Set<String> m_busy = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> m_lastStatus = new ConcurrentHashMap<String, Integer>();

    /**
     * Starts the worker and scheduler pools and the polling of the automatic queue.
     */
    public DocSetRunner(CISCommandProcessor processor, CISProperties properties)
    {
        m_processor = processor;
        m_repository = ServerProperty.DOCBASE.getValue(properties);
        m_stopTimeout = ServerProperty.SERVER_STOP_TIMEOUT.getIntValue(properties);
        m_snapshots = new TaxonomySnapshots(ServerProperty.DATA_SYNCHRONIZATION_DIR.getFileValue(properties));
        m_workers = Executors.newFixedThreadPool(ServerProperty.EXECUTION_THREADS.getIntValue(properties),
                new NamedThreadFactory("CIS run", true));
        m_scheduler = new ScheduledThreadPoolExecutor(ServerProperty.SCHEDULING_THREADS.getIntValue(properties),
                new NamedThreadFactory("CIS scheduler", true));
        // Delayed runs still waiting at shutdown are dropped, so stop does not wait for far-off
        // schedules.
        m_scheduler.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        // With a fixed delay, the next poll starts queue_interval seconds after the previous one
        // ends, so polls never overlap.
        m_scheduler.scheduleWithFixedDelay(this::pollQueue,
                ServerProperty.SCHEDULING_QUEUE_DELAY.getIntValue(properties),
                ServerProperty.SCHEDULING_QUEUE_INTERVAL.getIntValue(properties), TimeUnit.SECONDS);
        // The runner constructed last is the one that access returns.
        s_current = this;
    }

    /**
     * @return the runner of the CIS server that runs in this process, null if none
     */
    public static DocSetRunner access()
    {
        return s_current;
    }

    public String getRepository()
    {
        return m_repository;
    }

    /**
     * Stops scheduling, lets the runs in progress end and waits for them up to cis.server.limit.stop_timeout.
     */
    public void stop() throws InterruptedException
    {
        // Cleared only while it is still this runner, so a newer runner stays registered.
        if (s_current == this)
            s_current = null;
        m_scheduler.shutdown();
        m_workers.shutdown();
        // One deadline covers both pools. With a 30 s timeout, if the scheduler takes 12 s, the
        // workers get the remaining 18 s.
        long deadline = System.currentTimeMillis() + m_stopTimeout * 1000L;
        boolean ended = m_scheduler.awaitTermination(m_stopTimeout, TimeUnit.SECONDS);
        // max(0, ...) keeps the wait from going negative when the scheduler used up the whole
        // timeout.
        ended &= m_workers.awaitTermination(Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        if (!ended)
            Logger.logWarn(this, "Runs still in progress after " + m_stopTimeout + " s");
    }

    // -- document set runs

    /**
     * Hands the run of the set to the scheduler and returns at once: the run starts now when it is forced or has
     * no schedule, and at its start time and then at its interval when it has one.
     */
    public void synchronizeDocSet(final String docSetId, final boolean forceRun)
    {
        // Planning reads the repository, so it runs on a scheduler thread rather than the
        // caller's.
        execute(m_scheduler, () -> plan(docSetId, forceRun));
    }

    /**
     * Stops the scheduled runs of the set (a run in progress ends normally).
     */
    public void stopScheduling(String docSetId)
    {
        ScheduledFuture<?> schedule = m_schedules.remove(docSetId);
        if (schedule != null)
        {
            // false: a fire already under way is not interrupted, and a run on the workers is not
            // affected.
            schedule.cancel(false);
            Logger.logInfo(this, "Scheduling stopped for document set " + docSetId);
        }
    }

    /**
     * Runs the set now and waits for the end of the run; forced when the run says run_now.
     *
     * @return the status code of the run
     */
    public int runNow(final String docSetId)
    {
        try
        {
            // A null forceRun lets the run's run_now decide. get blocks the caller until the run
            // ends.
            return m_workers.submit(() -> run(docSetId, null)).get();
        }
        catch (RejectedExecutionException e)
        {
            Logger.logWarn(this, "The server is stopping: document set " + docSetId + " not run");
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (ExecutionException e)
        {
            Logger.logError(this, "Run of document set " + docSetId + " failed", e.getCause());
        }
        // Reached only when the run gave no status: it was rejected, interrupted or failed.
        return STATUS_NOT_SYNCHRONIZED;
    }

    /**
     * @return the last status code of the synchronization of a document set or taxonomy: 40 while one is in
     *         progress, 30 if none has been done
     */
    public int getStatus(String id)
    {
        // A run in progress takes precedence over the last recorded status.
        if (m_busy.contains(id))
            return STATUS_LOCKED;
        Integer status = m_lastStatus.get(id);
        return status == null ? STATUS_NOT_SYNCHRONIZED : status;
    }

    private void plan(String docSetId, boolean forceRun)
    {
        // Any earlier schedule is dropped first, so planning again never leaves two firings for
        // one set.
        stopScheduling(docSetId);
        Date start = null;
        try
        {
            Schedule schedule = readSchedule(docSetId);
            if (schedule != null)
                start = schedule.firstTime(new Date(), forceRun);
        }
        catch (Exception e)
        {
            Logger.logError(this, "Cannot read the run of document set " + docSetId, e);
        }
        // Forced with a start time tomorrow: the set runs now and is also scheduled for tomorrow.
        // Unforced with a start time already past: firstTime returns now, so there is no direct
        // run here; the schedule fires at once instead.
        if (forceRun || start == null)
            execute(m_workers, () -> run(docSetId, forceRun));
        if (start != null)
            schedule(docSetId, start);
    }

    private void schedule(final String docSetId, final Date time)
    {
        try
        {
            // A time already past gives a delay of 0, so the firing happens at once.
            long delay = Math.max(0, time.getTime() - System.currentTimeMillis());
            m_schedules.put(docSetId, m_scheduler.schedule(() -> fire(docSetId, time), delay, TimeUnit.MILLISECONDS));
            Logger.logInfo(this, "Document set " + docSetId + " scheduled at " + time);
        }
        catch (RejectedExecutionException e)
        {
            Logger.logWarn(this, "The server is stopping: document set " + docSetId + " not scheduled");
        }
    }

    private void fire(String docSetId, Date time)
    {
        // Runs with forceRun false, so run_now is not consulted. The run is handed off before the
        // schedule is read again.
        execute(m_workers, () -> run(docSetId, false));
        Date next = null;
        try
        {
            Schedule schedule = readSchedule(docSetId);
            if (schedule != null)
                next = schedule.nextTime(time, new Date());
        }
        catch (Exception e)
        {
            Logger.logError(this, "Cannot read the run of document set " + docSetId, e);
        }
        if (next != null)
            schedule(docSetId, next);
        else
            m_schedules.remove(docSetId);
    }

    private Schedule readSchedule(String docSetId) throws Exception
    {
        IDfSessionManager sessionManager = m_processor.getSessionManager();
        IDfSession session = sessionManager.getSession(m_repository);
        try
        {
            IDocsetRun run = findLastRun(session, docSetId);
            // With no run, or with its schedule disabled, the set is run only once.
            if (run == null || !run.getScheduleEnabled())
                return null;
            return new Schedule(run.getStartTime(), run.getRunMode(), run.getRunInterval());
        }
        finally
        {
            sessionManager.release(session);
        }
    }

    /**
     * Runs the set on the calling thread, unless a run of the set is in progress.
     *
     * @param forceRun whether recorded documents are classified again; null: as the run's run_now says
     * @return the status code of the run
     */
    private int run(String docSetId, Boolean forceRun)
    {
        // add returns false when the id is already present, so the check and the claim happen in
        // one atomic step.
        if (!m_busy.add(docSetId))
        {
            Logger.logWarn(this, "Document set " + docSetId + " is already running");
            return STATUS_LOCKED;
        }
        int status = STATUS_NOT_SYNCHRONIZED;
        try
        {
            status = runDocSet(docSetId, forceRun);
        }
        catch (Exception e)
        {
            Logger.logError(this, "Run of document set " + docSetId + " failed", e);
        }
        finally
        {
            // Recorded on failure too; the status then stays 30.
            m_lastStatus.put(docSetId, status);
            m_busy.remove(docSetId);
        }
        return status;
    }

    private int runDocSet(String docSetId, Boolean forceRun) throws Exception
    {
        IDfSessionManager sessionManager = m_processor.getSessionManager();
        IDfSession session = sessionManager.getSession(m_repository);
        try
        {
            IDocset docSet = (IDocset) session.getObject(new DfId(docSetId));
            IDocsetRun run = findLastRun(session, docSetId);
            if (run == null)
            {
                Logger.logWarn(this, "Document set " + docSetId + " has no run");
                return STATUS_NOT_SYNCHRONIZED;
            }
            // An explicit forceRun overrides run_now.
            boolean force = forceRun != null ? forceRun : run.getRunNow();
            // Every run type other than test writes "active" assignments.
            String assignType = IDocsetRun.RUN_TYPE_TEST.equals(run.getRunType()) ? "test" : "active";
            Logger.logInfo(this, "Run " + run.getObjectName() + " of document set " + docSet.getObjectName()
                    + " started" + (force ? " (forced)" : ""));
            // Saved before the documents are selected, so the run shows as started, with 0
            // processed, during the selection.
            run.setRunStatus(IDocsetRun.RUN_STATUS_STARTED);
            run.setProcessedCount(0);
            run.save();

            int processed = 0;
            int errors = 0;
            String endStatus;
            try
            {
                List<String> documentIds = selectDocuments(session, docSet);
                Set<String> recorded = recordedDocuments(session, docSetId);
                DocumentClassifier classifier = new DocumentClassifier(session);
                IDocProcessor docProcessor = newService(m_processor.getSessionManager()).getDocProcessor();
                for (String documentId : documentIds)
                {
                    // Recorded documents are skipped unless the run is forced, and skipped
                    // documents do not count as processed.
                    if (!force && recorded.contains(documentId))
                        continue;
                    try
                    {
                        assign(classifier, docProcessor, documentId, docSetId, assignType, run.getObjectId());
                        // add is false for a forced document that is already recorded, so no
                        // second dm_docstatus row is written.
                        if (recorded.add(documentId))
                            record(session, documentId, docSetId);
                    }
                    catch (Exception e)
                    {
                        // A failed document is not recorded, so the next unforced run tries it
                        // again.
                        errors++;
                        Logger.logError(this, "Document " + documentId + " of document set " + docSetId
                                + " not processed", e);
                    }
                    // Saved after every document, failed ones included, so the processed count
                    // shows progress during the run.
                    run.setProcessedCount(++processed);
                    run.save();
                }
                // 0 errors give COMPLETED, 1 gives COMPLETED_ONE_ERROR, and 3 give
                // COMPLETED_ERRORS formatted with 3.
                endStatus = errors == 0 ? IDocsetRun.RUN_STATUS_COMPLETED
                        : errors == 1 ? IDocsetRun.RUN_STATUS_COMPLETED_ONE_ERROR
                        : String.format(IDocsetRun.RUN_STATUS_COMPLETED_ERRORS, errors);
            }
            catch (Exception e)
            {
                Logger.logError(this, "Run of document set " + docSetId + " failed", e);
                endStatus = IDocsetRun.RUN_STATUS_FAILED;
            }
            run.setRunStatus(endStatus);
            // run_now is cleared after every run, failed or not, so it forces at most one run.
            run.setRunNow(false);
            run.save();
            Logger.logInfo(this, "Run " + run.getObjectName() + " " + endStatus + ", " + processed + " documents");
            // A failed run reports 30, even when some documents were already assigned before the
            // failure.
            if (IDocsetRun.RUN_STATUS_FAILED.equals(endStatus))
                return STATUS_NOT_SYNCHRONIZED;
            return errors == 0 ? STATUS_SYNCHRONIZED : STATUS_SYNCHRONIZED_WITH_ISSUES;
        }
        finally
        {
            sessionManager.release(session);
        }
    }

    /**
     * Classifies a document and writes its assignments.
     */
    private void assign(DocumentClassifier classifier, IDocProcessor docProcessor, String documentId,
            String docSetId, String assignType, IDfId runId) throws DfException
    {
        IDfId documentObjectId = new DfId(documentId);
        for (CategoryAssignmentResult result : classifier.classify(documentId, docSetId))
        {
            // The last argument is true only for the ON_TARGET_ASSIGN strength.
            docProcessor.autoAssign(documentObjectId, new DfId(result.getId()), MODIFIER, assignType, runId,
                    result.getAssignmentConfidence(),
                    result.getAssignmentStrength() == AssignmentStrength.ON_TARGET_ASSIGN);
        }
    }

    private IDocsetRun findLastRun(IDfSession session, String docSetId) throws DfException
    {
        IDocset docSet = (IDocset) session.getObject(new DfId(docSetId));
        IDfId runId = docSet.getLastRunId();
        // A null id means the set has never been run.
        if (runId.isNull())
            return null;
        return (IDocsetRun) session.getObject(runId);
    }

    /**
     * @return the ids of the documents that the set's query selects
     */
    private List<String> selectDocuments(IDfSession session, IDocset docSet) throws DfException
    {
        List<String> ids = new ArrayList<String>();
        String query = DocbaseUtil.getDocsetQueryAsString(docSet);
        // The select list up to the first "from", matched in any case, is replaced by r_object_id.
        // For example, "select object_name from dm_document where ..." becomes "select r_object_id
        // from dm_document where ...". A query with no "from" selects nothing.
        int from = query.toLowerCase().indexOf("from");
        if (from < 0)
            return ids;
        IDfCollection results = execute(session, "select r_object_id " + query.substring(from));
        try
        {
            while (results.next())
                ids.add(results.getString("r_object_id"));
        }
        finally
        {
            results.close();
        }
        return ids;
    }

    private Set<String> recordedDocuments(IDfSession session, String docSetId) throws DfException
    {
        Set<String> ids = new HashSet<String>();
        IDfCollection results = execute(session,
                "select st_object_id from dm_docstatus where st_docset_id=" + quote(docSetId));
        try
        {
            while (results.next())
                ids.add(results.getString("st_object_id"));
        }
        finally
        {
            results.close();
        }
        return ids;
    }

    private void record(IDfSession session, String documentId, String docSetId) throws DfException
    {
        DocbaseUtil.runDql("insert into dm_docstatus (st_object_id, st_docset_id) values (" + quote(documentId) + ", "
                + quote(docSetId) + ")", session);
    }

    private ICiService newService(IDfSessionManager sessionManager) throws Exception
    {
        ICiService service = (ICiService) DfClient.getLocalClient().newService(ICiService.class.getName(),
                sessionManager);
        service.initialize(m_repository);
        return service;
    }

    // -- automatic queue

    private void pollQueue()
    {
        try
        {
            processQueue();
        }
        catch (Throwable t)
        {
            Logger.logWarn(this, "Automatic queue not processed", t);
        }
    }

    /**
     * Classifies and assigns the documents queued to the automatic user, and dequeues them.
     */
    private void processQueue() throws Exception
    {
        IDfSessionManager sessionManager = m_processor.getSessionManager();
        ICiService service = newService(sessionManager);
        // When auto processing is off, the poll returns before it opens a session.
        if (!service.getConfigurationMgr().isAutoProcessingEnabled())
            return;
        IDocProcessor docProcessor = service.getDocProcessor();
        IDfSession session = sessionManager.getSession(m_repository);
        try
        {
            // Items are collected and the collection closed before processing, so no collection
            // stays open while classification runs its own queries.
            List<String[]> items = new ArrayList<String[]>();
            IDfCollection results = execute(session, "select r_object_id, item_id from dmi_queue_item where name="
                    + quote(service.getConfigurationMgr().getAutoUser()) + " and event=" + quote(AUTO_PROCESS_EVENT)
                    + " and delete_flag=0");
            try
            {
                while (results.next())
                    items.add(new String[] { results.getString("r_object_id"), results.getString("item_id") });
            }
            finally
            {
                results.close();
            }
            DocumentClassifier classifier = new DocumentClassifier(session);
            for (String[] item : items)
            {
                IDfId itemId = new DfId(item[0]);
                try
                {
                    // Queued documents are classified with no set and no run id, and always
                    // written as "active".
                    assign(classifier, docProcessor, item[1], null, "active", null);
                    // Dismissed only after its assignments are written. On failure the item is
                    // marked failed instead.
                    docProcessor.dismissFromQueue(itemId, MODIFIER);
                }
                catch (Exception e)
                {
                    Logger.logError(this, "Queued document " + item[1] + " not processed", e);
                    DocbaseUtil.updateQueueItem(session, (IDfQueueItem) session.getObject(itemId),
                            DocbaseUtil.QI_STATE_FAILED, 0, e.getMessage());
                }
            }
        }
        finally
        {
            sessionManager.release(session);
        }
    }

    // -- clear commands

    /**
     * Drops the dm_docstatus rows of the set, if its run has the mode, so its documents are classified again.
     */
    public void clearDocSet(String docSetId, CommandExecutionMode mode)
    {
        clear(session -> {
            IDocsetRun run = findLastRun(session, docSetId);
            // A set with no run is cleared whatever the mode.
            if (run == null || hasMode(run, mode))
                DocbaseUtil.runDql("delete from dm_docstatus where st_docset_id=" + quote(docSetId), session);
        }, "Processed documents of document set " + docSetId + " not cleared");
    }

    /**
     * Drops the dm_docstatus rows of the document in the sets whose run has the mode.
     */
    public void clearDocument(String documentId, CommandExecutionMode mode)
    {
        clear(session -> {
            for (String docSetId : docSetsOfMode(session, mode, null))
                DocbaseUtil.runDql("delete from dm_docstatus where st_object_id=" + quote(documentId)
                        + " and st_docset_id=" + quote(docSetId), session);
        }, "Processed document " + documentId + " not cleared");
    }

    /**
     * Drops the dm_docstatus rows of the sets whose run has the mode and covers the category (or taxonomy).
     */
    public void clearCategory(String categoryId, CommandExecutionMode mode)
    {
        clear(session -> {
            for (String docSetId : docSetsOfMode(session, mode, categoryId))
                DocbaseUtil.runDql("delete from dm_docstatus where st_docset_id=" + quote(docSetId), session);
        }, "Processed documents of category " + categoryId + " not cleared");
    }

    /** The work of a clear command, in a session of the repository. */
    private interface Clearing
    {
        void run(IDfSession session) throws DfException;
    }

    /**
     * Does the clearing in a session of the system user; a failure is logged with the message.
     */
    private void clear(Clearing clearing, String failure)
    {
        try
        {
            IDfSessionManager sessionManager = m_processor.getSessionManager();
            IDfSession session = sessionManager.getSession(m_repository);
            try
            {
                clearing.run(session);
            }
            finally
            {
                sessionManager.release(session);
            }
        }
        catch (Exception e)
        {
            Logger.logError(this, failure, e);
        }
    }

    /**
     * @return the ids of the sets whose last run has the mode and, if a category is given, covers it (the run
     *         names the category's taxonomy)
     */
    private List<String> docSetsOfMode(IDfSession session, CommandExecutionMode mode, String categoryId)
            throws DfException
    {
        List<String[]> docSets = new ArrayList<String[]>();
        IDfCollection results = execute(session, "select r_object_id, last_run_id from dm_docset");
        try
        {
            while (results.next())
                docSets.add(new String[] { results.getString("r_object_id"), results.getString("last_run_id") });
        }
        finally
        {
            results.close();
        }
        List<String> ids = new ArrayList<String>();
        for (String[] docSet : docSets)
        {
            IDfId runId = new DfId(docSet[1]);
            // Sets that have never been run are skipped.
            if (runId.isNull())
                continue;
            IDocsetRun run = (IDocsetRun) session.getObject(runId);
            if (hasMode(run, mode) && (categoryId == null || covers(session, run, categoryId)))
                ids.add(docSet[0]);
        }
        return ids;
    }

    private boolean covers(IDfSession session, IDocsetRun run, String categoryId) throws DfException
    {
        for (int i = 0; i < run.getTaxonomyCount(); i++)
        {
            String taxonomyId = run.getTaxonomyId(i).getId();
            // The taxonomy itself counts as covered.
            if (taxonomyId.equals(categoryId))
                return true;
            // Otherwise, any category in the taxonomy's folder tree counts as covered.
            IDfCollection results = execute(session, "select count(*) as item_count from dm_category where (folder(ID("
                    + quote(taxonomyId) + "), descend) and r_object_id=" + quote(categoryId) + ")");
            try
            {
                if (results.next() && results.getInt("item_count") > 0)
                    return true;
            }
            finally
            {
                results.close();
            }
        }
        return false;
    }

    private static boolean hasMode(IDocsetRun run, CommandExecutionMode mode) throws DfException
    {
        boolean test = IDocsetRun.RUN_TYPE_TEST.equals(run.getRunType());
        // A test run matches only TEST; a run of any other type matches every other mode.
        return test == (mode == CommandExecutionMode.TEST);
    }

    // -- taxonomy snapshots

    /**
     * Hands the writing of the taxonomy's snapshot for the mode to a worker and returns at once.
     */
    public void synchronizeTaxonomy(final String taxonomyId, final CommandExecutionMode mode)
    {
        execute(m_workers, () -> synchronizeTaxonomyNow(taxonomyId, mode));
    }

    /**
     * Writes the taxonomy's snapshot for each mode.
     *
     * @return the status code: 10 written, 20 written with warnings, 30 not written, 40 in progress elsewhere
     */
    public int synchronizeTaxonomyNow(String taxonomyId, CommandExecutionMode... modes)
    {
        // Shares m_busy with set runs, so an id in progress elsewhere returns 40.
        if (!m_busy.add(taxonomyId))
            return STATUS_LOCKED;
        int status = STATUS_NOT_SYNCHRONIZED;
        try
        {
            IDfSessionManager sessionManager = m_processor.getSessionManager();
            IDfSession session = sessionManager.getSession(m_repository);
            try
            {
                int warnings = 0;
                // With no modes given, nothing is written and the status is 10.
                for (CommandExecutionMode mode : modes)
                    warnings += m_snapshots.write(session, taxonomyId, mode).size();
                status = warnings == 0 ? STATUS_SYNCHRONIZED : STATUS_SYNCHRONIZED_WITH_ISSUES;
            }
            finally
            {
                sessionManager.release(session);
            }
        }
        catch (Exception e)
        {
            Logger.logError(this, "Taxonomy " + taxonomyId + " not synchronized", e);
        }
        finally
        {
            m_lastStatus.put(taxonomyId, status);
            m_busy.remove(taxonomyId);
        }
        return status;
    }

    /**
     * Removes the taxonomy's snapshots.
     */
    public void deleteTaxonomy(String taxonomyId)
    {
        m_snapshots.delete(taxonomyId);
        // Once the snapshots are removed, getStatus reports 30 for the taxonomy, or 40 while a
        // write is in progress.
        m_lastStatus.remove(taxonomyId);
    }

    // -- helpers

    private void execute(ExecutorService pool, Runnable task)
    {
        try
        {
            // Any Throwable is logged here instead of being lost in the pool.
            pool.execute(() -> {
                try
                {
                    task.run();
                }
                catch (Throwable t)
                {
                    Logger.logError(this, "Task failed", t);
                }
            });
        }
        catch (RejectedExecutionException e)
        {
            Logger.logWarn(this, "The server is stopping: task not run");
        }
    }

    private static IDfCollection execute(IDfSession session, String dql) throws DfException
    {
        IDfQuery query = new DfQuery();
        query.setDQL(dql);
        return query.execute(session, IDfQuery.DF_EXEC_QUERY);
    }

    private static String quote(String value)
    {
        // Single quotes are doubled for a DQL literal: it's becomes 'it''s'.
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * The schedule of a run: start time, and interval of run_interval units of run_mode (1 minutes, 2 hours,
     * 3 days, 4 weeks, 5 months; none if either is not set).
     */
    private static final class Schedule
    {
        /**
         * Indexed by run_mode - 1: mode 1 is minutes and mode 5 is months.
         */
        private static final int[] UNITS = { Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH,
                Calendar.WEEK_OF_YEAR, Calendar.MONTH };

        private final Date m_start;
        private final int m_unit;
        private final int m_interval;

        Schedule(IDfTime start, int mode, int interval)
        {
            m_start = start.getDate();
            // A mode outside 1 to 5, or an interval of 0 or less, means the run does not repeat.
            boolean repeats = mode >= IDocsetRun.RUN_MODE_DELAY_IN_MINUTES && mode <= IDocsetRun.RUN_MODE_DELAY_IN_MONTHS
                    && interval > 0;
            m_unit = repeats ? UNITS[mode - 1] : -1;
            m_interval = repeats ? interval : 0;
        }

        /**
         * @return the first time of the run: its start time if to come; else now, or when forced (the run
         *         starting now anyway) the next time after now
         */
        Date firstTime(Date now, boolean forceRun)
        {
            if (m_start.after(now))
                return m_start;
            // Start 08:00, hourly, now 10:30: forced gives 11:00, because the forced run happens
            // now; unforced gives now.
            return forceRun ? nextTime(m_start, now) : now;
        }

        /**
         * @return the first time of the interval after the time that is later than now, null if the run does
         *         not repeat
         */
        Date nextTime(Date time, Date now)
        {
            if (m_interval == 0)
                return null;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            // The interval is added at least once, and until the time is after now. From 08:00
            // every 2 h with now at 12:00, the result is 14:00, since 12:00 is not after now.
            do
                calendar.add(m_unit, m_interval);
            while (!calendar.getTime().after(now));
            return calendar.getTime();
        }
    }
}
