/*
 * Server-side RMI skeleton that decodes incoming calls for the synchronizer service and dispatches
 * them to a SynchronizerSrv instance. dispatch first turns the call's operation number or method
 * hash into an index. In each case it reads the arguments from the call's input stream, releases
 * that stream, invokes the server method, and writes any return value to the result stream. Stream
 * failures become UnmarshalException on input and MarshalException on output. Exceptions thrown by
 * the server methods propagate out of dispatch. The operations table lists signatures in the same
 * index order as the switch.
 */
package com.seldevia.ciservices.imp;

import com.seldevia.bi.comp.core.IRemoteObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class SynchronizerSrv_Skel
    implements Skeleton
{

    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the caller identified the method by hash: each known hash selects
        // a switch index, and any other hash is rejected. A non-negative opnum is used directly,
        // but only if the caller's interface hash equals this skeleton's.
        if(opnum < 0)
            if(hash == 3663474809453245979L)
                opnum = 0;
            else
            if(hash == 7487313509243286720L)
                opnum = 1;
            else
            if(hash == 6243671509648845313L)
                opnum = 2;
            else
            if(hash == -3915875369704448128L)
                opnum = 3;
            else
            if(hash == -2568856802624480239L)
                opnum = 4;
            else
            if(hash == 6407105544950509519L)
                opnum = 5;
            else
            if(hash == 3684537674591650376L)
                opnum = 6;
            else
            if(hash == -346648586402328116L)
                opnum = 7;
            else
            if(hash == -6098434904511219168L)
                opnum = 8;
            else
                throw new UnmarshalException("invalid method hash");
        else
        if(hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        // The cast expects the exported implementation object; any other type fails here with
        // ClassCastException before a stream is touched.
        SynchronizerSrv server = (SynchronizerSrv)obj;
        switch(opnum)
        {
        case 0:
        {
            // Methods without arguments still release the input stream before invoking the server,
            // just as the other cases do after reading.
            theCall.releaseInputStream();
            int $result = server.accessMode();
            try
            {
                // Passing true marks the result as a normal return rather than an exception
                // result.
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            }
            catch(IOException ex)
            {
                throw new MarshalException("error marshalling return", ex);
            }
            return;
        }

        case 1:
        {
            String id;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // Arguments are read in the order the stub wrote them; a value of another type
                // fails the cast with ClassCastException, which is not wrapped.
                id = (String)in.readObject();
            }
            catch(IOException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            catch(ClassNotFoundException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            finally
            {
                // Released in finally so the input stream is freed even when reading fails, and
                // always before the server method runs.
                theCall.releaseInputStream();
            }
            // Exceptions from the server method are not caught here; they leave dispatch unchanged
            // for the RMI runtime to return.
            int $result = server.getStatus(id);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            }
            catch(IOException ex)
            {
                throw new MarshalException("error marshalling return", ex);
            }
            return;
        }

        case 2:
        {
            String id;
            String docbase;
            String user;
            String ticket;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // The four strings must be read in parameter order (id, docbase, user, ticket);
                // reordering the reads would hand values to the wrong parameters.
                id = (String)in.readObject();
                docbase = (String)in.readObject();
                user = (String)in.readObject();
                ticket = (String)in.readObject();
            }
            catch(IOException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            catch(ClassNotFoundException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            int $result = server.processDocset(id, docbase, user, ticket);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            }
            catch(IOException ex)
            {
                throw new MarshalException("error marshalling return", ex);
            }
            return;
        }

        case 3:
        {
            String id;
            String docbase;
            String user;
            String ticket;
            try
            {
                ObjectInput in = theCall.getInputStream();
                id = (String)in.readObject();
                docbase = (String)in.readObject();
                user = (String)in.readObject();
                ticket = (String)in.readObject();
            }
            catch(IOException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            catch(ClassNotFoundException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            // Same argument layout as processDocset; the two cases differ only in the server
            // method called.
            int $result = server.processTaxonomy(id, docbase, user, ticket);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeInt($result);
            }
            catch(IOException ex)
            {
                throw new MarshalException("error marshalling return", ex);
            }
            return;
        }

        case 4:
        {
            theCall.releaseInputStream();
            String $result = server.remObjectName();
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                // A String result is written as an object, while the int results use writeInt.
                out.writeObject($result);
            }
            catch(IOException ex)
            {
                throw new MarshalException("error marshalling return", ex);
            }
            return;
        }

        case 5:
        {
            String name;
            try
            {
                ObjectInput in = theCall.getInputStream();
                name = (String)in.readObject();
            }
            catch(IOException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            catch(ClassNotFoundException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.remObjectName(name);
            try
            {
                // Void methods still open the result stream, so the caller receives a successful
                // return that carries no value.
                theCall.getResultStream(true);
            }
            catch(IOException ex)
            {
                throw new MarshalException("error marshalling return", ex);
            }
            return;
        }

        case 6:
        {
            int mode;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // A primitive int is read with readInt, so no ClassNotFoundException can arise and
                // only IOException is handled.
                mode = in.readInt();
            }
            catch(IOException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.setAccessMode(mode);
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException ex)
            {
                throw new MarshalException("error marshalling return", ex);
            }
            return;
        }

        case 7:
        {
            IRemoteObject rs;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // The argument is deserialized and cast to IRemoteObject; this overload of
                // setAccessMode is chosen by opnum 7, not by the argument's runtime type.
                rs = (IRemoteObject)in.readObject();
            }
            catch(IOException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            catch(ClassNotFoundException ex)
            {
                throw new UnmarshalException("error unmarshalling arguments", ex);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.setAccessMode(rs);
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException ex)
            {
                throw new MarshalException("error marshalling return", ex);
            }
            return;
        }

        case 8:
        {
            theCall.releaseInputStream();
            server.setRemoteMode();
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException ex)
            {
                throw new MarshalException("error marshalling return", ex);
            }
            return;
        }
        }
        // Reached only when a non-negative opnum falls outside 0 through 8, since every case
        // returns.
        throw new UnmarshalException("invalid method number");
    }

    public Operation[] getOperations()
    {
        // Returns a copy so callers cannot replace entries in the shared static table.
        return operations.clone();
    }

    /**
     * Entry order must match the switch indexes above; reordering it would make getOperations
     * describe the wrong method for an index.
     */
    private static final Operation operations[] = {
        new Operation("int accessMode()"), new Operation("int getStatus(java.lang.String)"), new Operation("int processDocset(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("int processTaxonomy(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("java.lang.String remObjectName()"), new Operation("void remObjectName(java.lang.String)"), new Operation("void setAccessMode(int)"), new Operation("void setAccessMode(com.seldevia.bi.comp.core.IRemoteObject)"), new Operation("void setRemoteMode()")
    };
    /**
     * Compared with the hash sent alongside a non-negative opnum; a caller whose interface hash
     * differs is rejected with SkeletonMismatchException.
     */
    private static final long interfaceHash = 3154925136068199668L;

}
