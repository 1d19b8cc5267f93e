/*
 * Writes category classes, categories and taxonomies read from a repository into one TEF XML file
 * through a SAX pipeline. open creates the file, wraps an XMLSerializer in a filter that pushes
 * each started element name onto m_openTags, and starts the tef root element. The export methods
 * then append under that root, and close ends the root and closes the stream. Each export borrows
 * a session and releases it in a finally block, and category export recurses into children only
 * after releasing its own session. After a DfException or SAXException, closeOpenTags uses the
 * saved depth to end the elements that are still open, so the document stays well formed.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.IConfigurationMgr;
import com.seldevia.ci.IEvidenceElement;
import com.seldevia.ci.IEvidenceSet;
import com.seldevia.ci.ILanguageInfo;
import com.seldevia.ci.IQualifier;
import com.seldevia.ci.IQualifierSet;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.ci.QualifierException;
import com.seldevia.ci.imp.helper.CategoryInfo;
import com.seldevia.ci.imp.helper.ClassInfo;
import com.seldevia.ci.imp.helper.SubtypeAttrInfo;
import com.seldevia.ci.imp.helper.SubtypeAttributeHelper;
import com.seldevia.ci.imp.helper.TefDefs;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Holds per-file state, so one instance serves one open/close cycle at a time, and every export
 * call must fall between open and close. Categories with several parents are remembered across
 * export calls in the same cycle, so a later parent writes only a categoryLink for them.
 */
class TefExporterImpl implements TefExporter{
    //
    // private members
    //
    private File m_tefXml = null;
    /**
     * Written as xsi:noNamespaceSchemaLocation on the root, and only when TefDefs.isXmlStringValid
     * accepts it.
     */
    private String m_xsdFileName = null;
    
    /**
     * Read only in open, for the docbase name and the session manager.
     */
    private IConfigurationMgr   m_configMgr = null;
    
    /**
     * Supplies the parent and child id lists that decide multi-parent handling and recursion.
     */
    private ITaxonomyMgr        m_taxMgr = null;
    
    /**
     * Tested only by assert statements, so the open/closed checks run only when assertions are
     * enabled.
     */
    private boolean m_isOpened = false;
    
    //
    // private member vars used between open and close
    // that need to be initialized in open and deleted on close
    //
    private IDfSessionManager m_sessionMgr = null;
    /**
     * Passed to every getSession call.
     */
    private String m_docbaseName = null;
    /**
     * Maps a category id string to the CategoryInfo of a category that has more than one parent.
     * It is filled while that category is first exported, so its later appearances under other
     * parents become links.
     */
    private Hashtable m_multiParentCategories = null;
    /**
     * Kept so close can flush and close the file under the serializer.
     */
    private OutputStream m_handlerStream = null;
    /**
     * The filter built by getHandlerForOutput; every element of the document goes through it, so
     * m_openTags tracks the nesting.
     */
    private ContentHandler m_handler = null;
    /**
     * Stack of open element names: the filter pushes on start and pops on end, so its size is the
     * current depth. Export methods save this size before writing so that closeOpenTags can unwind
     * to it after a failure.
     */
    private Vector m_openTags = null;
    
    //
    // private const vars
    //
    private static final String LINE_SEPARATOR = "\r\n";
    /**
     * Replaces the UTF-8 passed to the OutputFormat constructor, so the file is written and
     * declared as ISO-8859-1.
     */
    private static final String XML_OUTPUT_ENCODING = "ISO-8859-1";
    /**
     * Bound to the xsi prefix on the root element, but only when a schema file name is given.
     */
    private static final String XML_SCHEMA_INSTANCE_URL = "http://www.w3.org/2001/XMLSchema-instance";
    static final private String kstrITaxonomy = "com.seldevia.ci.ITaxonomy";

    //
    // functions
    //
    
    
    /**
     * Constructor.
     * @param tefXml (required)
     * @param xsdFileName (optional)
     * @param configMgr (required)
     * @param taxMgr (required)
     */
    TefExporterImpl(File tefXml, String xsdFileName, IConfigurationMgr configMgr,
                      ITaxonomyMgr taxMgr){
        // Only stores references; the file is not created or touched until open.
        m_tefXml = tefXml;
        m_xsdFileName = xsdFileName;
        m_configMgr = configMgr;
        m_taxMgr = taxMgr;
        m_isOpened = false;
    }
    
    /**
     * Open the exporter. All subsequent calls to export will append
     * to the opened exporter
     * @throws IOException
     * @throws SAXException
     */
    public void open() throws IOException, SAXException{
        // m_openTags is replaced here, so calling open again without close would lose the depth
        // record of the earlier document.
        assert (!m_isOpened):"TefImporter is already opened!";

        //
        // Get our handler on the TEF XML file
        //
        String fileName = m_tefXml.getAbsolutePath();
        // Must exist before the first startElement, because the filter pushes into it. After the
        // root element below is started, the depth is 1.
        m_openTags = new Vector();
        // Also sets m_handlerStream and calls startDocument, so the handler comes back ready for
        // the root element.
        m_handler = getHandlerForOutput(fileName);
        
        //
        // initialize some helper vars
        //
        m_docbaseName = m_configMgr.getDocbaseName();
        // All later getSession and release calls go to this manager and this docbase name.
        m_sessionMgr = m_configMgr.getSessionMgr(false);
        // Starts empty for each open/close cycle; 101 is only the initial capacity.
        m_multiParentCategories = new Hashtable(101);

        //
        // Write out the start of the document
        //
        AttributesImpl oAttributes = new AttributesImpl();
        // Without a valid schema name, the root is written with no attributes.
        if(TefDefs.isXmlStringValid(m_xsdFileName)){
            oAttributes.addAttribute("", "", "xmlns:xsi", "CDATA", XML_SCHEMA_INSTANCE_URL);
            oAttributes.addAttribute("", "", "xsi:noNamespaceSchemaLocation", "CDATA", m_xsdFileName);
        }
        // The root stays open until close; every class, category and taxonomy element nests inside
        // it.
        m_handler.startElement("", "", "tef", oAttributes);

        m_isOpened = true;
    }
    
