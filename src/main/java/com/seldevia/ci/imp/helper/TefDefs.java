package com.seldevia.ci.imp.helper;

import com.seldevia.ci.util.LogUtil;
import com.sun.org.apache.xml.internal.utils.DefaultErrorHandler;
import com.sun.org.apache.xml.internal.utils.PrefixResolverDefault;
import com.sun.org.apache.xpath.internal.XPath;
import com.sun.org.apache.xpath.internal.XPathContext;
import com.sun.org.apache.xpath.internal.objects.XObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Various commonly used constants and helper methods for TEF
 * import.
 */

public class TefDefs
{

    //  Type elements  
    public static final String CLASS = "class";  
    public static final String TAXONOMY = "taxonomy"; 
    public static final String CATEGORY = "category";
	//	Object elements  
    public static final String CLASS_OBJECT = "classObject";  
    public static final String TAXONOMY_OBJECT = "taxonomyObject";  
    public static final String CATEGORY_OBJECT = "categoryObject"; 
    //  Reference elements
    public static final String WITHIN_PARENT_REFERENCE = "withinParentReference";  
	public static final String CLASS_REFERENCE = "classReference";  
	public static final String CATEGORY_REFERENCE = "categoryReference";  
    //  Action attributes   
	public static final String ADD = "add"; 
	public static final String DELETE = "delete"; 
	public static final String EXPORT = "export";
	public static final String UPDATE = "update";
	public static final String RELINK = "relink";
	//	Object attributes
	public static final String NAME = "name";
	public static final String FILE_NAME = "fileName";
	public static final String XSD_FILE_NAME = "xsdFileName";
	//	Reference attributes
	public static final String XPATH = "xPath";
	public static final String CLASS_NAME = "className";
	public static final String BRANCH = "branch";
	public static final String BRANCH_LEVELS = "branchLevels";
	public static final String ALL = "all";
	//	Taxonomy attributes
	public static final String SOURCE = "source";
	public static final String TARGET_ATTRIBUTE = "targetAttribute";
	public static final String TITLE = "title";
	public static final String INTERNAL_ID = "internalId";
	//	Category attributes
	public static final String TYPE = "type";
	public static final String CONFIDENCE = "confidence";
	public static final String STEM = "stem";
	public static final String PHRASE_ORDER_EXACT = "phraseOrderExact";
	
	// TaxonomyObject attributes
	public static final String TAXONOMY_VERSION = "taxonomyVersion";
	public static final String LANGUAGECODE = "languageCode";
	public static final String TRANSLATED_NAME = "translatedName";
	public static final String CANDIDATE_THRESHOLD = "candidateThreshold";
	public static final String ON_TARGET_THRESHOLD = "onTargetThreshold";
	
	
	//	Taxonomy Administratior attributes
	public static final String LANGUAGE_CODE = "language_code";
	public static final String KEYWORD_LANGUAGE = "keywordLanguage";
	public static final String IMPLIED_KEYWORD = "impliedKeyword";
	public static final String KEYWORD = "keyword";
	public static final String CATEGORY_EVIDENCE = "categoryEvidence";
	public static final String QUALIFIERS = "qualifiers";
	public static final String QUALIFIER = "qualifier";
	public static final String TAG = "tag";
	public static final String VALUE = "value";
	public static final String CATEGORY_LINK = "categoryLink";
	public static final String DETAILS = "details";
	public static final String DESCRIPTION = "description";
    public static final String DEFINITIONS = "definitions";

    public static final String CATEGORY_DEFAULTS = "categoryDefaults";
    public static final String EVIDENCE_PROPAGATION = "evidencePropagation";
    public static final String IMPLIED_KEYWORD_DEFAULTS = "impliedKeywordDefaults";
    public static final String KEYWORD_DEFAULTS = "keywordDefaults";
    public static final String CATEGORY_EVIDENCE_DEFAULTS = "categoryEvidenceDefaults";

