package com.seldevia.ci;

/**
 * A listener of the events of the CI framework.
 */
public interface ICiEventListener
{
    /**
     * @return true when the listener can process events now.
     */
    public boolean isReadyToProcess();

    /**
     * There is no return value or checked exception, so a failure cannot be reported back through
     * this call.
     */
    public void process( ICiEvent oEvent );
}
