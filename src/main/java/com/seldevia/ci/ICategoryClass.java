/*
 * Declares the repository sysobject type for a category class. It holds attribute-name constants,
 * the allowed strings for source, target attribute, evidence propagation and confidence, and the
 * accessors for each setting. Confidence values can also include keyword options such as nostem
 * and random. Separate accessor groups handle evidence propagation, category evidence, implied
 * keywords and keywords, and each group has its own confidence and style values.
 */
package com.seldevia.ci;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface ICategoryClass extends IDfSysObject, IDfBusinessObject
{
	public final static String TYPE_CATEGORY_CLASS = "dm_category_class";
	
	public final static String ATTR_OBJECT_NAME = "object_name";
	public final static String ATTR_OBJECT_ID	= "r_object_id";
	
	public final static String ATTR_DESCRIPTION = "description";
	public final static String ATTR_SOURCE = "source";
	public final static String ATTR_TARGET_ATTRIBUTE = "target_attribute";
	public final static String ATTR_EVIDENCE_PROP_TYPE = "evidence_prop_type";
	public final static String ATTR_EVIDENCE_PROP_CONF = "evidence_prop_conf";
	public final static String ATTR_CAT_EVIDENCE_CONF = "cat_evidence_conf";
	// the following parms are used for the hidden keywords attribute attached to the class
	public final static String ATTR_IMPLIED_KEYWORD_CONF = "implied_keyword_conf";
	/**
	 * The implied-keyword attributes are read and written through the ImpliedKeyword accessors,
	 * separately from the keyword_conf and keyword_style pair below.
	 */
	public final static String ATTR_IMPLIED_KEYWORD_STYLE = "implied_keyword_style";
	// the following parms are used for keywords evidence tag, only in case class declares target_attribute=keywords
	public final static String ATTR_KEYWORD_CONF = "keyword_conf";
	public final static String ATTR_KEYWORD_STYLE = "keyword_style";

	// target attribute values
	public final static String TARGET_ATTR_KEYWORDS = "keywords";

	// CI.source values
	public final static String SOURCE_CIS = "cis";

	// CI.evidence_prop_type values
	public static final String EVIDENCE_PROP_TYPE_OFF = "off";
	/**
	 * Both propagation directions begin with '@', while the off value is the bare word "off", the
	 * same string as CONFIDENCE_OFF.
	 */
	public static final String EVIDENCE_PROP_TYPE_CHILD    = "@child";
	public static final String EVIDENCE_PROP_TYPE_PARENT   = "@parent";

	// evidence_prop_conf and category_evidence_conf and implied_keyword_conf values
	public static final String CONFIDENCE_OFF         = "off";
	/**
	 * These confidence words, from off to exclude, are shared by the propagation,
	 * category-evidence and implied-keyword confidence attributes.
	 */
	public static final String CONFIDENCE_HIGH        = "high";
	public static final String CONFIDENCE_LOW         = "low";
	public static final String CONFIDENCE_MEDIUM      = "medium";
	public static final String CONFIDENCE_SUPPORTING  = "supporting";
	public static final String CONFIDENCE_EXCLUDE     = "exclude";

	// conf options, these can be included in the above confidence values
	public static final String OPTION_KEYWORD_NOSTEM = "nostem";
	public static final String OPTION_KEYWORD_RANDOM = "random";

	/**
	 * Following the comment above, options are joined to a confidence value with this separator,
	 * for example "high;nostem".
	 */
	public static final String OPTION_SEPARATOR = ";";

	public String getDescription() throws DfException;
	public void setDescription(String description) throws DfException;
	public String getSource() throws DfException;
	public void setSource(String source) throws DfException;
	public String getTargetAttribute() throws DfException;
	public void setTargetAttribute(String targetAttribute) throws DfException;
	/**
	 * setEvidencePropagation sets the on flag, type and confidence in one call, while the single
	 * setters below change only one of them.
	 */
	public boolean isEvidencePropagationOn() throws DfException;
	public String getEvidencePropagationType() throws DfException;
	public void setEvidencePropagation(boolean on, String type, String conf) throws DfException;
	public void setEvidencePropagationType(String type) throws DfException;
	public String getEvidencePropagationConf() throws DfException;
	public void setEvidencePropagationConf(String conf) throws DfException;
	public String getCategoryEvidenceConf() throws DfException;
	public void setCategoryEvidenceConf(String conf) throws DfException;
	public boolean isImpliedKeywordGenerationOn() throws DfException;
	/**
	 * As with propagation, one call sets the switch, confidence, stemming and exact phrase order
	 * together, and the later setters change each one alone.
	 */
	public void setImpliedKeywordGeneration(boolean on, String conf, boolean stem, boolean phrase) throws DfException;
	public String getImpliedKeywordConf() throws DfException;
	public void setImpliedKeywordConf(String conf) throws DfException;
	public boolean isImpliedKeywordStemmed() throws DfException;
	public void setImpliedKeywordStemmed(boolean stem) throws DfException;
	public boolean isImpliedKeywordPhraseOrderExact() throws DfException;
	public void setImpliedKeywordPhraseOrderExact(boolean phrase) throws DfException;
	public String getImpliedKeywordStyle() throws DfException;
	public void setImpliedKeywordStyle(String style) throws DfException;
	/**
	 * Style checks and switches take one style name at a time and turn it on or off by a boolean,
	 * rather than replacing the whole style string.
	 */
	public boolean isImpliedKeywordStyleSet(String becauseStyle) throws DfException;
	public void switchImpliedKeywordStyle(String becauseStyle, boolean on) throws DfException;
	public String getKeywordConf() throws DfException;
	public void setKeywordConf(String conf) throws DfException;	
	public String getKeywordStyle() throws DfException;
	public void setKeywordStyle(String style) throws DfException;
	public boolean isKeywordStyleSet(String becauseStyle) throws DfException;
	public void switchKeywordStyle(String becauseStyle, boolean on) throws DfException;
	public void link(String folderPath) throws DfException;
	public void unlink(String folderPath) throws DfException;
	/**
	 * checkCanDestroy returns nothing, so the only way it can report that destroying is refused is
	 * by throwing DfException.
	 */
	public void checkCanDestroy() throws DfException;
}