    public static final String OWNERS = "owners";
    public static final String OWNER = "owner";
    public static final String OPERATIONS = "operations";
    public static final String OPERATION = "operation";
    // language info
    public static final String LANGUAGE_INFO = "languageInfo";
    public static final String EXTENDED_ATTRIBUTES = "extended_attributes";
    public static final String ATTRIBUTE = "attribute";
    public static final String SUPPORTED_LANGUAGE = "supportedLanguage";
    // definition part
    public static final String DEFINITION = "definition";
    public static final String EVIDENCE = "evidence";
    public static final String EVIDENCE_SET = "evidenceSet";
    // action file
    public static final String ACTIONS="actions";

    // tef add
    public static final String TEF="tef";
    // absolute parent list
    public static final String ABSOLUTE_PARENT_LIST = "absoluteParentList";
    // add parent list
    public static final String ADD_PARENT_LIST = "addParentList";
    // remove parent list
    public static final String REMOVE_PARENT_LIST = "removeParentList";

	/**
	 * Passed as both namespace URI and local name when adding attributes, so only the qualified
	 * name carries the attribute name.
	 */
	public static final String EMPTY = "";
	public static final String CDATA = "CDATA";
	
	public static final String XML_ENCODING = "UTF-8";
	public static final String XML = "XML";
	
	public static final String SCHEMA_LOCATION = "xsi:noNamespaceSchemaLocation"; 
	public static final String XSI = "xmlns:xsi";
	
	/**
	 * Besides its XPath use, addSubElements treats this as a tag name that matches every element.
	 */
	public static final String WILDCARD = "*";
	
	//	The URL for the XML Schema language
	private static final String XML_SCHEMA_URL = "http://www.w3.org/2001/XMLSchema";  
	//	The JAXP property name for the schema language
	private static final String SCHEMA_LANGUAGE_URL = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";  
	
    public static final String kstrXPathAbsoluteParentList = "./" + ABSOLUTE_PARENT_LIST;
    public static final String kstrXPathAbsoluteParentListWildcard = "./" + ABSOLUTE_PARENT_LIST + "/" + WILDCARD;  
    public static final String kstrXPathAddParentListWildcard = "./" + ADD_PARENT_LIST + "/" + WILDCARD;
    public static final String kstrXPathRemoveParentListWildcard = "./" + REMOVE_PARENT_LIST + "/" + WILDCARD;
    
    
	public static final String NULL_DATE = "nulldate";  
	
	public static final String kstrEvaluationPolicy = "evaluationPolicy"; 
	public static final String kstrEvaluationPolicyAny = "any";
	public static final String kstrEvaluationPolicyAll = "all";
    

