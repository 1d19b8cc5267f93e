/*
 * Carries a login, password and docbase name to a CommandProcessor, which receives them through
 * updateSystemUser; no response is returned. A private wrapper writes the three strings in a fixed
 * order, and readCommand reads them back in that order to rebuild the command.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Update system user command.
 */
public class UpdateSystemUserCommand extends ExecutableCommand {

    // -- data members

    private final String m_login;
    private final String m_password;
    private final String m_docsbaseName;

    // -- construction

    public UpdateSystemUserCommand(final String login, final String password, final String docbaseName) {
        // These checks hold only with assertions enabled; a null field would later make writeUTF
        // throw a NullPointerException.
        assert login != null;
        assert password != null;
        assert docbaseName != null;
        m_login = login;
        m_password = password;
        m_docsbaseName = docbaseName;
    }

    // -- from ExecutableCommand

    public ResponseCommand process(CommandProcessor commandProcessor) {
        commandProcessor.updateSystemUser(this);
        return null;
    }

    // -- public methods

    public String getLogin() {
        return m_login;
    }

    public String getPassword() {
        return m_password;
    }

    public String getDocBaseName() {
        return m_docsbaseName;
    }

    public String toString() {
        // Only the docbase name appears in this text; the login and password are left out.
        return "User credentials (docBaseName=" + m_docsbaseName + ")";
    }


    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper() {
        return new InternalSerializationWrapper(this);
    }


    // -- inner classes

    private static class InternalSerializationWrapper extends CommandSerializationWrapper<UpdateSystemUserCommand> {

        private InternalSerializationWrapper(final UpdateSystemUserCommand command) {
            super(command);
        }

        protected void writeCommand(final UpdateSystemUserCommand command, final ObjectOutputStream out) throws IOException {
            out.writeUTF(command.m_login);
            // The order is login, password, docbase name; readCommand must match it, since all
            // three are plain strings and a swap would go undetected.
            out.writeUTF(command.m_password);
            out.writeUTF(command.m_docsbaseName);
        }

        protected UpdateSystemUserCommand readCommand(final int commandVersion, final ObjectInputStream in) throws IOException {
            final String login      = in.readUTF();
            final String password   = in.readUTF();
            final String docsbaseName = in.readUTF();
            return new UpdateSystemUserCommand(login, password, docsbaseName);
        }
    }
}
