/*
 * Writes a taxonomy and the category classes it uses as one indented XML document, through a SAX
 * ContentHandler backed by an XMLSerializer. exportTaxonomy queries the distinct class ids of the
 * taxonomy and of every category in its folder tree. export then opens the root tef element,
 * writes one class element per id, and writes the taxonomy through exportDfcRef. exportCategory
 * writes each category with its details, definition and evidence, then recurses into its children;
 * a category with more than one parent folder is written in full once and as a categoryLink under
 * any later parent, tracked in a table that lives for one export call. The session, the warning
 * list and that table are instance fields overwritten by each exportTaxonomy call, so one instance
 * handles one export at a time.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.IEvidenceElement;
import com.seldevia.ci.IEvidenceSet;
import com.seldevia.ci.ILanguageInfo;
import com.seldevia.ci.IQualifier;
import com.seldevia.ci.IQualifierSet;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.QualifierException;
import com.seldevia.ci.imp.helper.CategoryInfo;
import com.seldevia.ci.imp.helper.ClassInfo;
import com.seldevia.ci.imp.helper.SubtypeAttrInfo;
import com.seldevia.ci.imp.helper.SubtypeAttributeHelper;
import com.seldevia.ci.imp.helper.TefDefs;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Class to export the XML representation of a taxonomy.
 * 
 */
public class SnapshotExporter {
	
	/**
	 * Fully qualified interface name that isTaxonomy loads by reflection to test whether a
	 * category object is a taxonomy.
	 */
	public static final String kstrITaxonomy = "com.seldevia.ci.ITaxonomy";
	
	/**
	 * Applied last to the output format in getHandlerForOutput, so this is the encoding the
	 * serializer uses, replacing the UTF-8 given to the constructor.
	 */
	private static final String kstrXmlOutputEncoding = "ISO-8859-1";
	/**
	 * CRLF separator written between lines of the indented output.
	 */
	private static final String kstrLineSeparator = "\r\n";
	/**
	 * Standard XML Schema instance namespace, bound to the xsi prefix on the root element only
	 * when a schema location is given.
	 */
	private static final String kstrXmlSchemaInstanceUrl = "http://www.w3.org/2001/XMLSchema-instance";
	
	/**
	 * Progress table key counting categories skipped because they could not be found or their
	 * class could not be resolved.
	 */
	private static final String kstrCategorySkipped= "categorySkipped";   
	/**
	 * Progress table key for skipped category links, set to zero by exportDfcRef along with the
	 * other counters.
	 */
	private static final String kstrCategoryLinkSkipped = "categoryLinkSkipped"; 
		
	/**
	 * Maps a category id string to the CategoryInfo of a category with more than one parent
	 * folder. It is filled as such categories are exported and is read during the child walk, so
	 * that later parents write a categoryLink instead of a second full copy. The table is created
	 * at the start of export and set to null when export ends, so exportCategory works only inside
	 * an export call.
	 */
	private Hashtable       mMultiParentCategories = null;               // list (Hashtable) to track multi-parent categories 
	
	// Holds the session being used.
	private IDfSession         m_session = null;                 
		
	// Warnings
	private ArrayList<String>       m_warnings;        
		 
	/**
	 * Runs a complete export and returns the warnings raised along the way. The writer is flushed
	 * and closed before this returns, whether or not an exception is thrown. The session is stored
	 * in a field and used by every other instance method, so it must stay open for the whole call.
	 */
	public ArrayList<String> exportTaxonomy(Writer taxonomyWriter, IDfId taxonomyId, IDfSession session) throws DfException,IOException, SAXException
	{		
		m_session = session;
		// A fresh list per call, so warnings from an earlier export are not returned again.
		m_warnings = new ArrayList<>();
		
		// Now find all the categories under the taxonomy and collect their class Ids.
		IDfQuery query = new DfQuery();
		// folder(..., descend) matches every category anywhere under the taxonomy's folder tree,
		// and the r_object_id condition adds the taxonomy's own class; distinct keeps each class
		// id once, so each class element is written only once.
		query.setDQL("select distinct class_id from dm_category where folder(id('" + taxonomyId.getId() + "'), descend)" + 
								  " or r_object_id='" + taxonomyId.getId() + "'");
		IDfCollection oClassIdCollection = null;
		ArrayList<IDfId> classIds = new ArrayList<>();
		try {
			oClassIdCollection = query.execute(m_session, IDfQuery.DF_EXEC_QUERY);
			while(oClassIdCollection.next()) { 
				classIds.add(oClassIdCollection.getId("class_id"));
			}
		}
		finally {
			if(oClassIdCollection != null) {
				// Closing in finally releases the query collection even when reading a row throws.
				oClassIdCollection.close();
			}
		}
		
		// Passed to export as the schema location, which becomes the root element's
		// xsi:noNamespaceSchemaLocation attribute when TefDefs accepts it.
		String strNamespace = "http://tef.example/SYMBOLIC/TefSchema10/";
		
		// export to xml
		export (taxonomyWriter, taxonomyId, classIds, strNamespace); 
	    
		// Trimmed to its size before it is handed to the caller.
		m_warnings.trimToSize();
		return m_warnings;
	}
	    