    public void close() throws IOException, SAXException{
        // close expects open to have run, since it uses m_handler and ends the root element that
        // open started.
        assert (m_isOpened):"TefImporter is not opened!";
        
        //
        // End the TEF document
        //
        m_handler.endElement("", "", "tef");
        m_handler.endDocument();
        // The stream is flushed and closed only after endDocument, so the serializer has written
        // everything before the file is closed.
        if(m_handlerStream != null){
            m_handlerStream.flush();
            m_handlerStream.close();
        }
        
        //
        // Release the members used between open and close
        //

        m_sessionMgr = null;
        m_docbaseName = null;
        m_handlerStream = null;
        m_handler = null;
        m_openTags = null;
        m_multiParentCategories = null;

        m_isOpened = false;
    }
    
    /**
     * Export the class with the given name to the TEF xml file
     */
    public void exportClass(String name){
        // Writes one class element directly under whatever element is open, normally the tef root.
        assert (m_isOpened):"TefImporter is not opened!";
        LogUtil.debug(this, "Tef.Info.BeginExportingClass",
                      new String[] {name},
                      null);

        // Failures inside this call are logged and the open elements are unwound, so no exception
        // reaches the caller.
        exportClass(name, m_handler);
        
        LogUtil.debug(this, "Tef.Info.EndExportingClass",
                      new String[] {name},
                      null);
    }
    
    /**
     * Export the passed in taxonomy to the TEF xml file
     * @param name
     * @param className
     * @param details
     * @param definition
     * @param branchLevels
     */
    public void exportTaxonomy(String name,
                               String className,
                               boolean details,                
                               boolean definition,           
                               int branchLevels){
        assert (m_isOpened):"TefImporter is not opened!";
        // Passing true only adds a Tef.Error.NoTaxonomy log entry when the named object is not a
        // taxonomy; the object is still exported.
        exportCategory(name, className, true, details, definition, branchLevels);

    }
    
    /**
     * Export the passed in category to the TEF xml file
     * @param name
     * @param className
     * @param details
     * @param definition
     * @param branchLevels
     */
    public void exportCategory(String name,
                               String className,
                               boolean details,           
                               boolean definition,           
                               int branchLevels){
        assert (m_isOpened):"TefImporter is not opened!";
        // No taxonomy check; a taxonomy named here is still written as a taxonomy element.
        exportCategory(name, className, false, details, definition, branchLevels);

    }

    //
    // private functions
    //
    
    /**
     * Export the passed in category to the TEF xml file
     * @param categoryName
     * @param categoryClass
     * @param taxonomyExpected
     * @param fDetail
     * @param fDefinition
     * @param iBranchLevels (-1 means all levels)
     */
    private void exportCategory(String categoryName,
                               String categoryClass,
                               boolean taxonomyExpected,
                               boolean fDetail,           
                               boolean fDefinition,           
                               int iBranchLevels){
        String strBranchLevels;
        // The value -1 is only shown as "all" in the log. In the recursion it counts down to -2,
        // -3 and so on, and never hits the stop value 0.
        if(iBranchLevels == -1){
            strBranchLevels = "all";
        } else {
            strBranchLevels = Integer.toString(iBranchLevels);
        }
        // Booleans become "true" or "false" for the log arguments.
        String strDetails = Boolean.valueOf(fDetail).toString();
        String strDefinition = Boolean.valueOf(fDefinition).toString();

        LogUtil.debug(this, "Tef.Info.BeginExportingCategory",
                      new String[] {categoryName, categoryClass, strBranchLevels, strDetails, strDefinition},
                      null);
        
        //
        // Prepare helpers
        //
        Hashtable oProgress = new Hashtable(11);
        oProgress.put("category", new Integer(0));
        oProgress.put(     "categoryLink", new Integer(0));
        oProgress.put(     "categorySkipped", new Integer(0));
        oProgress.put(     "categoryLinkSkipped", new Integer(0));
        // Holds only the name and class here; the recursive exportCategory resolves it to a
        // repository object through a session.
        CategoryInfo oCategoryInfo = new CategoryInfo(categoryName, categoryClass);
        
        // A null helper makes the first recursive level build the dm_category attribute helper
        // once and pass it down to every descendant.
        exportCategory(oCategoryInfo, taxonomyExpected, oProgress, iBranchLevels, fDetail, fDefinition, null);
        
        //
        // Report progress
        //
        Integer oCategoryExported = (Integer)oProgress.get("category");
        Integer oCategoryLinkExported = (Integer)oProgress.get("categoryLink");
        Integer oCategorySkipped = (Integer)oProgress.get("categorySkipped");
        Integer oCategoryLinkSkipped = (Integer)oProgress.get("categoryLinkSkipped");
        
        LogUtil.debug(this, "Tef.Info.EndExportingCategory",
                      new String[] {categoryName, categoryClass, oCategoryExported.toString(), oCategoryLinkExported.toString(),
                                     oCategorySkipped.toString(), oCategoryLinkSkipped.toString()},
                      null);
    }
    
