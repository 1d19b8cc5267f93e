/*
 * Gathers the shared string constants of the import processor: its logger name, the element and
 * attribute names of the XML documents it handles, the action names, the XML output settings, and
 * the XPath expressions that select nodes. isXmlStringValid, the only method, tests text values
 * for null or empty.
 */
package com.seldevia.ci.imp.helper;

public class TefDefs
{
    /**
     * Passed as the logger name to LogUtil, as ClassInfo does when it reports errors.
     */
    public static final String kstrTefProcessor = "com.seldevia.ci.imp.TefProcessor";

    public static final String kstrClass = "class";
    public static final String kstrTaxonomy = "taxonomy";
    public static final String kstrCategory = "category";
    
    public static final String kstrClassXPathRef      = "classObject";
    public static final String kstrTaxonomyXPathRef   = "taxonomyObject";
    public static final String kstrCategoryXPathRef   = "categoryObject";
    public static final String kstrCategoryParentRef  = "withinParentReference";
    
    public static final String kstrClassDfcRef = "classReference";
    public static final String kstrCategoryDfcRef = "categoryReference";
    
    public static final String kstrAdd          = "add";
    public static final String kstrDelete       = "delete";
    public static final String kstrExport       = "export";
    public static final String kstrUpdate       = "update";
    public static final String kstrRelink       = "relink";
    
    public static final String kstrName         = "name";
    public static final String kstrFileName     = "fileName";
    public static final String kstrXsdFileName  = "xsdFileName";
    public static final String kstrXPath        = "xPath";
    public static final String kstrClassName    = "className";
    public static final String kstrBranch       = "branch";
    public static final String kstrBranchLevels = "branchLevels";
    public static final String kstrAll          = "all";
    public static final String kstrSource       = "source";
    public static final String kstrTargetAttribute = "targetAttribute";   
    
    // attribute names
    public static final String kstrTitle    = "title";
    public static final String kstrInternalId = "internalId";
    
    public static final String kstrType       = "type";
    public static final String kstrConfidence = "confidence";
    public static final String kstrStem       = "stem";
    public static final String kstrPhraseOrderExact= "phraseOrderExact";

    public static final String kstrTaxonomyVersion    = "taxonomyVersion";
    public static final String kstrLanguageCode       = "languageCode";
    public static final String kstrTranslatedName      = "translatedName";

    public static final String kstrCandidateThreshold= "candidateThreshold";
    public static final String kstrOnTargetThreshold = "onTargetThreshold";
    
    // category nodes
    public static final String kstrImpliedKeyword     = "impliedKeyword";
    /**
     * Element names inside a category node; the kstrXPath constants further down select these same
     * names.
     */
    public static final String kstrKeyword            = "keyword";
    public static final String kstrCategoryEvidence   = "categoryEvidence";
    public static final String kstrQualifiers         = "qualifiers";
    public static final String kstrQualifier          = "qualifier";
    public static final String kstrTag                = "tag";
    public static final String kstrValue              = "value";
    public static final String kstrCategoryLink       = "categoryLink";
    public static final String kstrDetails            = "details";
    public static final String kstrDescription        = "description";
    
    // defaults nodes
    public static final String kstrDefinitions        = "definitions";
    /**
     * Element names under categoryDefaults and details; kstrXPathOwner, for example, selects
     * details/owners/owner, using three of them.
     */
    public static final String kstrCategoryDefaults   = "categoryDefaults";
    public static final String kstrEvidencePropagation= "evidencePropagation";
    public static final String kstrImpliedKeywordDefaults = "impliedKeywordDefaults";
    public static final String kstrKeywordDefaults    = "keywordDefaults";
    public static final String kstrCategoryEvidenceDefaults = "categoryEvidenceDefaults";
    public static final String kstrOwners             = "owners";
    public static final String kstrOwner              = "owner";
    public static final String kstrOperations         = "operations";
    public static final String kstrOperation          = "operation";
    public static final String kstrLanguageInfo       = "languageInfo";
    public static final String kstrSupportedLanguage  = "supportedLanguage";
    