	/**
	 * Writes the root tef element, then every class in list order, then the taxonomy, so class
	 * definitions come before the categories that name them. strXsdFileName carries the schema
	 * location value; no file is read here.
	 */
	private void export(Writer outputWriter, IDfId taxonomyId, ArrayList<IDfId> classIds, String strXsdFileName) throws DfException,SAXException,IOException {
		try {
			// A new table per export keeps multi-parent tracking from leaking between documents;
			// the finally block clears it again.
			mMultiParentCategories = new Hashtable(101);

			// Initialize the output writer
			ContentHandler oHandler = getHandlerForOutput(outputWriter);
			
			//
			// <tef ...>
			//
			AttributesImpl  oAttributes = new AttributesImpl();            // keep allocations down
			// Both xsi attributes are added together or not at all, so the prefix is declared only
			// when it is used.
			if(TefDefs.isXmlStringValid(strXsdFileName)) {
				oAttributes.addAttribute("", "", "xmlns:xsi", "CDATA", kstrXmlSchemaInstanceUrl);
				oAttributes.addAttribute("", "", "xsi:noNamespaceSchemaLocation", "CDATA", strXsdFileName);
			}
			oHandler.startElement("", "", "tef", oAttributes);

			// export any category classes
			for(IDfId oCurrent: classIds) {
				exportDfcRef(oCurrent, oHandler);
			}
			
			// export taxonomy
			exportDfcRef(taxonomyId, oHandler);
			
			// close the tag for the document
			oHandler.endElement("", "", "tef");
			// endDocument lets the serializer finish the output before the writer is flushed
			// below.
			oHandler.endDocument();
		}
		finally {
			//
			// flush and close down the output stream
			//
			if (outputWriter != null) {
				// The caller's writer is flushed and closed here even on failure, so it cannot be
				// reused after exportTaxonomy.
				outputWriter.flush();
				outputWriter.close();
			}
			mMultiParentCategories = null;
		}
	}

	/**
	 * Builds the serializer-backed handler and calls startDocument on it before returning it, so
	 * the caller only emits elements and finally calls endDocument.
	 */
	private ContentHandler getHandlerForOutput(Writer outputWriter) throws IOException, SAXException
	{		
	    // The encoding named here is replaced by the setEncoding call below, so the output is
	    // ISO-8859-1.
	    OutputFormat oOutputFormat = new OutputFormat("XML", "UTF-8", true);
	    // Indents by one space per nesting level, with indenting turned on.
	    oOutputFormat.setIndent(1);
	    oOutputFormat.setIndenting(true);
	    oOutputFormat.setLineSeparator(kstrLineSeparator);
	    oOutputFormat.setEncoding(kstrXmlOutputEncoding);

	    XMLSerializer oSerializer = new XMLSerializer(outputWriter, oOutputFormat);
	    ContentHandler  oHandler = oSerializer.asContentHandler();

		// open up the xml document
		oHandler.startDocument();
		
		return oHandler;
	}

	/** Exports a taxonomy or a category class, depending on the type of the referenced object.
	 * 
	 * @param id objects dfc id
	 * @param oHandler sax2 content handler
	 * 
	 * @throws DfException
	 * @throws SAXException
	 */
	private void exportDfcRef(IDfId id, ContentHandler oHandler) throws DfException, SAXException {
		// Loads the object and dispatches on its type. dm_taxonomy or any subtype is written as a
		// category tree, and dm_category_class or any subtype as a class element. An object of any
		// other type is passed over without output or warning.
		IDfPersistentObject obj;
		
		obj = m_session.getObject(id);
		// Ensure valid object type
		String strName;
		IDfType type = obj.getType();

		// now convert it to XML
		if(type.getName().equals("dm_taxonomy") || type.isSubTypeOf("dm_taxonomy")) { 
			ITaxonomy taxonomy = (ITaxonomy) obj; 
			// The taxonomy's class object supplies the class name that CategoryInfo needs,
			// together with the taxonomy name, to locate the taxonomy again.
			ICategoryClass taxClass = (ICategoryClass) m_session.getObject(taxonomy.getClassId());
			CategoryInfo oCategoryInfo = new CategoryInfo(taxonomy.getObjectName(), taxClass.getObjectName()); 

			// exportCategory info for taxonomy
			boolean  fDetails = true;
			boolean  fDefinitions = true;
			// -1 never reaches zero when exportCategory decrements it, so the whole tree below the
			// taxonomy is exported. With details and definitions both on, every kind of element is
			// written.
			int      iBranchLevels = -1;
			// Progress counters keyed by element kind, all starting at zero. exportCategory and
			// exportCategoryLink update them through incrementProgressValue, which expects each
			// key to hold an Integer.
			Hashtable   oProgress = new Hashtable(11);
				
			Integer oCategoryExported = 0;
			Integer oCategoryLinkExported = 0;
			Integer oCategorySkipped = 0;
			Integer oCategoryLinkSkipped = 0;
				
			oProgress.put("category", oCategoryExported);
			oProgress.put("categoryLink",  oCategoryLinkExported);
			oProgress.put("categorySkipped",  oCategorySkipped);
			oProgress.put("categoryLinkSkipped",  oCategoryLinkSkipped);
		
			// Passing null for the attribute helper makes the root call build one for dm_category,
			// which every descendant then reuses.
			exportCategory(oCategoryInfo, oHandler, oProgress, iBranchLevels, fDetails, fDefinitions,null);
		} else if( type.getName().equals("dm_category_class") || type.isSubTypeOf("dm_category_class")) {
			// Process class information.
			strName = ((ICategoryClass)obj).getObjectName();
			// Only the class name is passed; exportClass looks the class up again by name.
			exportClass(strName, oHandler);
		}
	}
	