    /**
     * Create a content handler based on the passed in TEF XML file name
     * @param strFileName
     * @return the content handler, with the document already started
     * @throws IOException
     * @throws SAXException
     */
    private ContentHandler getHandlerForOutput(String strFileName) throws IOException, SAXException {
        // The absolute path from open normally has a parent; missing directories are created
        // first, and a failed mkdirs becomes an IOException before any stream is opened.
        File oFile = new File(strFileName);
        File oParentFile = oFile.getParentFile();
        if(oParentFile != null &&
           !oParentFile.isDirectory() &&
           !oParentFile.mkdirs()){
            throw new IOException("Cannot create dir: "+oParentFile);
        }
        // Opened before the serializer exists, so a later failure in this method leaves it
        // assigned in the field.
        m_handlerStream = new FileOutputStream(oFile);
        // XML output method with indenting, one space per level and CRLF line ends; the encoding
        // is then changed to ISO-8859-1.
        OutputFormat oOutputFormat = new OutputFormat("XML", "UTF-8", true);
        oOutputFormat.setIndent(1);
        oOutputFormat.setIndenting(true);
        oOutputFormat.setLineSeparator(LINE_SEPARATOR);
        oOutputFormat.setEncoding(XML_OUTPUT_ENCODING);
        XMLSerializer oSerializer = new XMLSerializer(m_handlerStream, oOutputFormat);
        // The filter passes every event through to the serializer and mirrors the nesting in
        // m_openTags.
        XMLFilterImpl oHandler = new XMLFilterImpl(){
            // The name is pushed only after the serializer accepts the start tag, so a failed
            // start does not add a stack entry.
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException{
                super.startElement(uri, localName, qName, atts);
                m_openTags.add(qName);
            }
            public void endElement(String uri, String localName, String qName) throws SAXException{
                // Pops the last entry whatever qName is, which is correct only while calls stay
                // properly nested. Popping before forwarding means each call in closeOpenTags
                // shrinks the stack even if the serializer then throws.
                m_openTags.remove(m_openTags.size() - 1);
                super.endElement(uri, localName, qName);
            }
        };
        // The serializer receives the filtered events and writes them to m_handlerStream.
        oHandler.setContentHandler(oSerializer.asContentHandler());
        // The document is started here, so open only has to start the root element.
        oHandler.startDocument();
        return oHandler;
    }
    
    /**
     * Export the class with the specified name to the handler
     * @param strName
     * @param oHandler
     */
    private void exportClass(String strName, ContentHandler oHandler){
        // Depth before this class is written; with only the root open it is 1, so an unwind closes
        // everything under tef.
        int iDepth = m_openTags.size();
        IDfSession oDfSession = null;
        try{
            // Released in the finally block on every path, including the early return for an
            // unknown class.
            oDfSession = m_sessionMgr.getSession(m_docbaseName);

            //
            // Get the class info, and build an info instance if necessary
            //
            ClassInfo oClassInfo = ClassInfo.getClassInfo(strName);
            if(oClassInfo == null){
                oClassInfo = ClassInfo.putClassInfo(strName, oDfSession);
            }
            // A missing or invalid class writes nothing and is only logged.
            if(oClassInfo == null || !oClassInfo.isValid()){
                LogUtil.error(this, "Tef.Error.NoClass",
                              new String[] {strName},
                              null);
                return;
            }
            // The class object is fetched by the id stored in its ClassInfo, so its fields come
            // from the repository at export time.
            ICategoryClass oDfCategoryClass = (ICategoryClass)oDfSession.getObject(oClassInfo.getId());
            
            //
            // Export the class information
            //
            
            // begin class tag
            AttributesImpl oAttributes = new AttributesImpl();
            // Writes class with a name attribute. It holds details (source, targetAttribute, title
            // and a description text) and categoryDefaults with its four child elements.
            oAttributes.addAttribute("", "", "name", "CDATA", oDfCategoryClass.getObjectName());
            oHandler.startElement("", "", "class", oAttributes);
            oAttributes.clear();
                
            // begin details tag
            oAttributes.addAttribute("", "", "source", "CDATA", oDfCategoryClass.getSource());
            oAttributes.addAttribute("", "", "targetAttribute", "CDATA", oDfCategoryClass.getTargetAttribute());
            oAttributes.addAttribute("", "", "title", "CDATA", oDfCategoryClass.getTitle());
            oHandler.startElement("", "", "details", oAttributes);
            oAttributes.clear();

            // begin description tag
            oHandler.startElement("", "", "description", oAttributes);
            String str = oDfCategoryClass.getDescription();
            // The description is sent as character data; the serializer escapes markup characters.
            oHandler.characters(str.toCharArray(), 0, str.length());
            oHandler.endElement("", "", "description");
            
            // end details tag
            oHandler.endElement("", "", "details");
            oAttributes.clear();

            // begin categoryDefaults tag
            oHandler.startElement("", "", "categoryDefaults", oAttributes);
            oAttributes.clear();

            // begin impliedKeywordDefaults tag
            str = oDfCategoryClass.getImpliedKeywordConf();
            // When isXmlStringValid rejects the confidence, it is written as "off". Each setting
            // below falls back the same way.
            if(!TefDefs.isXmlStringValid(str)){
                str = "off";
            }
            oAttributes.addAttribute("", "", "confidence", "CDATA", str);
            // stem is true unless the "nostem" style is set, and phraseOrderExact is true unless
            // "random" is set. If neither style is set, both are written as true.
            TefDefs.setBooleanXmlAttribute(oAttributes, "stem", !oDfCategoryClass.isImpliedKeywordStyleSet("nostem"));
            TefDefs.setBooleanXmlAttribute(oAttributes, "phraseOrderExact", !oDfCategoryClass.isImpliedKeywordStyleSet("random"));
            oHandler.startElement("", "", "impliedKeywordDefaults", oAttributes);
            oHandler.endElement("", "", "impliedKeywordDefaults");
            oAttributes.clear();
            
            // begin keywordDefaults tag
            str = oDfCategoryClass.getKeywordConf();
            if(!TefDefs.isXmlStringValid(str)){
                str = "off";
            }
            oAttributes.addAttribute("", "", "confidence", "CDATA", str);
            // The same inversion as for implied keywords, using the class's keyword styles.
            TefDefs.setBooleanXmlAttribute(oAttributes, "stem", !oDfCategoryClass.isKeywordStyleSet("nostem"));
            TefDefs.setBooleanXmlAttribute(oAttributes, "phraseOrderExact", !oDfCategoryClass.isKeywordStyleSet("random"));
            oHandler.startElement("", "", "keywordDefaults", oAttributes);
            oHandler.endElement("", "", "keywordDefaults");
            oAttributes.clear();
            
            // begin evidencePropagation tag
            str = oDfCategoryClass.getEvidencePropagationType();
            if(!TefDefs.isXmlStringValid(str)){
                str = "off";
            }
            oAttributes.addAttribute("", "", "type", "CDATA", str);
            str = oDfCategoryClass.getEvidencePropagationConf();
            if(!TefDefs.isXmlStringValid(str)){
                str = "off";
            }
            oAttributes.addAttribute("", "", "confidence", "CDATA", str);
            oHandler.startElement("", "", "evidencePropagation", oAttributes);
            oHandler.endElement("", "", "evidencePropagation");
            oAttributes.clear();
            
            // begin categoryEvidenceDefaults tag
            str = oDfCategoryClass.getCategoryEvidenceConf();
            if(!TefDefs.isXmlStringValid(str)){
                str = "off";
            }
            oAttributes.addAttribute("", "", "confidence", "CDATA", str);
            oHandler.startElement("", "", "categoryEvidenceDefaults", oAttributes);
            oHandler.endElement("", "", "categoryEvidenceDefaults");
            
            // end categoryDefaults tag
            oHandler.endElement("", "", "categoryDefaults");

            // end class tag
            oHandler.endElement("", "", "class");
            
        } catch(DfException e){
            // Ends every element this call opened, such as class, details or description, so later
            // exports nest correctly under tef.
            closeOpenTags(iDepth);
            LogUtil.error(this, "Tef.Error.Exception",
                          null,
                          e);
        } catch(SAXException e){
            closeOpenTags(iDepth);
            LogUtil.error(this, "Tef.Error.Exception",
                          null,
                          e);
        } finally {
            // Also runs after the early return and after either catch, so each exportClass call
            // gives back its session.
            m_sessionMgr.release(oDfSession);
        }
    }
    