    // evidence nodes
    public static final String kstrDefinition   = "definition";
    public static final String kstrEvidence     = "evidence";
    public static final String kstrEvidenceSet  = "evidenceSet";
    
    // container nodes
    public static final String kstrActions      = "actions";
    public static final String kstrTef          = "tef";
    
    // move
    public static final String kstrAbsoluteParentList = "absoluteParentList";
    /**
     * Each parent list has a matching wildcard XPath below that selects all of its children.
     */
    public static final String kstrAddParentList      = "addParentList";
    public static final String kstrRemoveParentList   = "removeParentList";
    
    public static final String kstrEmpty  = "";
    public static final String kstrCDATA  = "CDATA";
    /**
     * Encoding label for XML, the standard UTF-8 name.
     */
    public static final String kstrXmlEncoding = "UTF-8";
    public static final String kstrXML    = "XML";
    /**
     * Standard XML Schema instance names: the attribute that names a schema with no target
     * namespace, and the namespace declaration for the xsi prefix.
     */
    public static final String kstrSchemaLocation     = "xsi:noNamespaceSchemaLocation";
    public static final String kstrXsi    = "xmlns:xsi";

    /**
     * Expressions that start with ./ select relative to the current context node, while
     * kstrXPathActionsWildcard starts with / and so selects the children of the actions element at
     * the document root from any context.
     */
    public static final String kstrXPathWildcard              = "./*";
    public static final String kstrXPathActionsWildcard       = "/actions/*";
    /**
     * The paths write out element names that are also held in the single-name constants; the
     * literals are not built from those constants, so renaming an element means editing both
     * places.
     */
    public static final String kstrXPathAbsoluteParentList    = "./absoluteParentList";
    public static final String kstrXPathAbsoluteParentListWildcard = "./absoluteParentList/*";
    public static final String kstrXPathAddParentListWildcard     = "./addParentList/*";
    public static final String kstrXPathCategory                = "./category";
    /**
     * These select the children of categoryDefaults, the same names held in kstrCategoryDefaults
     * and its child constants.
     */
    public static final String kstrXPathCategoryEvidenceDefaults= "./categoryDefaults/categoryEvidenceDefaults";
    public static final String kstrXPathEvidencePropagation = "./categoryDefaults/evidencePropagation";
    public static final String kstrXPathImpliedKeywordDefaults = "./categoryDefaults/impliedKeywordDefaults";
    public static final String kstrXPathKeywordDefaults       = "./categoryDefaults/keywordDefaults";
    public static final String kstrXPathCategoryEvidence      = "./categoryEvidence";
    public static final String kstrXPathCategoryLink          = "./categoryLink";
    public static final String kstrXPathDefinition            = "./definition";
    /**
     * kstrXPathEvidenceSet, for example, walks definition, evidence and evidenceSet, the names in
     * kstrDefinition, kstrEvidence and kstrEvidenceSet, and selects every evidenceSet under them.
     */
    public static final String kstrXPathEvidence              = "./definition/evidence";
    public static final String kstrXPathEvidenceSet           = "./definition/evidence/evidenceSet";
    public static final String kstrXPathQualifier             = "./definition/qualifiers/qualifier";
    public static final String kstrXPathDetails               = "./details";
    public static final String kstrXPathDescription           = "./details/description";
    public static final String kstrXPathOperation             = "./details/operations/operation";
    public static final String kstrXPathSupportedLanguage     = "./details/languageInfo/supportedLanguage";
    public static final String kstrXPathOwner                 = "./details/owners/owner";
    public static final String kstrXPathKeyword               = "./keyword";
    public static final String kstrXPathRemoveParentListWildcard  = "./removeParentList/*";
   
    /**
     * Returns true only for a non-null string with at least one character; null and empty text
     * give false, while whitespace such as a single space counts as valid because nothing is
     * trimmed.
     */
    public static boolean isXmlStringValid(String str)
    {
        return (str == null || str.length() == 0 ? false : true);
    }
}