	/**
	 * Writes one category or taxonomy element and, while branch levels remain, its subtree.
	 * iRemainingBranchLevels counts the levels still to write, this one included: 0 writes
	 * nothing, 1 omits children, and a negative value never reaches zero, so the whole subtree is
	 * written. For example, called with 2, the decrement before the child walk gives 1 and each
	 * child is called with 1; in each child the decrement gives 0, so its children are not read. A
	 * category that cannot be found, or whose class cannot be resolved, is skipped with a warning
	 * and a categorySkipped increment.
	 */
	private void exportCategory(CategoryInfo  oCategoryInfo, ContentHandler  oHandler, Hashtable  oProgress, int  iRemainingBranchLevels, 
								boolean  fDetails, boolean  fDefinitions, SubtypeAttributeHelper oCatAttrHelper) throws DfException,SAXException {	 
		
		// are there any more branch levels for this category?
		if (iRemainingBranchLevels == 0) 
			return;
		
		// fetch the IDfCategory object
		Vector  oChildIds = null;
    			
		int  iStatus;
		// getCategory resolves the object and records the outcome that getStatus reports, so the
		// status must be read after this call.
		ICategory oDfCategory = oCategoryInfo.getCategory(m_session);
		iStatus = oCategoryInfo.getStatus();
    			
		// does this category exist?
		if (iStatus != CategoryInfo.kiCategoryFound) {
			// The warning carries the category and class names so the caller can tell which entry
			// was left out; no element is written for it.
			m_warnings.add(CiRes.getString("Tef.Error.NoCategory", new String[] {oCategoryInfo.getName(), oCategoryInfo.getClassName()}));
			incrementProgressValue(oProgress, kstrCategorySkipped);
			return;
		}
		
		// Check for a taxonomy.
		boolean fTaxonomy = isTaxonomy(oDfCategory);
		
		IDfType oCatType, oTaxType, oCatSubtype, oTaxSubtype;  // keep allocations down
		SubtypeAttrInfo[]  oExtendedAttrInfo;
		String strCatSubtype, strTaxSubtype, strObjectType;
		
		// Only the top call builds the dm_category helper; children receive it as a parameter and
		// skip this step.
		if( oCatAttrHelper == null) {
			oCatType = m_session.getType("dm_category");
			oCatAttrHelper = new SubtypeAttributeHelper();
			oCatAttrHelper.initialize(oCatType);
		} 
		
		// Taxonomies use a helper based on dm_taxonomy, built anew on each visit, while ordinary
		// categories reuse the dm_category helper. Either way, getAttributes returns the extended
		// attribute descriptions for the concrete subtype named in CategoryInfo.
		if(fTaxonomy) {
		      // get the extended attributes information for the category dm_taxonomy.
			SubtypeAttributeHelper oTaxAttrHelper = new SubtypeAttributeHelper();
			oTaxType = m_session.getType("dm_taxonomy");
			oTaxAttrHelper.initialize(oTaxType);
			
			// get the extended attributes information for the specific taxnomy subtype.
			strTaxSubtype = oCategoryInfo.getType();
			oTaxSubtype = m_session.getType(strTaxSubtype);
			oExtendedAttrInfo = oTaxAttrHelper.getAttributes(oTaxSubtype);
		} else {
			// get the extended attributes information for the specific category subtype.
			strCatSubtype = oCategoryInfo.getType();
			oCatSubtype = m_session.getType(strCatSubtype);
			oExtendedAttrInfo = oCatAttrHelper.getAttributes(oCatSubtype);
		}

		// is this a multi-parent category?
		Vector  oParents = getParentIdList(oDfCategory);
		// More than one parent folder id marks a multi-parent category, which is recorded in the
		// table before its subtree is written.
		boolean fMultiParent = (oParents.size() > 1);
		
		// if this is a multi-parent category, it is saved to the hashtable, so it can be used
		// in the related lists of it's parents
		if (fMultiParent) 
			mMultiParentCategories.put(oCategoryInfo.getCategoryId(), oCategoryInfo);
		
		// find the category class info for this category
		String  strClassName = oCategoryInfo.getClassName();
		// ClassInfo caches class information by name. On a miss, putClassInfo loads and caches it;
		// a null from that call means the class cannot be resolved, so the category is skipped
		// with a warning.
		ClassInfo oClassInfo = ClassInfo.getClassInfo(strClassName);
		
		if (oClassInfo == null) {
			oClassInfo = ClassInfo.putClassInfo(strClassName, m_session);

			if (oClassInfo == null) {
				m_warnings.add(CiRes.getString("Tef.Error.NoClassForCategory", new String[] {oCategoryInfo.getName(), oCategoryInfo.getClassName()}));
				incrementProgressValue(oProgress, kstrCategorySkipped);    			
				return;
			}
		}

		AttributesImpl  oAttributes  = new AttributesImpl();      // keep allocations down

		// Determine what object type we are processing
		strObjectType = (fTaxonomy ? "taxonomy" : "category");

		//
		//   <category ...>
		//
		oAttributes.clear();
		// The element carries name, class name, subtype and object id, and taxonomies also carry
		// their taxonomy_version value. The element is named taxonomy or category according to
		// isTaxonomy.
		oAttributes.addAttribute("", "", "name", "CDATA", oCategoryInfo.getName());
		oAttributes.addAttribute("", "", "className", "CDATA", oCategoryInfo.getClassName());
		oAttributes.addAttribute("", "", "type", "CDATA", oCategoryInfo.getType());
		
		String text = oDfCategory.getObjectId().getId();
		oAttributes.addAttribute("", "", "internalId", "CDATA", text);
		if(fTaxonomy) {
			oAttributes.addAttribute("", "", "taxonomyVersion", "CDATA", oDfCategory.getString("taxonomy_version"));
		}

		oHandler.startElement("", "", strObjectType, oAttributes);		        
		// Writes title, description, owners, allowed operations and language info, plus extended
		// attribute values when the subtype has any.
		if (fDetails) {	
			//
			//    <details ...>
			//
			oAttributes.clear();
			text = oDfCategory.getTitle();
			oAttributes.addAttribute("", "", "title", "CDATA", text);
			oHandler.startElement("", "", "details", oAttributes);    			 

			//
			//       <description>
			//
			oAttributes.clear();            // keep allocations down
			oHandler.startElement("", "", "description", oAttributes);      

			text = oDfCategory.getDescription();
			oHandler.characters(text.toCharArray(), 0, text.length());

			oHandler.endElement("", "", "description");             

			//
			//       <owners>
			//
			oAttributes.clear();            // keep allocations down
			oHandler.startElement("", "", "owners", oAttributes);
			
			String  strOwner;
			int     i, iValueCount;
			// category_owner is a repeating attribute. Each value becomes an empty owner element
			// with a name attribute, and zero values give an empty owners element.
			iValueCount = oDfCategory.getValueCount("category_owner");
			for (i=0; i<iValueCount; i++) {
				strOwner = oDfCategory.getRepeatingString("category_owner", i);

				oAttributes.clear();
				oAttributes.addAttribute("", "", "name", "CDATA", strOwner);

				oHandler.startElement("", "", "owner", oAttributes);
				oHandler.endElement("", "", "owner");
			}

			oHandler.endElement("", "", "owners");

			//
			//       <operations>
			//
			oAttributes.clear();            // keep allocations down

			oHandler.startElement("", "", "operations", oAttributes);    			 

			// Each allowed operation is cast to String and written as the type attribute of an
			// empty operation element.
			Vector  oOperations = oDfCategory.getAllowedOperations();
			int     iSize = oOperations.size();

			for (i=0; i<iSize; i++) {
				oAttributes.clear();            // keep allocations down

				oAttributes.addAttribute("", "", "type", "CDATA", (String)oOperations.elementAt(i));

				oHandler.startElement("", "", "operation", oAttributes);    			 
				oHandler.endElement("", "", "operation"); 
			}     

			oHandler.endElement("", "", "operations");             
			
			//
			//       <languageInfo>
			//
			oAttributes.clear();            // keep allocations down
			oHandler.startElement("", "", "languageInfo", oAttributes);
			
			ILanguageInfo oLanguageInfo = oDfCategory.getLanguageInfo();
			String         strLanguageCode;
			String         strTranslatedName;
			
			Enumeration oSupportedLanguages = oLanguageInfo.getSupportedLanguages();
			Enumeration oTranslatedNames = oLanguageInfo.getTranslatedNames();
			
			// Language codes and translated names are paired by position. The loop stops at the
			// end of the shorter enumeration, so any extra entries in the longer one are not
			// written.
			while (oSupportedLanguages.hasMoreElements() && oTranslatedNames.hasMoreElements())
			{
				oAttributes.clear();
				
				strLanguageCode = (String)oSupportedLanguages.nextElement();
				oAttributes.addAttribute("", "", "languageCode", "CDATA", strLanguageCode);
				
				strTranslatedName = (String)oTranslatedNames.nextElement();
				oAttributes.addAttribute("", "", "translatedName", "CDATA", strTranslatedName);
				
				oHandler.startElement("", "", "supportedLanguage", oAttributes);
				oHandler.endElement("", "", "supportedLanguage");
			}			

  			oHandler.endElement("", "", "languageInfo");					
			
			//
			//       <extendedAttributes>
			//
			SubtypeAttrInfo     oExtendedAttrInfoItem;
			int                 iExtendedAttrInfoSize;
			// A subtype with no extended attributes produces no extended_attributes element at
			// all.
			iExtendedAttrInfoSize = oExtendedAttrInfo.length;

			// Only export extended attribute info if it exists
			if(iExtendedAttrInfoSize > 0) {
				oAttributes.clear();
				oHandler.startElement("", "", "extended_attributes", oAttributes);

				for(i = 0; i < iExtendedAttrInfoSize; i++) {
					// Get current extended attribute info.
					oExtendedAttrInfoItem = oExtendedAttrInfo[i];

					// Add name as an element
					oAttributes.clear();
					String name = oExtendedAttrInfoItem.getName();
					oAttributes.addAttribute("", "", "name", "CDATA", name);

					// get attribute type
					int type = oExtendedAttrInfoItem.getType();

					// start attribute element
					oHandler.startElement("", "", "attribute", oAttributes);

					// Step through all of the values for the attribute.
					String strValue = null;
					// An attribute may be repeating. Every value is read by index and turned into
					// text according to the attribute's declared type, giving one value element
					// per value.
					iValueCount = oDfCategory.getValueCount(name);
					for(int j = 0; j < iValueCount; j++) {
						switch(type) {
						case IDfAttr.DM_BOOLEAN:
							boolean  fValue = oDfCategory.getRepeatingBoolean(name, j);
							strValue = Boolean.toString(fValue);
							break;
						case IDfAttr.DM_ID:
							IDfId  idValue = oDfCategory.getRepeatingId(name, j);
							strValue = idValue.getId();
							break;
						case IDfAttr.DM_INTEGER:
							int iValue = oDfCategory.getRepeatingInt(name, j);
							strValue = Integer.toString(iValue);
							break;
						case IDfAttr.DM_STRING:
							strValue = oDfCategory.getRepeatingString(name, j);
							break;
						// A time with no date is written as the literal text nulldate; otherwise
						// Date.toString supplies the text, which follows the JVM default time
						// zone.
						case IDfAttr.DM_TIME:
							IDfTime  tValue = oDfCategory.getRepeatingTime(name, j);
							Date  oDate = tValue.getDate();
							if(oDate == null) {
								strValue = "nulldate";
							} else {
								strValue = oDate.toString();
							}
							break;
						case IDfAttr.DM_DOUBLE:
							double  dValue = oDfCategory.getRepeatingDouble(name, j);
							strValue = Double.toString(dValue);
							break;
						default:
							strValue = null;
							break;
						}

						// Add current value as an element.
						oAttributes.clear();
						oHandler.startElement("", "", "value", oAttributes);
						oHandler.characters(strValue.toCharArray(), 0, strValue.length());
						oHandler.endElement("", "", "value");
					} // for each value

					// Finish the end attribute element.
					oHandler.endElement("", "", "attribute");
				}	// for each attribute

				// Finish the end extended attributes element.
				oHandler.endElement("", "", "extended_attributes");

			}

			oHandler.endElement("", "", "details");							
		}

		// Writes thresholds and keyword language as attributes of definition, then evidence and
		// qualifiers unless the definition type is none.
		if (fDefinitions)  {			
			ICategoryDefinition  oDfCategoryDefinition = oDfCategory.getDefinition();
			IEvidenceSet         oEvidenceSet;
			Vector               oEvidenceSets;

			//
			//    <definition ...>
			//
			boolean fNoDefinition = oDfCategoryDefinition.getDefinitionType().equals("none");
			
			oAttributes.clear();

			// Thresholds are written as decimal text through setIntegerXmlAttribute.
			setIntegerXmlAttribute(oAttributes, "candidateThreshold", oDfCategoryDefinition.getCandidateThreshold()); 
			setIntegerXmlAttribute(oAttributes, "onTargetThreshold", oDfCategoryDefinition.getOnTargetThreshold());

			// Gets the language from dm_category, not category/definition object.
			String language_code = oDfCategory.getString("language_code");
			// language_code is read from the category itself and added only when TefDefs accepts
			// it as a valid XML string.
			if(TefDefs.isXmlStringValid(language_code)) {
				oAttributes.addAttribute("", "", "keywordLanguage", "CDATA", language_code);
			}

			oHandler.startElement("", "", "definition", oAttributes);        
			
			// Set when no evidence element is written below, so that non-taxonomy categories get
			// an empty evidence element with both settings off instead.
			boolean  fTurnOffImpliedEvidence = false;

			//
			//       <evidence ...>
			//
			if (!fNoDefinition) {
				IEvidenceElement  oEvidenceElement;

				oEvidenceSets = oDfCategoryDefinition.getEvidenceSets();
				oAttributes.clear();
				
				int           iSize=oEvidenceSets.size();
				boolean       fImpliedKeywordElementFound=false;
				boolean       fEvidencePropagationElementFound=false;
				
			
				// 
				// Select any implied and propagation evidence settings as attributes of this
				// evidence element, and remove them from the list of evidence elements. However
				// ignore either settings if it's different from the class definition's.
				//
				if (iSize > 0) {
					// Only the first evidence set is searched for the implied keyword and
					// propagation settings. The first "@implied" keyword whose stem and
					// phrase-order flags match the class defaults becomes the impliedKeyword
					// attribute. The first "@child" or "@parent" category element equal to the
					// class propagation type becomes evidencePropagation. Both take the element's
					// confidence, and matched elements are removed from the vector that
					// getEvidence returned. For example, with class defaults of stem true and
					// exact order true, an "@implied" keyword with stem false stays in the list,
					// and impliedKeyword is written as off.
					IEvidenceSet oFirstEvidenceSet = (IEvidenceSet)oEvidenceSets.elementAt(0);
					Vector oEvidenceElements = oFirstEvidenceSet.getEvidence();
					boolean  fDefaultIsImpliedKeywordStem = oClassInfo.isImpliedKeywordStem();
					boolean  fDefaultIsImpliedKeywordPhraseOrderExact = oClassInfo.isImpliedKeywordPhraseOrderExact();
					String   strDefaultEvidencePropType = oClassInfo.getEvidencePropType();
					
					int iSetSize = oEvidenceElements.size();
					int j = 0;
					
					// The index advances only when the current element stays. After a removal the
					// next element shifts into slot j, so j is left as it is and iSetSize shrinks
					// by one.
					while (j < iSetSize)
					{
						boolean  fInheritedEvidenceElement = false;
					
						oEvidenceElement = (IEvidenceElement)oEvidenceElements.elementAt(j);
						
						String strType = oEvidenceElement.getType();
						text = oEvidenceElement.getValue();
						
						// Once an implied keyword has been taken, a later keyword element falls to
						// the else-if, fails its category test and stays in the list.
						if ((fImpliedKeywordElementFound==false) && strType.equals("keyword")) {
							if (text.equals("@implied")) {
								boolean fStem = oEvidenceElement.isKeywordStemmed();
								boolean fPhraseOrderExact = oEvidenceElement.isKeywordPhraseOrderExact();
								
								if ((fStem == fDefaultIsImpliedKeywordStem) &&
									(fPhraseOrderExact == fDefaultIsImpliedKeywordPhraseOrderExact))  {
									
									oAttributes.addAttribute("", "", "impliedKeyword", "CDATA", oEvidenceElement.getConfidence());
									fImpliedKeywordElementFound = true;
									fInheritedEvidenceElement = true;
								}
							}
						}
						else if ((fEvidencePropagationElementFound==false) && strType.equals("category")) {
							if ((text.equals("@child") || text.equals("@parent")) &&
								(text.equals(strDefaultEvidencePropType)) )  {
								
								oAttributes.addAttribute("", "", "evidencePropagation", "CDATA", oEvidenceElement.getConfidence());
								fEvidencePropagationElementFound = true;
								fInheritedEvidenceElement = true;
							}
						}
						
						if (fInheritedEvidenceElement) {
							// Remove this evidence element from list
							oEvidenceElements.remove(j);
							iSetSize--;
							
							// Once both settings are found, no further element can be taken, so
							// the scan stops early.
							if (fImpliedKeywordElementFound && fEvidencePropagationElementFound)
								break;
						}
						else {
							j++;
						}
					}
					
					
					// A setting with no matching element is exported as off.
					if (fImpliedKeywordElementFound == false) {
						oAttributes.addAttribute("", "", "impliedKeyword", "CDATA", "off");
					}
					
					if (fEvidencePropagationElementFound == false) {
						oAttributes.addAttribute("", "", "evidencePropagation", "CDATA", "off");
					}
				
					oHandler.startElement("", "", "evidence", oAttributes);    			 

					// Each evidence set becomes an evidenceSet element. Within a set, all keyword
					// elements are written first and all category evidence second, whatever their
					// order in the vector.
					for (int i=0; i<iSize; i++) {
						oAttributes.clear();						

						if (i==0) {
							// Set 0 reuses the object read for the attribute scan instead of
							// fetching it from the vector again.
							oEvidenceSet = oFirstEvidenceSet;  
						}
						else {
							oEvidenceSet = (IEvidenceSet)oEvidenceSets.elementAt(i);
						}
						
						oHandler.startElement("", "", "evidenceSet", oAttributes);    			 

						// The evidence vector is fetched again here for writing.
						oEvidenceElements = oEvidenceSet.getEvidence();
						int  iEvidenceElementsSize = oEvidenceElements.size();      

						//
						//    first pass for keywords

						for (j=0; j<iEvidenceElementsSize; j++) {
							oEvidenceElement = (IEvidenceElement)oEvidenceElements.elementAt(j);

							String strType = oEvidenceElement.getType();

							// process keyword evidence
							if (strType.equals("keyword")) {
								oAttributes.clear();
								oAttributes.addAttribute("", "", "name", "CDATA", oEvidenceElement.getValue());
								oAttributes.addAttribute("", "", "confidence", "CDATA", oEvidenceElement.getConfidence());
								
								// stem and phraseOrderExact are written as true or false text.
								setBooleanXmlAttribute(oAttributes, "stem", oEvidenceElement.isKeywordStemmed());
								setBooleanXmlAttribute(oAttributes, "phraseOrderExact", oEvidenceElement.isKeywordPhraseOrderExact());
								
								oHandler.startElement("", "", "keyword", oAttributes);
								oHandler.endElement("", "", "keyword");
							}
						}

						//
						//    second pass for category evidence
						for (j=0; j<iEvidenceElementsSize; j++) {
							oEvidenceElement = (IEvidenceElement)oEvidenceElements.elementAt(j);

							String strType = oEvidenceElement.getType();

							// process category evidence
							if (strType.equals("category")) {
								oAttributes.clear();
								text = oEvidenceElement.getValue();
								
								boolean fCatEvidValid = false;
								
								// Handle logical Parent/child evidence attributes alternate naming convention
								if( text.equals("@child") || text.equals("@parent")) {
					
									// Use logical naming form.
									oAttributes.addAttribute("", "", "name", "CDATA", text);
									// @child and @parent are written under their logical names,
									// without a class name.
									fCatEvidValid = true;
								} else {
									// Validate category evidence element
									CategoryInfo oEvidCategoryInfo = new CategoryInfo(text);
									// Any other value is resolved through CategoryInfo.
									// generateName returns the lookup status, and only a found
									// category gets name and className attributes.
									int iEvidStatus = oEvidCategoryInfo.generateName(m_session);
									
									if (iEvidStatus == CategoryInfo.kiCategoryFound) {
											oAttributes.addAttribute("", "", "name", "CDATA", oEvidCategoryInfo.getName());
											oAttributes.addAttribute("", "", "className", "CDATA", oEvidCategoryInfo.getClassName());
											fCatEvidValid = true;
									} else {
										// An unresolved reference is dropped and reported under
										// the owning category's name and class, not the target's.
										m_warnings.add(CiRes.getString("Tef.Error.NoCategoryEvidence", new String[] {oCategoryInfo.getName(), oCategoryInfo.getClassName()}));
									}
								}
								
								if(fCatEvidValid) {
									// Add confidence attribute.
									oAttributes.addAttribute("", "", "confidence", "CDATA", oEvidenceElement.getConfidence());
		
									// output categoryEvidence field
									oHandler.startElement("", "", "categoryEvidence", oAttributes);
									oHandler.endElement("", "", "categoryEvidence");
								}
							}
						}

						oHandler.endElement("", "", "evidenceSet");
					}

					oHandler.endElement("", "", "evidence");
				}
				else {
					// An evidence list with no sets is handled the same way as a definition of
					// type none.
					fTurnOffImpliedEvidence = true;
				}
			}
			else {
				fTurnOffImpliedEvidence = true;
			}

			// Export "off" for implied kewyord and evidence propagation conf if necessary.
			if(fTurnOffImpliedEvidence && !fTaxonomy) {
				// Taxonomies never get this placeholder evidence element.
				oAttributes.clear();

				oAttributes.addAttribute("", "", "impliedKeyword", "CDATA", "off");
				oAttributes.addAttribute("", "", "evidencePropagation", "CDATA", "off");

				// Add empty evidence element.
				oHandler.startElement("", "", "evidence", oAttributes);
				oHandler.endElement("", "", "evidence");
			}
			
			//
			//       <qualifiers>
			//

			if (!fNoDefinition) {
				// Each qualifier becomes an empty qualifier element with tag, operation and value
				// attributes.
				IQualifierSet  oQualifierSet = oDfCategoryDefinition.getQualifiers();  

				oAttributes.clear();
				oHandler.startElement("", "", "qualifiers", oAttributes);

				IQualifier  oQualifier;
				Vector      oQualifiers;
				try {
					oQualifiers = oQualifierSet.getQualifiers();
				} catch (QualifierException e) {
					// QualifierException is wrapped in DfException with its message and cause, so
					// callers deal only with the exceptions this method declares.
					throw new DfException(e.getMessage(), e);
				}
				int         iSize = oQualifiers.size();

				for (int i=0; i<iSize; i++) {
					oQualifier = (IQualifier)oQualifiers.elementAt(i);

					oAttributes.clear();
					oAttributes.addAttribute("", "", "tag", "CDATA", oQualifier.getTag());
					oAttributes.addAttribute("", "", "operation", "CDATA", oQualifier.getOperation());
					oAttributes.addAttribute("", "", "value", "CDATA", oQualifier.getValue());

					oHandler.startElement("", "", "qualifier", oAttributes);   
					oHandler.endElement("", "", "qualifier"); 
				} 

				oHandler.endElement("", "", "qualifiers");   
			}

			oHandler.endElement("", "", "definition");   
		}
				
		// export the children

		if (--iRemainingBranchLevels != 0) {
			// The decrement happens before the test, so a count of 1 stops here. The children are
			// not read, oChildIds stays null, and the walk below is skipped.
			oChildIds = getChildIdList(oDfCategory);
		}
		
		if (oChildIds != null) {
			int iNumChildren = oChildIds.size();
			int childIndex = 0;
	    	
			// Export all non-multi-parent child categories first.
			CategoryInfo  oChildCategoryInfo = null;
			// First pass: each child not already in the multi-parent table is exported in full,
			// recursively, with the reduced count and the shared helper, then removed from the
			// list; children found in the table stay. A multi-parent child is therefore written in
			// full under the first parent that reaches it, because exportCategory adds it to the
			// table during that visit, and parents reached later find it there.
			while(childIndex < iNumChildren) {
				String strChildId = (String)oChildIds.elementAt(childIndex);
				
				// Attempt to get a cached multi-parent category info object.
				oChildCategoryInfo = (CategoryInfo)mMultiParentCategories.get(strChildId);

				if(oChildCategoryInfo == null) {
					// Create category info for child
					oChildCategoryInfo = new CategoryInfo(strChildId);
		    	
					// Export child
					exportCategory(oChildCategoryInfo,oHandler, oProgress, iRemainingBranchLevels, fDetails, fDefinitions, oCatAttrHelper);
					
					// Remove from child id list
					oChildIds.remove(childIndex);
					// Removal shifts the next id into childIndex, so the index is not advanced.
					iNumChildren--;
				}
				else {
					childIndex++;
				}
			}
		
			// Export all multi-parent categories as category links
			iNumChildren = oChildIds.size();
			// Second pass: only children found in the table remain, and each one is written as a
			// categoryLink.
			for (int i = 0; i < iNumChildren; i++) {
				String strChildId = (String)oChildIds.elementAt(i);
				
				// Attempt to get a cached multi-parent category info object.
				oChildCategoryInfo = (CategoryInfo)mMultiParentCategories.get(strChildId);

				// Assume it exists and output the category link.
				exportCategoryLink(oChildCategoryInfo, oHandler, oProgress);                	
			}
		}
    			    			
		//
		// </category>
		//
		oHandler.endElement("", "", strObjectType);		
		// The counter is incremented only after the whole subtree is written, so descendants are
		// counted before their parent.
		incrementProgressValue(oProgress, "category");
	}		
	