	/*
	 * This method checks whether the string passed to it has any data,
	 * i.e. is neither null nor empty.
	 */
	static public boolean 
	isXmlStringValid( 
		String 	strAttribute 
	)
	{
		// Whitespace counts as data here: " " is valid, only null and "" are not.
		return  ( 
		    ( strAttribute != null ) && 
		    ( strAttribute.length() != 0 ) 
	    ); 
	}	//	isXmlStringValid()

	
	//	Returns the NodeList for all elements contained in the named read-
	//	ability tag of the passed node. 
	//	Example:	For  
	//					"<childTags>
	//						<diesisteinekin subtag="do";/>
	//						<childTag attribute="do"/>
	//						<childTag/>
	//						<anotherChild/>
	//					 </childTags>"
	//				calling  
	//					getSubElementsFromReadabilityTag( <current node>, 
	//						"childTags", "childTag" )	
	//				returns a TefNodeList containing a reference to both <childTag> nodes. 
	public static NodeList  
	getSubElementsFromReadabilityTag(
		org.w3c.dom.Node 	source, 
		String 				readabilityTagName,  
		String 				subTagName 
	)
	{
		// The result is never null. A null source or a missing readability tag gives an empty
		// list.
		TefNodeList		subElements = new TefNodeList();
		org.w3c.dom.Node	readabilityElement = TefDefs.getFirstSubElement( source, readabilityTagName );
		
		if ( readabilityElement != null )
		    TefDefs.addSubElements( readabilityElement, subElements, subTagName, false );

		return subElements;
	}	//	getSubElementsFromReadabilityTag()

	
	//	Returns the first tag with the supplied name contained by the supplied source element node. 
	//	Returns null if no such tag is found. 
	public static org.w3c.dom.Node
	getFirstSubElement( 
		org.w3c.dom.Node 	source, 
		String 				subElementTagName 
	)
	{
		org.w3c.dom.Node 	firstSubElement = null;
	
		if ( source == null )
			return firstSubElement;
		
		//	Build the list of sub elements, but stop after the first entry. 
		TefNodeList 	subElementList = new TefNodeList();
		TefDefs.addSubElements( source, subElementList, subElementTagName, true );	
		
		if ( subElementList.getLength() != 0 )
			firstSubElement = subElementList.item( 0 ); 
		
		return firstSubElement;
	}	//	getFirstSubElement()
	
	
	//	Returns the NodeList containing all direct sub elements with the 
	//	tag parameter from within the supplied source tag. 
	public static NodeList  
	getSubElements( 
		org.w3c.dom.Node source, 
		String 					subElementTagName 
	)
	{
		TefNodeList 		subElementList = new TefNodeList();
		
		if ( source != null )
			TefDefs.addSubElements( source, subElementList, subElementTagName, false );		
	
		return subElementList;
	}	//	getSubElements()
	
	
	/**
	 * Only direct children are scanned, never deeper descendants. Only element nodes can match, so
	 * text, comments and processing instructions are skipped. source must not be null. With
	 * stopAtFirst the list gets at most one node.
	 */
	private static void  
	addSubElements(  
		org.w3c.dom.Node 	source, 
		TefNodeList 		subElements, 
		String 				subElementTagName, 
		boolean				stopAtFirst 
	)
	{	
		assert  subElements != null :
		    "Unexpected null NodeList!";  
		
		for ( org.w3c.dom.Node subNode = source.getFirstChild();
			subNode != null; subNode = subNode.getNextSibling() ) 
		{
			short iType = subNode.getNodeType();
	
			if ( iType == org.w3c.dom.Node.ELEMENT_NODE ) 
			{
				Element subElement = (Element) subNode;
				String 	tagName = subElement.getTagName();

				if ( subElementTagName.equals( WILDCARD ) 
					|| subElementTagName.equals( tagName ) 
				)
				{
					subElements.add( subNode ); 
					
					if ( stopAtFirst )
						return; 
				}// if
			}	// if
		}	//	for
	}	//	addSubElements()

	
	/**
	 * XML Schema validation runs only when useSchemaInXml is set. The schema is then served from
	 * the classpath by TefEntityResolver, and isActionFile decides which schema family that
	 * resolver accepts.
	 */
	public static Document  
	getDocumentForInput(  
        InputSource     oSource, 
        boolean         useSchemaInXml,  
        boolean         isActionFile 
	)
	throws ParserConfigurationException, IOException, SAXException
	{	
		DocumentBuilderFactory     oFactory = DocumentBuilderFactory.newInstance();  
		oFactory.setNamespaceAware( true );
		oFactory.setValidating( useSchemaInXml );  
		// JAXP applies this only in validating mode. With useSchemaInXml false, whitespace-only
		// text nodes stay in the tree, and the sub-element helpers skip them because they match
		// elements only.
		oFactory.setIgnoringElementContentWhitespace( true ); 
		
		if ( useSchemaInXml ) 
			oFactory.setAttribute( SCHEMA_LANGUAGE_URL, XML_SCHEMA_URL );  

		DocumentBuilder     oDocumentBuilder = oFactory.newDocumentBuilder();  
		oDocumentBuilder.setErrorHandler( new DefaultErrorHandler() );
		
		oDocumentBuilder.setEntityResolver( new TefDefs.TefEntityResolver( isActionFile ) );  

		return oDocumentBuilder.parse( oSource ); 
	}
	
	
	static class 
	TefEntityResolver implements org.xml.sax.EntityResolver 
	{	//	Wrapper to load local definition file instead of downloading from Web. 
	    
	    /**
	     * These URIs are matched by exact string equality, trailing slash included.
	     */
	    static final String TEF_ACTION_10_URI = "http://emc.com/SYMBOLIC/TefActionSchema10/"; 
	    static final String TEF_ACTION_20_URI = "http://emc.com/SYMBOLIC/TefActionSchema20/";
	    
	    static final String TEF_10_FILE = "tef/tefSchema.xsd";
	    static final String TEF_20_FILE = "tef/tefSchema20.xsd";
	    static final String TEF_ACTION_10_FILE = "tef/tefActionSchema.xsd"; 
	    static final String TEF_ACTION_20_FILE = "tef/tefActionSchema20.xsd"; 
	    
	    static final String TEF_10_VERSION = "TEF 1.0";
	    
	    final boolean  mIsActionFile; 
	    
	    TefEntityResolver( 
	        boolean     isAction 
	    ) 
	    {
	        mIsActionFile = isAction;  
	    }   //  TefEntityResolver() 
	    
	    //	This is the method from the EntityResolver interface that is 
	    //	invoked when a remote definition file needs to be loaded. 
	    //	The call is dispatched to load the schema definition from the  
	    //	classpath. 
	    public InputSource 
	    resolveEntity( 
	            String publicId, String systemId 
	    )
	    throws SAXException, IOException
	    {
	        if ( systemId == null )
	            throw  new SAXException( "No schema defined (in noNamespaceSchemaLocation)." );
	        
            String  xsdfile; 
            // Every accepted path sets TEF_10_VERSION, and the value only feeds the log message.
            String  tefVersion;  
	        
	        if ( !systemId.startsWith( "http://" ) )
	        {   //  Not a URI - it's the file name: 
	            xsdfile = mIsActionFile? TEF_ACTION_10_FILE : TEF_10_FILE;
                tefVersion = TEF_10_VERSION;   
	        }   
	        else
	        {   //  Most likely a URI, let's see if we know it: 
	            // Only the 1.0 URI of the expected kind is accepted. The 2.0 URI gets its own
	            // error, and the URI of the other kind (tef versus action file) falls to the
	            // generic error.
	            if ( systemId.equals(
	                mIsActionFile? TEF_ACTION_10_URI : TEF_10_URI 
                ) )
	            {
	                xsdfile = mIsActionFile? TEF_ACTION_10_FILE : TEF_10_FILE;
	                tefVersion = TEF_10_VERSION;  
	            }
                else 
                    if ( systemId.equals(
                        mIsActionFile? TEF_ACTION_20_URI : TEF_20_URI 
                    ) )
                        throw  new SAXException( "Schema " + ( 
                            mIsActionFile? TEF_ACTION_20_URI : TEF_20_URI 
                        ) + " for TEF 2.0 " + ( mIsActionFile? "action file " : "" ) + 
                        "not supported by this version of the parser." ); 
	            else
	                throw  new SAXException( "Schema " + systemId + 
	                        " unrecognized or not supported by this version "
	                      + "of the parser or is of wrong type (tef vs. action file, "
	                      + "expecting: " + ( mIsActionFile? "action file" : "tef" ) + 
	                      "). Use for example " + ( 
	                          mIsActionFile? TEF_ACTION_10_URI : TEF_10_URI ) ); 
	        }
	       
	        // The schema is looked up through the system class loader. A missing file becomes a
	        // SAXException, so parsing stops instead of fetching the schema from the web.
	        InputStream     xis = ClassLoader.getSystemResourceAsStream( xsdfile ); 
	                      
	        if ( xis == null ) 
	            throw  new SAXException( "Cannot find schema file " + 
	                xsdfile + " in classpath." ); 
	        
	        InputSource     is = new InputSource( xis );  

	        LogUtil.info( TefDefs.class, "Tef.Info.SchemaInUse", 
	                new String[] { xsdfile, tefVersion }, null );  

	        return is; 
	    }	//	resolveEntity()
	    
	}	//	class TefEntityResolver()

	
	public static NodeList
	getNodesFromXPath(	
		org.w3c.dom.Node source, 
		String 					strXPath 
	)
	//	Returns a NodeList of all nodes found for the passed XPath, using the passed node 
	//	as the context node. 
	//	It is perhaps best to describe the current correct XPath usage. Because the implied 
	//	document root is the parent of the file's root, the following is true: If for 
	//	example in the Taxonomy 
	//		<Taxaonomy><Category><Subcategory1><Subcategory2>........</Subcategory2>
	//		</Subcategory1></Category><Category><Subcategory1/></Category>...</Taxonomy>
	//	the file root itself is called <Taxonomy>, we have to do for example  
	//		"/Taxonomy/Category/Subcategory1" 
	//	to reach all <Subcategory1> tags. Calling  
	//		"Category/Subcategory1"
	//	from the document would NOT work. 
	//	XPaths can be highly flexible, e.g.: 
	//		/Taxonomy/Category//*[@attribute="attribute"]
	throws TransformerException
	{	
		// source is both the context node and the scope for namespace prefixes in strXPath, so
		// relative paths start at source.
		PrefixResolverDefault 	oPrefixResolver = new PrefixResolverDefault( source );
		XPathContext 			oXpathSupport 	= new XPathContext();
		XPath 					oXPath 			= new XPath( 
		        strXPath, null, oPrefixResolver, XPath.SELECT, null );
		XObject 				oResult 		= oXPath.execute( 
		        oXpathSupport, source, oPrefixResolver );
		// An expression that yields a number, string or boolean instead of nodes fails here with
		// TransformerException.
		NodeList 				oNodes 			= oResult.nodelist();
		
		return ( oNodes );
	}	//	getNodesFromXPath() 


