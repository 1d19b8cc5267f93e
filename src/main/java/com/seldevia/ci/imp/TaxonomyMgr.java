package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.ICiSharedInfo;
import com.seldevia.ci.IEvidenceElement;
import com.seldevia.ci.IEvidenceSet;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.util.Vector;

import org.xml.sax.InputSource;

/**
 * <p>
 * Taxonomy manager: relinks categories, queries taxonomy membership, changes
 * online/offline status, publishes taxonomies as XML documents and changes
 * category classes.
 * </p>
 * <p>
 * <b>Class Hierarchy:</b>
 * </p>
 * <p>
 * ITaxonomyMgr -- TaxonomyMgr
 * </p>
 */
public class TaxonomyMgr implements ITaxonomyMgr {

	/**
	 * Version label given to each new check-in of a published XML taxonomy.
	 */
	private static final String CURRENT_LABEL = "CURRENT";

	/**
	 * Constant for xml taxonomy object type.
	 */
	public static final String TYPE_XML_TAXONOMY = "dm_document";

	/**
	 * Constant for xml taxonomy relation object type.
	 */
	public static final String TYPE_DM_RELATION = "dm_relation";

	/**
	 * The relation type between an xml taxonomy and a taxonomy.
	 */
	public static final String REL_TYPE_XML_TAXONOMY = "dm_xml_taxonomy";

	private static final String kstrXmlTaxonomyDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String kstrXmlTaxonomyStartActions = "<actions xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"tefActionSchema.xsd\">";
	/**
	 * These fragments are joined in declaration order by generateXmlFile. Export2 is followed
	 * directly by Export3, so xsdFileName is always empty.
	 */
	private static final String kstrXmlTaxonomyStartExport1 = "<export fileName=\"";
	private static final String kstrXmlTaxonomyStartExport2 = "\" xsdFileName=\"";
	private static final String kstrXmlTaxonomyStartExport3 = "\">";
	private static final String kstrXmlTaxonomyCategoryReference1 = "<categoryReference name=\"";
	private static final String kstrXmlTaxonomyCategoryReference2 = "\" className=\"";
	/**
	 * Asks for every branch level below the category, with details and without definitions.
	 */
	private static final String kstrXmlTaxonomyCategoryReference3 = "\" branchLevels=\"all\" details=\"true\" definitions=\"false\"/>";
	private static final String kstrXmlTaxonomyEndExport = "</export>";
	private static final String kstrXmlTaxonomyEndActions = "</actions>";
	/**
	 * Joins category and class names, so "Animal" in class "Zoo" becomes "Animal.Zoo".
	 */
	private static final char kcClassCategoryDelim = '.';

	private ICiSharedInfo mCiSharedInfo = null;

	/**
	 * Class constructor.
	 */
	public TaxonomyMgr(ICiSharedInfo oCiSharedInfo) {
		super();
		mCiSharedInfo = oCiSharedInfo;
	}

	/**
	 * Relink this category in the repository so that its parents are exactly
	 * the given list of parents.
	 *
	 * @param oAbsoluteParentList
	 *            A vector capturing the absolute list of parents (paths or ids).
	 * @exception CiException
	 */
	public void relink(ICategory oCategory, Vector oAbsoluteParentList) throws CiException {
		relink(oCategory, oAbsoluteParentList, false);
	}

	/**
	 * Relink this category in the repository so that its parents are exactly
	 * the given list of parents. Parents not yet linked are linked, parents no
	 * longer in the list are unlinked, and the category is saved if anything
	 * changed.
	 *
	 * @param oAbsoluteParentList
	 *            A vector capturing the absolute list of parents.
	 * @param fGuaranteedIdList
	 *            true if the list already contains only object ids.
	 * @exception CiException
	 */
	private void relink(ICategory oCategory, Vector oAbsoluteParentList, boolean fGuaranteedIdList) throws CiException {
		try {
			Vector oFinalList;
			// With fGuaranteedIdList the caller's vector is emptied by the loop below. The public
			// overloads pass a fresh vector built by makeIdList or getParentIdList.
			if (fGuaranteedIdList) {
				oFinalList = oAbsoluteParentList;
			} else {
				oFinalList = makeIdList(oAbsoluteParentList);
			}

			// An empty final list is refused, so a relink never leaves a category without parents.
			// makeIdList returns null only for a null input list.
			if (oFinalList == null || oFinalList.isEmpty()) {
				throw new CiException(CiRes.getString("CI.Error.EmptyRelinkList"));
			}
			// Both lists are consumed. Original ids that are still wanted are removed as they are
			// matched, so whatever remains afterwards is a parent to unlink. For example, current
			// [A,B] and final [B,C] link C and unlink A.
			Vector oOriginalList = getParentIdList(oCategory);

			String strId;
			boolean fModified = false;
			while (!oFinalList.isEmpty()) {
				strId = (String) oFinalList.elementAt(0);
				if (oOriginalList.contains(strId)) {
					oOriginalList.remove(strId);
				} else {
					oCategory.link(strId);
					fModified = true;
				}
				oFinalList.remove(0);
			}
			while (!oOriginalList.isEmpty()) {
				strId = (String) oOriginalList.elementAt(0);
				oCategory.unlink(strId);
				oOriginalList.remove(0);
				fModified = true;
			}
			// The category is saved only when a link or an unlink happened, so an unchanged parent
			// list writes nothing.
			if (fModified) {
				oCategory.save();
			}
		} catch (CiException e) {
			throw e;
		} catch (DfException e) {
			throw new CiException(e);
		}
	}