	/**
	 * Writes one class element with its details, description and default evidence settings.
	 * putClassInfo loads and caches the class by name. If it returns null or an invalid class,
	 * only an error is logged, and nothing is added to the warnings returned to the caller.
	 */
	private void exportClass(String strName, ContentHandler  oHandler) throws DfException,SAXException {
		ClassInfo oClassInfo = ClassInfo.putClassInfo(strName, m_session);
		
		// Ensure it exists
		if( oClassInfo != null && oClassInfo.isValid()) {
			
			ICategoryClass  oDfCategoryClass = (ICategoryClass)m_session.getObject(oClassInfo.getId());
    			
			AttributesImpl  oAttributes  = new AttributesImpl();
			
			//
			// <class name="TestClass">
			//
			oAttributes.addAttribute("", "", "name", "CDATA", oDfCategoryClass.getObjectName());
			oHandler.startElement("", "", "class", oAttributes);    		        
    			
			//
			//    <details ...>
			//
			oAttributes.clear();            // keep allocations down
			// source, targetAttribute and title are written as attributes of details.
			oAttributes.addAttribute("", "", "source", "CDATA", oDfCategoryClass.getSource());
			oAttributes.addAttribute("", "", "targetAttribute", "CDATA", oDfCategoryClass.getTargetAttribute());
			oAttributes.addAttribute("", "", "title", "CDATA", oDfCategoryClass.getTitle());
			oHandler.startElement("", "", "details", oAttributes);    			 

			//
			//       <description>
			//
			oAttributes.clear();            // keep allocations down
			oHandler.startElement("", "", "description", oAttributes);      

			String text = oDfCategoryClass.getDescription();
			oHandler.characters(text.toCharArray(), 0, text.length());

			oHandler.endElement("", "", "description");             
			oHandler.endElement("", "", "details");       

			oAttributes.clear();            // keep allocations down
			oHandler.startElement("", "", "categoryDefaults", oAttributes);

			//
			//       <impliedKeywordDefaults>
			//
			oAttributes.clear();            // keep allocations down
			// Any default confidence that TefDefs does not accept as a valid XML string is
			// exported as off.
			text = oDfCategoryClass.getImpliedKeywordConf();
			
			// Export "off" if the implied keyword is empty
			if(!TefDefs.isXmlStringValid(text)) {
				text = "off";
			}
			oAttributes.addAttribute("", "", "confidence", "CDATA", text);
			
			// stem and phraseOrderExact default to true and are switched off only when the nostem
			// or random style is set, respectively; keyword defaults below follow the same rule.
			boolean stem = true;
			boolean phraseOrderExact = true;
			
			if ( oDfCategoryClass.isImpliedKeywordStyleSet("nostem") )
				stem = false; 
			if ( oDfCategoryClass.isImpliedKeywordStyleSet("random") )
				phraseOrderExact = false;

			setBooleanXmlAttribute(oAttributes, "stem", stem);
			setBooleanXmlAttribute(oAttributes, "phraseOrderExact", phraseOrderExact);
			
			oHandler.startElement("", "", "impliedKeywordDefaults", oAttributes);              
			oHandler.endElement("", "", "impliedKeywordDefaults");                         

			//
			//       <keywordDefaults>
			//
			oAttributes.clear();            // keep allocations down
			text = oDfCategoryClass.getKeywordConf();
			
			// Export "off" if the value is empty
			if(!TefDefs.isXmlStringValid(text)) {
				text = "off";
			}
			oAttributes.addAttribute("", "", "confidence", "CDATA", text);			
			
			stem = true;
			phraseOrderExact = true;  
			
			if ( oDfCategoryClass.isKeywordStyleSet("nostem") )
				stem = false; 
			if ( oDfCategoryClass.isKeywordStyleSet("random") )
				phraseOrderExact = false; 
			
			setBooleanXmlAttribute(oAttributes, "stem", stem);
			setBooleanXmlAttribute(oAttributes, "phraseOrderExact", phraseOrderExact);
			
			oHandler.startElement("", "", "keywordDefaults", oAttributes);              
			oHandler.endElement("", "", "keywordDefaults");                         

			//
			//       <evidencePropagation>
			//
			oAttributes.clear();            // keep allocations down
			// Propagation type and confidence are checked separately, so either one can be off on
			// its own.
			text = oDfCategoryClass.getEvidencePropagationType();
			
			// Export "off" if the value is empty
			if(!TefDefs.isXmlStringValid(text)) {
				text = "off";
			}
			oAttributes.addAttribute("", "", "type", "CDATA", text);

			text = oDfCategoryClass.getEvidencePropagationConf();
			
			// Export "off" if the value is empty
			if(!TefDefs.isXmlStringValid(text)) {
				text = "off";
			}
			oAttributes.addAttribute("", "", "confidence", "CDATA", text);
			
			oHandler.startElement("", "", "evidencePropagation", oAttributes);                      
			oHandler.endElement("", "", "evidencePropagation");    

			//
			//       <categoryEvidenceDefaults>
			//
			oAttributes.clear();            // keep allocations down
			text = oDfCategoryClass.getCategoryEvidenceConf();
			
			// Export "off" if the value is empty
			if(!TefDefs.isXmlStringValid(text)) {
				text = "off";
			}
			oAttributes.addAttribute("", "", "confidence", "CDATA", text);

			oHandler.startElement("", "", "categoryEvidenceDefaults", oAttributes);                      
			oHandler.endElement("", "", "categoryEvidenceDefaults");    

			//
			// </categoryDefaults>
			//
			oHandler.endElement("", "", "categoryDefaults");     

			//
			// </class>
			//
			oHandler.endElement("", "", "class");     
		}
		else {
			// Log that the class could not be found
			LogUtil.error(this, "Tef.Error.NoClass", new String[] {strName}, null);
		}
	}
	
