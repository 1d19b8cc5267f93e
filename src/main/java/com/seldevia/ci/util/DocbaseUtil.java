/*
 * Static helpers that act on docbase objects through a session: finding the config and a category
 * class by name, moving a queue item to an in-progress, complete or failed state, copying queries
 * between docsets, query managers and qualifier sets, and running one DQL statement. Docset
 * transfers go through files: getDocsetQuery opens the docset's smartlist file in a query manager,
 * while setDocsetQuery saves a manager into a new file from makeTempFile and loads that file into
 * the docset. getQualifiers and setQualifiers convert in opposite directions between qualifiers
 * and a manager, using the same four operation codes. The class keeps no state besides its
 * constants.
 */
package com.seldevia.ci.util;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IQualifier;
import com.seldevia.ci.IQualifierSet;
import com.seldevia.ci.QualifierException;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.qb.IDfAttrLine;
import com.seldevia.fc.client.qb.IDfQueryLocation;
import com.seldevia.fc.client.qb.IDfQueryMgr;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Provides utility methods for manipulating various aspects of docbase
 * objects. The methods are organized into the following categories: <li>
 * Content Intelligence server items: Config, categories
 * <li>Docset/smartlist queries: Transfer between Docsets and DfQueryMgrs
 * and/or QualifierSets <li>Queue Item access: Simple DQL queries are readily
 * available. More complex logic may be implemented by using DQL directly. <li>
 * Convenience operations: runDql
 * 
 */
public class DocbaseUtil
{

    /**
     * State codes passed to updateQueueItem as iState; it does nothing for any other value.
     */
    public static final int QI_STATE_IN_PROGRESS = 1;
    public static final int QI_STATE_COMPLETE = 2;
    public static final int QI_STATE_FAILED = 3;

    
    /**
     * Attribute names written on a queue item by updateQueueItem.
     */
    public static final String QI_ATTR_DELETE_FLAG = "delete_flag";  
    public static final String QI_ATTR_SIGN_OFF_USER = "sign_off_user";  
    public static final String QI_ATTR_TASK_STATE = "task_state";    
    public static final String QI_ATTR_MESSAGE = "message";  
    
    /**
     * Value written to task_state when updateQueueItem is given QI_STATE_FAILED.
     */
    public static final String QI_TASK_STATE_FAILED = "failed";  
    

    /**
     * Determines if the IDfSysObject is a child object of a parent object. A
     * sysobject becomes the child of any parent folder by being linked to that
     * folder. Thus, all links are examined and if any of them match the
     * parent's objectId, then we have a "true" condition.
     * 
     * @param oParentId
     *            parent object identity
     * @return true if the sysobject is a child of the parent object.
     */
    public static boolean isParent(IDfId oParentId, IDfSysObject oObj)
            throws DfException
    {

        // i_folder_id is a repeating attribute with one value per folder the object is linked to,
        // so the loop walks every link.
        int iCount = oObj.getValueCount("i_folder_id");

        for (int i = 0; i < iCount; i++)
        {
            IDfId oFolderId = oObj.getRepeatingId("i_folder_id", i);

            if (oFolderId.equals(oParentId))
                return true;
        }

        // No link matched, which includes an object with no folder links at all (count 0).
        return false;
    }

    public static ICiConfig findConfig(IDfSession oSession)
            throws DfException
    {
        // The config object is looked up by a fixed object name, so it must exist under exactly
        // that name.
        String strQuery = "dm_ci_config where object_name = 'CI Configuration'";
        return (ICiConfig)oSession.getObjectByQualification(strQuery);
    }


    /**
     * Looks up a category class whose object_name equals strName exactly.
     */
    public static ICategoryClass findClass(IDfSession oSession,
            String strName) throws DfException
    {
        // Single quotes are doubled so the name stays a DQL string literal
        String strSafeName = strName == null ? null : strName.replace("'", "''");
        // For example, the name Q'4 becomes 'Q''4' in the qualification. A null name is
        // concatenated as the text null between the quotes.
        String strQuery = "dm_category_class where object_name = '"
                + strSafeName + "'";
        return (ICategoryClass)oSession.getObjectByQualification(strQuery);
    }


