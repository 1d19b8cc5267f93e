package com.emc.xcelerator.activities.cis.impl;

import com.seldevia.ci.ICategoryMetadata;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IMetadataSet;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfSingleDocbaseModule;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.emc.xcelerator.activities.cis.CISSynchronousActivity;
import com.emc.xcelerator.activities.cis.MetadataAndFolders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Implementation of synchronous CIS activity. Uses IDocProcessor directly for
 * processing. Extend this class for custom behavior.
 * 
 */
public class CISSynchronousActivityImpl extends DfSingleDocbaseModule implements
		IDfModule, CISSynchronousActivity {

	/**
	 * The category is the class's canonical name, so logging settings for this class switch the
	 * debug output below on or off.
	 */
	private static final Object LOG_CATEGORY = CISSynchronousActivityImpl.class
			.getCanonicalName();

	public CISSynchronousActivityImpl() {
	}

	/**
	 * Suggests metadata for a Document based on a content-based classification.
	 * 
	 * @param documentIdStr
	 *            the document's Id
	 * @return list of categories representing the metadata for the document
	 */
	public ICategoryMetadata[] suggestMetadataById(String documentIdStr) {
		// Any failure, including a malformed id string, is logged with the id and the message and
		// rethrown unchecked with the original as cause, so callers never get a checked
		// DfException.
		try {
			IDfId documentId = new DfId(documentIdStr);

			// false skips the folder lookup, so no repository session is opened and only the
			// categories are used.
			MetadataAndFolders metadataAndFolders = suggest(documentId, false);

			return metadataAndFolders.getCategories();
		} catch (Exception e) {
			Object[] params = { documentIdStr, e.getMessage() };
			DfLogger.warn(LOG_CATEGORY,
					"suggestMetadataById failed for {0} - reason ''{1}''",
					params, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Suggests folders for a Document based on a content-based classification.
	 * 
	 * @param documentIdStr
	 *            the document's id
	 * @return list of paths representing the suggested folders
	 */
	public String[] suggestFolderPathsById(String documentIdStr) {
		try {
			IDfId documentId = new DfId(documentIdStr);

			// Folder paths run parallel to the categories: folders[i] is the path of category i.
			MetadataAndFolders metadataAndFolders = suggest(documentId, true);

			return metadataAndFolders.getFolders();
		} catch (Exception e) {
			Object[] params = { documentIdStr, e.getMessage() };
			DfLogger.warn(LOG_CATEGORY,
					"suggestFoldersById failed for {0} - reason ''{1}''",
					params, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Suggests metadata and folders for a Document based on a content-based
	 * classification.
	 * 
	 * @param documentIdStr
	 *            documentId - the document's id
	 * @return MetadataAndFolders instance
	 */
	public MetadataAndFolders suggestMetadataAndFoldersById(
			String documentIdStr) {
		try {
			IDfId documentId = new DfId(documentIdStr);

			// Same lookup as suggestFolderPathsById, but both categories and folders are returned.
			return suggest(documentId, true);
		} catch (Exception e) {
			Object[] params = { documentIdStr, e.getMessage() };
			DfLogger.warn(LOG_CATEGORY,
					"suggestMetadataAndFoldersById failed for {0} - reason ''{1}''",
					params, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Suggests metadata for a documentId. <br>
	 * 
	 * @param documentId
	 *            the document's id
	 * @param includeFolders
	 *            flag whether to include folders
	 * @return MetadataAndFolders instance
	 * @throws DfException
	 *             for any Api errors
	 */
	private MetadataAndFolders suggest(IDfId documentId, boolean includeFolders)
			throws DfException {
		// These three values come from protected hooks a subclass can override; the defaults are a
		// null document set, host "production" and STYLE_MD_INCLUDE_CATEGORIES.
		IDfId docSetId = getDocSetId();

		String host = getHost();

		int style = getStyle();

		// A new service is created and initialized on every call; nothing is cached between
		// suggestions.
		ICiService svc = getCIService();

		IDocProcessor docProcessor = svc.getDocProcessor();

		// The guard avoids building the parameter array when debug logging is off.
		if (DfLogger.isDebugEnabled(LOG_CATEGORY)) {
			Object[] params = { documentId, docSetId, style, host };
			DfLogger.debug(LOG_CATEGORY, ">>> suggestMetadata({0},{1},{2},{3})",
					params, null);
		}

		IMetadataSet metadata = docProcessor.suggestMetadata(documentId,
				docSetId, style, host);

		MetadataAndFolders result = new MetadataAndFolders();

		result.setCategories(extractCategories(metadata));

		if (includeFolders) {
			// One path per kept category, same index, so an empty category list gives an empty
			// folder array.
			String[] folders = new String[result.getCategories().length];

			IDfSession session = null;
			// One session serves all lookups; finally releases it even when a lookup throws, and
			// the null check covers getSession itself failing.
			try {
				session = getSession();

				// get folder path for each category
				for (int i = 0; i < folders.length; i++) {
					folders[i] = getCategoryPath(session,
							result.getCategories()[i].getCategoryId());
				}
			} finally {
				if (session != null) {
					releaseSession(session);
				}
			}

			result.setFolders(folders);
		}

		if (DfLogger.isDebugEnabled(LOG_CATEGORY)) {
			ICategoryMetadata[] categories = result.getCategories();
			List<String> categoryInfo = new ArrayList<String>(
					categories.length);
			for (ICategoryMetadata category : categories) {
				String info = category.getCategoryName() + "("
						+ category.getCategoryId() + ")";
				categoryInfo.add(info);
			}
			String[] folders = result.getFolders();
			List<String> folderInfo = Arrays.asList(folders);
			Object[] params = { documentId, docSetId, style, host,
					categoryInfo, folderInfo };
			DfLogger.debug(LOG_CATEGORY,
					"<<< suggest({0},{1},{2},{3}) ==> Metadata: {4}, Folders: {5}.",
					params, null);
		}

		return result;
	}

	/**
	 * Extracts the ICategoryMetadata objects from the IMetadataSet instance.
	 * 
	 * @param allMetadata
	 *            the metadata
	 * @return array of ICategoryMetadata objects
	 */
	private ICategoryMetadata[] extractCategories(IMetadataSet allMetadata) {
		// no metadata yields no categories
		if (allMetadata == null)
			return new ICategoryMetadata[0];

		// metadata type 1 holds the categories
		Vector categoryVector = allMetadata
				.getMetadata(1);

		// getMetadata returns null when the set has no category elements; that gives an empty
		// array, never null.
		if (categoryVector == null)
			return new ICategoryMetadata[0];

		List<ICategoryMetadata> categories = new ArrayList<ICategoryMetadata>();

		for (int i = 0; i < categoryVector.size(); i++) {
			ICategoryMetadata category = (ICategoryMetadata) categoryVector
					.get(i);

			// exclude candidates
			if (!category.getIsCandidate()) {
				categories.add(category);
			}
		}

		// Sized exactly, so toArray fills and returns this same array.
		ICategoryMetadata[] metadata = new ICategoryMetadata[categories.size()];
		return categories.toArray(metadata);
	}

	/**
	 * Retrieves the ICiService object for querying CIS from the local
	 * DfClient.
	 * 
	 * @return ICiService object
	 * 
	 * @throws DfException
	 *             for API errors
	 */
	private ICiService getCIService() throws DfException {
		if (DfLogger.isDebugEnabled(LOG_CATEGORY)) {
			DfLogger.debug(LOG_CATEGORY, "Retrieving ICiService.", null, null);
		}

		// get a session manager for the repository
		IDfSessionManager sessionManager = getSessionManager();

		// get the local client
		IDfClient client = DfClient.getLocalClient();

		// get the ICiService interface from the local client
		ICiService ciService = (ICiService) client.newService(
				ICiService.class.getName(), sessionManager);

		// initialize the service for the module's docbase
		ciService.initialize(getDocbaseName());

		return ciService;
	}

	/**
	 * Get the document set that the document belongs to (may be null)
	 * 
	 * @return the document set id, or null
	 */
	protected IDfId getDocSetId() {
		// null means no document set is passed to the classification; override to supply one.
		return null;
	}

	/**
	 * Get the host name passed to the classification
	 * 
	 * @return host name
	 */
	protected String getHost() {
		return "production";
	}

	/**
	 * Get the classification style
	 * 
	 * @return the style
	 */
	protected int getStyle() {
		return IDocProcessor.STYLE_MD_INCLUDE_CATEGORIES;
	}

	/**
	 * Gets the path for a category Id.<br>
	 * Precondition: A session exists.
	 * 
	 * @param session
	 *            the session
	 * @param categoryIdStr
	 *            categoryId
	 * @return path the path of the category
	 * 
	 * @throws DfException
	 *             for any Api errors
	 */
	private String getCategoryPath(IDfSession session, String categoryIdStr)
			throws DfException {
		IDfId categoryId = new DfId(categoryIdStr);

		// The category id must name a folder object, otherwise the cast throws and the public
		// callers wrap it.
		IDfFolder category = (IDfFolder) session.getObject(categoryId);

		// Only the first of the folder's paths is used.
		return category.getFolderPath(0);
	}
}
