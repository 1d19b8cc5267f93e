/*
 * Holds the protocol version and numeric id that CommandSerializationWrapper writes ahead of each
 * command's own fields. Both start at 0, and the wrapper asserts they are nonzero before writing,
 * so they must be set before serialization.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.service.command.Command;
import com.seldevia.cis.shared.util.SerializationWrapper;

public abstract class InternalCommand implements Command
{
    public static final int COMMANDS_VERSION = 1;
    private int m_commandVersion;
    private long m_commandId;

    public void setCommandVersion(int commandVersion)
    {
        m_commandVersion = commandVersion;
    }

    public int getCommandVersion()
    {
        return m_commandVersion;
    }

    public void setCommandId(long commandId)
    {
        m_commandId = commandId;
    }

    public long getCommandId()
    {
        return m_commandId;
    }

    public abstract SerializationWrapper<? extends InternalCommand> getSerializationWrapper();
}
