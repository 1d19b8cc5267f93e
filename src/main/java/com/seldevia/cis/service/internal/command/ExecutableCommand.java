package com.seldevia.cis.service.internal.command;

/**
 * By default a command returns no result and expects an acknowledgement back. Result-bearing
 * commands override both isResultReturned and processResponse.
 */
public abstract class ExecutableCommand extends InternalCommand
{
    public boolean isResultReturned()
    {
        return false;
    }
	
    public boolean isDisconnectionExpected()
	{
		return false;
	}

    public abstract ResponseCommand process(CommandProcessor commandProcessor);

    /**
     * A response of any other type throws ClassCastException. A null response passes the cast but
     * fails the assertion when assertions are enabled.
     */
    public void processResponse(ResponseCommand responseCommand) throws ClassCastException
    {
        // This method is used by most command implementations, as these commands
        // normally do not return a result; the cast verifies that an acknowledgement
        // was supplied as the response
        @SuppressWarnings({"UNUSED_SYMBOL", "UnusedDeclaration"})
        final AcknowledgementResponse acknowledgementCmd = (AcknowledgementResponse) responseCommand;
        assert acknowledgementCmd != null;
    }
}