    /**
     * Applies one of the three state codes to a queue item: in progress records the service id and
     * optional message and saves; complete destroys the item; failed marks it failed, saves, then
     * dequeues it.
     */
    public static void updateQueueItem(IDfSession oSession,
            IDfQueueItem oItem, int iState, int iServiceId, String strMessage)
            throws DfException
    {
        switch (iState)
        {
        case QI_STATE_IN_PROGRESS:
            // The numeric service id is stored as text in sign_off_user, so 7 is stored as "7".
            oItem.setString(QI_ATTR_SIGN_OFF_USER, String
                    .valueOf(iServiceId));
            // A null message leaves any message already on the item unchanged; the same rule holds
            // in the failed case.
            if (strMessage != null)
                oItem.setString(QI_ATTR_MESSAGE, strMessage);
            oItem.save();
            break;

        case QI_STATE_COMPLETE:
            // Completion removes the queue item itself instead of recording a state on it.
            oItem.destroy();
            break;

        case QI_STATE_FAILED:
            oItem.setString(QI_ATTR_TASK_STATE, QI_TASK_STATE_FAILED);
            if (strMessage != null)
            {
            	oItem.setString(QI_ATTR_MESSAGE, strMessage);
            }
            // The item is saved before dequeue, so the failed state and message are written before
            // the item is dequeued.
            oItem.save(); 
            oSession.dequeue(oItem.getObjectId());
            break;
        }
    }


    /**
     * Transfers the smartlist query in a Docset to a DfQueryMgr object.
     * 
     * @param oTargetQueryMgr DfQueryMgr containing DQL query.
     */
    public static void getDocsetQuery(IDocset oSourceDocset,
            IDfQueryMgr oTargetQueryMgr) throws DfException
    {

        // Every prior condition, location, display and sort attribute is cleared, so nothing from
        // an earlier query in the manager mixes with the opened file.
        oTargetQueryMgr.removeAll();
        oTargetQueryMgr.removeAllLocations();
        oTargetQueryMgr.removeAllDisplayAttrs();
        oTargetQueryMgr.removeAllSortAttrs();

        String strQueryType = oSourceDocset.getQueryType();

        // Only smartlist docsets can be transferred; any other query type and a failed open both
        // throw the same DfException code.
        if (strQueryType.equals("smartlist"))
        {
            String strQueryFile = oSourceDocset.getFile(null);
            boolean fSuccess = oTargetQueryMgr.open(strQueryFile);

            if (!fSuccess)
                throw new DfException(2820);
        }

        else
        {
            throw new DfException(2820);
        }
    }


    /**
     * Transfers the DQL query in a DfQueryMgr object to a Docset object with
     * existing code.
     * 
     * @param oSourceQueryMgr
     *            DfQueryMgr which has properly structured DQL for the
     *            content intelligence server. If in doubt, call
     *            <code>DfQueryMgr.save()</code> prior to invoking this
     *            method.
     */
    public static void setDocsetQuery(IDocset oTargetDocset,
            IDfQueryMgr oSourceQueryMgr) throws DfException
    {
        try
        {
            // makeTempFile returns the absolute path of a new empty file that is deleted when the
            // JVM exits.
            String strQueryFileName = makeTempFile();
            // A false return from save is reported with the same DfException code used for I/O
            // failures below.
            boolean fSuccess = oSourceQueryMgr.save(strQueryFileName);

            if (!fSuccess)
                throw new DfException(2825);

            // The query is stored with type smartlist, which is the only type getDocsetQuery and
            // getDocsetQueryAsString read back through a query manager.
            oTargetDocset.setQueryFromFile(strQueryFileName,
                    "smartlist");
        }
        catch (IOException e)
        {
            // An IOException from makeTempFile reaches callers only as this DfException code.
            throw new DfException(2825);
        }
    }


