/*
 * Turns each received command into work on a DocSetRunner, or handles it directly for version
 * negotiation, system-user updates and classification. The runner must be started with
 * startDocSetRunner before any document set, taxonomy, clear or stop command arrives, since all
 * those calls go through m_docSetRunner. Classification and the runner both get repository
 * sessions from getSessionManager, which logs in with the stored system user. A stop command stops
 * the runner and then opens the latch that waitForStop blocks on.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.service.internal.adapter.dfc.DfcUserCredentials;
import com.seldevia.cis.service.internal.communication.NegotiatedVersionListener;
import com.seldevia.cis.service.internal.config.ServerProperty;
import com.seldevia.cis.shared.config.CISProperties;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLoginInfo;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The CIS server's command processor: executes the commands that the CommandServer receives.
 */
public class CISCommandProcessor implements CommandProcessor
{
    private final CISProperties m_properties;
    /**
     * A count of one, so the single countDown in stopServer releases every thread waiting in
     * waitForStop, now or later.
     */
    private final CountDownLatch m_stopRequested = new CountDownLatch(1);
    private NegotiatedVersionListener m_negotiatedVersionListener;
    /**
     * Null until startDocSetRunner runs; each command that delegates to the runner depends on it
     * being set.
     */
    private DocSetRunner m_docSetRunner;

    public CISCommandProcessor(CISProperties properties)
    {
        m_properties = properties;
    }

    /**
     * Starts the pools that run the document sets, their schedules and the polling of the automatic queue.
     */
    public void startDocSetRunner()
    {
        // The constructor starts the pools and queue polling at once and makes this runner the one
        // DocSetRunner.access returns.
        m_docSetRunner = new DocSetRunner(this, m_properties);
    }

    /**
     * Waits until a stop command has been processed.
     */
    public void waitForStop() throws InterruptedException
    {
        m_stopRequested.await();
    }

    public void setNegotiatedVersionListener(NegotiatedVersionListener negotiatedVersionListener)
    {
        m_negotiatedVersionListener = negotiatedVersionListener;
    }

    public VersionNegotiationResponse negotiateVersion(NegotiateVersionCommand negotiateVersionCommand)
    {
        // Takes the lower of the two versions so both ends use one they know: a client offering 3
        // to a server at 5 gets 3.
        int negotiatedVersion = Math.min(negotiateVersionCommand.getMaxClientVersion(), InternalCommand.COMMANDS_VERSION);
        // Requires setNegotiatedVersionListener to have been called first; the listener learns the
        // version before the response is built.
        m_negotiatedVersionListener.setNegotiatedVersion(negotiatedVersion);
        return new VersionNegotiationResponse(negotiateVersionCommand, InternalCommand.COMMANDS_VERSION, negotiatedVersion);
    }

    public void synchronizeTaxonomy(SynchronizeTaxonomyCommand synchronizeTaxonomyCommand)
    {
        // Returns before the snapshots are written, since the runner hands the work to its worker
        // pool.
        m_docSetRunner.synchronizeTaxonomy(synchronizeTaxonomyCommand.getTaxonomyId(),
                synchronizeTaxonomyCommand.getExecutionMode());
    }

    public void deleteTaxonomy(DeleteTaxonomyCommand deleteTaxonomyCommand)
    {
        // Runs on the calling thread; afterwards getStatus reports 30 for the taxonomy, as its
        // last status is forgotten.
        m_docSetRunner.deleteTaxonomy(deleteTaxonomyCommand.getTaxonomyId());
    }

    public void synchronizeDocSet(SynchronizeDocSetCommand synchronizeDocSetCommand)
    {
        // Returns at once; the scheduler decides whether the run starts now, at the set's start
        // time, or both.
        m_docSetRunner.synchronizeDocSet(synchronizeDocSetCommand.getDocSetId(), synchronizeDocSetCommand.isForceRun());
    }

    public void stopSchedulingDocSet(StopSchedulingDocSetCommand stopSchedulingDocSetCommand)
    {
        m_docSetRunner.stopScheduling(stopSchedulingDocSetCommand.getDocSetId());
    }

