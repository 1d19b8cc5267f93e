package com.seldevia.ci;

/**
 * A base class for all the implementation classes of the metadata elements:
 * {@link AttributeMetadata}, {@link CategoryMetadata}, and {@link FolderLinkMetadata}.
 * The default method is 0 and the default
 * source is the empty string.
 * @see IMetadataElement
 */

public abstract class MetadataElement implements IMetadataElement
{

	/**
	 * Leaves the defaults in place: method 0 and source "", never null until setSource is called.
	 */
	public MetadataElement()
	{
		
	}

	/**
	* The method this metadata was assigned. Use one of the following values:
	* <ul><li>{@link CISConstants#METHOD_CONF}</li>
	*     <li>{@link CISConstants#METHOD_HUMAN}</li>
     *     <li>{@link CISConstants#METHOD_SRCMETA}</li>
	*     <li>{@link CISConstants#METHOD_UNSET}</li>
	*     <li>{@link CISConstants#METHOD_MACHINE}</li></ul>
	*
	* @return The method.
	* @see CISConstants
	*/
    public int getMethod() { return miMethod; }
	/**
	* The method this metadata was assigned. Use one of the following values:
	* <ul><li>{@link CISConstants#METHOD_CONF}</li>
	*     <li>{@link CISConstants#METHOD_HUMAN}</li>
     *     <li>{@link CISConstants#METHOD_SRCMETA}</li>
	*     <li>{@link CISConstants#METHOD_UNSET}</li>
	*     <li>{@link CISConstants#METHOD_MACHINE}</li></ul>
	*
	* @param iMethod The method.
	* @see CISConstants
	*/
    public void setMethod( int iMethod ) { miMethod = iMethod; }

	/**
	* The source of the metadata: a URL for confidence, or a source such as a reviewer.
	* @return source
	*/
	public String getSource(){ return mstrSource; }
	/**
	* The source of the metadata. Pass in a URL for confidence, or a source such as a reviewer.
	* @param strSource The source name.
	*/
	public void setSource(String strSource ) { mstrSource = strSource; }


	/**
	* Returns a string representation of this metadata object.
	* @return A string describing this object.
	*/
	public String toString()
	{
		// 256 is only the starting capacity. Longer sources just make the buffer grow.
		StringBuffer sb = new StringBuffer(256);

		sb.append(" Source=");
		sb.append(mstrSource);
		sb.append(" Method=");
		sb.append(miMethod);
		// This calls Object.toString, which gives the class name, "@" and a hex hash code. It is
		// appended with no separator, e.g. " Source=reviewer
		// Method=2com.seldevia.ci.CategoryMetadata@1b6d3586".
		sb.append(super.toString());

		return sb.toString();
	}

	/**
	 * Throws a validation exception when an element is invalid.
	 *
	 * @param strValue The value of the element.
	 * @param strMethod The method that was called.
	 * @param strIn The string containing the name of class the method is
	 *              implemented in.
	 */
	protected void throwValidationException(String strValue, String strMethod, String strIn)
	{
		// Neither this method nor its caller declares an exception. Whatever ExceptionHelper
		// throws here must therefore be unchecked.
		ExceptionHelper.throwValidationException(strValue,strMethod,strIn);
	}

	/**
	 * Throws an invalid operation exception when a method on an object is
	 * invalid.
	 *
	 * @param strMethod The method that was called.
	 * @param strIn The string containing the name of class the method is
	 *              implemented in.
	 */
	protected void throwInvalidOperationException(String strMethod, String strIn)
	{
		// As with the validation helper, anything thrown here is unchecked, because no throws
		// clause is declared.
		ExceptionHelper.throwInvalidOperationException(strMethod,strIn);
	}


	// Member variables.
	private int     miMethod = 0;
	/**
	 * Starts as "" rather than null, so toString prints "Source=" with no text after it instead of
	 * "null".
	 */
	private String  mstrSource = "";
}