	public static Text 
	getFirstTextFromElement(
		Element 	oElement 
	)
	{	
		// Only direct children of type TEXT_NODE qualify. CDATA sections have their own node type
		// and are skipped, and text split across several nodes yields only its first piece.
		// Returns null when there is none.
		for ( org.w3c.dom.Node oNode = oElement.getFirstChild(); 
						  oNode != null; oNode = oNode.getNextSibling() ) 
		{
			short iType = oNode.getNodeType();
			if ( iType == org.w3c.dom.Node.TEXT_NODE ) 
			{
				return (Text) oNode;
			}
		}
		return null;
	}	//	getFirstTextFromElement()


	public static boolean 
	getBooleanXmlAttribute( 
		Element 	oElement, 
		String 		strAttibute, 
		boolean 	fDefault 
	)
	{
		Boolean 	oValue = TefDefs.getBooleanXmlAttribute( 
		        oElement, strAttibute );
		
		// Only an absent or empty attribute gives fDefault. Any other text is parsed, so "yes"
		// yields false, not fDefault.
		if ( oValue == null ) 
		{
			return ( fDefault );
		}
		
		return ( oValue.booleanValue() );
	}	//	getBooleanXmlAttribute() 


	public static void
	setBooleanXmlAttribute(
		AttributesImpl 	oAttributes, 
		String 			strAttibute, 
		boolean 		fValue 
	)
	{
		//	Set a boolean attribute. 
		oAttributes.addAttribute( EMPTY, EMPTY, strAttibute, CDATA, 
		        Boolean.toString( fValue ) );
	}	//	setBooleanXmlAttribute() 