	/**
	 * Writes an empty categoryLink element for a category written in full elsewhere, identified by
	 * name, class name and object id, and counts it under categoryLink.
	 */
	private void exportCategoryLink(CategoryInfo  oCategoryInfo, ContentHandler  oHandler, Hashtable  oProgress) throws SAXException {
            
		//
		//    <categoryLink ...>
		//
		AttributesImpl oAttributes = new AttributesImpl();
		oAttributes.addAttribute("", "", "name", "CDATA", oCategoryInfo.getName());
		oAttributes.addAttribute("", "", "className", "CDATA", oCategoryInfo.getClassName());
		oAttributes.addAttribute("", "", "internalId", "CDATA", oCategoryInfo.getCategoryId());

		oHandler.startElement("", "", "categoryLink", oAttributes);    
		oHandler.endElement("", "", "categoryLink"); 

		incrementProgressValue(oProgress, "categoryLink");
	}		
						
	// returns the ids of the parent folders of a category
	public static Vector getParentIdList(ICategory oCategory) throws DfException {
		// Padding the default capacity of the vector to 10.
		Vector oList =  new Vector(10); 
		// Collects the id string of every folder the category is filed in, in index order;
		// exportCategory treats more than one entry as a multi-parent category. The vector is
		// trimmed to its size before it is returned.
		String strId = null;
		int iCount, i;
		iCount = oCategory.getFolderIdCount();
		
		for (i=0; i<iCount; i++) {
			strId = oCategory.getFolderId(i).getId();
			oList.add(strId);
		}
		
		oList.trimToSize();
		return oList;
	}
		
