package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.service.internal.communication.NegotiatedVersionListener;

/**
 * Interface to be implemented by the command processing code. When an incoming command is
 * received from the communication layer, the CommandProcessor will receive a call to the
 * relevant method to execute the command.
 */
public interface CommandProcessor
{
    /**
     * Let the object that implements the CommandProcessor interface know that it will be expected to
     * keep track of the negotiated version number.
     * @param negotiatedVersionListener an interface to update the negotiated version number when the
     * processor negotiates the version during the handshake phase.
     */
    void setNegotiatedVersionListener(NegotiatedVersionListener negotiatedVersionListener);

    /**
     * process a version negotiation request.
     * @param negotiateVersionCommand the command to process
     * @return the response command containing the result of the version negotiation.
     */
    VersionNegotiationResponse negotiateVersion(NegotiateVersionCommand negotiateVersionCommand);
    /**
     * process a request to synchronize a taxonomy.
     * @param synchronizeTaxonomyCommand the command to process.
     */
    void synchronizeTaxonomy(SynchronizeTaxonomyCommand synchronizeTaxonomyCommand);

    /**
     * process a request to delete a taxonomy.
     * @param deleteTaxonomyCommand the command to process.
     */
    void deleteTaxonomy(DeleteTaxonomyCommand deleteTaxonomyCommand);

    /**
     * process a request to synchronize a docSet.
     * @param synchronizeDocSetCommand the command to process.
     */
    void synchronizeDocSet(SynchronizeDocSetCommand synchronizeDocSetCommand);

    /**
     * process a request to stop the scheduling of a docSet.
     * @param stopSchedulingDocSetCommand the command to process.
     */
    void stopSchedulingDocSet(StopSchedulingDocSetCommand stopSchedulingDocSetCommand);

    /**
     * process a request to update the system user identity
     * @param updateSystemUserCommand the command to process.
     */
    void updateSystemUser(UpdateSystemUserCommand updateSystemUserCommand);

    /**
     * process a classification request for a document.
     * @param classifyDocumentCommand the command to process.
     */
    DocumentClassificationResult classifyDocument(ClassifyDocumentCommandImpl classifyDocumentCommand);

    /**
     * process a request to stop the server.
     * @param stopServerCommand the command to process.
     */
    void stopServer(StopServerCommand stopServerCommand);

    /**
     * process a request to clear assignments for a docSet.
     * @param clearAssignmentsDocsetCommand the command to process.
     */
    void clearAssignmentsDocset(ClearAssignmentsDocsetCommand clearAssignmentsDocsetCommand);

    /**
     * process a request to clear assignments for a taxonomy.
     * @param clearAssignmentsTaxonomyCommand the command to process.
     */
    void clearAssignmentsTaxonomy(ClearAssignmentsTaxonomyCommand clearAssignmentsTaxonomyCommand);

    /**
     * process a request to clear assignments for a document.
     * @param clearAssignmentsDocumentCommand the command to process.
     */
    void clearAssignmentsDocument(ClearAssignmentsDocumentCommand clearAssignmentsDocumentCommand);
}