	public static Integer
	getIntegerXmlAttribute( 
		Element 	oElement, 
		String 		strAttibute 
	)
	{
		Integer 	oValue = null;
		// DOM getAttribute returns "" for an absent attribute, so absence and an empty value both
		// give null.
		String 		strValue = oElement.getAttribute( strAttibute );
		
		if ( TefDefs.isXmlStringValid( strValue ) ) 
		{
			try
			{
				// Only a plain decimal int such as "-42" parses. "12a", "1.5" and values beyond
				// the int range also end up null, so callers cannot tell them from absence.
				oValue = new Integer( strValue );
			}
			catch ( NumberFormatException eNumberFormat )
			{
				oValue = null;
			}
		}
		
		return ( oValue );
	}	//	getIntegerXmlAttribute() 


	public static int
	getIntegerXmlAttribute( 
		Element 	oElement, 
	  String 	strAttibute, 
	  int 			iDefault 
   )
   {
	   //	Get an integer value from the passed attribute. 
	   Integer 	oValue = TefDefs.getIntegerXmlAttribute( 
	           oElement, strAttibute );
	   
	   if ( oValue == null ) 
	   {
		   return ( iDefault );
	   }
	   
	   return ( oValue.intValue() );
   }	//	getIntegerXmlAttribute() 


