/*
 * Declares synchronous per-id lookups suggesting category metadata, folder paths, or both bundled
 * together.
 */
package com.emc.xcelerator.activities.cis;

import com.seldevia.ci.ICategoryMetadata;

public interface CISSynchronousActivity {
	ICategoryMetadata[] suggestMetadataById(String id);
	String[] suggestFolderPathsById(String id);
	MetadataAndFolders suggestMetadataAndFoldersById(String id);
}