	/**
	 * Lists the object ids of the categories filed directly in the category's first folder path.
	 * folder() without descend leaves out deeper levels, and distinct keeps each id once. The
	 * vector is sized up front from getChildCount.
	 */
	public Vector getChildIdList(ICategory oCategory) throws DfException {        
		// Padding the default capacity of the vector with the child count
		Vector  oList = new Vector(oCategory.getChildCount());
		// Only folder path 0 is queried, so a multi-parent category's children are read through
		// that one path.
		String strPath = oCategory.getFolderPath(0);
		// build query
		IDfQuery oQuery = new DfQuery();
		// The path is quoted with DfUtil.toQuotedString before it is placed in the DQL.
		oQuery.setDQL("select distinct r_object_id from dm_category where folder(" + DfUtil.toQuotedString(strPath) + ")");	

		IDfCollection oCollection = null;

		try {
			oCollection = oQuery.execute(m_session, IDfQuery.DF_EXEC_QUERY); 

			// run the query and collect the id of each result
			while(oCollection.next()) {    
				oList.addElement(oCollection.getId("r_object_id").getId());
			}
		}
		finally {
			if (oCollection != null) {
				// Closed in finally so the collection is released even when reading fails.
				oCollection.close();
			}
		}
		return oList;
	}
	
	/**
	 * Adds a CDATA attribute whose value is true or false.
	 */
	public static void setBooleanXmlAttribute(AttributesImpl oAttributes, String strAttibute, boolean fValue) {
		oAttributes.addAttribute("", "", strAttibute, "CDATA", Boolean.toString(fValue));
	}
	
