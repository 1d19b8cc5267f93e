/*
 * Asks a CommandProcessor to stop the server and reports that the connection is expected to drop
 * afterwards. It holds no state, so its wrapper writes nothing and readCommand simply builds a new
 * instance.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stop server command.
 */
public class StopServerCommand extends ExecutableCommand {

    // -- from ExecutableCommand

    public boolean isDisconnectionExpected() {
        // Always true, since the server is being stopped and losing the connection after this
        // command is the normal outcome.
        return true;
    }

    public ResponseCommand process(CommandProcessor commandProcessor) {
        commandProcessor.stopServer(this);
        return null;
    }

    // -- from Object

    public String toString() {
        return "Stop server";
    }

    // -- from InternalCommand

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper() {
        return new InternalSerializationWrapper(this);
    }


    // -- inner classes

    private static class InternalSerializationWrapper extends CommandSerializationWrapper<StopServerCommand> {

        private InternalSerializationWrapper(final StopServerCommand command) {
            super(command);
        }

        /**
         * Writes no bytes, and readCommand reads none, so the two stay in step.
         */
        protected void writeCommand(final StopServerCommand command, final ObjectOutputStream out) throws IOException {
        }

        protected StopServerCommand readCommand(final int commandVersion, final ObjectInputStream in) throws IOException {
            return new StopServerCommand();
        }
    }
}
