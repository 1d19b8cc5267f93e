package com.seldevia.ci.imp;

import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.tools.RegistryPasswordUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The login of the CI system user, as kept in the ci.dat document of the
 * root admin folder: the user name, then the password encrypted with
 * RegistryPasswordUtils (never in clear).
 */
public class SecureLoginInfo
{
    public
    SecureLoginInfo(
        String strUser,
        String strPassword
    )
    throws DfException
    {
        mstrUser = strUser;
        // Only the encrypted password is kept. It is decrypted only when a session manager is
        // built.
        mstrEncryptedPassword = RegistryPasswordUtils.encrypt(strPassword);
    }

    /**
     * Reads the login saved by saveInto().
     */
    public
    SecureLoginInfo(
        DataInputStream in
    )
    throws IOException
    {
        // The read order must match saveInto: user name first, then encrypted password, each as a
        // writeUTF string with a length prefix.
        mstrUser = in.readUTF();
        mstrEncryptedPassword = in.readUTF();
    }

    public
    void
    saveInto(
        DataOutputStream out
    )
    throws IOException
    {
        out.writeUTF(mstrUser);
        out.writeUTF(mstrEncryptedPassword);
        out.flush();
    }

    /**
     * @return a new session manager of the client with this login as the
     * identity for the docbase
     */
    public
    IDfSessionManager
    getSessionMgr(
        IDfClient oClient,
        String    strDocbase
    )
    throws DfException, IOException
    {
        // Each call builds a new login and returns a new session manager, so earlier managers are
        // not changed.
        IDfLoginInfo oLoginInfo = new DfLoginInfo();
        oLoginInfo.setUser(mstrUser);
        oLoginInfo.setPassword(RegistryPasswordUtils.decrypt(mstrEncryptedPassword));

        IDfSessionManager oSessionMgr = oClient.newSessionManager();
        oSessionMgr.setIdentity(strDocbase, oLoginInfo);
        return oSessionMgr;
    }

    private String mstrUser = null;
    private String mstrEncryptedPassword = null;
}
