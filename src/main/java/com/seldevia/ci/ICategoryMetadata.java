/*
 * Holds one category result as a metadata element: a string category id and name, a candidate flag
 * and an integer relevance.
 */
package com.seldevia.ci;

public interface ICategoryMetadata extends IMetadataElement {
	// unique category ID
	public String getCategoryId();

	public void setCategoryId(String strCategoryId);

	// category name
	public String getCategoryName();

	public void setCategoryName(String strName);

	public boolean getIsCandidate();

	public void setIsCandidate(boolean bIsCandidate);

	public int getRelevance();

	public void setRelevance(int iRelevance);

}
