package com.seldevia.ci;

public interface IAttributeMetadata extends IMetadataElement {
	/**
	 * Integer, string and time are 1, 2 and 4, but undefined is 6, which equals string plus time,
	 * so value types cannot be tested as bit flags.
	 */
	int VALUE_TYPE_UNDEFINED = 6;

	int VALUE_TYPE_INTEGER = 1;

	int VALUE_TYPE_STRING = 2;

	int VALUE_TYPE_TIME = 4;

	String getAttrName();

	void setAttrName(String strAttrName);
	
	int getValueType();

	// Non-repeating attributes
	String getString();

	void setString(String value);

	int getInt();

	void setInt(int value);

	java.util.Date getTime();

	void setTime(java.util.Date value);

	// indicates if attribute is repeating or not
	boolean isAttrRepeating();

	// accessors for repeating attributes
	// gets total amount of values
	int getValueCount();

	// accessor for repeating values, used for repeating attrs
	String getRepeatingString(int idx);

	void appendString(String value);
	/**
	 * A repeating value is replaced by matching its old value, not by index.
	 */
	void setRepeatingString(String valueOld, String valueNew);

	int getRepeatingInt(int idx);

	void appendInt(int value);

	java.util.Date getRepeatingTime(int idx);

	void appendTime(java.util.Date value);

	void removeAll();
}
