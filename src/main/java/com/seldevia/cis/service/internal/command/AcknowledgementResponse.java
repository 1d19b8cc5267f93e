/*
 * Acknowledges a command without carrying any data beyond the id of the command it answers. The
 * public constructor copies the id from the original command. Serialization goes through a nested
 * wrapper whose body writes nothing, so only the version and id written by
 * CommandSerializationWrapper travel.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AcknowledgementResponse extends ResponseCommand
{
    // The original command that this is a response to
    public AcknowledgementResponse(InternalCommand originalCommand)
    {
        setCommandId(originalCommand.getCommandId());
    }

    private AcknowledgementResponse()
    {
    }

    public String toString()
    {
        return "Acknowledgement";   
    }

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper()
    {
        return new ResponseSerializationWrapper(this);
    }

    private static class ResponseSerializationWrapper extends CommandSerializationWrapper<AcknowledgementResponse>
    {
        private ResponseSerializationWrapper(AcknowledgementResponse response)
        {
            super(response);
        }

        protected void writeCommand(AcknowledgementResponse response, ObjectOutputStream out)
        {
            // Nothing to write (command, no state)
        }

        protected AcknowledgementResponse readCommand(int commandVersion, ObjectInputStream in)
        {
            // The private constructor leaves version and id unset; the base wrapper's readObject
            // stamps both on right after this returns.
            return new AcknowledgementResponse();
        }
    }
}