    public static void setDefaultDocsetQuery(IDocset oTargetDocset)
            throws DfException
    {
        // A fresh manager tied to the docset's session gets only an object type, with no attribute
        // lines or locations added, and is then written into the docset through the temp-file
        // path.
        IDfClientX clientX = new DfClientX();
        IDfQueryMgr oSourceQueryMgr = clientX.getQueryMgr();
        oSourceQueryMgr.initialize(oTargetDocset.getSession());

        oSourceQueryMgr.setObjectType("dm_sysobject");
        setDocsetQuery(oTargetDocset, oSourceQueryMgr);
    }


    /**
     * Streamlines access to retrieving the query from a Docset outside of
     * this utility class
     * 
     */
    public static String getDocsetQueryAsString(IDocset oDocset)
            throws DfException
    {
        String strQuery;
        String strQueryType = oDocset.getQueryType();

        // Smartlist docsets need a round trip through a query manager to produce DQL; other query
        // types return the docset's stored query string directly.
        if (strQueryType.equals("smartlist"))
        {
            IDfClientX clientX = new DfClientX();

            IDfQueryMgr oQueryMgr = clientX.getQueryMgr();
            oQueryMgr.initialize(oDocset.getSession());

            getDocsetQuery(oDocset, oQueryMgr);

            strQuery = oQueryMgr.getDQL();
        }

        else
        {
            strQuery = oDocset.getQuery();
        }

        return strQuery;
    }