	/**
	 * Adds a CDATA attribute holding the integer in decimal form.
	 */
	public static void setIntegerXmlAttribute(AttributesImpl oAttributes, String strAttibute, int iValue) {
		oAttributes.addAttribute("", "", strAttibute, "CDATA", Integer.toString(iValue));
	}

	/**
	 * Adds one to the Integer stored under oKey and returns the new value; for example, 3 becomes
	 * 4, which is stored and returned. If the key is missing or holds something other than an
	 * Integer, the resulting exception is caught and the counter restarts at 0. That 0 is stored
	 * when the table exists and is returned.
	 */
	private static int incrementProgressValue(Hashtable  oProgress, Object oKey) {
		int iNewValue;

		try {    		
			Integer oOldValue = (Integer)oProgress.get(oKey);      
			iNewValue = oOldValue.intValue() + 1;

			oProgress.put(oKey, iNewValue);
		}
		catch(Throwable t) {
			if (oProgress != null) {
				oProgress.put(oKey, 0);
			}
			iNewValue = 0;
		} 

		return iNewValue;
	}
	
	/**
	 * Loads ITaxonomy by name and tests the object with isInstance. If that class cannot be
	 * loaded, every category is treated as an ordinary category.
	 */
	private static boolean isTaxonomy(ICategory oDfCategory) {
		try {
			Class oTaxonomyClass = Class.forName(kstrITaxonomy);
			return oTaxonomyClass.isInstance(oDfCategory);
		} catch (java.lang.ClassNotFoundException e) {
			return false;
		}
	}
}