	/**
	 * Relink this category in the repository based on a relative list of
	 * parents to be added and removed. The current parents plus the added
	 * parents minus the removed parents become the new absolute list of
	 * parents. A parent may not appear in both lists.
	 *
	 * @param oAddParentList
	 *            The vector of parents to add.
	 * @param oRemoveParentList
	 *            The vector of parents to remove.
	 * @exception CiException
	 **/
	public void relink(ICategory oCategory, Vector oAddParentList, Vector oRemoveParentList) throws CiException {
		// New parents are the current parents plus the adds minus the removes. For example,
		// current [A,B] with add [C] and remove [A] gives [B,C]. Removing a parent that is not
		// linked has no effect.
		Vector oAbsoluteIdList = getParentIdList(oCategory);
		Vector oAddParentIdList;
		Vector oRemoveParentIdList;
		try {
			oAddParentIdList = makeIdList(oAddParentList);
			oRemoveParentIdList = makeIdList(oRemoveParentList);
		} catch (CiException e) {
			throw e;
		} catch (DfException e) {
			throw new CiException(e);
		}

		String strId;
		while (!oAddParentIdList.isEmpty()) {
			strId = (String) oAddParentIdList.remove(0);
			// The check runs after both lists are converted to ids, so a path and the id of the
			// same folder count as the same parent. It throws before anything is linked or
			// unlinked.
			if (oRemoveParentIdList.contains(strId)) {
				throw new CiException(CiRes.getString("CI.Error.InvalidRelativeRelinkLists"));
			}
			if (!oAbsoluteIdList.contains(strId)) {
				oAbsoluteIdList.addElement(strId);
			}
		}

		while (!oRemoveParentIdList.isEmpty()) {
			strId = (String) oRemoveParentIdList.remove(0);
			oAbsoluteIdList.remove(strId);
		}
		// The list already holds ids only, so it is not converted again.
		relink(oCategory, oAbsoluteIdList, true);
	}

	/*
	 * Gets the list of all taxonomies and queries each taxonomy to see if the
	 * strCategoryId category is in the taxonomy. A taxonomy whose ID equals
	 * strCategoryId is always kept.
	 *
	 * @param strCategoryId The ID of the category.
	 *
	 * @return Vector The vector containing taxonomy IDs in which the passed in
	 * category exists. If the passed in category does not exist in any
	 * taxonomy, then a zero length vector is returned.
	 *
	 * @throws CiException Thrown if the internal processing fails.
	 */
	public Vector getTaxonomyIdList(String strCategoryId) throws CiException {
		Vector oTaxonomyIds = new Vector(10, 100);
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();

		try {
			IDfQuery oQuery = new DfQuery();
			oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());
			// All taxonomy ids are read and the collection is closed before the per-taxonomy
			// queries reuse the same query object and session.
			String strAllTaxonomiesQuery = "select distinct r_object_id from dm_taxonomy";
			oQuery.setDQL(strAllTaxonomiesQuery);
			IDfCollection oCollection = null;

			try {
				oCollection = oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);

				while (oCollection.next()) {
					String strTaxonomyId = oCollection.getId("r_object_id").getId();
					oTaxonomyIds.addElement(strTaxonomyId);
				}
			} finally {
				if (oCollection != null) {
					oCollection.close();
				}
			}

			// Now check the taxonomies for the category.
			int i = 0, iNumTaxonomies = oTaxonomyIds.size();
			String strTaxonomyId;

			// The index only advances when a taxonomy is kept. Removing an element shifts the
			// later ones down, so i stays put and the count shrinks. For example, with [T1,T2,T3]
			// where T1 fails, T2 is checked next at index 0.
			while (i < iNumTaxonomies) {
				strTaxonomyId = (String) oTaxonomyIds.elementAt(i);

				// Check for a taxonomy category.
				if (strCategoryId.equals(strTaxonomyId)) {
					i++;
					continue;
				}

				// Check for a category in a taxonomy.
				String strCategoryInTaxonomyQuery =
					"select distinct r_object_id" + " from dm_category" + " where (folder(ID('"
							+ escapeDqlValue(strTaxonomyId) + "'), descend)" + " and " + "r_object_id='"
							+ escapeDqlValue(strCategoryId) + "')";

				oQuery.setDQL(strCategoryInTaxonomyQuery);
				oCollection = oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);

				if (oCollection.next()) {
					i++;
				} else {
					oTaxonomyIds.removeElementAt(i);
					iNumTaxonomies = iNumTaxonomies - 1;
				}