    /**
     * Transfers the query in a QualifierSet to a DfQueryMgr object.
     * 
     * @param fSuppressConversionExceptions
     *            if true, then any exception are thrown away and the
     *            converstion process continues with data that is correct.
     */
    public static void getQualifiers(IQualifierSet oSourceQualifierSet,
            IDfQueryMgr oTargetQueryMgr,
            boolean fSuppressConversionExceptions) throws CiException
    {

        // The target is cleared the same way as in getDocsetQuery, then a single "*" display
        // attribute is added.
        oTargetQueryMgr.removeAll();
        oTargetQueryMgr.removeAllLocations();
        oTargetQueryMgr.removeAllDisplayAttrs();
        oTargetQueryMgr.removeAllSortAttrs();
        oTargetQueryMgr.insertDisplayAttr(-1, "*", 20);

        Vector oQualifiers;

        try
        {
            // Retrieve the list of all qualifiers 
            oQualifiers = oSourceQualifierSet.getQualifiers();
        }
        catch (QualifierException e)
        {
            throw new CiException(e);
        }

        int iNumQualifiers = oQualifiers.size();

        // Despite the names, these become true once the first location or type has been taken, so
        // a second one is treated as an error.
        boolean fFirstLocation = false;
        boolean fFirstType = false;

        for (int i = 0; i < iNumQualifiers; i++)
        {
            IQualifier oQualifier = (IQualifier)oQualifiers.elementAt(i);

            String strTag = oQualifier.getTag();
            String strOperation = oQualifier.getOperation();
            String strValue = oQualifier.getValue();

            int iOperationCode;

            // Operation names map to relational codes: equal 1, not_equal 2, include 8, exclude 9,
            // anything else -1. setQualifiers maps the same codes back to these names.
            if (strOperation.equals("equal"))
                iOperationCode = 1;
            else if (strOperation.equals("not_equal"))
                iOperationCode = 2;

            else if (strOperation.equals("include"))
                iOperationCode = 8;

            else if (strOperation.equals("exclude"))
                iOperationCode = 9;
            else

                iOperationCode = -1;

            // Only the first location qualifier becomes a query location; a second one throws
            // unless exceptions are suppressed, in which case it is skipped.
            if (strTag.equals("location"))
            {
                // This will error if more than one location is found.
                if (fFirstLocation)
                {
                    if (!fSuppressConversionExceptions)
                        throw new CiException(
                                CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                                CiRes
                                        .getString("CI.Error.InvalidQualifierFormat"));
                }
                else
                {
                    fFirstLocation = true;

                    IDfQueryLocation oQueryLocation = oTargetQueryMgr
                            .insertLocation(-1);

                    // The value decides the location kind: if it parses as an object id it is used
                    // as a folder id, otherwise it is used as a path.
                    IDfId oId = new DfId(strValue);

                    if (oId.isObjectId())
                    {
                        oQueryLocation.setLocationType("DC_FOLDERID");
                        oQueryLocation.setObjectId(strValue);
                    }
                    else
                    {
                        oQueryLocation.setLocationType("DC_PATH");
                        oQueryLocation.setPath(strValue);
                    }

                    // If operation is "include" then we should include
                    // children.
                    if (iOperationCode == 8
                            || iOperationCode == 1)
                    {
                        // Include and equal both search the location with descend on. For
                        // not_equal, exclude or an unknown operation the location stays added
                        // without descend, and the method throws unless exceptions are suppressed.
                        oQueryLocation.setDescend(true);
                    }
                    else
                    {
                        // The location cannot be processed.
                        if (!fSuppressConversionExceptions)
                            throw new CiException(
                                    CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                                    CiRes
                                            .getString("CI.Error.InvalidQualifierFormat"));
                    }
                }
            }

            else if (strTag.equals("doc_type"))
            {
                // This will error if more than one type is found.
                if (fFirstType)
                {
                    if (!fSuppressConversionExceptions)
                        throw new CiException(
                                CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                                CiRes
                                        .getString("CI.Error.InvalidQualifierFormat"));
                }
                else
                {
                    // A nonzero status from setObjectType is rejected. fFirstType is set only on
                    // status 0, so with suppression a rejected type lets a later doc_type
                    // qualifier or the dm_sysobject fallback apply.
                    int iStatus = oTargetQueryMgr.setObjectType(strValue);

                    if (iStatus != 0)
                    {
                        if (!fSuppressConversionExceptions)
                            throw new CiException(
                                    CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                                    CiRes
                                            .getString("CI.Error.InvalidQualifierFormat"));
                    }
                    else
                    {
                        fFirstType = true;

                        // The empty statement accepts the type for include, equal or when
                        // suppressing; other operations throw, but the object type has already
                        // been set on the manager.
                        if (iOperationCode == 8
                                || iOperationCode == 1
                                || fSuppressConversionExceptions)
                            ;
                        else
                            throw new CiException(
                                    CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                                    CiRes
                                            .getString("CI.Error.InvalidQualifierFormat"));
                    }
                }
            }
            else
            {
                // Any other tag becomes an attribute line, with the tag as attribute name; an
                // unknown operation passes -1 through as the relational operator.
                IDfAttrLine oAttrLine = oTargetQueryMgr
                        .insertAttrLine(0, -1, 0);

                oAttrLine.setAttr(strTag);
                oAttrLine.setRelationalOp(iOperationCode);
                oAttrLine.setValue(strValue);
            }
        }

        // If the qualifier set did not specify an object type, then set it
        // to dm_sysobject.
        if (!fFirstType)
        {
            // Runs when no doc_type qualifier was accepted, for example when the set holds only
            // attribute qualifiers. This throw does not check fSuppressConversionExceptions.
            int iStatus = oTargetQueryMgr.setObjectType("dm_sysobject");

            if (iStatus != 0)
                throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                        CiRes.getString("CI.Error.InvalidQualifierFormat"));
        }
    }


    /**
     * Transfers the query in a DfQueryMgr object to a QualifierSet object
     * since they are assumed to be identical.
     */
    public static void setQualifiers(IQualifierSet oTargetQualifierSet,
            IDfQueryMgr oSourceQueryMgr, boolean fSuppressConversionExceptions)
            throws CiException
    {
        String strAttribute;
        String strValue;

        // The target is emptied, and the object type always becomes the first qualifier, with
        // operation include, whatever type the manager holds.
        oTargetQualifierSet.removeAllQualifiers();

        String strObjectType = oSourceQueryMgr.getObjectType();

        IQualifier oTypeQualifier = oTargetQualifierSet.newQualifier();

        oTypeQualifier.setTag("doc_type");
        oTypeQualifier.setOperation("include");
        oTypeQualifier.setValue(strObjectType);

        oTargetQualifierSet.addQualifier(oTypeQualifier);


        // Deal with attributes
        int iAttrLineCount = oSourceQueryMgr.getAttrLineCount();

        // All attribute lines must share the group id of the first one. For groups 0, 0, 1 the
        // first two lines are converted, and the third throws or, when suppressed, ends the loop.
        int i = 0;
        int iFirstGroupId = 0;

        while (i < iAttrLineCount)
        {
            IDfAttrLine oAttrLine = oSourceQueryMgr.getAttrLine(i, 0);
            int iGroupId = oAttrLine.getGroupID();

            if (i == 0)
                iFirstGroupId = iGroupId;
            else if (iFirstGroupId != iGroupId)
            {
                if (fSuppressConversionExceptions)
                    break;

                throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                        CiRes.getString("CI.Error.InvalidQualifierFormat"));
            }

            // Only lines joined with "and" are converted, including the first line; any other
            // logic op throws or, when suppressed, ends the loop and drops that line and all later
            // ones.
            if (oAttrLine.getLogicOp().equals("and"))
            {
                strAttribute = oAttrLine.getAttr();
                strValue = oAttrLine.getValue();
                int iOperator = oAttrLine.getRelationalOp();

                IQualifier oAttrQualifier = oTargetQualifierSet.newQualifier();

                oAttrQualifier.setTag(strAttribute);

                String strOperation = null;

                // Each known relational code is turned back into its operation name and a
                // qualifier with the same tag and value is added.
                switch (iOperator)
                {
                // This assumes qualifier set has a "type" area
                case 1:
                    strOperation = "equal";
                    oAttrQualifier.setOperation(strOperation);
                    oAttrQualifier.setValue(strValue);
                    oTargetQualifierSet.addQualifier(oAttrQualifier);
                    break;

                case 2:
                    strOperation = "not_equal";
                    oAttrQualifier.setOperation(strOperation);
                    oAttrQualifier.setValue(strValue);
                    oTargetQualifierSet.addQualifier(oAttrQualifier);
                    break;

                case 8:
                    strOperation = "include";
                    oAttrQualifier.setOperation(strOperation);
                    oAttrQualifier.setValue(strValue);
                    oTargetQualifierSet.addQualifier(oAttrQualifier);
                    break;

                case 9:
                    strOperation = "exclude";
                    oAttrQualifier.setOperation(strOperation);
                    oAttrQualifier.setValue(strValue);
                    oTargetQualifierSet.addQualifier(oAttrQualifier);
                    break;

                default:
                    // With suppression this break leaves only the switch, so the line is skipped
                    // and the loop goes on to the next line.
                    if (fSuppressConversionExceptions)
                        break;

                    throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                            CiRes.getString("CI.Error.InvalidQualifierFormat"));
                }
            }
            else
            {
                if (fSuppressConversionExceptions)
                    break;

                throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                        CiRes.getString("CI.Error.InvalidQualifierFormat"));
            }

            i++;
        }

        // At most one location is converted: with several, only index 0 is read when suppressing,
        // otherwise the method throws.
        int iLocationCount = oSourceQueryMgr.getLocationCount();

        String strLocationType;
        boolean fIsDescend;

        if (iLocationCount > 0)
        {
            if ((iLocationCount > 1) && !fSuppressConversionExceptions)
                throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                        CiRes.getString("CI.Error.InvalidQualifierFormat"));

            IDfQueryLocation oQueryLocation = oSourceQueryMgr
                    .getLocation(0);

            strLocationType = oQueryLocation.getLocationType();
            fIsDescend = oQueryLocation.isDescend();

            // A location without descend throws unless suppressed; when suppressed it is still
            // added with operation include.
            if (!fIsDescend && !fSuppressConversionExceptions)
                throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                        CiRes.getString("CI.Error.InvalidQualifierFormat"));

            String strLocation = null;

            if (strLocationType.equals("DC_PATH"))
            {
                strLocation = oQueryLocation.getPath();
            }
            else if (strLocationType.equals("DC_FOLDERID"))
            {
                strLocation = oQueryLocation.getObjectId();
            }
            else
            {
                // An unknown location type leaves strLocation null when suppressed, so no location
                // qualifier is added.
                if (!fSuppressConversionExceptions)
                    throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                            CiRes
                                    .getString("CI.Error.InvalidQualifierFormat"));
            }

            if (strLocation != null)
            {
                IQualifier oLocationQualifier = oTargetQualifierSet
                        .newQualifier();

                oLocationQualifier.setTag("location");
                oLocationQualifier.setOperation("include");
                oLocationQualifier.setValue(strLocation);

                oTargetQualifierSet.addQualifier(oLocationQualifier);
            }
        }
    }


    /**
     * Creates a temporary file on the client machine based on whatever RPC
     * directory is dictated by the client machine.
     */
    private static String makeTempFile() throws IOException, DfException
    {

        // The directory is chosen in order: the client config's local_path, then the temp
        // environment variable, then tmp, then /tmp if it exists, and finally the working
        // directory ".".
        IDfClient client = DfClient.getLocalClient();
        String strTemp = client.getClientConfig().getString("local_path");
        String strUnixTmp = "/tmp";

        if (strTemp == null || strTemp.length() == 0)
        {
            strTemp = System.getenv("temp");
            if (strTemp == null || strTemp.length() == 0)
            {
                strTemp = System.getenv("tmp");
            }
        }
        if (strTemp == null || strTemp.length() == 0)
        {
            File oTestDir = new File(strUnixTmp);
            if (oTestDir.exists())
            {
                strTemp = strUnixTmp;
            }
        }
        if (strTemp == null || strTemp.length() == 0)
        {
            strTemp = ".";
        }

        // The file name is the current time in milliseconds plus ".tmp", inside a ci/temp
        // subfolder of the chosen directory.
        String strFileName = (new Date().getTime()) + ".tmp";
        String strFilePath = strTemp + "/ci/temp";
        File oFile = new File(strFilePath);
        int iCount = 0;
        // A false mkdirs return is only logged; file creation is attempted anyway.
        if (!oFile.mkdirs())
        {
            Logger.logError(DocbaseUtil.class, "cannot create directory: "
                    + oFile);
        }
        oFile = new File(strFilePath + "/" + strFileName);
        
        // try to create the file; if it fails, prefix the file name with
        // "(1)", "(2)" ... and try again, at most 20 times
        try
        {
            // createNewFile returns false when the file already exists. Each retry builds a name
            // directly under strTemp, such as strTemp + "/(1)" + name, then "(2)", and so on.
            while (!oFile.createNewFile() && iCount < 20)
            {
                iCount++;
                strFilePath = strTemp + "/" + "(" + iCount + ")" + strFileName;
                oFile = new File(strFilePath);
            }
        }
        catch (IOException e)
        {
            // The path that failed is printed before the IOException is passed on to the caller.
            System.out.println("--->File: " + oFile.getAbsolutePath());
            e.printStackTrace();
            throw e;
        }
        
        // When iCount has reached 20 no file was accepted and a RuntimeException is thrown;
        // otherwise the file is marked for deletion when the JVM exits and its absolute path is
        // returned.
        if (iCount < 20)
        {
          oFile.deleteOnExit();
          strFilePath = oFile.getAbsolutePath();
        }
        else throw new RuntimeException(CiRes.getString("CI.Error.CannotCreateTempFile", strFilePath));
        return strFilePath;
    }


    /**
     * Runs a DQL statement whose results are not needed, logging it first when debug logging is on
     * for this class.
     */
    public static void runDql(String dql, IDfSession session) throws DfException {
      if (Logger.isDebugEnabled(DocbaseUtil.class))
        Logger.logDebug(DocbaseUtil.class, dql);
      IDfClientX clientx = new DfClientX();
      IDfQuery query = clientx.getQuery();
      query.setDQL(dql);
      IDfCollection collection = query.execute(session, IDfQuery.DF_EXEC_QUERY);
      // The collection is closed without reading any rows.
      collection.close();
    }

}