    public void updateSystemUser(UpdateSystemUserCommand updateSystemUserCommand)
    {
        try
        {
            // Any failure is logged and swallowed, so the sender gets no error back.
            DfcUserCredentials.setCredentials(updateSystemUserCommand.getLogin(), updateSystemUserCommand.getPassword(),
                    updateSystemUserCommand.getDocBaseName(), m_properties);
            Logger.logInfo(this, "System user updated for repository " + updateSystemUserCommand.getDocBaseName());
        }
        catch (Exception e)
        {
            Logger.logError(this, "Cannot store the system user of repository " + updateSystemUserCommand.getDocBaseName(), e);
        }
    }

    /**
     * A session manager for the server's repository, logged in as the system user that UpdateSystemUser stored.
     */
    IDfSessionManager getSessionManager() throws Exception
    {
        // Builds a fresh, unshared session manager on every call, reading the credentials anew, so
        // a later system user update applies to the next session taken.
        String docbase = ServerProperty.DOCBASE.getValue(m_properties);
        DfcUserCredentials credentials = new DfcUserCredentials(docbase, m_properties);
        DfLoginInfo loginInfo = new DfLoginInfo();
        loginInfo.setUser(credentials.getLogin());
        loginInfo.setPassword(credentials.getPassword());
        IDfSessionManager sessionManager = DfClient.getLocalClient().newSessionManager();
        sessionManager.setIdentity(docbase, loginInfo);
        return sessionManager;
    }

    public DocumentClassificationResult classifyDocument(ClassifyDocumentCommandImpl classifyDocumentCommand)
    {
        DocumentClassificationResult result = new DocumentClassificationResult(classifyDocumentCommand);
        // Starts with an empty property map so the result carries one even when classification
        // fails.
        result.setProperties(new HashMap<String, String>());
        IDfSessionManager sessionManager = null;
        IDfSession session = null;
        try
        {
            sessionManager = getSessionManager();
            session = sessionManager.getSession(ServerProperty.DOCBASE.getValue(m_properties));
            DocumentClassifier classifier = new DocumentClassifier(session);
            for (CategoryAssignmentResult assignment : classifier.classify(classifyDocumentCommand.getDocId(), classifyDocumentCommand.getDocSetId()))
            {
                result.addCategoryAssignment(assignment);
            }
        }
        catch (Exception e)
        {
            Logger.logError(this, "Cannot classify: " + classifyDocumentCommand, e);
            // The error travels back inside the result instead of being thrown, and assignments
            // added before the failure stay in it.
            result.setProcessingException(e);
        }
        finally
        {
            // The session is null when getting the manager or the session failed, and then there
            // is nothing to release.
            if (session != null)
            {
                sessionManager.release(session);
            }
        }
        return result;
    }

    public void stopServer(StopServerCommand stopServerCommand)
    {
        Logger.logInfo(this, "Stop requested");
        try
        {
            // Blocks until the runs in progress end or the runner's stop timeout passes.
            m_docSetRunner.stop();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag and still counts down below, so waitForStop is released
            // even when the wait was cut short.
            Thread.currentThread().interrupt();
        }
        m_stopRequested.countDown();
    }

    public void clearAssignmentsDocset(ClearAssignmentsDocsetCommand clearAssignmentsDocsetCommand)
    {
        // The clear commands run on this thread, and the runner logs any failure rather than
        // throwing it.
        m_docSetRunner.clearDocSet(clearAssignmentsDocsetCommand.getDocSetId(),
                clearAssignmentsDocsetCommand.getExecutionMode());
    }

    public void clearAssignmentsTaxonomy(ClearAssignmentsTaxonomyCommand clearAssignmentsTaxonomyCommand)
    {
        m_docSetRunner.clearCategory(clearAssignmentsTaxonomyCommand.getTaxonomyId(),
                clearAssignmentsTaxonomyCommand.getExecutionMode());
    }

    public void clearAssignmentsDocument(ClearAssignmentsDocumentCommand clearAssignmentsDocumentCommand)
    {
        m_docSetRunner.clearDocument(clearAssignmentsDocumentCommand.getDocId(),
                clearAssignmentsDocumentCommand.getExecutionMode());
    }
}
