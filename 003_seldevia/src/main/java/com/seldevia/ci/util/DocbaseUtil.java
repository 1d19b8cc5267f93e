/*
 * Static helpers that work against a DFC repository session. They look up the CI configuration and
 * category-class objects, move queue items between processing states, and convert a docset's
 * stored smartlist query to and from an IDfQueryMgr. getQualifiers and setQualifiers translate in
 * both directions between an IQualifierSet of tag, operation and value triples and a query
 * manager's object type, attribute lines and single location; a lenient flag turns format errors
 * into skipped input. setDocsetQuery writes the query manager to a file from makeTempFile and then
 * loads that file into the docset. The class keeps no state of its own.
 */
package com.seldevia.ci.util;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IQualifier;
import com.seldevia.ci.IQualifierSet;
import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.qb.IDfAttrLine;
import com.seldevia.fc.client.qb.IDfQueryLocation;
import com.seldevia.fc.client.qb.IDfQueryMgr;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfSystem;
import com.seldevia.fc.common.IDfId;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * This class provides utility methods which depend on DFC.
 */
public class DocbaseUtil {

    /**
     * Accepted values for the state argument of updateQueueItem; any other value makes that method
     * do nothing.
     */
    public final static int QI_STATE_IN_PROGRESS = 1;
    public final static int QI_STATE_COMPLETE = 2;
    public final static int QI_STATE_FAILED = 3;
    /**
     * Queue item attribute names, and the task_state value that updateQueueItem writes for a
     * failed item.
     */
    public final static String QI_ATTR_DELETE_FLAG = "delete_flag";
    public final static String QI_ATTR_SIGN_OFF_USER = "sign_off_user";
    public final static String QI_ATTR_TASK_STATE = "task_state";
    public final static String QI_ATTR_MESSAGE = "message";
    public final static String QI_TASK_STATE_FAILED = "failed";

    /**
     * Returns true when folderId is one of the values of the object's repeating i_folder_id
     * attribute, so the object must be linked directly into that folder; folders higher up are not
     * checked, and an object with no folder links gives false.
     */
    public static boolean isParent(IDfId folderId, IDfSysObject object) throws DfException {
        int count = object.getValueCount("i_folder_id");
        for (int i = 0; i < count; i++) {
            IDfId parentId = object.getRepeatingId("i_folder_id", i);
            if (parentId.equals(folderId)) {
                return true;
            }
        }
        return false;
    }

    public static ICiConfig findConfig(IDfSession session) throws DfException {
        // Fetches the dm_ci_config object named 'CI Configuration' by DQL qualification and casts
        // it to ICiConfig.
        return (ICiConfig) session.getObjectByQualification("dm_ci_config where object_name = 'CI Configuration'");
    }

    public static ICategoryClass findClass(IDfSession session, String className) throws DfException {
        // escape single quotes for the DQL string literal
        String name = className == null ? null : className.replace("'", "''");
        // A class name such as a'b becomes a''b inside the quoted literal, so the name cannot
        // close the literal early.
        return (ICategoryClass) session.getObjectByQualification("dm_category_class where object_name = '" + name + "'");
    }

    /**
     * Applies one state change to a queue item. IN_PROGRESS stores userId as decimal text in
     * sign_off_user, then saves. COMPLETE destroys the item. FAILED sets task_state to failed,
     * saves, and dequeues the item by object id. A null message leaves the stored message
     * attribute unchanged.
     */
    public static void updateQueueItem(IDfSession session, IDfQueueItem qi, int state, int userId, String message)
            throws DfException {
        switch (state) {
            case DocbaseUtil.QI_STATE_IN_PROGRESS:
                qi.setString(DocbaseUtil.QI_ATTR_SIGN_OFF_USER, String.valueOf(userId));
                if (message != null) {
                    qi.setString(DocbaseUtil.QI_ATTR_MESSAGE, message);
                }
                qi.save();
                break;
            case DocbaseUtil.QI_STATE_COMPLETE:
                qi.destroy();
                break;
            case DocbaseUtil.QI_STATE_FAILED:
                qi.setString(DocbaseUtil.QI_ATTR_TASK_STATE, DocbaseUtil.QI_TASK_STATE_FAILED);
                if (message != null) {
                    qi.setString(DocbaseUtil.QI_ATTR_MESSAGE, message);
                }
                qi.save();
                // Dequeue runs after save, so the failed state and message are already stored when
                // the item leaves the queue.
                session.dequeue(qi.getObjectId());
                break;
            default:
                break;
        }
    }

