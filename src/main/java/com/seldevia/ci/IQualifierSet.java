package com.seldevia.ci;

import java.util.Vector;

/**
* The conditions that must be met for a category to be considered
* during categorization.
* <p> Qualifiers apply to any document that is to be considered a possible
* assignment in a category.  Qualifiers apply to documents and TIFs.</p>
* <p>If you want more than one qualifier on any given category, you need 
* to specify each of them individually as a separate object.</p>
* <p> All qualifiers limit those documents that will be considered for the
* category in which this qualifier is specified.</p>
* @see Taxonomy
*/
public interface IQualifierSet
{

	/** Source value used when the source of the set is undefined. */
    String QS_SOURCE_UNDEFINED = "";
	/** Source value for qualifiers defined by CIS. */
	String QS_SOURCE_CIS = "cis";
	/** Source value for qualifiers set manually by the end user. */
	String QS_SOURCE_CUSTOM = "custom";

	/** Most qualifiers are for docbase type obj anyways */
	String QS_TYPE_DOCBASE = "docbase";
	/** Type value for custom qualifier sets. */
	String QS_TYPE_CUSTOM = "custom";

	/**
	* Returns the vector object of qualifiers of this object.
	* @return The qualifiers.
	*/
    Vector getQualifiers()
		throws QualifierException;

    /**
     * The raw Vector does not enforce its element type. The elements should be IQualifier objects,
     * the type that addQualifier takes and newQualifier returns.
     */
    void setQualifiers( Vector vecQ );

    /**
     * Each qualifier on a category is its own object, so several conditions mean several calls.
     */
    void addQualifier( IQualifier qualifier );

	/**
	* Removes all qualifiers from this set.
	*/
    void removeAllQualifiers();

	/** Returns a new, empty object. */
    IQualifier newQualifier();

	/** The type of this set.  Set it to use a value of {@link #QS_TYPE_DOCBASE}. */
	public String getType();
	/** The type of this set.  Set it to use a value of {@link #QS_TYPE_DOCBASE}. */
	public void setType( String s );
	/** Returns source of the set. */
	public String getSource();
	/** Sets source of the set. */
	public void setSource( String s );
}
