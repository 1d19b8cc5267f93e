/*
 * Asks the processor to delete one taxonomy, identified by a non-null id. process hands the
 * command to CommandProcessor.deleteTaxonomy and returns null, so the inherited processResponse
 * expects an AcknowledgementResponse. The wrapper sends just the id, as one UTF string after the
 * common header.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DeleteTaxonomyCommand extends ExecutableCommand
{
    private final String m_taxonomyId;

    public DeleteTaxonomyCommand(String taxonomyId)
    {
        assert taxonomyId != null;
        m_taxonomyId = taxonomyId;
    }

    public String getTaxonomyId()
    {
        return m_taxonomyId;
    }

    public ResponseCommand process(CommandProcessor commandProcessor)
    {
        commandProcessor.deleteTaxonomy(this);
        return null;
    }

    public String toString()
    {
        return "Delete taxonomy" + " (taxonomyId=" + m_taxonomyId + ")";
    }

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper()
    {
        return new InternalSerializationWrapper(this);
    }

    private static class InternalSerializationWrapper extends CommandSerializationWrapper<DeleteTaxonomyCommand>
    {
        private InternalSerializationWrapper(DeleteTaxonomyCommand command)
        {
            super(command);
        }

        protected void writeCommand(DeleteTaxonomyCommand command, ObjectOutputStream out) throws IOException
        {
            // writeUTF encodes the id as modified UTF-8 with a 2-byte length prefix, so an id
            // encoding to more than 65535 bytes throws UTFDataFormatException.
            out.writeUTF(command.m_taxonomyId);
        }

        protected DeleteTaxonomyCommand readCommand(int commandVersion, ObjectInputStream in) throws IOException
        {
            final String taxonomyId = in.readUTF();
            return new DeleteTaxonomyCommand(taxonomyId);
        }
    }
}
