/*
 * Client-side RMI stub for ISynchronizerSrv and IRemoteObject: each of its nine remote methods
 * forwards the call through the inherited remote reference ref and hands back the remote result.
 * The static initializer decides once, for the whole class, which of two call paths every method
 * takes. One passes a reflected Method and its hash to RemoteRef.invoke. The other runs newCall,
 * invoke and done, naming the operation by its index in the operations array under interfaceHash.
 * Every method then filters exceptions the same way: runtime and remote exceptions, plus
 * CiServicesException where declared, pass through unchanged, and any other checked exception is
 * wrapped in UnexpectedException.
 */
package com.seldevia.ciservices.imp;

import com.seldevia.bi.comp.core.IRemoteObject;
import com.seldevia.ciservices.defs.CiServicesException;
import com.seldevia.ciservices.defs.ISynchronizerSrv;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class SynchronizerSrv_Stub extends RemoteStub implements ISynchronizerSrv, IRemoteObject {

    /**
     * Operation signatures for the index-based path, where the array position is the opnum passed
     * to newCall (accessMode is 0, setRemoteMode is 8), so reordering or inserting entries would
     * route calls to the wrong remote method.
     */
    private static final Operation[] operations = {
        new Operation("int accessMode()"), new Operation("int getStatus(java.lang.String)"), new Operation("int processDocset(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), 
        new Operation("int processTaxonomy(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("java.lang.String remObjectName()"), new Operation("void remObjectName(java.lang.String)"), 
        new Operation("void setAccessMode(int)"), new Operation("void setAccessMode(com.seldevia.bi.comp.core.IRemoteObject)"), new Operation("void setRemoteMode()")
    };
    /**
     * Sent with every index-based call to identify this set of operations to the remote side; it
     * is not used on the method-based path.
     */
    private static final long interfaceHash = 3154925136068199668L;
    /**
     * RemoteStub is serializable, so this fixes the stream identity of stub instances sent between
     * JVMs.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Set by the static initializer and read by every remote method; true only if the probe and
     * all nine Method lookups succeed.
     */
    private static boolean useNewInvoke;
    /**
     * Reflected interface methods used only on the method-based path; they stay null when
     * useNewInvoke is false, which is why each method checks the flag before using them.
     */
    private static Method $method_accessMode_0;
    private static Method $method_getStatus_1;
    private static Method $method_processDocset_2;
    private static Method $method_processTaxonomy_3;
    private static Method $method_remObjectName_4;
    private static Method $method_remObjectName_5;
    private static Method $method_setAccessMode_6;
    private static Method $method_setAccessMode_7;
    private static Method $method_setRemoteMode_8;
    /**
     * Lazily filled class caches: each expression below tests for null, loads the class through
     * class$ on first use and stores it, so later lookups reuse the same Class object.
     */
    static Class class$java$rmi$server$RemoteRef;
    static Class class$java$rmi$Remote;
    static Class class$java$lang$reflect$Method;
    static Class array$Ljava$lang$Object;
    static Class class$com$documentum$bi$comp$core$IRemoteObject;
    static Class class$com$documentum$ciservices$defs$ISynchronizerSrv;
    static Class class$java$lang$String;

    // Use the method-based invoke protocol when RemoteRef supports it, otherwise fall back to operation calls.
    static {
        // Probing for RemoteRef.invoke(Remote, Method, Object[], long) throws
        // NoSuchMethodException when that overload is absent, sending control straight to the
        // catch.
        try {
            (class$java$rmi$server$RemoteRef != null
                    ? class$java$rmi$server$RemoteRef
                    : (class$java$rmi$server$RemoteRef =
                    class$("java.rmi.server.RemoteRef")))
                    .getMethod("invoke",
                    (class$java$rmi$Remote != null ? class$java$rmi$Remote
                            : (class$java$rmi$Remote =
                            class$("java.rmi.Remote"))),
                    (class$java$lang$reflect$Method != null
                            ? class$java$lang$reflect$Method : (class$java$lang$reflect$Method =
                            class$("java.lang.reflect.Method"))),
                    (array$Ljava$lang$Object != null
                            ? array$Ljava$lang$Object : (array$Ljava$lang$Object =
                            class$("[Ljava.lang.Object;"))),
                    Long.TYPE);
            // The flag is raised before the Method lookups; if any lookup below throws
            // NoSuchMethodException, the catch lowers it again, so no method ever reaches the
            // method-based path with a null Method field.
            useNewInvoke = true;
            // accessMode and the other IRemoteObject members are resolved on that interface, while
            // getStatus and the process methods are resolved on ISynchronizerSrv, matching where
            // each is declared.
            $method_accessMode_0 = (class$com$documentum$bi$comp$core$IRemoteObject != null
                    ? class$com$documentum$bi$comp$core$IRemoteObject
                    : (class$com$documentum$bi$comp$core$IRemoteObject =
                    class$("com.seldevia.bi.comp.core.IRemoteObject"))).getMethod("accessMode", new Class[0]);
            $method_getStatus_1 = (class$com$documentum$ciservices$defs$ISynchronizerSrv != null
                    ? class$com$documentum$ciservices$defs$ISynchronizerSrv
                    : (class$com$documentum$ciservices$defs$ISynchronizerSrv =
                    class$("com.seldevia.ciservices.defs.ISynchronizerSrv"))).getMethod("getStatus",
                    new Class[]{
                        (class$java$lang$String != null
                                ? class$java$lang$String
                                : (class$java$lang$String =
                                class$("java.lang.String")))
                    });
            // The four String parameter types must match the interface signature exactly,
            // otherwise getMethod fails and the whole class falls back to the index-based path.
            $method_processDocset_2 = (class$com$documentum$ciservices$defs$ISynchronizerSrv != null
                    ? class$com$documentum$ciservices$defs$ISynchronizerSrv
                    : (class$com$documentum$ciservices$defs$ISynchronizerSrv = class$("com.seldevia.ciservices.defs.ISynchronizerSrv"))).getMethod("processDocset", new Class[]{(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
            $method_processTaxonomy_3 = (class$com$documentum$ciservices$defs$ISynchronizerSrv != null ? class$com$documentum$ciservices$defs$ISynchronizerSrv : (class$com$documentum$ciservices$defs$ISynchronizerSrv = class$("com.seldevia.ciservices.defs.ISynchronizerSrv"))).getMethod("processTaxonomy", new Class[]{(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
            $method_remObjectName_4 = (class$com$documentum$bi$comp$core$IRemoteObject != null ? class$com$documentum$bi$comp$core$IRemoteObject : (class$com$documentum$bi$comp$core$IRemoteObject = class$("com.seldevia.bi.comp.core.IRemoteObject"))).getMethod("remObjectName", new Class[0]);
            // remObjectName is overloaded, so the parameter list is what distinguishes this Method
            // (one String) from the no-argument one above.
            $method_remObjectName_5 = (class$com$documentum$bi$comp$core$IRemoteObject != null ? class$com$documentum$bi$comp$core$IRemoteObject : (class$com$documentum$bi$comp$core$IRemoteObject = class$("com.seldevia.bi.comp.core.IRemoteObject"))).getMethod("remObjectName", new Class[]{(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
            $method_setAccessMode_6 = (class$com$documentum$bi$comp$core$IRemoteObject != null ? class$com$documentum$bi$comp$core$IRemoteObject : (class$com$documentum$bi$comp$core$IRemoteObject = class$("com.seldevia.bi.comp.core.IRemoteObject"))).getMethod("setAccessMode", new Class[]{Integer.TYPE});
            // The parameter type here is the IRemoteObject interface itself, selecting the object
            // overload of setAccessMode rather than the int one.
            $method_setAccessMode_7 = (class$com$documentum$bi$comp$core$IRemoteObject != null ? class$com$documentum$bi$comp$core$IRemoteObject : (class$com$documentum$bi$comp$core$IRemoteObject = class$("com.seldevia.bi.comp.core.IRemoteObject"))).getMethod("setAccessMode", new Class[]{(class$com$documentum$bi$comp$core$IRemoteObject != null ? class$com$documentum$bi$comp$core$IRemoteObject : (class$com$documentum$bi$comp$core$IRemoteObject = class$("com.seldevia.bi.comp.core.IRemoteObject")))});
            $method_setRemoteMode_8 = (class$com$documentum$bi$comp$core$IRemoteObject != null ? class$com$documentum$bi$comp$core$IRemoteObject : (class$com$documentum$bi$comp$core$IRemoteObject = class$("com.seldevia.bi.comp.core.IRemoteObject"))).getMethod("setRemoteMode", new Class[0]);
        } catch (NoSuchMethodException e) {
            // Any failed lookup lands here, leaving every call on the newCall, invoke and done
            // sequence.
            useNewInvoke = false;
        }
    }

    /**
     * Leaves ref unset; it must be supplied, as RemoteObject deserialization does, before any
     * remote method is called.
     */
    public SynchronizerSrv_Stub() {
    }

    /**
     * Binds the stub to a live remote reference that all calls go through.
     */
    public SynchronizerSrv_Stub(RemoteRef ref) {
        super(ref);
    }

    public int accessMode() throws RemoteException {
        try {
            if (useNewInvoke) {
                // The remote int comes back boxed as an Integer and is unboxed here; a null
                // argument array stands for no parameters.
                return ((Integer) ref.invoke(this, $method_accessMode_0, null, 3663474809453245979L)).intValue();
            }
            // Operation index 0 matches "int accessMode()" in the operations array.
            RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
            ref.invoke(call);
            try {
                ObjectInput in = call.getInputStream();
                return in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // done runs in finally so the call is released even when reading the result fails.
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Reached only by checked exceptions that are neither remote nor runtime, which the
            // interface does not declare.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // Loads a class by name, turning a missing class into an error.
    static Class class$(String s) {
        try {
            // A ClassNotFoundException becomes a NoClassDefFoundError carrying the same message,
            // so static initialization fails with an error rather than a checked exception.
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public int getStatus(String s) throws CiServicesException, RemoteException {
        try {
            if (useNewInvoke) {
                // The single String argument travels in a one-element array alongside the method
                // hash.
                return ((Integer) ref.invoke(this, $method_getStatus_1, new Object[]{s}, 7487313509243286720L)).intValue();
            }
            RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                // The argument must be written before ref.invoke(call) sends the call; an
                // IOException here becomes a MarshalException before anything is sent.
                out.writeObject(s);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                ObjectInput in = call.getInputStream();
                return in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (CiServicesException e) {
            // CiServicesException is declared by getStatus, so it reaches the caller unwrapped
            // instead of falling into the UnexpectedException branch.
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int processDocset(String s, String s1, String s2, String s3) throws CiServicesException, RemoteException {
        try {
            if (useNewInvoke) {
                // Arguments keep their declared order in the array, which is the order the remote
                // method receives them.
                return ((Integer) ref.invoke(this, $method_processDocset_2, new Object[]{s, s1, s2, s3}, 6243671509648845313L)).intValue();
            }
            RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                // The four strings are written in parameter order, and the receiving side reads
                // them in that same order, so swapping these lines would shuffle the arguments.
                out.writeObject(s);
                out.writeObject(s1);
                out.writeObject(s2);
                out.writeObject(s3);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                ObjectInput in = call.getInputStream();
                return in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (CiServicesException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int processTaxonomy(String s, String s1, String s2, String s3) throws CiServicesException, RemoteException {
        try {
            if (useNewInvoke) {
                // Same shape as processDocset, differing only in the Method, hash and operation
                // index 3.
                return ((Integer) ref.invoke(this, $method_processTaxonomy_3, new Object[]{s, s1, s2, s3}, -3915875369704448128L)).intValue();
            }
            RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(s);
                out.writeObject(s1);
                out.writeObject(s2);
                out.writeObject(s3);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                ObjectInput in = call.getInputStream();
                return in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (CiServicesException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public String remObjectName() throws RemoteException {
        try {
            if (useNewInvoke) {
                // The result is cast straight to String; a null remote result passes through as
                // null.
                return (String) ref.invoke(this, $method_remObjectName_4, null, -2568856802624480239L);
            }
            RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
            ref.invoke(call);
            try {
                ObjectInput in = call.getInputStream();
                // readObject can also throw ClassNotFoundException, which is reported as an
                // UnmarshalException like an I/O failure.
                return (String) in.readObject();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void remObjectName(String s) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The return value of invoke is ignored because the remote method is void.
                ref.invoke(this, $method_remObjectName_5, new Object[]{s}, 6407105544950509519L);
                return;
            }
            RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(s);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            // With no return value to read, done follows invoke directly instead of sitting in a
            // finally block.
            ref.done(call);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setAccessMode(int i) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The int is boxed into an Integer because the argument array holds objects.
                ref.invoke(this, $method_setAccessMode_6, new Object[]{new Integer(i)}, 3684537674591650376L);
                return;
            }
            RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                // On the index-based path the primitive is written with writeInt, matching the int
                // parameter of operation 6, not serialized as an Integer.
                out.writeInt(i);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            ref.done(call);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setAccessMode(IRemoteObject object) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The hash here differs from the int overload's, which is how the remote side
                // tells the two setAccessMode methods apart.
                ref.invoke(this, $method_setAccessMode_7, new Object[]{object}, -346648586402328116L);
                return;
            }
            RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                // The argument is written with writeObject, so it goes through standard object
                // serialization.
                out.writeObject(object);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            ref.done(call);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setRemoteMode() throws RemoteException {
        try {
            if (useNewInvoke) {
                // No arguments and no result: only the Method and its hash identify the call.
                ref.invoke(this, $method_setRemoteMode_8, null, -6098434904511219168L);
                return;
            }
            // Operation index 8 is the last entry in the operations array; no output stream is
            // opened because there is nothing to marshal.
            RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
            ref.invoke(call);
            ref.done(call);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
