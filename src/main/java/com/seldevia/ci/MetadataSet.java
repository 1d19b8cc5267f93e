package com.seldevia.ci;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is a wrapper object for a set of metadata; that is, category
 * metadata, attribute metadata, and folder link metadata.
 * @see IMetadataSet
 */

public class MetadataSet implements IMetadataSet
{
	public MetadataSet()
	{
		// Delegates with "" so a set built without arguments has a non-null source.
		this("");
	}

	/**
	 * The value is stored as given; null is accepted and kept.
	 */
	public MetadataSet(String strSource)
	{
		mstrSource = strSource;
	}

	/**
	 * Returns a new, detached element. It is not counted or stored until passed to addMetadata.
	 */
	public ICategoryMetadata newCategoryMetadata() { return new CategoryMetadata(); }
	public IAttributeMetadata newAttributeMetadata() { return new AttributeMetadata(); }
	public IFolderLinkMetadata newFolderLinkMetadata() { return new FolderLinkMetadata(); }

	/**
	 * Builds a new flat Vector, sized to the running total. Elements of one type keep their
	 * insertion order. The order of the type groups follows Hashtable enumeration, not the order
	 * of addition. The elements themselves are shared, not copied.
	 */
	public Vector getMetadata()
	{
		int iCount = getMetadataCount();
		Vector oResult = new Vector(iCount);
		Vector oMetadata;

		Enumeration oElements = mMetadataTable.elements();
		while (oElements.hasMoreElements())
		{
			oMetadata = (Vector)oElements.nextElement();
			oResult.addAll(oMetadata);
		}

		return oResult;
	}

	/**
	 * A running counter, not a recount. It equals the sum of the per-type sizes only while every
	 * change goes through addMetadata and removeAllMetadata.
	 */
	public int getMetadataCount()
	{
		return miTotalCount;
	}
	/**
	 * The counter and the table are reset together so getMetadataCount stays in step with the
	 * contents.
	 */
	public void removeAllMetadata()
	{
		miTotalCount = 0;
		mMetadataTable.clear();
	}

	/**
	 * Returns the stored Vector itself, not a copy. Adding to or removing from it bypasses
	 * miTotalCount. It returns null, not an empty Vector, for a type never added; the int is boxed
	 * to the Integer key.
	 */
	public Vector getMetadata(int iType)
	{
		return (Vector)mMetadataTable.get(iType);
	}

	/**
	 * Unlike getMetadata(int), this gives 0 instead of null for an absent type.
	 */
	public int getMetadataCount(int iType)
	{
		Vector oMetadata = (Vector)mMetadataTable.get(iType);
		return (oMetadata != null)
				? oMetadata.size()
				: 0;
	}


	/**
	 * A null Vector fails at size(). An element that is not an IMetadataElement fails its cast.
	 * Elements before the failing one stay added, with no rollback.
	 */
	public void addMetadata(Vector oMetadata)
	{
		for (int i=0; i<oMetadata.size(); i++)
		{
			addMetadata((IMetadataElement)oMetadata.elementAt(i));
		}
	}

	public void addMetadata(IMetadataElement oMetadataElement)
	{
		// The null check comes before getMetadataType so a null element is reported as a
		// validation error. String.valueOf passes it as the text "null".
		if (oMetadataElement == null)
		{
			ExceptionHelper.throwValidationException(String.valueOf(oMetadataElement),
                    "addMetadata","MetadataSet");
		}

		int iType = oMetadataElement.getMetadataType();
		Vector oMetadata = getMetadata(iType);
		// The per-type Vector is created on first use, so the table only holds keys for types that
		// have elements.
		if (oMetadata == null)
		{
			oMetadata = new Vector();
			mMetadataTable.put(iType, oMetadata);
		}

		// Duplicates are not checked. Adding the same element twice stores it twice and counts it
		// twice.
		oMetadata.add(oMetadataElement);
		// Incremented next to the add so the total matches the stored elements.
		miTotalCount ++;
	}

	public String getSource()
	{
		return mstrSource;
	}
	/**
	* The source of the metadata. Pass in a URL or a source such
	* as a reviewer.
	* @param strSource The source name.
	*/
	public void setSource(String strSource)
	{
		mstrSource = strSource;
	}


	// Member variables.
	private static final int TABLE_SIZE = 5;
	/**
	 * TABLE_SIZE is only the initial capacity. More metadata types simply grow the table.
	 */
	private Hashtable mMetadataTable = new Hashtable(TABLE_SIZE);
	private int miTotalCount = 0;
	private String mstrSource = "";
}
