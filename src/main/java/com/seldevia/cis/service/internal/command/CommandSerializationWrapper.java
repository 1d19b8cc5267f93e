/*
 * Supplies the shared Java serialization framing for each command wrapper: a command version int
 * and a command id long, followed by the subclass's own fields. On write, it asserts both headers
 * are set and then calls writeCommand. On read, it reads the headers, has readCommand rebuild the
 * command, and then stamps the version and id onto it. Subclasses therefore must not read or write
 * those headers themselves.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

abstract class CommandSerializationWrapper<T extends InternalCommand> implements SerializationWrapper<T>
{
    private static final long serialVersionUID = 9658123L;

    private T m_command;

    CommandSerializationWrapper(T command)
    {
        m_command = command;
    }

    public T getWrappedObject()
    {
        return m_command;
    }

    protected abstract void writeCommand(T command, ObjectOutputStream out)
            throws IOException, ClassNotFoundException;

    protected abstract T readCommand(int commandVersion, ObjectInputStream in)
            throws IOException, ClassNotFoundException;

    private void writeObject(ObjectOutputStream out) throws IOException, ClassNotFoundException
    {
        assert m_command.getCommandVersion() != 0 :
                "Command version not set";
        assert m_command.getCommandId() != 0L : "Command id not set";

        out.writeInt(m_command.getCommandVersion());
        out.writeLong(m_command.getCommandId());
        writeCommand(m_command, out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        final int commandVersion = in.readInt();
        // readCommand receives the version, letting a subclass pick the field layout for that
        // version.
        assert commandVersion <= InternalCommand.COMMANDS_VERSION;
        final long commandId = in.readLong();
        m_command = readCommand(commandVersion, in);
        // The headers are set after readCommand returns, overwriting anything the subclass
        // constructor set.
        m_command.setCommandVersion(commandVersion);
        m_command.setCommandId(commandId);
    }
}