	public static void
	setIntegerXmlAttribute( 
		AttributesImpl 	oAttributes, 
		String 			strAttibute, 
		int 			iValue 
	)
	{
		//	Set an integer attribute. 
		oAttributes.addAttribute( EMPTY, EMPTY, strAttibute, CDATA, 
			Integer.toString( iValue ) );
	}	//	setIntegerXmlAttribute() 


	public static Boolean
	getBooleanXmlAttribute( 
		Element 	oElement, 
		String 		strAttibute 
	)
	{
		Boolean 	oValue = null;
		// An absent attribute reads as "", as in getIntegerXmlAttribute, and gives null.
		String 		strValue = oElement.getAttribute( strAttibute );
		
		if ( TefDefs.isXmlStringValid( strValue ) ) 
		{
			// Boolean.valueOf is true only for "true" in any letter case: "TRUE" gives true, while
			// "1" or "yes" give false.
			oValue = Boolean.valueOf( strValue );
		}
		
		return ( oValue );
	}	//	getBooleanXmlAttribute() 


	public static int 
	incrementProgressValue(
		Hashtable<String, Integer>	oProgress, 
		String						oKey )
	//	Increments and returns a counter, entered by key into the Hashtable. 
	{
		// The first call for a key stores and returns 0. Later calls count up, so a stored 4
		// becomes 5 and 5 is returned. A null table also returns 0, with nothing stored.
		try 
		{
			// For a missing key, get() returns null and unboxing it throws NullPointerException.
			// The catch turns that into the start value.
			int		iNewValue = oProgress.get( oKey ).intValue() + 1;

			oProgress.put( oKey, iNewValue );
			return ( iNewValue );
		}
		catch ( Throwable e ) 
		{
			if ( oProgress != null )
				oProgress.put( oKey, 0 );
			return 0;
		}
	}	//	incrementProgressValue() 

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_CLASS = 1;
	public static final int TYPE_TAXONOMY = 2; 
	public static final int TYPE_CATEGORY = 3;
	public static final int TYPE_CATEGORY_PARENT = 4; 
	
	public static final String CATEGORY_SKIPPED = "categorySkipped";
	public static final String CATEGORY_LINK_SKIPPED = "categoryLinkSkipped";
	public static final String CATEGORY_UNFINISHED = "categoryUnfinished";
	public static final String CATEGORY_FINISHED = "categoryFinished";
	
	public static final int CATEGORIES_PROCESSED_PER_STATUS = 100;
	
	
	//	Only non-local identifiers start with "http://". 
    static final String     TEF_NONLOCAL_PREFIX = "http://";   
    
    /**
     * TefEntityResolver compares these by exact string equality, trailing slash included, so any
     * change rejects documents that name the old URI.
     */
    public static final String 	TEF_10_URI = "http://emc.com/SYMBOLIC/TefSchema10/";
    static final String 	TEF_20_URI = "http://emc.com/SYMBOLIC/TefSchema20/";   
	
} // TefDefs