    /**
     * Despite the name, this loads the docset's stored smartlist into queryMgr. Every clause,
     * location, display attribute and sort attribute is cleared first, so nothing from an earlier
     * query carries over. A query type other than smartlist, or a file that will not open, raises
     * DfException 2820.
     */
    public static void getDocsetQuery(IDocset docset, IDfQueryMgr queryMgr) throws DfException {
        queryMgr.removeAll();
        queryMgr.removeAllLocations();
        queryMgr.removeAllDisplayAttrs();
        queryMgr.removeAllSortAttrs();
        String queryType = docset.getQueryType();
        if (queryType.equals("smartlist")) {
            boolean ok = queryMgr.open(docset.getFile(null));
            if (!ok) {
                throw new DfException(2820);
            }
        } else {
            throw new DfException(2820);
        }
    }

    /**
     * Stores queryMgr in the docset by saving it to a fresh temporary file and then loading that
     * file as a smartlist query. A failed save, or an IOException while creating the file, becomes
     * DfException 2825.
     */
    public static void setDocsetQuery(IDocset docset, IDfQueryMgr queryMgr) throws DfException {
        try {
            String tmpFile = makeTempFile();
            boolean ok = queryMgr.save(tmpFile);
            if (!ok) {
                throw new DfException(2825);
            }
            docset.setQueryFromFile(tmpFile, "smartlist");
        } catch (java.io.IOException e) {
            throw new DfException(2825);
        }
    }

    /**
     * Gives the docset a smartlist with object type dm_sysobject and no attribute lines or
     * locations, built on a new query manager bound to the docset's session.
     */
    public static void setDefaultDocsetQuery(IDocset docset) throws DfException {
        IDfQueryMgr queryMgr = (new DfClientX()).getQueryMgr();
        queryMgr.initialize(docset.getSession());
        queryMgr.setObjectType("dm_sysobject");
        DocbaseUtil.setDocsetQuery(docset, queryMgr);
    }

    /**
     * For a smartlist docset the DQL is regenerated by loading the smartlist into a new query
     * manager; any other query type returns the docset's stored query text as it is.
     */
    public static String getDocsetQueryAsString(IDocset docset) throws DfException {
        String query = null;

        String queryType = docset.getQueryType();
        if (queryType.equals("smartlist")) {
            IDfQueryMgr queryMgr = (new DfClientX()).getQueryMgr();
            queryMgr.initialize(docset.getSession());
            DocbaseUtil.getDocsetQuery(docset, queryMgr);
            query = queryMgr.getDQL();
        } else {
            query = docset.getQuery();
        }

        return query;
    }

