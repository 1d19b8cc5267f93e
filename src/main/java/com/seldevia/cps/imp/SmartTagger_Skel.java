/*
 * Dispatches incoming Java RMI calls on a SmartTagger. It works out which operation is called,
 * reads that operation's arguments from the call's input stream, invokes the matching SmartTagger
 * method and writes the result to the call's result stream. Operation numbers 0 to 6 index the
 * operations array in order, and each case reads its arguments, releases the input stream, invokes
 * the method and then opens the result stream. Marshalling failures become UnmarshalException or
 * MarshalException, while exceptions from the invoked methods propagate out of dispatch.
 */
package com.seldevia.cps.imp;

import com.seldevia.bi.comp.core.IRemoteObject;
import com.seldevia.cps.defs.ISmartTaggingResults;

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

public final class SmartTagger_Skel implements Skeleton {
   /**
    * Signatures of the seven remote operations, in the order of the operation numbers used by
    * dispatch.
    */
   private static final Operation[] operations;
   /**
    * Checked when the caller sends an explicit operation number; a mismatch throws
    * SkeletonMismatchException.
    */
   private static final long interfaceHash = 7340174780134921913L;

   public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
      // map method hashes to operation numbers
      if (opnum < 0) {
         if (hash == 3663474809453245979L) {
            opnum = 0;
         } else if (hash == 9119327290918151690L) {
            opnum = 1;
         } else if (hash == -2568856802624480239L) {
            opnum = 2;
         } else if (hash == 6407105544950509519L) {
            opnum = 3;
         } else if (hash == 3684537674591650376L) {
            opnum = 4;
         } else if (hash == -346648586402328116L) {
            opnum = 5;
         } else {
            if (hash != -6098434904511219168L) {
               throw new UnmarshalException("invalid method hash");
            }

            opnum = 6;
         }
      } else if (hash != interfaceHash) {
         throw new SkeletonMismatchException("interface hash mismatch");
      }

      SmartTagger tagger = (SmartTagger)remote;
      int accessMode;
      ISmartTaggingResults results;
      switch (opnum) {
         case 0:
            // No arguments, so the input stream is released at once, before the call.
            call.releaseInputStream();
            accessMode = tagger.accessMode();

            try {
               // true requests a normal, non-exception result stream.
               ObjectOutput out = call.getResultStream(true);
               out.writeInt(accessMode);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 1:
            String docbase;
            String guid;
            String key;
            String userName;
            String password;
            try {
               ObjectInput in = call.getInputStream();
               // Arguments are read in the parameter order of process. A read or class-resolution
               // failure throws UnmarshalException, and the finally block releases the input
               // stream either way.
               docbase = (String)in.readObject();
               guid = (String)in.readObject();
               key = (String)in.readObject();
               userName = (String)in.readObject();
               password = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // Exceptions thrown by process, such as CpsException, leave dispatch without writing a
            // result.
            results = tagger.process(docbase, guid, key, userName, password);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(results);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 2:
            call.releaseInputStream();
            String objectName = tagger.remObjectName();

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(objectName);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 3:
            String newObjectName;
            try {
               ObjectInput in = call.getInputStream();
               newObjectName = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            tagger.remObjectName(newObjectName);

            try {
               // Void operations still open a success result stream, so the caller gets a normal
               // return with no value.
               ObjectOutput out = call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 4:
            try {
               ObjectInput in = call.getInputStream();
               // readInt matches the primitive int parameter, so no object is deserialized.
               accessMode = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            tagger.setAccessMode(accessMode);

            try {
               ObjectOutput out = call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 5:
            IRemoteObject remoteObject;
            try {
               ObjectInput in = call.getInputStream();
               // Deserializes the argument and casts it to IRemoteObject for the overload of
               // setAccessMode that takes an object.
               remoteObject = (IRemoteObject)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            tagger.setAccessMode(remoteObject);

            try {
               ObjectOutput out = call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         case 6:
            call.releaseInputStream();
            tagger.setRemoteMode();

            try {
               ObjectOutput out = call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         default:
            // Any opnum outside 0 to 6 is rejected.
            throw new UnmarshalException("invalid method number");
      }

   }

   public Operation[] getOperations() {
      // Returns a copy, so callers cannot change the shared static array.
      return operations.clone();
   }

   static {
      // Entries must stay in the order that dispatch numbers them, with accessMode first and
      // setRemoteMode last.
      operations = new Operation[]{new Operation("int accessMode()"), new Operation("com.seldevia.cps.defs.ISmartTaggingResults process(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("java.lang.String remObjectName()"), new Operation("void remObjectName(java.lang.String)"), new Operation("void setAccessMode(int)"), new Operation("void setAccessMode(com.seldevia.bi.comp.core.IRemoteObject)"), new Operation("void setRemoteMode()")};
   }
}
