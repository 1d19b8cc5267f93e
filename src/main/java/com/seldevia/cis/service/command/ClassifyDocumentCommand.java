package com.seldevia.cis.service.command;

import java.util.Iterator;

/**
 * Command used to classify a document. 
 * An instance of this class can be retrieved from the Command Factory.
 */
public interface ClassifyDocumentCommand extends Command
{
	/** The  different strengths of assignment to a category */
	public enum AssignmentStrength {NOT_ASSIGNED, CANDIDATE_ASSIGN, ON_TARGET_ASSIGN};
	
	/**
	 * Returns a boolean indicating if there was any error during classification
	 * @return boolean indicating if there was any error during classification
	 */
	boolean hasProcessingError();
	
	/**
	 * Returns the exception that was thrown during classification.
	 * @return the exception that was thrown during classification.
	 */
	Exception getProcessingException();
	
	/**
	 * Returns the number of categories a document is assigned to.
	 * @return the number of categories a document is assigned to.
	 */
	int getAssignmentCount();

	/**
	 * Returns the category name for the given index.
	 * @param index
	 * @return the category name for the given index.
	 */
	String getCategoryName(int index);
	
	/**
	 * Returns the category id for the given index.
	 * @param index
	 * @return the category id for the given index.
	 */
	String getCategoryId(int index);
	
	/**
	 * Returns the assignment confidence for the given index.
	 * @param index
	 * @return the confidence used to assign this document to this category.
	 */
	int getAssignmentConfidence(int index);
	
	/**
	 * Returns the assignment strength for the given index.
	 * @param index
	 * @return the strength used to assign this document to this category.
	 */
	AssignmentStrength getAssignmentStrength(int index);
	
	/**
	 * Returns the attribute name for classification
	 * @param index
	 * @return the target attribute name for the given index.
	 */
	String getTargetAttribute(int index);
	
	/**
	 * Returns the list of property names
	 * @return the list of property names
	 */
	Iterator<String> getPropertyNames();
	
	/**
	 * Returns the value for the given property.
	 * @param propertyName
	 * @return the value for the given property.
	 */
	String getPropertyValue(String propertyName);
}