    /**
     * Export the passed in category to the TEF xml file
     * @param oCategoryInfo
     * @param taxonomyExpected
     * @param oProgress
     * @param iRemainingBranchLevels
     * @param fDetails
     * @param fDefinitions
     * @param oCatAttrHelper (created on first use if null)
     */
    private void exportCategory(CategoryInfo oCategoryInfo,
                               boolean taxonomyExpected,
                               Hashtable oProgress,
                               int iRemainingBranchLevels,
                               boolean fDetails,           
                               boolean fDefinitions,
                               SubtypeAttributeHelper oCatAttrHelper){
        
        // A zero level count writes nothing and counts nothing. Branch level 1 exports only the
        // named category, and 2 exports it plus its direct children.
        if(iRemainingBranchLevels == 0){
            return;
        }

        // Stays null unless more levels remain, and then the children are not visited.
        Vector oChildIds = null;
        // Saved before this category's element is started, so an unwind also ends this category's
        // own element.
        int iDepth = m_openTags.size();
        
        IDfSession oDfSession = null;
        // Catches failures from the whole method, including the end tag and link writing after the
        // session is released. Failures inside child calls are handled by those calls.
        try{
        // Declared outside the inner try because the end tag is written after the children, once
        // the session is released.
        String strObjectType;
        try{
            oDfSession = m_sessionMgr.getSession(m_docbaseName);

            //
            // Get the ICategory instance
            //
            ICategory oDfCategory = oCategoryInfo.getCategory(oDfSession);
            int iStatus = oCategoryInfo.getStatus();
            // An unresolved category is counted as skipped and writes no element; the finally
            // block still releases the session.
            if(iStatus != CategoryInfo.kiCategoryFound){
                LogUtil.error(this, "Tef.Error.NoCategory",
                              new String[] {oCategoryInfo.getName(), oCategoryInfo.getClassName()},
                              null);
                TefDefs.incrementProgressValue(oProgress, "categorySkipped");
                return;
            }
    
            //
            // Check for potential issues
            //
            boolean fTaxonomy = ITaxonomy.class.isInstance(oDfCategory);
            // Only logged; the object is still exported, as whichever kind it really is.
            if(taxonomyExpected && !fTaxonomy){
                LogUtil.error(this, "Tef.Error.NoTaxonomy",
                              new String[] {oCategoryInfo.getName(), oCategoryInfo.getClassName()},
                              null);
            }

            //
            // Initialize our subtype attribute helper instances
            //
            if(oCatAttrHelper == null){
                IDfType oCatType = oDfSession.getType("dm_category");
                oCatAttrHelper = new SubtypeAttributeHelper();
                oCatAttrHelper.initialize(oCatType);
            }
            
            //
            // Get the extended attributes
            //
            SubtypeAttrInfo oExtendedAttrInfo[] = null;
            // A taxonomy gets a new helper initialised from dm_taxonomy, which is not shared like
            // the category helper.
            if(fTaxonomy){
                SubtypeAttributeHelper oTaxAttrHelper = new SubtypeAttributeHelper();
                IDfType oTaxType = oDfSession.getType("dm_taxonomy");
                oTaxAttrHelper.initialize(oTaxType);
                String strTaxSubtype = oCategoryInfo.getType();
                IDfType oTaxSubtype = oDfSession.getType(strTaxSubtype);
                // The attributes the helper reports for the object's own type, measured against
                // the base type it was initialised with. They are written only when details are
                // requested.
                oExtendedAttrInfo = oTaxAttrHelper.getAttributes(oTaxSubtype);
            } else {
                String strCatSubtype = oCategoryInfo.getType();
                IDfType oCatSubtype = oDfSession.getType(strCatSubtype);
                oExtendedAttrInfo = oCatAttrHelper.getAttributes(oCatSubtype);
            }
            
            //
            // Check to see if the category has more than one parent
            //
            Vector oParents = m_taxMgr.getParentIdList(oDfCategory);
            boolean fMultiParent = oParents.size() > 1;
            if(fMultiParent){
                m_multiParentCategories.put(oCategoryInfo.getCategoryId(), oCategoryInfo);
            }

            //
            // Find the class definition
            //
            String strClassName = oCategoryInfo.getClassName();
            ClassInfo oClassInfo = ClassInfo.getClassInfo(strClassName);
            if(oClassInfo == null){
                oClassInfo = ClassInfo.putClassInfo(strClassName, oDfSession);
                if(oClassInfo == null){
                    LogUtil.error(this, "Tef.Error.NoClassForCategory",
                                  new String[] {oCategoryInfo.getName(), oCategoryInfo.getClassName()},
                                  null);
                    TefDefs.incrementProgressValue(oProgress, "categorySkipped");
                    return;
                }
            }
            
            //
            // Write out this category to the TEF XML file
            //
            AttributesImpl oAttributes = new AttributesImpl();
            // Whichever name is chosen here is also used for the matching end tag after the
            // children.
            strObjectType = fTaxonomy ? "taxonomy" : "category";
            
            // begin category tag
            oAttributes.clear();
            oAttributes.addAttribute("", "", "name", "CDATA", oCategoryInfo.getName());
            oAttributes.addAttribute("", "", "className", "CDATA", oCategoryInfo.getClassName());
            oAttributes.addAttribute("", "", "type", "CDATA", oCategoryInfo.getType());
            // The repository object id becomes internalId, the same value categoryLink elements
            // use for a multi-parent category.
            String str = oDfCategory.getObjectId().getId();
            oAttributes.addAttribute("", "", "internalId", "CDATA", str);
            if(fTaxonomy){
                oAttributes.addAttribute("", "", "taxonomyVersion", "CDATA",
                                oDfCategory.getString("taxonomy_version"));
            }
            // This element stays open across the details, the definition, every child export and
            // every link, and is ended near the end of the method.
            m_handler.startElement("", "", strObjectType, oAttributes);

            //
            // Handle the details
            //
            if(fDetails){
                // begin details tag
                oAttributes.clear();
                str = oDfCategory.getTitle();
                oAttributes.addAttribute("", "", "title", "CDATA", str);
                m_handler.startElement("", "", "details", oAttributes);
                
                // begin description tag
                oAttributes.clear();
                m_handler.startElement("", "", "description", oAttributes);
                str = oDfCategory.getDescription();
                m_handler.characters(str.toCharArray(), 0, str.length());
                m_handler.endElement("", "", "description");
                
                // begin owners tag
                oAttributes.clear();
                m_handler.startElement("", "", "owners", oAttributes);
                // One empty owner element per value of the repeating category_owner attribute;
                // with no values, owners is empty.
                int numOwners = oDfCategory.getValueCount("category_owner");
                for(int i=0; i<numOwners; i++){
                    String owner = oDfCategory.getRepeatingString("category_owner", i);
                    
                    // begin owner tag
                    oAttributes.clear();
                    oAttributes.addAttribute("", "", "name", "CDATA", owner);
                    m_handler.startElement("", "", "owner", oAttributes);
                    m_handler.endElement("", "", "owner");
                }
                m_handler.endElement("", "", "owners");
                
                // begin operations tag
                oAttributes.clear();
                m_handler.startElement("", "", "operations", oAttributes);
                // Each allowed operation is a string in the vector and becomes the type of one
                // operation element.
                Vector oOperations = oDfCategory.getAllowedOperations();
                int iSize = oOperations.size();
                for (int i = 0; i < iSize; i++){
                    // begin operation tag
                    oAttributes.clear();
                    oAttributes.addAttribute("", "", "type", "CDATA", (String)oOperations.elementAt(i));
                    m_handler.startElement("", "", "operation", oAttributes);
                    m_handler.endElement("", "", "operation");
                }
                m_handler.endElement("", "", "operations");
                
                // begin languageInfo tag
                oAttributes.clear();
                m_handler.startElement("", "", "languageInfo", oAttributes);
                ILanguageInfo oLanguageInfo = oDfCategory.getLanguageInfo();
                Enumeration oSupportedLanguages = oLanguageInfo.getSupportedLanguages();
                Enumeration oTranslatedNames = oLanguageInfo.getTranslatedNames();
                // Languages and translated names are paired by position. The loop stops when
                // either runs out, so extra entries in the longer one are not written.
                while(oSupportedLanguages.hasMoreElements() &&
                      oTranslatedNames.hasMoreElements()){
                    // begin supportedLanguage tag
                    oAttributes.clear();
                    oAttributes.addAttribute("", "", "languageCode", "CDATA", (String)oSupportedLanguages.nextElement());
                    oAttributes.addAttribute("", "", "translatedName", "CDATA", (String)oTranslatedNames.nextElement());
                    m_handler.startElement("", "", "supportedLanguage", oAttributes);
                    m_handler.endElement("", "", "supportedLanguage");
                }
                m_handler.endElement("", "", "languageInfo");
                
                //
                // Add in extended attribute values
                //
                int iExtendedAttrInfoSize = oExtendedAttrInfo.length;
                // With no extended attributes, the extended_attributes wrapper is not written at
                // all.
                if(iExtendedAttrInfoSize > 0){
                    // begin extended_attributes tag
                    oAttributes.clear();
                    m_handler.startElement("", "", "extended_attributes", oAttributes);
                    
                    for(int i=0; i<iExtendedAttrInfoSize; i++){
                        SubtypeAttrInfo oAttrInfo = oExtendedAttrInfo[i];
                        
                        // begin attribute tag
                        oAttributes.clear();
                        String name = oAttrInfo.getName();
                        oAttributes.addAttribute("", "", "name", "CDATA", name);
                        int type = oAttrInfo.getType();
                        m_handler.startElement("", "", "attribute", oAttributes);
                        
                        //
                        // Write out all the values associated with this attribute
                        //
                        int iValueCount = oDfCategory.getValueCount(name);
                        for(int j=0; j<iValueCount; j++){
                            String strValue;
                            // attribute types: 0 boolean, 1 integer, 2 string, 3 id, 4 time, 5 double
                            switch (type){
                            case IDfAttr.DM_BOOLEAN:
                                boolean fValue = oDfCategory.getRepeatingBoolean(name, j);
                                // Booleans become "true" or "false"; ints and doubles use their
                                // standard Java string forms, for example 3 and 0.5.
                                strValue = Boolean.valueOf(fValue).toString();
                                break;
                            case IDfAttr.DM_ID:
                                IDfId idValue = oDfCategory.getRepeatingId(name, j);
                                // Ids are written as their string form from IDfId.getId.
                                strValue = idValue.getId();
                                break;
                            case IDfAttr.DM_INTEGER:
                                int iValue = oDfCategory.getRepeatingInt(name, j);
                                strValue = Integer.valueOf(iValue).toString();
                                break;
                            case IDfAttr.DM_STRING:
                                strValue = oDfCategory.getRepeatingString(name, j);
                                break;
                            case IDfAttr.DM_TIME:
                                IDfTime tValue = oDfCategory.getRepeatingTime(name, j);
                                Date oDate = tValue.getDate();
                                // A time with no date is written as "nulldate". Otherwise
                                // Date.toString writes it in the JVM's default time zone.
                                if(oDate == null){
                                    strValue = "nulldate";
                                } else {
                                    strValue = oDate.toString();
                                }
                                break;
                            case IDfAttr.DM_DOUBLE:
                                double dValue = oDfCategory.getRepeatingDouble(name, j);
                                strValue = Double.valueOf(dValue).toString();
                                break;
                            default:
                                strValue = null;
                                break;
                            }

                            // begin value tag
                            oAttributes.clear();
                            m_handler.startElement("", "", "value", oAttributes);
                            m_handler.characters(strValue.toCharArray(), 0, strValue.length());
                            m_handler.endElement("", "", "value");
                        }
                        
                        m_handler.endElement("", "", "attribute");
                    }
                    m_handler.endElement("", "", "extended_attributes");
                    
                }
                
                // end details tag
                m_handler.endElement("", "", "details");
            }
            
            //
            // Handle definitions
            //
            if(fDefinitions){
                // A definition of type "none" still writes a definition element with thresholds,
                // but no evidence sets and no qualifiers.
                ICategoryDefinition oDfCategoryDefinition = oDfCategory.getDefinition();
                boolean fNoDefinition = oDfCategoryDefinition.getDefinitionType().equals("none");
                
                // begin definition tag
                oAttributes.clear();
                // Both thresholds are always written; keywordLanguage only appears when
                // language_code passes isXmlStringValid.
                TefDefs.setIntegerXmlAttribute(oAttributes, "candidateThreshold", oDfCategoryDefinition.getCandidateThreshold());
                TefDefs.setIntegerXmlAttribute(oAttributes, "onTargetThreshold", oDfCategoryDefinition.getOnTargetThreshold());
                String language_code = oDfCategory.getString("language_code");
                if(TefDefs.isXmlStringValid(language_code)){
                    oAttributes.addAttribute("", "", "keywordLanguage", "CDATA", language_code);
                }
                m_handler.startElement("", "", "definition", oAttributes);
                
                //
                // Handle evidence sets and evidence elements
                //
                boolean fTurnOffImpliedEvidence = false;
                if(!fNoDefinition){
                    Vector oEvidenceSets = oDfCategoryDefinition.getEvidenceSets();
                    
                    // begin evidence tag
                    oAttributes.clear();
                    int iSize = oEvidenceSets.size();
                    IEvidenceSet oFirstEvidenceSet = null;
                    boolean fImpliedKeywordElementFound = false;
                    boolean fEvidencePropagationElementFound = false;
                    // Only the first evidence set is checked for elements that match the class
                    // defaults; later sets are written as they are.
                    if(iSize > 0){
                        oFirstEvidenceSet = (IEvidenceSet)oEvidenceSets.elementAt(0);
                        Vector oEvidenceElements = oFirstEvidenceSet.getEvidence();
                        boolean fDefaultIsImpliedKeywordStem = oClassInfo.isImpliedKeywordStem();
                        boolean fDefaultIsImpliedKeywordPhraseOrderExact = oClassInfo.isImpliedKeywordPhraseOrderExact();
                        String strDefaultEvidencePropType = oClassInfo.getEvidencePropType();
                        int iSetSize = oEvidenceElements.size();
                        // Elements matching the class defaults become attributes of the evidence tag
                        // and are removed from the first evidence set
                        for(int i=0; i<iSetSize; i++){
                            boolean fInheritedEvidenceElement = false;
                            IEvidenceElement oEvidenceElement = (IEvidenceElement)oEvidenceElements.elementAt(i);
                            String strType = oEvidenceElement.getType();
                            str = oEvidenceElement.getValue();
                            // Only a keyword with value "@implied" whose stem and phrase-order
                            // flags both equal the class defaults is folded into impliedKeyword. A
                            // mismatched one stays and is written as an ordinary keyword.
                            if(!fImpliedKeywordElementFound && strType.equals("keyword")){
                                if(str.equals("@implied")){
                                    boolean fStem = oEvidenceElement.isKeywordStemmed();
                                    boolean fPhraseOrderExact = oEvidenceElement.isKeywordPhraseOrderExact();
                                    if((fStem == fDefaultIsImpliedKeywordStem) &&
                                        (fPhraseOrderExact == fDefaultIsImpliedKeywordPhraseOrderExact)){
                                        oAttributes.addAttribute("", "", "impliedKeyword", "CDATA",
                                            oEvidenceElement.getConfidence());
                                        fImpliedKeywordElementFound = true;
                                        fInheritedEvidenceElement = true;
                                    }
                                }
                            } else if(!fEvidencePropagationElementFound && 
                                      strType.equals("category")){
                                // A category element counts only when its value is "@child" or
                                // "@parent" and equals the class's default propagation type. For
                                // example, "@child" with a default of "@parent" stays an ordinary
                                // element.
                                if((str.equals("@child") || str.equals("@parent")) && str.equals(strDefaultEvidencePropType)){
                                    oAttributes.addAttribute("", "", "evidencePropagation", "CDATA",oEvidenceElement.getConfidence());
                                    fEvidencePropagationElementFound = true;
                                    fInheritedEvidenceElement = true;
                                }
                            }

                            // Removing at i and stepping i back re-examines the element that
                            // shifted into slot i. For [A, @implied, B], removing slot 1 gives [A,
                            // B] and the next check is B.
                            if(fInheritedEvidenceElement){
                                oEvidenceElements.remove(i);
                                i--;
                                iSetSize--;
                                // Once both defaults are found the scan ends, since each can match
                                // only once.
                                if(fImpliedKeywordElementFound && fEvidencePropagationElementFound){
                                    break;
                                }
                            }
                            
                        }
                        // If no matching element was found, the feature is written explicitly as
                        // "off" on the evidence element.
                        if(!fImpliedKeywordElementFound){
                            oAttributes.addAttribute("", "", "impliedKeyword", "CDATA","off");
                        }
                        if(!fEvidencePropagationElementFound){
                            oAttributes.addAttribute("", "", "evidencePropagation", "CDATA","off");
                        }
                        m_handler.startElement("", "", "evidence", oAttributes);
                        
                        for(int i=0; i<iSize; i++){
                            oAttributes.clear();
                            
                            // begin evidenceSet tag
                            IEvidenceSet oEvidenceSet;
                            // The first set reuses the object already scanned above. The loop
                            // below reads its getEvidence() again to write the keyword and
                            // categoryEvidence children.
                            if(i==0){
                                oEvidenceSet = oFirstEvidenceSet;
                            } else {
                                oEvidenceSet = (IEvidenceSet)oEvidenceSets.elementAt(i);
                            }
                            m_handler.startElement("", "", "evidenceSet", oAttributes);
                            
                            oEvidenceElements = oEvidenceSet.getEvidence();
                            iSetSize = oEvidenceElements.size();
                            // Two passes over each set: every keyword element is written first,
                            // then every categoryEvidence element, whatever the stored order.
                            // Other element types are skipped.
                            for(int j=0; j<iSetSize; j++){
                                IEvidenceElement oEvidenceElement = (IEvidenceElement)oEvidenceElements.elementAt(j);
                                String strType = oEvidenceElement.getType();
                                if(strType.equals("keyword")){
                                    oAttributes.clear();
                                    oAttributes.addAttribute("", "", "name", "CDATA",oEvidenceElement.getValue());
                                    oAttributes.addAttribute("", "", "confidence", "CDATA",oEvidenceElement.getConfidence());
                                    TefDefs.setBooleanXmlAttribute(oAttributes, "stem", oEvidenceElement.isKeywordStemmed());
                                    TefDefs.setBooleanXmlAttribute(oAttributes, "phraseOrderExact",
                                                           oEvidenceElement.isKeywordPhraseOrderExact());
                                    // begin keyword tag
                                    m_handler.startElement("", "", "keyword", oAttributes);
                                    m_handler.endElement("", "", "keyword");
                                }
                            }
                            
                            for(int j=0; j<iSetSize; j++){
                                IEvidenceElement oEvidenceElement = (IEvidenceElement)oEvidenceElements.elementAt(j);
                                String strType = oEvidenceElement.getType();
                                if(strType.equals("category")){
                                    oAttributes.clear();
                                    str = oEvidenceElement.getValue();
                                    boolean fCatEvidValid = false;
                                    // "@child" and "@parent" are written by name. Any other value
                                    // is looked up as a category id with generateName. If the
                                    // lookup fails, the element is logged and left out while the
                                    // rest of the set is still written.
                                    if(str.equals("@child") || str.equals("@parent")){
                                        oAttributes.addAttribute("", "", "name", "CDATA", str);
                                        fCatEvidValid = true;
                                    } else {
                                        CategoryInfo oEvidCategoryInfo = new CategoryInfo(str);
                                        int iEvidStatus = oEvidCategoryInfo.generateName(oDfSession);
                                        if(iEvidStatus == CategoryInfo.kiCategoryFound){
                                            oAttributes.addAttribute("", "", "name", "CDATA", oEvidCategoryInfo.getName());
                                            oAttributes.addAttribute("", "", "className", "CDATA", oEvidCategoryInfo.getClassName());
                                            fCatEvidValid = true;
                                        } else {
                                            LogUtil.error(this, "Tef.Error.NoCategoryEvidence",
                                                          new String[] {oCategoryInfo.getName(), oCategoryInfo.getClassName()},
                                                          null);
                                        }
                                    }
                                    
                                    if(fCatEvidValid){
                                        oAttributes.addAttribute("", "", "confidence", "CDATA",oEvidenceElement.getConfidence());
                                        m_handler.startElement("", "", "categoryEvidence", oAttributes);
                                        m_handler.endElement("", "", "categoryEvidence");
                                    }
                                }
                            }
                            m_handler.endElement("", "", "evidenceSet");
                        }
                        
                        // end evidence tag
                        m_handler.endElement("", "", "evidence");
                    } else {
                        // A definition with zero evidence sets is handled the same as one of type
                        // "none".
                        fTurnOffImpliedEvidence = true;
                    }
                    
                } else {
                    fTurnOffImpliedEvidence = true;
                }
                // Only non-taxonomy categories get this empty evidence element with both features
                // "off"; taxonomies without evidence write none.
                if(fTurnOffImpliedEvidence && !fTaxonomy){
                    // begin evidence tag
                    oAttributes.clear();
                    oAttributes.addAttribute("", "", "impliedKeyword", "CDATA", "off");
                    oAttributes.addAttribute("", "", "evidencePropagation", "CDATA", "off");
                    m_handler.startElement("", "", "evidence", oAttributes);
                    
                    // end evidence tag
                    m_handler.endElement("", "", "evidence");
                }
                
                //
                // Handle qualifier set
                //
                if(!fNoDefinition){
                    IQualifierSet oQualifierSet = oDfCategoryDefinition.getQualifiers();
                    // begin qualifiers tag
                    oAttributes.clear();
                    m_handler.startElement("", "", "qualifiers", oAttributes);
                    
                    Vector oQualifiers;
                    try {
                        oQualifiers = oQualifierSet.getQualifiers();
                    } catch (QualifierException e) {
                        throw new DfException(e.getMessage(), e);
                    }
                    int iSize = oQualifiers.size();
                    for(int i=0; i<iSize; i++){
                        IQualifier oQualifier = (IQualifier)oQualifiers.elementAt(i);
                        // begin qualifier tag
                        oAttributes.clear();
                        oAttributes.addAttribute("", "", "tag", "CDATA",oQualifier.getTag());
                        oAttributes.addAttribute("", "", "operation", "CDATA",oQualifier.getOperation());
                        oAttributes.addAttribute("", "", "value", "CDATA",oQualifier.getValue());
                        m_handler.startElement("", "", "qualifier", oAttributes);
                        m_handler.endElement("", "", "qualifier");
                    }
                    
                    // end qualifiers tag
                    m_handler.endElement("", "", "qualifiers");
                }
                
                // end definition tag
                m_handler.endElement("", "", "definition");
                
            }
            
            //
            // Recurse into the children unless we reach the end of the hierarchy
            //
            iRemainingBranchLevels--;
            if(iRemainingBranchLevels != 0){
                oChildIds = m_taxMgr.getChildIdList(oDfCategory);
            }
        
        } finally {
            m_sessionMgr.release(oDfSession);
        }

        //
        // Process all children only when the current session is released.
        // We do this to avoid having many _open_ sessions at any given time
        //
        if(oChildIds != null){
            int iNumChildren = oChildIds.size();
            //
            // Full export the children that are not known multi-parent categories
            //
            int i = 0;
            // Children not yet in the multi-parent map are exported in full and removed from the
            // list, and known ones are skipped. For [c1, c2, c3] with only c2 known, c1 and c3 are
            // exported, leaving [c2].
            while(i < iNumChildren){
                String strChildId = (String)oChildIds.elementAt(i);
                CategoryInfo oChildCategoryInfo = (CategoryInfo)m_multiParentCategories.get(strChildId);
                if(oChildCategoryInfo == null){
                    oChildCategoryInfo = new CategoryInfo(strChildId);
                    // Child calls get the already decremented level and the shared progress and
                    // helper. A child that turns out to have several parents adds itself to the
                    // map during this call.
                    exportCategory(oChildCategoryInfo, false, oProgress, iRemainingBranchLevels, fDetails, fDefinitions, oCatAttrHelper);
                    oChildIds.remove(i);
                    iNumChildren--;
                } else {
                    i++;
                }
            }
            
            //
            // Only write out links for multi-parent categories
            //
            iNumChildren = oChildIds.size();
            // Only ids found in the map remain in the list, so each lookup here returns the
            // CategoryInfo stored when that category was exported.
            for(int i1=0; i1<iNumChildren; i1++){
                String strChildId = (String)oChildIds.elementAt(i1);
                CategoryInfo oChildCategoryInfo = (CategoryInfo)m_multiParentCategories.get(strChildId);
                exportCategoryLink(oChildCategoryInfo, oProgress);
            }
        }
        
        // end category tag
        m_handler.endElement("", "", strObjectType);
        
        //
        // Report progress (per 100 categories)
        //
        int iCategoryCount = TefDefs.incrementProgressValue(oProgress, "category");
        if((iCategoryCount % 100) == 0){
            LogUtil.debug(this, "Tef.Info.ProcessingCategoriesStatus",
                          new String[] {String.valueOf(iCategoryCount), oCategoryInfo.getName(), oCategoryInfo.getClassName()},
                          null);
        }
        
        } catch(DfException e){
            // Unwinds to the depth saved on entry, ending this category's element and anything
            // inside it, then counts the category as skipped. The parent then goes on with its
            // other children.
            closeOpenTags(iDepth);
            if(oCategoryInfo == null){
                LogUtil.error(this, "Tef.Error.Exception",
                              null,
                              e);
            } else{
                LogUtil.error(this, "Tef.Error.ExceptionDuringCategory - Name: \"{0}\" Class \"{1}\".",
                    new String[] {oCategoryInfo.getName(), oCategoryInfo.getClassName()},
                    e);
            }
            TefDefs.incrementProgressValue(oProgress, "categorySkipped");
        } catch(SAXException e){
            // Same recovery as for repository errors: unwind, log and count as skipped.
            closeOpenTags(iDepth);
            if(oCategoryInfo == null){
                LogUtil.error(this, "Tef.Error.Exception",
                              null,
                              e);
            } else{
                LogUtil.error(this, "Tef.Error.ExceptionDuringCategory - Name: \"{0}\" Class \"{1}\".",
                    new String[] {oCategoryInfo.getName(), oCategoryInfo.getClassName()},
                    e);
            }
            TefDefs.incrementProgressValue(oProgress, "categorySkipped");
        }
    }
    