				oCollection.close();
			}
		} catch (DfException e) {
			throw new CiException(e);
		} finally {
			if (oSession != null) {
				oSessionMgr.release(oSession);
			}
		}
		oTaxonomyIds.trimToSize();
		return oTaxonomyIds;
	}

	/*
	 * Gets the list of parents as folder paths.
	 *
	 * @param oCategory The category whose parents are listed.
	 */
	public Vector getParentPathList(ICategory oCategory) throws CiException {
		Vector oList = new Vector(10);
		try {
			String strPath;
			int iCount = oCategory.getFolderPathCount();
			for (int i = 0; i < iCount; i++) {
				strPath = oCategory.getFolderPath(i);
				oList.add(strPath);
			}
		} catch (DfException e) {
			throw new CiException(e);
		}
		oList.trimToSize();
		return oList;
	}

	/**
	 * Gets the list of parents ids.
	 *
	 * @param oCategory
	 *            The category whose parents are listed.
	 */
	public Vector getParentIdList(ICategory oCategory) throws CiException {
		Vector oList = new Vector(10);
		try {
			String strId;
			int iCount = oCategory.getFolderIdCount();
			for (int i = 0; i < iCount; i++) {
				strId = oCategory.getFolderId(i).getId();
				oList.add(strId);
			}
		} catch (DfException e) {
			throw new CiException(e);
		}
		oList.trimToSize();
		return oList;
	}

	/**
	 * Find and retrieve a vector containing ids of all child categories of
	 * this category, located in the category's first folder path.
	 *
	 * @exception CiException
	 */
	public Vector getChildIdList(ICategory oCategory) throws CiException {
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();
		Vector oList = null;
		try {
			// getChildCount only sizes the vector; its contents come from the query.
			oList = new Vector(oCategory.getChildCount());

			oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());
			// Only the first folder path is queried. folder() without descend matches direct
			// children only.
			String strPath = oCategory.getFolderPath(0);

			IDfQuery oQuery = new DfQuery();
			oQuery.setDQL(
				"select distinct r_object_id from dm_category " + "where folder("
						+ DfUtil.toQuotedString(strPath) + ")");

			IDfCollection oCollection = null;
			try {
				oCollection = oQuery.execute(oSession, IDfQuery.DF_READ_QUERY);

				while (oCollection.next()) {
					oList.addElement(oCollection.getId("r_object_id").getId());
				}
			} finally {
				if (oCollection != null) {
					oCollection.close();
				}
			}
		} catch (DfException e) {
			throw new CiException(e);
		} finally {
			oSessionMgr.release(oSession);
		}
		return oList;
	}

	/**
	 * For a Taxonomy ID and a Category ID, count the categories with that ID
	 * found below the Taxonomy.
	 *
	 * @param strCategoryId
	 *            The Category ID
	 * @param strTaxonomyId
	 *            The Taxonomy ID.
	 * @returns The number of times that the Category is in the Taxonomy.
	 * @exception CiException
	 *                if the method fails.
	 */
	public int getCategoryCountInTaxonomy(String strCategoryId, String strTaxonomyId) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.getCategoryCountInTaxonomy");

		// A special case is that the category is the taxonomy then it is in the
		// taxonomy once.
		int iCount = 0;
		// A category that is the taxonomy counts once, plus any matches the query finds below it.
		if (strCategoryId.equals(strTaxonomyId)) {
			iCount = 1;
		}
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();
		IDfCollection oCollection = null;
		try {
			try {
				IDfQuery oQuery = new DfQuery();
				oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

				String strQuery =
					"select count(*) as item_count" + " from dm_category" + " where (folder(ID('"
							+ escapeDqlValue(strTaxonomyId) + "'), descend)" + " and " + "r_object_id='"
							+ escapeDqlValue(strCategoryId) + "')";

				oQuery.setDQL(strQuery);
				oCollection = oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);

				if (oCollection.next()) {
					iCount += oCollection.getInt("item_count");
				}
			} catch (DfException e) {
				throw new CiException(e);
			}
		} finally {
			if (oSession != null) {
				oSessionMgr.release(oSession);
			}
			try {
				if (oCollection != null) {
					oCollection.close();
				}
			} catch (DfException e1) {
				throw new CiException(e1);
			}
		}
		return iCount;
	}

	/**
	 * Process an action xml file.
	 */
	public void processTefAction(String strActionFile) throws CiException {
		TefActionProcessor oTefActionProcessor =
			new TefActionProcessor(mCiSharedInfo.getConfigurationMgr(), this);
		oTefActionProcessor.process(strActionFile, true);
	}

	/**
	 * Process an action xml input source.
	 */
	public void processTefAction(InputSource oActionSource) throws CiException {
		processTefAction(oActionSource, true);
	}

	/**
	 * Process an action xml input source.
	 */
	private void processTefAction(InputSource oActionSource, boolean fUseSchemaInXml) throws CiException {
		TefActionProcessor oTefActionProcessor =
			new TefActionProcessor(mCiSharedInfo.getConfigurationMgr(), this);
		oTefActionProcessor.process(oActionSource, fUseSchemaInXml);
	}

	/**
	 * Returns true if the taxonomy is in the online state, false otherwise.
	 *
	 * @return boolean True if the taxonomy is online, false otherwise
	 * @throws CiException
	 *             - An exception thrown when an internal server error has
	 *             occurred.
	 */
	public boolean isOnline(ITaxonomy oTaxonomy) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.isOnline(ITaxonomy oTaxonomy)");
		boolean bIsOnline = false;
		try {
			String strStatus = oTaxonomy.getStatus();
			// Only the exact text "online" counts. Any other status, including "offline", yields
			// false.
			if (strStatus.equals("online")) {
				bIsOnline = true;
			}
		} catch (DfException e) {
			throw new CiException(e);
		}
		return bIsOnline;
	}

	/**
	 * Sets the taxonomy status to online.
	 *
	 * @param oTaxonomy
	 *            The taxonomy to set status online
	 * @throws CiException
	 *             if the operation fails
	 */
	public void bringOnline(ITaxonomy oTaxonomy) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.bringOnline(ITaxonomy oTaxonomy)");
		try {
			String strStatus = oTaxonomy.getStatus();
			if (!strStatus.equals("online")) {
				oTaxonomy.setStatus("online");
			}
			// save runs even when the status was already online.
			oTaxonomy.save();
		} catch (DfException e) {
			throw new CiException(e);
		}
	}

	/**
	 * Sets the taxonomy status to offline.
	 *
	 * @param oTaxonomy
	 *            The taxonomy to set status offline
	 * @throws CiException
	 *             if the operation fails
	 */
	public void bringOffline(ITaxonomy oTaxonomy) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.bringOffline(ITaxonomy oTaxonomy)");
		try {
			String strStatus = oTaxonomy.getStatus();
			if (!strStatus.equals("offline")) {
				oTaxonomy.setStatus("offline");
			}
			oTaxonomy.save();
		} catch (DfException e) {
			throw new CiException(e);
		}
	}

	/**
	 * Make a unique name for a category. Format: category name "." class name
	 *
	 * @param oCategory
	 *            The category
	 */
	private String makeUniqueCategoryName(ICategory oCategory) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.makeUniqueCategoryName");
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();
		try {
			oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			StringBuilder oStrCategoryUniqueName = new StringBuilder(1024);
			ICategoryClass oClass = (ICategoryClass) oSession.getObject(oCategory.getClassId());

			String strName = oCategory.getObjectName();
			String strClassName = oClass.getObjectName();

			oStrCategoryUniqueName.append(strName);
			oStrCategoryUniqueName.append(kcClassCategoryDelim);
			oStrCategoryUniqueName.append(strClassName);
			return oStrCategoryUniqueName.toString();
		} catch (DfException e) {
			throw new CiException(e);
		} finally {
			if (oSession != null) {
				oSessionMgr.release(oSession);
			}
		}
	}

	/**
	 * Generate a XML file in the given path by running an export action of the
	 * form: <?xml version="1.0" encoding="UTF-8"?> <actions
	 * xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
	 * xsi:noNamespaceSchemaLocation="tefActionSchema.xsd">
	 * <export fileName="foo.xml" xsdFileName=""> <categoryReference
	 * name="Animal" className="..." .../> </export> </actions>
	 *
	 * @param oTaxonomy
	 *            The taxonomy to export
	 * @param strPath
	 *            The destination path.
	 */
	private void generateXmlFile(ITaxonomy oTaxonomy, String strPath) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.generateXmlFile");
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();
		try {
			oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			StringBuilder oStrActionXml = new StringBuilder(1024);
			ICategoryClass oClass = (ICategoryClass) oSession.getObject(oTaxonomy.getClassId());

			String strName = oTaxonomy.getObjectName();
			String strClassName = oClass.getObjectName();

			oStrActionXml.append(kstrXmlTaxonomyDeclaration);
			oStrActionXml.append(kstrXmlTaxonomyStartActions);
			oStrActionXml.append(kstrXmlTaxonomyStartExport1);
			oStrActionXml.append(escapeXmlValue(strPath));
			oStrActionXml.append(kstrXmlTaxonomyStartExport2);
			oStrActionXml.append(kstrXmlTaxonomyStartExport3);
			oStrActionXml.append(kstrXmlTaxonomyCategoryReference1);
			oStrActionXml.append(escapeXmlValue(strName));
			oStrActionXml.append(kstrXmlTaxonomyCategoryReference2);
			oStrActionXml.append(escapeXmlValue(strClassName));
			oStrActionXml.append(kstrXmlTaxonomyCategoryReference3);
			oStrActionXml.append(kstrXmlTaxonomyEndExport);
			oStrActionXml.append(kstrXmlTaxonomyEndActions);

			StringReader oActionReader = new StringReader(oStrActionXml.toString());
			InputSource oActionSource = new InputSource(oActionReader);
			// false is passed for this generated XML, while both public processTefAction entry
			// points pass true.
			processTefAction(oActionSource, false);
		} catch (CiException e) {
			throw e;
		} catch (DfException e) {
			throw new CiException(e);
		} finally {
			if (oSession != null) {
				oSessionMgr.release(oSession);
			}
		}
	}

	/**
	 * Create a new document as an xml taxonomy.
	 *
	 * @param strXmlTaxonomyName
	 *            The name of the xml taxonomy being published.
	 * @param strXmlTaxonomyParentFolderPath
	 *            The parent folder path in the Documentum repository.
	 * @param oSession
	 *            The Documentum session to use.
	 *
	 * @return IDfSysObject The newly created dm_document that is the XML
	 * Taxonomy.
	 */
	private IDfSysObject createXmlTaxonomy(
		String strXmlTaxonomyName,
		String strXmlTaxonomyParentFolderPath,
		IDfSession oSession)
		throws DfException {
		Logger.logWarn(this, "TaxonomyMgr.createXmlTaxonomy");
		// create the document
		IDfSysObject oXmlTaxonomy = (IDfDocument) oSession.newObject(TYPE_XML_TAXONOMY);

		oXmlTaxonomy.setObjectName(strXmlTaxonomyName);
		oXmlTaxonomy.setContentType("xml");

		// create content
		String strContent = "<tmp/>"; // dummy content
		// publish later fetches this content with getFile and replaces it with setFile.
		byte[] bytes = strContent.getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(bytes, 0, bytes.length);
		oXmlTaxonomy.setContent(out);

		// Add to the parent folder, disable full text and save.
		oXmlTaxonomy.link(strXmlTaxonomyParentFolderPath);
		oXmlTaxonomy.setFullText(false);
		oXmlTaxonomy.save();
		return oXmlTaxonomy;
	}

	/**
	 * Publish a taxonomy to an XML document version.
	 *
	 * @param oTaxonomy
	 *            The Taxonomy.
	 * @return IDfId The ID of the newly created document version.
	 */
	public IDfId publish(ITaxonomy oTaxonomy) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.publish(ITaxonomy oTaxonomy)");
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();
		IDfSysObject oXmlTaxonomy = null;
		boolean fFound;
		boolean fCheckedOut = false;

		try {
			fFound = false;
			String strFilePath = null;
			String strXmlTaxonomyParentFolderPath =
				mCiSharedInfo.getConfigurationMgr().getXMLTaxonomiesAdminPath();
			String strXmlTaxonomyName = oTaxonomy.getObjectName();
			// For example, admin path "/Admin/XML" and taxonomy "Animals" give
			// "/Admin/XML/Animals".
			String strXmlTaxonomyFullPath = strXmlTaxonomyParentFolderPath + "/" + strXmlTaxonomyName;
			oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			oXmlTaxonomy = (IDfSysObject) oSession.getObjectByPath(strXmlTaxonomyFullPath);
			if (oXmlTaxonomy == null) { // xml taxonomy document is not yet in
				// repository, create it.
				oXmlTaxonomy =
					createXmlTaxonomy(
						strXmlTaxonomyName,
						strXmlTaxonomyParentFolderPath,
						oSession);
			} else { // xml taxonomy document already exists in repository.
				fFound = true;
				// fCheckedOut is set whether or not this call took the checkout, so a failure
				// before check-in cancels the checkout in either case.
				if (!oXmlTaxonomy.isCheckedOut()) {
					oXmlTaxonomy.checkout();
				}

				// Lets the finally block cancel the checkout if something fails.
				fCheckedOut = true;
			}

			// Copy content to a local file in the TEMP directory, or a
			// relative path if TEMP is not set.
			strFilePath = System.getenv("TEMP");

			// A trailing "/" or "\" is added only when missing. For example, TEMP "C:\Temp" gives
			// "C:\Temp/Animals". Without TEMP the name is a path relative to the working
			// directory.
			if ((strFilePath != null) && (strFilePath.length() > 0)) {
				if (!strFilePath.endsWith("\\") && !strFilePath.endsWith("/")) {
					strFilePath = strFilePath + "/";
				}
				strFilePath = strFilePath + strXmlTaxonomyName;
			} else // use relative path
			{
				strFilePath = strXmlTaxonomyName;
			}
			// The path returned by getFile is used from here on for the export, setFile and the
			// delete.
			strFilePath = oXmlTaxonomy.getFile(strFilePath);

			// The export action's fileName is this local path, so setFile below picks up the
			// exported XML.
			generateXmlFile(oTaxonomy, strFilePath);

			// Write Content
			IDfId oId;
			if (fFound) { // xml taxonomy document already exists in repository.
				oXmlTaxonomy.setFile(strFilePath);
				// The check-in ends the checkout, so the flag is cleared to keep the finally block
				// from cancelling it.
				oId = oXmlTaxonomy.checkin(false, CURRENT_LABEL);
				fCheckedOut = false;
			} else { // xml taxonomy document is not yet in repository.
				// This replaces the placeholder content written by createXmlTaxonomy.
				oXmlTaxonomy.setFile(strFilePath);
				oXmlTaxonomy.save();
				oId = oXmlTaxonomy.getObjectId();

				// Add dm_xml_taxonomy relation between taxonomy category and
				// xml taxonomy document.
				IDfRelation oXmlTaxonomyRelation = (IDfRelation) oSession.newObject(TYPE_DM_RELATION);

				oXmlTaxonomyRelation.setPermanentLink(false);
				oXmlTaxonomyRelation.setRelationName(REL_TYPE_XML_TAXONOMY);
				// set child id by chronicle id.
				oXmlTaxonomyRelation.setChildId(oXmlTaxonomy.getChronicleId());
				oXmlTaxonomyRelation.setParentId(oTaxonomy.getObjectId());
				oXmlTaxonomyRelation.save();
			}

			// Delete local file.
			File oFile = new File(strFilePath);
			// A failed delete is only logged, and the new version id is still returned.
			if (!oFile.delete()) {
				Logger.logError(this, "Cannot delete file: " + oFile);
			}
			return oId;
		} catch (CiException e) {
			throw e;
		} catch (DfException e) {
			throw new CiException(e);
		} finally {
			// Make sure check out is cancelled.
			try {
				if (fCheckedOut) {
					oXmlTaxonomy.cancelCheckout();
				}
			} catch (DfException e1) {
				throw new CiException(e1);
			}
			if (oSession != null) {
				oSessionMgr.release(oSession);
			}
		}
	}

	/**
	 * Returns true if the category is in the online state, false otherwise.
	 *
	 * @return boolean True if the category is online, false otherwise
	 * @throws CiException
	 *             - An exception thrown when an internal server error has
	 *             occurred.
	 */
	public boolean isOnline(ICategory oCategory) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.isOnline(ICategory oCategory)");
		try {
			String strStatus = oCategory.getStatus();
			return (strStatus.equals("online"));
		} catch (DfException e) {
			throw new CiException(e);
		}
	}

	/**
	 * Sets the category to the online state.
	 *
	 * @throws CiException
	 *             if the operation fails
	 */
	public void bringOnline(ICategory oCategory) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.bringOnline(ICategory oCategory)");
		try {
			String strStatus = oCategory.getStatus();
			if (!strStatus.equals("online")) {
				oCategory.setStatus("online");
			}
			// save runs even when the status was already online.
			oCategory.save();
		} catch (DfException e) {
			throw new CiException(e);
		}
	}

	/**
	 * Sets the category's status to offline.
	 *
	 * @throws CiException
	 *             if the operation fails
	 */
	public void bringOffline(ICategory oCategory) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.bringOffline(ICategory oCategory)");
		try {
			String strStatus = oCategory.getStatus();
			if (!strStatus.equals("offline")) {
				oCategory.setStatus("offline");
			}
			oCategory.save();
		} catch (DfException e) {
			throw new CiException(e);
		}
	}

	/**
	 * Not implemented; always throws a RuntimeException.
	 *
	 * @param oCategory
	 *            The category to copy.
	 * @throws CiException
	 *             if the operation fails
	 */
	public ICategory createOfflineCopy(ICategory oCategory) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.createOfflineCopy(ICategory oCategory)");
		throw new RuntimeException(CiRes.getString("CI.Error.FeatureNotImplemented", "TaxonomyMgr.createOfflineCopy()"));
	}

	/**
	 * Not implemented; always throws a RuntimeException.
	 *
	 * @param oCategory
	 *            The offline copy to merge.
	 * @throws CiException
	 *             if the operation fails
	 */
	public ICategory mergeOfflineCopy(ICategory oCategory) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.mergeOfflineCopy(ICategory oCategory)");
		throw new RuntimeException(CiRes.getString("CI.Error.FeatureNotImplemented", "TaxonomyMgr.mergeOfflineCopy()"));
	}

	/**
	 * Gets a list of category ids of the from-class whose object name already
	 * exists among the categories of the to-class.
	 *
	 * @param oFromClassId
	 *            The object id of current class's id.
	 * @param oToClassId
	 *            The object id of the new class's id.
	 * @return Vector A vector of strings, i.e. the category ids (conflicting
	 * categories).
	 * @throws CiException
	 *             if the operation fails
	 */
	public Vector getChangeCategoryClassConflicts(IDfId oFromClassId, IDfId oToClassId) throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.getChangeCategoryClassConflicts");
		Vector oCategoryIds = new Vector(10, 100);
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();

		IDfCollection oCollection = null;
		try {
			IDfQuery oQuery = new DfQuery();
			StringBuilder oStrBuffer = new StringBuilder(2048);

			oStrBuffer.append("select distinct a.r_object_id from dm_category ");
			oStrBuffer.append("a, dm_category b where a.class_id='");
			oStrBuffer.append(oFromClassId.getId());
			oStrBuffer.append("' AND b.class_id='");
			oStrBuffer.append(oToClassId.getId());
			// Self-join returning from-class categories whose name also exists in the to-class.
			// distinct lists each such category once, even if several to-class categories match.
			oStrBuffer.append("' AND a.object_name=b.object_name");

			oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			oQuery.setDQL(oStrBuffer.toString());
			oCollection = oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);

			while (oCollection.next()) {
				String strCategoryId = oCollection.getId("r_object_id").getId();
				oCategoryIds.addElement(strCategoryId);
			}
		} catch (DfException e) {
			throw new CiException(e);
		} finally {
			try {
				if (oCollection != null) {
					oCollection.close();
				}
			} catch (DfException e1) {
				throw new CiException(e1);
			}
			if (oSession != null) {
				oSessionMgr.release(oSession);
			}
		}
		oCategoryIds.trimToSize();
		return oCategoryIds;
	}

	/**
	 * Resolves conflicts by renaming each of the given categories to a unique
	 * name (category name "." class name) and moving it to the new class.
	 *
	 * @param oFromClassId
	 *            The object id of current class's id.
	 * @param oToClassId
	 *            The object id of the new class's id.
	 * @param oCategoryIdList
	 *            The list of conflicting category ids.
	 * @throws CiException
	 *             if the operation fails
	 * @returns TRUE if the resolution succeeds.
	 */
	public boolean resolveChangeCategoryClassConflicts(IDfId oFromClassId, IDfId oToClassId, Vector oCategoryIdList)
		throws CiException {
		boolean fResolved = false;
		Logger.logWarn(this, "TaxonomyMgr.resolveChangeCategoryClassConflicts");
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();

		try {
			oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());
			for (int i = 0; i < oCategoryIdList.size(); i++) {
				String strCategoryId = (String) oCategoryIdList.elementAt(i);
				ICategory oCategory = (ICategory) oSession.getObject(new DfId(strCategoryId));

				// The unique name uses the current class, so rename before
				// changing the class.
				oCategory.setObjectName(makeUniqueCategoryName(oCategory));
				oCategory.setClassId(oToClassId);
				oCategory.save();
			}
			// Any failure throws instead of returning, so the result is true whenever this method
			// returns.
			fResolved = true;
		} catch (DfException e) {
			throw new CiException(e);
		} finally {
			if (oSession != null) {
				oSessionMgr.release(oSession);
			}
		}
		return fResolved;
	}

	/**
	 * Changes all categories of one class to another within a server
	 * transaction.
	 *
	 * @param oFromClassId
	 *            The object id of current class's id.
	 * @param oToClassId
	 *            The object id of the new class's id.
	 * @param fAutoResolveConflicts
	 *            TRUE to resolve conflicts, FALSE to abort if conflicts exist.
	 * @throws CiException
	 *             if the operation fails
	 */
	public void changeCategoryClass(IDfId oFromClassId, IDfId oToClassId, boolean fAutoResolveConflicts)
		throws CiException {
		Logger.logWarn(this, "TaxonomyMgr.changeCategoryClass");
		// Conflicts are read before the transaction starts and before any change is made.
		Vector oConflicts = getChangeCategoryClassConflicts(oFromClassId, oToClassId);
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();

		try {
			// Only the call that began the transaction commits it, so a caller already in a
			// transaction keeps control of the commit.
			boolean fOwnsTransaction = beginTransaction();

			oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			if (oConflicts != null) {
				if ((!oConflicts.isEmpty())){
					if(fAutoResolveConflicts) {
						resolveChangeCategoryClassConflicts(oFromClassId, oToClassId, oConflicts);
					}
					else {
						// Thrown before any update, so with no auto-resolve nothing is changed.
						throw new CiException(
							CiException.CI_E_CATEGORY_CLASS_CHANGE_CONFLICT,
							CiRes.getString("CI.Error.CategoryClassChangeConflicts", oFromClassId.getId(), oToClassId.getId()));
					}
				}
			}

			// Runs after conflicts are resolved. The resolved categories already carry the new
			// class, so this UPDATE moves only the rest, and no two categories share a name in the
			// new class afterwards.
			updateClassInCategories(oSession, oFromClassId, oToClassId);
			if (fOwnsTransaction) {
				commitTransaction();
			}
		} catch (CiException e) {
			abortTransaction();
			throw e;
		} catch (Throwable t) {
			abortTransaction();
			t.printStackTrace();
			throw new CiException(t);
		} finally {
			if (oSession != null) {
				oSessionMgr.release(oSession);
			}
		}
	}

	/**
	 * Begins a server transaction if none is active.
	 *
	 * @return true if this call started the transaction.
	 */
	private boolean beginTransaction() throws DfServiceException {
		Logger.logWarn(this, "TaxonomyMgr.beginTransaction");
		IDfSessionManager oMgr = getSessionMgr();
		// Returns false when a transaction is already active, so nested callers join it instead of
		// starting one.
		if (!oMgr.isTransactionActive()) {
			oMgr.beginTransaction();
			return true;
		}
		return false;
	}

	/**
	 * Commits tasks of a server transaction.
	 */
	private void commitTransaction() throws DfServiceException {
		Logger.logWarn(this, "TaxonomyMgr.commitTransaction");
		IDfSessionManager oMgr = getSessionMgr();
		// Does nothing when no transaction is active.
		if (oMgr.isTransactionActive()) {
			oMgr.commitTransaction();
		}
	}

	/**
	 * Aborts tasks of a server transaction.
	 */
	private void abortTransaction() {
		Logger.logWarn(this, "TaxonomyMgr.abortTransaction");
		IDfSessionManager oMgr;
		try {
			oMgr = getSessionMgr();
			if (oMgr.isTransactionActive()) {
				oMgr.abortTransaction();
			}
		} catch (DfServiceException e) {
			// Errors are logged and not thrown, so an abort inside a catch block never replaces
			// the exception being handled.
			LogUtil.error(this, "CI.Error.AbortTransaction", null, e);
		}
	}

	/**
	 * Performs the actual class updates. The class id's are expected to be
	 * validated before calling this method.
	 *
	 * @param oSession
	 *            The Documentum session context
	 * @param oFromClassId
	 *            The id of the current category class
	 * @param oToClassId
	 *            The id of the new category class
	 * @throws DfException
	 *             An error occurs
	 */
	private void updateClassInCategories(IDfSession oSession, IDfId oFromClassId, IDfId oToClassId) throws DfException {
		Logger.logWarn(this, "TaxonomyMgr.updateClassInCategories");
		// A single DQL UPDATE ... OBJECTS statement changes every category of the old class at
		// once.
		String strQuery =
			"UPDATE dm_category OBJECTS"
					+ " SET class_id = '"
					+ oToClassId.getId()
					+ "' WHERE class_id='"
					+ oFromClassId.getId()
					+ "'";
		IDfQuery oQuery = new DfQuery();
		oQuery.setDQL(strQuery);
		IDfCollection oCollection = null;
		try {
			// The result collection is unused, but it is still closed.
			oCollection = oQuery.execute(oSession, IDfQuery.DF_EXEC_QUERY);
		} finally {
			if (oCollection != null) {
				oCollection.close();
			}
		}
	}

	/**
	 * Sets the "new in existing taxonomy" properties of category to be equal to
	 * the ones of taxonomy.
	 *
	 * @param oCategory
	 *            A category
	 * @param oTaxonomy
	 *            A taxonomy
	 */
	public void setNewCategoryProperties(ICategory oCategory, ITaxonomy oTaxonomy) throws CiException {
		// The properties are copied onto the category only, and nothing is saved here.
		try {
			oCategory.setAllowedOperations(oTaxonomy.getAllowedOperations());
			oCategory.setClassId(oTaxonomy.getClassId());
			oCategory.setPrimaryCategoryOwner(oTaxonomy.getPrimaryCategoryOwner());

			ICategoryDefinition oTaxDefinition = oTaxonomy.getDefinition();
			ICategoryDefinition oCatDefinition = oCategory.getDefinition();
			oCatDefinition.setDefinitionType(oTaxDefinition.getDefinitionType());
			oCatDefinition.setCandidateThreshold(oTaxDefinition.getCandidateThreshold());
			oCatDefinition.setOnTargetThreshold(oTaxDefinition.getOnTargetThreshold());
			// The definition is changed on a copy obtained from getDefinition and then set back.
			oCategory.setDefinition(oCatDefinition);
		} catch (DfException e) {
			throw new CiException(e);
		}
	}

	/**
	 * Converts a vector of folder paths to a corresponding vector of object
	 * ids without duplicates. Entries that are already object ids are kept.
	 *
	 * @param oPathList
	 *            A vector of folder paths or object ids.
	 */
	private Vector makeIdList(Vector oPathList) throws DfException, CiException {
		Vector oIdList;
		IDfFolder oParent;
		IDfId oDfId;
		String strId;
		String strPath;
		int iSize;
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();
		try {
			oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());

			// The session is already open here, and the finally block releases it on this early
			// return too.
			if (oPathList == null) {
				return null;
			}
			iSize = oPathList.size();
			oIdList = new Vector(iSize);
			for (int i = 0; i < iSize; i++) {
				strPath = (String) oPathList.elementAt(i);
				if (strPath == null) {
					throw new CiException(CiRes.getString("CI.Error.InvalidElementInRelinkList", "null"));
				}

				// Each entry is first tried as an object id. Anything else is resolved as a folder
				// path, and an unknown path fails with the path in the message.
				oDfId = new DfId(strPath);
				if (oDfId.isNull() || !oDfId.isObjectId()) {
					oParent = (IDfFolder) oSession.getObjectByPath(strPath);
					if (oParent == null) {
						throw new CiException(CiRes.getString("CI.Error.InvalidElementInRelinkList", strPath));
					}
					strId = oParent.getObjectId().getId();
				} else {
					strId = strPath;
				}

				// Duplicates are dropped and first-seen order is kept. For example, ["/Root/A",
				// the id of /Root/A] gives one id.
				if (!oIdList.contains(strId)) {
					oIdList.addElement(strId);
				}
			}

			return oIdList;
		} finally {
			oSessionMgr.release(oSession);
		}
	}

	/**
	 * Gets the global session manager.
	 */
	private IDfSessionManager getSessionMgr() {
		// Sessions and transaction state in every method come from this one manager, so
		// beginTransaction, commitTransaction and abortTransaction act on the same transaction.
		return mCiSharedInfo.getConfigurationMgr().getSessionMgr(false);
	}

	/**
	 * Escapes a value for use inside a single-quoted DQL literal.
	 */
	private static String escapeDqlValue(String strValue) {
		// Doubles each single quote, so it's becomes it''s. A null value becomes the text "null".
		return String.valueOf(strValue).replace("'", "''");
	}

	/**
	 * Escapes a value for use inside a double-quoted XML attribute.
	 */
	private static String escapeXmlValue(String strValue) {
		// & must be replaced first. Done later, it would turn the &lt; and &quot; produced here
		// into &amp;lt; and &amp;quot;. For example, a"b<c becomes a&quot;b&lt;c. A null value
		// becomes the text "null".
		return String.valueOf(strValue).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;");
	}

	/**
	 * Generates a definition for a new category in an existing taxonomy.
	 *
	 * @param oCategory
	 *            A new category in an existing taxonomy
	 * @param oTaxonomy
	 *            A taxonomy
	 * @param oClass
	 *            A category class
	 */
	public void genNewCategoryDefinition(ICategory oCategory, ITaxonomy oTaxonomy, ICategoryClass oClass)
		throws CiException {
		IDfSession oSession = null;
		IDfSessionManager oSessionMgr = getSessionMgr();
		try {
			oSession = oSessionMgr.getSession(mCiSharedInfo.getDocbaseName());
			// Without a class argument, the category's own class is loaded.
			if (oClass == null) {
				oClass = (ICategoryClass) oSession.getObject(oCategory.getClassId());
			}

			ICategoryDefinition oDefinition = oCategory.getDefinition();

			if (oClass == null) {
				throw new CiException(
					CiRes.getString(
						"CI.Error.InvalidCategoryClass",
						oCategory.getObjectName(),
						oCategory.getClassId().getId()));
			}

			boolean fEvidencePropagationOn = oClass.isEvidencePropagationOn();
			boolean fImpliedKeywordGenerationOn = oClass.isImpliedKeywordGenerationOn();

			// If both flags are off, the existing definition is left untouched.
			if ((!fEvidencePropagationOn) && (!fImpliedKeywordGenerationOn)) {
				return;
			}

			// reset evidence set
			oDefinition.removeAllEvidenceSets();
			IEvidenceSet oEvidenceSet = oDefinition.newEvidenceSet();

			if (fImpliedKeywordGenerationOn) {
				boolean fImpliedKeywordStemmed = oClass.isImpliedKeywordStemmed();
				boolean fImpliedKeywordPhraseOrderExact = oClass.isImpliedKeywordPhraseOrderExact();
				String strImpliedKeywordConf = oClass.getImpliedKeywordConf();

				IEvidenceElement oElement = oEvidenceSet.newEvidenceElement();
				oElement.setType("keyword");
				oElement.setValue(oCategory.getObjectName());
				oElement.setKeywordStemmed(fImpliedKeywordStemmed);
				oElement.setKeywordPhraseOrderExact(fImpliedKeywordPhraseOrderExact);
				oElement.setConfidence(strImpliedKeywordConf);

				oEvidenceSet.add(oElement);
			}

			if (fEvidencePropagationOn) {
				String strEvidencePropagationType = oClass.getEvidencePropagationType();
				String strEvidencePropagationConf = oClass.getEvidencePropagationConf();

				IEvidenceElement oElement = oEvidenceSet.newEvidenceElement();
				oElement.setType("category");
				oElement.setValue(strEvidencePropagationType);
				oElement.setConfidence(strEvidencePropagationConf);

				oEvidenceSet.add(oElement);
			}

			oDefinition.addEvidenceSet(oEvidenceSet);
			// The category is not saved here.
			oCategory.setDefinition(oDefinition);
		} catch (CiException e) {
			throw e;
		} catch (DfException e) {
			throw new CiException(e);
		} finally {
			if (oSession != null) {
				oSessionMgr.release(oSession);
			}
		}
	}
}
