/*
 * Bundles suggested folder paths and category metadata as one mutable pair of arrays.
 */
package com.emc.xcelerator.activities.cis;

import com.seldevia.ci.ICategoryMetadata;

public class MetadataAndFolders {
	private String[] folders;
	private ICategoryMetadata[] categories;
	
	/**
	 * Starts both arrays empty rather than null, so callers can iterate at once.
	 */
	public MetadataAndFolders(){
		folders = new String[0];
		categories = new ICategoryMetadata[0];
	}
	
	/**
	 * Keeps the caller's array references uncopied, so later changes show through the getters.
	 */
	public MetadataAndFolders(ICategoryMetadata[] categories, String[] folders){
		this.categories = categories;
		this.folders = folders;
	}

	public String[] getFolders() {
		return folders;
	}

	public void setFolders(String[] folders) {
		this.folders = folders;
	}

	public ICategoryMetadata[] getCategories() {
		return categories;
	}

	public void setCategories(ICategoryMetadata[] categories) {
		this.categories = categories;
	}
	
	
}
