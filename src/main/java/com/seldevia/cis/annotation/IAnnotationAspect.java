package com.seldevia.cis.annotation;

import com.seldevia.fc.common.DfException;

/**
 * IAnnotationAspect defines the names and constants used by the 
 * annotation aspect to deliver annotations data, together with the 
 * methods controlling the annotation return state.
 */
public interface IAnnotationAspect 
{
	////////
	// Annotation aspect name.
	/** The annotation aspect name */
	public static final String ASPECT_NAME = "cis_annotation_aspect";
	
	// The keywords attribute on the annotation extension object	
	/** The name of the keywords list attribute within the annotation extension object. */
	public static final String ANNOTATION_ATTRIBUTE = "keywords";
	
	
	////////
	// dm_annotation table column names
	/** The dm_annotation SQL table name */
	public static final String ANNOTATION_TABLE_SQL_NAME = "dm_annotation";

	/** The dm_annotation DQL table name */
	public static final String ANNOTATION_TABLE_DQL_NAME = "dm_dbo." + ANNOTATION_TABLE_SQL_NAME;

	/** The dm_annotation ID column name */
	public static final String ANNOTATION_TABLE_ID = "ann_id";

	/** The dm_annotation value string column name */
	public static final String ANNOTATION_TABLE_VALUE = "ann_value";


	////////
	// dm_object_annotations table column names
	/** The dm_object_annotations SQL table name */
	public static final String OBJECT_TABLE_SQL_NAME = "dm_object_annotations";

	/** The dm_object_annotations DQL table name */
	public static final String OBJECT_TABLE_DQL_NAME = "dm_dbo." + OBJECT_TABLE_SQL_NAME;

	/** The dm_object_annotations object ID column name */
	public static final String OBJECT_TABLE_OBJECT_ID = "ann_object_id";

	/** The dm_object_annotations detection time column name */
	public static final String OBJECT_TABLE_DETECTED = "ann_detected";

	/** The dm_object_annotations index column name */
	public static final String OBJECT_TABLE_INDEX = "ann_index";

	/** The dm_object_annotations chronicle id column name */
	public static final String OBJECT_TABLE_CHRONICLE_ID = "ann_chronicle_id";

	/** The dm_object_annotations type column name */
	public static final String OBJECT_TABLE_TYPE = "ann_type";
	
	/** The dm_object_annotations confidence column name */
	public static final String OBJECT_TABLE_CONFIDENCE = "ann_confidence";

	/** The dm_object_annotations ID column name */
	public static final String OBJECT_TABLE_ID = "ann_id";

	
	////////
	// dm_facet_annotations table column names
	/** The dm_facet_annotations SQL table name */
	public static final String FACET_TABLE_SQL_NAME = "dm_facet_annotations";	

	/** The dm_facet_annotations DQL table name */
	public static final String FACET_TABLE_DQL_NAME = "dm_dbo." + FACET_TABLE_SQL_NAME;

	/** The dm_facet_annotations object ID column name */
	public static final String FACET_TABLE_OBJECT_ID = "ann_object_id";

	/** The dm_facet_annotations type column name */
	public static final String FACET_TABLE_TYPE = "ann_type";

	/** The dm_facet_annotations facet string column name */
	public static final String FACET_TABLE_STRING = "ann_string";

	
	////////
	// The supported/recognized entity types
	public static final int PERSON_ENTITY = 3;
	/**
	 * Entity type codes are compared by value, so each must stay distinct and keep its number once
	 * stored or exchanged.
	 */
	public static final int COMPANY_ENTITY = 4;
	public static final int LOCATION_ENTITY = 5;
	
	/**
	 * Forces the given annotations return policy for the session. 
	 * @param returnModifiedAnnotations
	 * @throws DfException
	 */
	public void forceAnnotationReturnState(boolean returnModifiedAnnotations) throws DfException;

	/**
	 * Takes the same policy flag as forceAnnotationReturnState, but reports on it without
	 * declaring DfException.
	 */
	public boolean isForcedAnnotationReturnState(boolean returnModifiedAnnotations);
}