    /**
     * Rebuilds queryMgr from the qualifier set after clearing it and selecting all attributes for
     * display. Location and doc_type may each be applied once; a repeat, a wrong operation or a
     * rejected object type throws in strict mode and is skipped in lenient mode. Any other tag
     * becomes an attribute line. For example, doc_type include dm_document plus title not_equal X
     * gives object type dm_document and one attribute line on title with relational op 2.
     */
    public static void getQualifiers(IQualifierSet qualSet, IDfQueryMgr queryMgr, boolean lenient) throws CiException {
        queryMgr.removeAll();
        queryMgr.removeAllLocations();
        queryMgr.removeAllDisplayAttrs();
        queryMgr.removeAllSortAttrs();
        queryMgr.insertDisplayAttr(-1, "*", 20);
        boolean conflict;

        Vector qualifiers = qualSet.getQualifiers();
        int count = qualifiers.size();
        boolean hasLocation = false;
        boolean hasDocType = false;
        for (int i = 0; i < count; i++) {
            IQualifier qual = (IQualifier) qualifiers.elementAt(i);
            String attr = qual.getTag();
            String op = qual.getOperation();
            String value = qual.getValue();
            // relational operators: 1 = equal, 2 = not equal, -1 = unknown
            int relOp;
            // include and exclude, used for repeating attributes, map to the same codes as equal
            // and not_equal; setQualifiers tells them apart again by checking isRepeating.
            if (op.equals("equal")) {
                relOp = 1;
            } else if (op.equals("not_equal")) {
                relOp = 2;
            } else if (op.equals("include")) {
                relOp = 1;
            } else if (op.equals("exclude")) {
                relOp = 2;
            } else {
                relOp = -1;
            }

            if (attr.equals("location")) {
                // Only the first location is applied. A value that DfId recognises as an object id
                // is used as a folder id, and anything else as a folder path.
                conflict = hasLocation;
                if (conflict) {
                    if (!lenient) {
                        throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT, CiRes.getString("CI.Error.InvalidQualifierFormat"));
                    }
                } else {
                    hasLocation = true;
                    IDfQueryLocation location = queryMgr.insertLocation(-1);
                    IDfId objectId = new DfId(value);
                    if (objectId.isObjectId()) {
                        location.setLocationType("DC_FOLDERID");
                        location.setObjectId(value);
                    } else {
                        location.setLocationType("DC_PATH");
                        location.setPath(value);
                    }


                    // Only equal or include is valid for a location, and it turns on descent into
                    // subfolders; in lenient mode any other operation leaves the already inserted
                    // location without descend set.
                    switch (relOp) {
                        case 1:
                            location.setDescend(true);
                            break;
                        default:
                            if (!lenient) {
                                throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                                        CiRes.getString("CI.Error.InvalidQualifierFormat"));
                            }
                            break;
                    }
                }
            } else if (attr.equals("doc_type")) {
                conflict = hasDocType;
                if (conflict) {
                    if (!lenient) {
                        throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT, CiRes.getString("CI.Error.InvalidQualifierFormat"));
                    }
                } else if (queryMgr.setObjectType(value) != 0) {
                    if (!lenient) {
                        throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT, CiRes.getString("CI.Error.InvalidQualifierFormat"));
                    }
                } else {
                    hasDocType = true;
                    // The type is applied before the operation is checked, so in lenient mode a
                    // doc_type with not_equal or exclude still sets the type.
                    conflict = !(relOp == 1);
                    if (conflict) {
                        if (!lenient) {
                            throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                                    CiRes.getString("CI.Error.InvalidQualifierFormat"));
                        }
                    }
                }
            } else {
                // Each other qualifier is appended as one more attribute line carrying its tag,
                // the relational code chosen above and its value.
                IDfAttrLine attrLine = queryMgr.insertAttrLine(0, -1, 0);
                attrLine.setAttr(attr);
                attrLine.setRelationalOp(relOp);
                attrLine.setValue(value);
            }
        }

        if (!hasDocType) {
            // With no doc_type applied the query defaults to dm_sysobject; a failure here throws
            // even in lenient mode.
            if (queryMgr.setObjectType("dm_sysobject") != 0) {
                throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT, CiRes.getString("CI.Error.InvalidQualifierFormat"));
            }
        }
    }

    /**
     * Reverse of getQualifiers: it empties the qualifier set and refills it from queryMgr. The
     * first qualifier added is always doc_type include with the manager's object type.
     */
    public static void setQualifiers(IQualifierSet qualSet, IDfQueryMgr queryMgr, boolean lenient) throws CiException {
        qualSet.removeAllQualifiers();

        String attr = null;
        String op = null;
        String value = null;
        int relOp;
        boolean isRepeating;
        boolean conflict;

        // document type
        String docType = queryMgr.getObjectType();
        IQualifier qual = qualSet.newQualifier();
        qual.setTag("doc_type");
        qual.setOperation("include");
        qual.setValue(docType);
        qualSet.addQualifier(qual);

        // attribute lines
        int attrLineCount = queryMgr.getAttrLineCount();
        int groupId = 0;
        int i;
        // Only and-joined lines in one group can be expressed as qualifiers, and the first line
        // fixes the group id. A line in another group, or with a logic op other than and, throws
        // in strict mode; in lenient mode it ends the loop, which drops that line and every line
        // after it.
        for (i = 0; i < attrLineCount; i++) {
            IDfAttrLine attrLine = queryMgr.getAttrLine(i, 0);
            int newGroupId = attrLine.getGroupID();
            if (i == 0) {
                groupId = newGroupId;
            } else {
                conflict = groupId != newGroupId;
                if (conflict) {
                    if (!lenient) {
                        throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                                CiRes.getString("CI.Error.InvalidQualifierFormat"));
                    } else {
                        break;  // ignore subsequent clauses
                    }
                }
            }

            String logicOp = attrLine.getLogicOp();
            conflict = !logicOp.equals("and");
            if (conflict) {
                if (!lenient) {
                    throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                            CiRes.getString("CI.Error.InvalidQualifierFormat"));
                } else {
                    break;  // ignore subsequent clauses
                }
            }

            attr = attrLine.getAttr();
            value = attrLine.getValue();
            relOp = attrLine.getRelationalOp();
            isRepeating = attrLine.isRepeating();
            qual = qualSet.newQualifier();
            qual.setTag(attr);

            // Repeating attributes take include or exclude, and single-valued ones take equal or
            // not_equal. For example, relational op 1 on a repeating tag gives tag include value.
            // Other codes are skipped in lenient mode.
            switch (relOp) {
                case 1:
                    if (isRepeating) {
                        op = "include";
                        qual.setOperation(op);
                        qual.setValue(value);
                        qualSet.addQualifier(qual);
                    } else {
                        op = "equal";
                        qual.setOperation(op);
                        qual.setValue(value);
                        qualSet.addQualifier(qual);
                    }
                    break;
                case 2:
                    if (isRepeating) {
                        op = "exclude";
                        qual.setOperation(op);
                        qual.setValue(value);
                        qualSet.addQualifier(qual);
                    } else {
                        op = "not_equal";
                        qual.setOperation(op);
                        qual.setValue(value);
                        qualSet.addQualifier(qual);
                    }
                    break;
                default:
                    if (!lenient) {
                        throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT,
                                CiRes.getString("CI.Error.InvalidQualifierFormat"));
                    }
                    break;
            }

        }

        // locations
        int locationCount = queryMgr.getLocationCount();
        // Only the first location becomes a qualifier. Strict mode requires exactly one location
        // and requires it to descend into subfolders; lenient mode drops extra locations and
        // ignores the descend flag.
        if (locationCount > 0) {
            if (locationCount > 1 && !lenient) {
                throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT, CiRes.getString("CI.Error.InvalidQualifierFormat"));
            }

            IDfQueryLocation location = queryMgr.getLocation(0);
            String locType = location.getLocationType();
            boolean descend = location.isDescend();
            if (!descend && !lenient) {
                throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT, CiRes.getString("CI.Error.InvalidQualifierFormat"));
            }

            String locValue = null;
            // The value is the path for DC_PATH or the folder id for DC_FOLDERID; in lenient mode
            // any other type adds no location qualifier.
            if (locType.equals("DC_PATH")) {
                locValue = location.getPath();
            } else if (locType.equals("DC_FOLDERID")) {
                locValue = location.getObjectId();
            } else if (!lenient) {
                throw new CiException(CiException.CI_E_INVALID_QUALIFIER_FORMAT, CiRes.getString("CI.Error.InvalidQualifierFormat"));
            }

            if (locValue != null) {
                qual = qualSet.newQualifier();
                qual.setTag("location");
                qual.setOperation("include");
                qual.setValue(locValue);
                qualSet.addQualifier(qual);
            }
        }
    }

    /**
     * Creates an empty file with a fresh name, marks it for deletion at JVM exit and returns its
     * absolute path. The base directory is the first non-empty choice from the client config's
     * local_path, the temp and then tmp environment variables, /tmp if it exists, and finally the
     * current directory.
     */
    private static String makeTempFile() throws IOException, DfException {
        // get path
        String temp_path = DfClient.getLocalClient().getClientConfig().getString("local_path");
        String temp_path2 = null;

        if (temp_path != null && temp_path.length() > 0) {
            temp_path2 = temp_path;
        }

        if (temp_path2 == null || temp_path2.length() == 0) {
            temp_path2 = (DfSystem.getEnvironmentVariable("temp"));
            if (temp_path2 == null || temp_path2.length() == 0) {
                temp_path2 = (DfSystem.getEnvironmentVariable("tmp"));
            }
        }

        if ((temp_path2 == null || temp_path2.length() == 0) && (new File("/tmp")).exists()) {
            temp_path2 = "/tmp";
        }

        if (temp_path2 == null || temp_path2.length() == 0) {
            temp_path2 = ".";
        }

        // The name is the current time in milliseconds plus .tmp, so a clock value of 12345 gives
        // 12345.tmp under base/ci/temp.
        String file = String.valueOf((new Date()).getTime()) + ".tmp";
        String dir = temp_path2 + "/ci/temp";
        (new File(dir)).mkdirs();

        // first try inside ci/temp, then numbered names in the base path
        int it = 0;
        File f = new File(dir + "/" + file);
        // createNewFile returns false when the file already exists. Each retry puts the counter in
        // parentheses before the name, directly in the base directory, for example
        // base/(1)12345.tmp. A counter that reaches 20 leads to the RuntimeException below.
        while (!f.createNewFile() && it < 20) {
            it++;
            dir = temp_path2 + "/(" + it + ")" + file;
            f = new File(dir);
        }
        if (it < 20) {
            f.deleteOnExit();
            return f.getAbsolutePath();
        }
        throw new RuntimeException(CiRes.getString("CI.Error.CannotCreateTempFile", dir));
    }
}
