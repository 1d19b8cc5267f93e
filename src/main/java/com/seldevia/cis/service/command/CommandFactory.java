package com.seldevia.cis.service.command;

import com.seldevia.cis.service.internal.command.ClassifyDocumentCommandImpl;
import com.seldevia.cis.service.internal.command.ClearAssignmentsDocsetCommand;
import com.seldevia.cis.service.internal.command.ClearAssignmentsDocumentCommand;
import com.seldevia.cis.service.internal.command.ClearAssignmentsTaxonomyCommand;
import com.seldevia.cis.service.internal.command.DeleteTaxonomyCommand;
import com.seldevia.cis.service.internal.command.StopServerCommand;
import com.seldevia.cis.service.internal.command.SynchronizeDocSetCommand;
import com.seldevia.cis.service.internal.command.SynchronizeTaxonomyCommand;
import com.seldevia.cis.service.internal.command.UpdateSystemUserCommand;

/**
 * Used to obtain {@link Command} instances.
 * */
public class CommandFactory
{
	/**
	 * Returns a {@link Command} to synchronize the taxonomy with the given 
	 * taxonomy ID.
	 * @param taxonomyId the taxonomy id to be synchronized
	 * */
	public static Command createSynchronizeTaxonomyCommand(String taxonomyId, CommandExecutionMode mode)
	{
		// Each factory method builds a new command on every call; nothing is cached or shared
		// between callers.
		return new SynchronizeTaxonomyCommand(taxonomyId, mode);
	}

	/**
	 * Returns a {@link Command} to synchronize the docset with the given 
	 * docset ID.
	 * 
	 * @param docSetId the docset id to be synchronized
	 * @param forceRun whether the run is forced
	 * */
	public static Command createSynchronizeDocSetCommand(String docSetId, boolean forceRun)
	{
		// This command is driven by a forceRun flag instead of an execution mode.
		return new SynchronizeDocSetCommand(docSetId, forceRun);
	}

	/**
	 * Returns a {@link Command} to clear the category assignments for a document.
	 * 
	 * @param docId the document id to have the categories cleared
	 * */
	public static Command createClearAssignmentsDocumentCommand(String docId, CommandExecutionMode mode)
	{
		return new ClearAssignmentsDocumentCommand(docId, mode);
	}

	/**
	 * Returns a {@link Command} to clear the categories assignments for all the documents within a docset.
	 * 
	 * @param docSetId the docset id to have the categories cleared from the items in it
	 * */
	public static Command createClearAssignmentsDocsetCommand(String docSetId, CommandExecutionMode mode)
	{
		return new ClearAssignmentsDocsetCommand(docSetId, mode);
	}

	/**
	 * Returns a {@link Command} to clear the categories assignments for all the documents within a taxonomy.
	 * 
	 * @param taxonomyId the taxonomy id to be processed for category cleanup
	 * @param recursive boolean to indicate if the command is applied recursively
	 * */
	public static Command createClearAssignmentsTaxonomyCommand(String taxonomyId, boolean recursive, CommandExecutionMode mode)
	{
		return new ClearAssignmentsTaxonomyCommand(taxonomyId, recursive, mode);
	}

	/**
	 * Returns a {@link ClassifyDocumentCommand} to classify a document for the given 
	 * docset.
	 * 
	 * @param docId the document id to be classified
	 * @param docSetId the docset id to be used for classification
	 * */
	public static ClassifyDocumentCommand createClassifyDocumentCommand(String docId, String docSetId)
	{
		// Returns the ClassifyDocumentCommand type so callers can read assignments and properties
		// without casting.
		return new ClassifyDocumentCommandImpl(docId, docSetId);
	}

	/**
	 * Returns a {@link Command} to delete the given taxonomy.
	 * 
	 * @param taxonomyId the taxonomy id to be deleted
	 * */
	public static Command createDeleteTaxonomyCommand(String taxonomyId)
	{
		// Unlike the other taxonomy commands, deletion takes no execution mode.
		return new DeleteTaxonomyCommand(taxonomyId);
	}

	/**
	 * The password is handed to the command exactly as given, together with the login and docbase
	 * name.
	 */
	public static Command createUpdateSystemUserCommand(String login, String password, String docbaseName)
	{
		return new UpdateSystemUserCommand(login, password, docbaseName);
	}
	
	/**
	 * Takes no target, mode or argument.
	 */
	public static Command createStopServerCommand()
	{
		return new StopServerCommand();
	}
	
	
}