    /**
     * Export a category link to the TEF xml file
     * @param oCategoryInfo
     * @param oProgress
     */
    private void exportCategoryLink(CategoryInfo oCategoryInfo, Hashtable oProgress){
        // Writes an empty categoryLink element naming a category that was already exported in full
        // elsewhere in this file. internalId ties the link to that element.
        try{
            AttributesImpl oAttributes = new AttributesImpl();
            oAttributes.addAttribute("", "", "name", "CDATA", oCategoryInfo.getName());
            oAttributes.addAttribute("", "", "className", "CDATA", oCategoryInfo.getClassName());
            oAttributes.addAttribute("", "", "internalId", "CDATA", oCategoryInfo.getCategoryId());

            // begin categoryLink tag
            m_handler.startElement("", "", "categoryLink", oAttributes);
            
            // end categoryLink tag
            m_handler.endElement("", "", "categoryLink");
                
            //
            // Report progress
            //
            TefDefs.incrementProgressValue(oProgress, "categoryLink");
            
        } catch(SAXException e){
            LogUtil.error(this, "Tef.Error.ExceptionDuringCategory - Name: \"{0}\" Class \"{1}\".",
                          new String[] {oCategoryInfo.getName(), oCategoryInfo.getClassName()},
                          e);
            // A failed link is counted apart from skipped categories and is not unwound here.
            TefDefs.incrementProgressValue(oProgress, "categoryLinkSkipped");
        }
    }
    
    /**
     * End the elements opened beyond the given depth
     * @param iDepth
     */
    private void closeOpenTags(int iDepth){
        // Each endElement pops one entry through the filter, so the loop ends when the depth is
        // back to iDepth. For example, with tef, category and details open and iDepth 1, details
        // and then category are ended.
        try{
            while(m_openTags.size() > iDepth){
                m_handler.endElement("", "", (String)m_openTags.lastElement());
            }
        } catch(SAXException e){
            // A failure while unwinding stops the loop at that point and is only logged.
            LogUtil.error(this, "Tef.Error.Exception",
                          null,
                          e);
        }
    }
    

}
