/*
 * Reads an XML document of TEF class, taxonomy and category elements and creates matching objects
 * in a docbase, using sessions from the configuration manager's session manager. open() parses the
 * file and caches configuration values. addClass, addTaxonomy and addCategory then select elements
 * by XPath and create each object, recursing into nested categories and category links when a
 * branch is requested. References that cannot be resolved yet are queued and retried once in
 * close(): category links to absent categories, and category evidence naming absent categories.
 * Default thresholds pass from a taxonomy to the categories under it through two instance fields,
 * so parents are handled before their children.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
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
import com.seldevia.ci.imp.helper.CategoryInfo;
import com.seldevia.ci.imp.helper.CategoryLinkInfo;
import com.seldevia.ci.imp.helper.ClassInfo;
import com.seldevia.ci.imp.helper.TefDefs;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Importer with an open/close lifecycle. Every public add method asserts that open() has run.
 * close() drains the retry queues and nulls every field open() set, then resets m_isOpened, so
 * open() may be called again afterwards.
 */
class TefImporterImpl implements TefImporter {

    /**
     * Used only by setDefaultThresholdsForCategoryBranch, to find which taxonomies contain a
     * parent category.
     */
    private ITaxonomyMgr m_taxMgr;
    /**
     * Source of object types, folder paths, the docbase name and the session manager; it is read
     * only inside open().
     */
    private IConfigurationMgr m_configMgr;
    private File m_tefXml;
    /**
     * Passed unchanged to TefDefs.getDocumentForInput when the file is parsed; what it changes
     * about parsing is decided there.
     */
    private boolean m_useSchemaInXml;
    /**
     * Checked only by assert statements, which the JVM skips unless assertions are enabled.
     */
    private boolean m_isOpened;
    /**
     * Object type for a new category whose element has no type attribute that passes
     * TefDefs.isXmlStringValid.
     */
    private String m_defaultCategoryType = null;
    /**
     * Object type for a new taxonomy whose element has no type attribute that passes
     * TefDefs.isXmlStringValid.
     */
    private String m_defaultTaxonomyType = null;
    /**
     * Folder path whose folder id becomes the link target of every new taxonomy.
     */
    private String m_taxonomyLocation = null;
    /**
     * Prefix for the class lookup: a class named N is looked for at this path plus "/N" before a
     * new one is created.
     */
    private String m_classLocation = null;
    private String m_docbaseName = null;
    /**
     * Category links whose target category did not exist yet when first met; close() retries each
     * one once with a shared session.
     */
    private Vector<CategoryLinkInfo> m_unresolvedCatLinks = null;
    /**
     * Category elements whose category evidence named a category not yet in the docbase; close()
     * rebuilds their definitions with the final-attempt flag set.
     */
    private Vector<Element> m_unresolvedCatEvids = null;
    private IDfSessionManager m_sessionMgr = null;
    private Document m_tefDocument = null;
    /**
     * Thresholds that categories inherit when their definition gives none. They are set from a
     * taxonomy's definition while that taxonomy is processed, or from the parent's taxonomy by
     * setDefaultThresholdsForCategoryBranch before addCategory imports anything.
     */
    private int m_defaultCandidateThreshold;
    private int m_defaultOnTargetThreshold;

    /**
     * Only stores its inputs; no file access and no configuration lookup happens until open().
     */
    TefImporterImpl(
            File tefXml,
            boolean useSchemaInXml,
            IConfigurationMgr configMgr,
            ITaxonomyMgr taxMgr) {
        m_taxMgr = taxMgr;
        m_configMgr = configMgr;
        m_tefXml = tefXml;
        m_useSchemaInXml = useSchemaInXml;
        m_isOpened = false;
    }

    //*********************************************************************
    // TefImporter Implementation
    //*********************************************************************

    public void open()
        throws
            IOException,
            ParserConfigurationException,
            SAXException,
            CiException {
        // Parses the TEF file first, then copies the configuration values into fields so later
        // calls don't query the configuration manager again. try-with-resources closes the stream
        // even when parsing throws; on any exception m_isOpened stays false.
        assert (!m_isOpened) : "TefImporter is already opened!";

        // parse the xml for Tef into a document
        try (FileInputStream oInputStream = new FileInputStream(m_tefXml)) {
            m_tefDocument = TefDefs.getDocumentForInput(
                    new InputSource(oInputStream),
                    m_useSchemaInXml,
                    false);
        }

        // These values are fixed for the rest of the run; a configuration change made after open()
        // is not seen until the next open().
        m_defaultCategoryType = m_configMgr.getCategoryObjectType();
        m_defaultTaxonomyType = m_configMgr.getTaxonomyObjectType();
        m_taxonomyLocation = m_configMgr.getRootCategoryPath();
        m_classLocation = m_configMgr.getClassesAdminPath();
        m_docbaseName = m_configMgr.getDocbaseName();
        m_sessionMgr = m_configMgr.getSessionMgr(false);
        // New retry queues on every open, so entries never carry over from one import run to the
        // next.
        m_unresolvedCatLinks = new Vector<CategoryLinkInfo>();
        m_unresolvedCatEvids = new Vector<Element>();

        m_isOpened = true;
    }

    /**
     * Retries the deferred work from the add calls in a fixed order: first the queued category
     * links, then the queued category definitions. A single session is used for both. The four
     * counters are logged in finally, so a summary appears even when a DfException ends the
     * retries early. Afterwards every field open() set is nulled.
     */
    public void close() {
        assert (m_isOpened) : "TefImporter is not opened!";

        // When both queues are empty, no session is taken and only the field reset below runs.
        if ((!m_unresolvedCatLinks.isEmpty()) || (!m_unresolvedCatEvids.isEmpty())) {
            LogUtil.debug(this, "Tef.Info.BeginAddCleanup", null, null);

            IDfSession oDfSession = null;
            // Each counter is seeded with zero so the final log can call toString on every value
            // without meeting a null.
            Hashtable<String, Integer> oProgress = new Hashtable<String, Integer>(11);
            oProgress.put("categoryLink", 0);
            oProgress.put("categoryLinkSkipped", 0);
            oProgress.put("categoryFinished", 0);
            oProgress.put("categoryUnfinished", 0);

            try {
                // If a DfException escapes either loop, the entries not yet removed are dropped
                // when the queues are nulled below, and they are never retried.
                oDfSession = m_sessionMgr.getSession(m_docbaseName);

                while (!m_unresolvedCatLinks.isEmpty()) {
                    // remove(0) drains the queue from the front, so links are retried in the order
                    // they were queued.
                    CategoryLinkInfo oCategoryLinkInfo = m_unresolvedCatLinks.remove(0);

                    addCategoryLink2(oCategoryLinkInfo,
                                     oDfSession,
                                     oProgress);
                }

                while (!m_unresolvedCatEvids.isEmpty()) {
                    Element oCategory = m_unresolvedCatEvids.remove(0);

                    // Only the element was queued, so whether it is a taxonomy is worked out again
                    // from its tag name.
                    boolean fIsTaxonomy = oCategory.getTagName().equals("taxonomy");
                    // Null is passed as the parent class name; what is left to identify the class
                    // is the element's own className attribute, which addCategoryInternal2 fills
                    // in before queuing.
                    CategoryInfo oCategoryInfo = new CategoryInfo(oCategory, null);
                    ICategory oDfCategory = oCategoryInfo.getCategory(oDfSession);

                    // The category was saved during the first pass. Any status other than
                    // kiCategoryFound means it cannot be reloaded, so it is counted as unfinished
                    // and skipped.
                    if (oCategoryInfo.getStatus() != CategoryInfo.kiCategoryFound) {
                        LogUtil.error(this,
                                "Tef.Error.NoCategory",
                                new String[] {
                                    oCategoryInfo.getName(),
                                    oCategoryInfo.getClassName() },
                                    null);
                        TefDefs.incrementProgressValue(oProgress, "categoryUnfinished");
                        continue;
                    }

                    String strClassName = oCategoryInfo.getClassName();
                    // When the class cache has no entry for this name, putClassInfo is given the
                    // session to fill one.
                    ClassInfo oClassInfo = ClassInfo.getClassInfo(strClassName);
                    if (oClassInfo == null)
                        oClassInfo = ClassInfo.putClassInfo(strClassName, oDfSession);

                    try {
                        // fFinalAttempt is true here. Unresolved evidence is therefore logged and
                        // skipped instead of deferred again, and the definition is set on the
                        // category before the save below.
                        boolean fSuccess = processCategoryDefinition(oCategory,
                                                                     oDfCategory,
                                                                     fIsTaxonomy,
                                                                     oClassInfo,
                                                                     true,
                                                                     oDfSession,
                                                                     this);

                        // Saved even when fSuccess is false, so the category keeps whatever
                        // evidence did resolve.
                        oDfCategory.save();

                        if (fSuccess)
                            TefDefs.incrementProgressValue(oProgress, "categoryFinished");
                        else
                            TefDefs.incrementProgressValue(oProgress, "categoryUnfinished");
                    } catch (DfException e) {
                        if (oCategoryInfo == null)
                            LogUtil.error(this, "Tef.Error.Exception", null, e);
                        else
                            LogUtil.error(this,
                                           "Tef.Error.ExceptionDuringCategory - Name: \"{0}\" Class \"{1}\".",
                                           new String[] { oCategoryInfo.getName(),
                                                          oCategoryInfo.getClassName() }, 
                                           e);
                        TefDefs.incrementProgressValue(oProgress, "categoryUnfinished");
                    }
                }
            } catch (DfException e) {
                LogUtil.error(this, "Tef.Error.Exception", null, e);
            } finally {
                m_sessionMgr.release(oDfSession);
                LogUtil.debug(this,
                        "Tef.Info.EndAddCleanup",
                        new String[] {
                            oProgress.get("categoryLink").toString(),
                            oProgress.get("categoryLinkSkipped").toString(),
                            oProgress.get("categoryFinished").toString(),
                            oProgress.get("categoryUnfinished").toString()},
                            null);
            }
        }

        // m_isOpened is cleared last, so a later open() passes its assertion with every queue and
        // cached value gone.
        m_tefDocument = null;
        m_defaultCategoryType = null;
        m_defaultTaxonomyType = null;
        m_taxonomyLocation = null;
        m_classLocation = null;
        m_docbaseName = null;
        m_sessionMgr = null;
        m_unresolvedCatLinks = null;
        m_unresolvedCatEvids = null;

        m_isOpened = false;
    }

    /**
     * Imports each taxonomy or category element the XPath selects as a root taxonomy: the null
     * parent makes addCategoryInternal2 treat each one as a taxonomy, whatever its tag. Returns
     * the number of selected nodes, not the number of taxonomies created, or -1 when the XPath
     * cannot be evaluated.
     */
    public int addTaxonomy(String xPath, boolean branch) {
        LogUtil.debug(this,
                "Tef.Info.BeginAddingTaxonomies",
                new String[] { xPath,
                               java.lang.Boolean.toString(branch) },
                null);
        assert (m_isOpened) : "TefImporter is not opened!";

        int nbfound = addCategoryInternal(xPath, m_tefDocument, null, branch);

        LogUtil.debug(this,
                "Tef.Info.EndAddingTaxonomies",
                new String[] { xPath,
                               java.lang.Boolean.toString( branch ) },
                null );

        return nbfound;
    }

   // parentName is the category name
   public int addCategory(String xPath, String parentName, String parentClassName, boolean branch) {
        // Imports the selected elements as children of the existing category parentName in class
        // parentClassName. The thresholds of the parent's taxonomy are loaded first, so imported
        // categories without their own thresholds inherit them. If that lookup throws, nothing is
        // imported and -1 is returned.
        LogUtil.debug(this,
                "Tef.Info.BeginAddingCategories",
                new String[] { xPath,
                               java.lang.Boolean.toString(branch),
                               parentName,
                               parentClassName },
                null);

        assert (m_isOpened) : "TefImporter is not opened!";

        // The same parentInfo is passed to every selected element, so its id, once generated, is
        // reused instead of being looked up again for each sibling.
        CategoryInfo parentInfo = new CategoryInfo(parentName, parentClassName);

        // get the parent taxonomy's defThresholds for later lookup
        try {
            setDefaultThresholdsForCategoryBranch(parentInfo);
        } catch (DfException e) {
            LogUtil.error(this, "Tef.Error.NoDefaultThresholds", null, null);
            return -1;
        }

        int nbfound = addCategoryInternal(xPath, m_tefDocument, parentInfo, branch);

        LogUtil.debug(this,
                      "Tef.Info.EndAddingCategories",
                      new String[] { xPath,
                                     java.lang.Boolean.toString(branch),
                                     parentName,
                                     parentClassName },
                      null);

        return nbfound;
    }

    //*********************************************************************
    // Class Methods
    //*********************************************************************

    public int addClass(String strXPath) {
        // Creates a category class for each selected class element and ignores every other element
        // kind. The return value counts every node the XPath selected, skipped ones included, or
        // is -1 when the XPath cannot be evaluated.
        LogUtil.debug(this, "Tef.Info.BeginAddingClasses", new String[] { strXPath }, null);

        assert (m_isOpened) : "TefImporter is not opened!";

        NodeList oNodeList;
        try {
            oNodeList = TefDefs.getNodesFromXPath(m_tefDocument, strXPath);
        }
        catch (TransformerException e) {
            LogUtil.error(this, "Tef.Error.Exception", null, e);
            return -1;
        }

        int iCount = oNodeList.getLength();

        LogUtil.debug(this,
                "Tef.Info.XPathObjectsFound",
                new String[] {
                    java.lang.Integer.toString(iCount),
                    strXPath },
                    null);

        // Non-element nodes the XPath may select, such as text or attribute nodes, are passed
        // over.
        for (int i = 0; i < iCount; i++) {
            Node oNode = oNodeList.item(i);
            short iType = oNode.getNodeType();

            if (iType == Node.ELEMENT_NODE) {
                Element oObject = (Element) oNode;
                int iObjectType = getObjectType(oObject);
                if (iObjectType == TefDefs.TYPE_CLASS) {
                    addClass(oObject);
                }
            }
        }

        LogUtil.debug(this, "Tef.Info.EndAddingClasses", new String[]{ strXPath }, null);
        return iCount;
    }

    /**
     * Creates a dm_category_class object unless getObjectByPath finds one at the class location
     * plus its name. Either way the class is registered in the ClassInfo cache for later category
     * imports. Each call takes and releases its own session, and a DfException is logged rather
     * than thrown.
     */
    private void addClass(Element oObjectElement) {
        String strName = oObjectElement.getAttribute("name");
        LogUtil.debug(this, "Tef.Info.BeginAddingClass", new String[] { strName }, null);

        IDfSession oDfSession = null;
        try {
            oDfSession = m_sessionMgr.getSession(m_docbaseName);

            // check to see if it is already there
            ICategoryClass oDfClass = (ICategoryClass) oDfSession.getObjectByPath(m_classLocation + "/" + strName);
            if (oDfClass == null) {
                // Create the class.
                oDfClass = (ICategoryClass) oDfSession.newObject("dm_category_class");

                // full text is not used
                oDfClass.setFullText(false);

                // set the name.
                oDfClass.setObjectName(strName);

                // get the details
                Element detailsElement = (Element) TefDefs.getFirstSubElement(oObjectElement, "details");

                // Details are optional, and each field is set only when its attribute passes
                // isXmlStringValid, so a missing attribute leaves the new object's default.
                if (detailsElement != null) {
                    // set the source
                    String str = detailsElement.getAttribute("source");
                    if (TefDefs.isXmlStringValid(str))
                        oDfClass.setSource(str);

                    // set the target attribute
                    str = detailsElement.getAttribute("targetAttribute");
                    if (TefDefs.isXmlStringValid(str))
                        oDfClass.setTargetAttribute(str);

                    // set the title.
                    str = detailsElement.getAttribute("title");
                    if (TefDefs.isXmlStringValid(str))
                        oDfClass.setTitle(str);

                    // set the description
                    Element oSubElement = (Element) TefDefs.getFirstSubElement(detailsElement, "description");
                    if (oSubElement != null) {
                        Text oText = TefDefs.getFirstTextFromElement(oSubElement);
                        if (oText != null) {
                            str = oText.getNodeValue();
                            if (TefDefs.isXmlStringValid(str))
                                oDfClass.setDescription(str);
                        }
                    }
                }

                Element categoryDefaultsElement = (Element) TefDefs.getFirstSubElement(oObjectElement, "categoryDefaults");

                // For implied keywords first
                Element oSubElement = (Element) TefDefs.getFirstSubElement(
                        categoryDefaultsElement, "impliedKeywordDefaults");
                if (oSubElement != null) {
                    // set the confidence
                    String str = oSubElement.getAttribute("confidence");
                    if (TefDefs.isXmlStringValid(str))
                        oDfClass.setImpliedKeywordConf(str);

                    // set the style
                    String strStyle = "";
                    Boolean isStemmed = TefDefs.getBooleanXmlAttribute(oSubElement, "stem");
                    if (isStemmed != null && !isStemmed) {
                        strStyle += "nostem;";
                    }
                    Boolean isOrdered = TefDefs.getBooleanXmlAttribute(oSubElement, "phraseOrderExact");
                    if (isOrdered != null && !isOrdered) {
                        strStyle += "random;";
                    }
                    oDfClass.setImpliedKeywordStyle(strStyle);
                }

                // For keywords
                oSubElement = (Element) TefDefs.getFirstSubElement(categoryDefaultsElement, "keywordDefaults");
                if (oSubElement != null) {
                    // set the confidence
                    String str = oSubElement.getAttribute("confidence");
                    if (TefDefs.isXmlStringValid(str))
                        oDfClass.setKeywordConf(str);

                    // set the style
                    String strStyle = "";
                    Boolean isStemmed = TefDefs.getBooleanXmlAttribute(oSubElement, "stem");
                    if (isStemmed != null && !isStemmed) {
                        strStyle += "nostem;";
                    }
                    Boolean isOrdered = TefDefs.getBooleanXmlAttribute(oSubElement, "phraseOrderExact");
                    if (isOrdered != null && !isOrdered) {
                        strStyle += "random;";
                    }
                    oDfClass.setKeywordStyle(strStyle);
                }

                // For evidence propagation
                oSubElement = (Element) TefDefs.getFirstSubElement(categoryDefaultsElement, "evidencePropagation");
                // Type and confidence are stored separately; processEvidence later reads the type
                // back through ClassInfo and adds no propagation evidence when it is "off".
                if (oSubElement != null) {
                    // set the type
                    String str = oSubElement.getAttribute("type");
                    if (TefDefs.isXmlStringValid(str))
                        oDfClass.setEvidencePropagationType(str);

                    // set the confidence
                    str = oSubElement.getAttribute("confidence");
                    if (TefDefs.isXmlStringValid(str))
                        oDfClass.setEvidencePropagationConf(str);
                }

                // For category evidence
                oSubElement = (Element) TefDefs.getFirstSubElement(categoryDefaultsElement, "categoryEvidenceDefaults");
                // Class-wide default confidence for categoryEvidence entries that carry no
                // confidence attribute of their own.
                if (oSubElement != null) {
                    // set the confidence for category evidence
                    String str = oSubElement.getAttribute("confidence");
                    if (TefDefs.isXmlStringValid(str))
                        oDfClass.setCategoryEvidenceConf(str);
                }

                // Save the class
                oDfClass.save();

                // Save the class in the map
                ClassInfo.putClassInfo(oDfClass);
            }
            else {    // The class already exists, we have to add to class map so we know the class exists
                // Save the class in the map
                ClassInfo.putClassInfo(oDfClass);

                // Tell the user the class already exists
                LogUtil.warn(this, "Tef.Error.ClassExists", new String[] { strName }, null);
            }
        }
        catch (DfException e) {
            // Logging instead of rethrowing keeps one failing class from stopping the loop in
            // addClass(String).
            LogUtil.error(this, "Tef.Error.Exception", null, e);
        } finally {
            m_sessionMgr.release(oDfSession);
        }

        LogUtil.debug(this, "Tef.Info.EndAddingClass", new String[] { strName }, null);
    }

    // 1 = class, 2 = taxonomy, 3 = category, 0 = anything else
    private static int getObjectType(Element oObject) {
        // The match is exact and case-sensitive on the qualified tag name, so a prefixed tag such
        // as "t:class" or a differently cased one returns TYPE_UNKNOWN.
        String strObject = oObject.getTagName();

        if (strObject.equals("class"))
            return TefDefs.TYPE_CLASS;
        if (strObject.equals("taxonomy"))
            return TefDefs.TYPE_TAXONOMY;
        if (strObject.equals("category"))
            return TefDefs.TYPE_CATEGORY;
        return TefDefs.TYPE_UNKNOWN;
    }

    /**
     * Evaluates the XPath against the parsed document and hands each taxonomy or category element
     * to addCategoryInternal2 with the same parent. Class and unknown elements are counted in the
     * return value but skipped. Each element gets a new progress table, so its end log reports
     * counts for that element's subtree only.
     */
    private int addCategoryInternal(
           String strXPath, Document oObjectDocument,
           CategoryInfo oParentInfo, boolean fBranch) {
        NodeList oNodeList;
        try {
            oNodeList = TefDefs.getNodesFromXPath(oObjectDocument, strXPath);
        } catch (TransformerException e) {
            LogUtil.error(this, "Tef.Error.Exception", null, e);
            return -1;
        }

        int iCount = oNodeList.getLength();

        LogUtil.debug(this,
                      "Tef.Info.XPathObjectsFound",
                      new String[] { java.lang.Integer.toString(iCount), strXPath },
                      null );

        for (int i = 0; i < iCount; i++) {
            Node oNode = oNodeList.item(i);
            short iType = oNode.getNodeType();

            if (iType == Node.ELEMENT_NODE) {
                Element oObject = (Element) oNode;
                int iObjectType = getObjectType(oObject);
                String strName = oObject.getAttribute("name");
                String strClassName = oObject.getAttribute("className");
                String strBranch = java.lang.Boolean.toString(fBranch);
                // The Integer locals only seed the table with zero. Integer objects cannot change,
                // so incrementProgressValue must store new values, and the locals are read back
                // from the table after the call.
                Hashtable<String, Integer> oProgress = new Hashtable<String, Integer>();
                Integer oCategoryAdded = 0;
                Integer oCategoryLinkAdded = 0;
                Integer oCategorySkipped = 0;
                Integer oCategoryLinkSkipped = 0;
                Integer oCategoryUnfinished = 0;

                oProgress.put("category", oCategoryAdded);
                oProgress.put("categoryLink", oCategoryLinkAdded);
                oProgress.put("categorySkipped", oCategorySkipped);
                oProgress.put("categoryLinkSkipped", oCategoryLinkSkipped);
                oProgress.put("categoryUnfinished", oCategoryUnfinished);

                // TYPE_CLASS and TYPE_UNKNOWN have no case here, so those elements pass without a
                // log entry.
                switch (iObjectType) {
                    case TefDefs.TYPE_TAXONOMY:
                        LogUtil.debug(this,
                                      "Tef.Info.BeginAddingTaxonomy",
                                      new String[] { strName, strClassName, strBranch },
                                      null);

                        addCategoryInternal2(oObject, oParentInfo, oProgress, fBranch);

                        oCategoryAdded = oProgress.get("category");
                        oCategoryLinkAdded = oProgress.get("categoryLink");
                        oCategorySkipped = oProgress.get("categorySkipped");
                        oCategoryLinkSkipped = oProgress.get("categoryLinkSkipped");
                        oCategoryUnfinished = oProgress.get("categoryUnfinished");

                        LogUtil.debug(this,
                                      "Tef.Info.EndAddingTaxonomy",
                                      new String[] {
                                          strName,
                                          strClassName,
                                          oCategoryAdded.toString(),
                                          oCategoryLinkAdded.toString(),
                                          oCategorySkipped.toString(),
                                          oCategoryLinkSkipped.toString(),
                                          oCategoryUnfinished.toString() },
                                          null);
                        break;

                    case TefDefs.TYPE_CATEGORY:
                        LogUtil.debug(this,
                                "Tef.Info.BeginAddingCategory",
                                new String[] { strName, strClassName, strBranch },
                                null);

                        addCategoryInternal2(oObject, oParentInfo, oProgress, fBranch);

                        oCategoryAdded = oProgress.get("category");
                        oCategoryLinkAdded = oProgress.get("categoryLink");
                        oCategorySkipped = oProgress.get("categorySkipped");
                        oCategoryLinkSkipped = oProgress.get("categoryLinkSkipped");
                        oCategoryUnfinished = oProgress.get("categoryUnfinished");

                        LogUtil.debug(this,
                                "Tef.Info.EndAddingCategory",
                                new String[] {
                                        strName,
                                        strClassName,
                                        oCategoryAdded.toString(),
                                        oCategoryLinkAdded.toString(),
                                        oCategorySkipped.toString(),
                                        oCategoryLinkSkipped.toString(),
                                        oCategoryUnfinished.toString() },
                                        null);
                        break;
                }
            }
        }

        return iCount;
    }

    /**
     * Creates one category, or a taxonomy when oParentInfo is null, links it under its parent and
     * saves it. With fBranch set it then recurses depth first into nested category elements, and
     * after that handles nested categoryLink elements. Results are tallied in oProgress as
     * created, skipped, or unfinished when evidence must be retried in close(). Each recursion
     * level catches its own DfException, so one failing child does not stop its siblings.
     */
    private void addCategoryInternal2(
           Element oCategory,
           CategoryInfo oParentInfo,
           Hashtable<String, Integer> oProgress,
           boolean fBranch) {
        CategoryInfo oCategoryInfo = null;

        try {
            boolean fIsTaxonomy = (oParentInfo == null);

            // The second argument is the parent's class name for a category and null for a
            // taxonomy.
            oCategoryInfo = new CategoryInfo(oCategory, fIsTaxonomy ? null : oParentInfo.getClassName());
            String strClassName = oCategoryInfo.getClassName();


            // The session is held only while this element is created and is released before
            // recursing, so nested calls each take their own session instead of stacking them.
            IDfSession oDfSession = null;
            try {
                oDfSession = m_sessionMgr.getSession(m_docbaseName);

                String strParentId;
                if (fIsTaxonomy) {
                    // Taxonomies hang off the configured root folder, so that folder's object id
                    // is the link target.
                    IDfFolder oFolder = oDfSession.getFolderByPath(m_taxonomyLocation);
                    strParentId = oFolder.getId("r_object_id").getId();
                }
                else {
                    // The parent id is generated once and kept in oParentInfo, so later siblings
                    // under the same parent skip the lookup.
                    strParentId = oParentInfo.getCategoryId();
                    if (strParentId == null) {
                        if (oParentInfo.generateId(oDfSession) != CategoryInfo.kiCategoryFound) {
                            LogUtil.error(this,
                                    "Tef.Error.NoParentForCategory",
                                    new String[] {
                                        oCategoryInfo.getName(),
                                        oCategoryInfo.getClassName()},
                                        null);
                            // When the parent cannot be resolved, the element and its whole
                            // subtree are skipped and counted once.
                            TefDefs.incrementProgressValue(oProgress, "categorySkipped");
                            return;
                        }
                        strParentId = oParentInfo.getCategoryId();
                    }
                }

                // Statuses with no case below, such as kiCategoryDoesntExist, fall through to
                // creation, which is the normal path for a new category.
                int iCategoryStatus = oCategoryInfo.generateId(oDfSession);
                switch (iCategoryStatus) {
                    case CategoryInfo.kiCategoryFound:
                        // An existing category is not created again but is linked under this
                        // parent as well. Its nested elements are not visited, because the method
                        // returns before the branch step.
                        if (!fIsTaxonomy) {
                            LogUtil.warn(this,
                                         "Tef.Warning.CategoryExists",
                                         new String[] { oCategoryInfo.getName(), oCategoryInfo.getClassName()} ,
                                         null);
                            addCategoryLink2(new CategoryLinkInfo(oParentInfo, oCategoryInfo),
                                             oDfSession,
                                             oProgress);
                            return;
                        }
                        else {
                            // An existing taxonomy with this name and class is refused and counted
                            // as skipped, and nothing nested under it is imported.
                            LogUtil.error(this,
                                          "Tef.Error.TaxonomyExists",
                                          new String[] { oCategoryInfo.getName(), oCategoryInfo.getClassName()} ,
                                          null);
                            TefDefs.incrementProgressValue(oProgress, "categorySkipped");
                            return;
                        }

                    // A category whose class cannot be found is skipped together with its whole
                    // subtree.
                    case CategoryInfo.kiNoClassForCategory:
                        LogUtil.error(this,
                                      "Tef.Error.NoClassForCategory",
                                      new String[] { oCategoryInfo.getName(), oCategoryInfo.getClassName()},
                                      null);
                        TefDefs.incrementProgressValue(oProgress, "categorySkipped");
                        return;

                    // Counted as skipped, with no log entry written in this method.
                    case CategoryInfo.kiException:
                        TefDefs.incrementProgressValue(oProgress, "categorySkipped");
                        return;
                }

                ClassInfo oClassInfo = ClassInfo.getClassInfo(strClassName);

                // Example: a taxonomy element without a type attribute is created as
                // m_defaultTaxonomyType, while a category with type="my_cat" is created as my_cat.
                String strType = oCategory.getAttribute("type");
                if (!TefDefs.isXmlStringValid(strType))
                    if (fIsTaxonomy)
                        strType = m_defaultTaxonomyType;
                    else
                        strType = m_defaultCategoryType;

                ICategory oDfCategory = (ICategory)oDfSession.newObject(strType);

                // The name is set before processCategoryDetails and processCategoryDefinition run,
                // since their error logs read it back through getObjectName.
                oDfCategory.setId("class_id", oClassInfo.getId());
                oDfCategory.setString("object_name", oCategoryInfo.getName());

                if (fIsTaxonomy) {
                    // taxonomyVersion is copied even when empty, unlike most attributes here,
                    // which are checked with isXmlStringValid first.
                    String str = oCategory.getAttribute("taxonomyVersion");
                    oDfCategory.setString("taxonomy_version", str);
                }

                processCategoryDetails(oCategory, oDfCategory, oClassInfo);

                // if the definition can't be processed here, it is processed again
                // at close(); keep the class name on the element so it can be looked up then.
                if (!processCategoryDefinition(oCategory,
                                               oDfCategory,
                                               fIsTaxonomy,
                                               oClassInfo,
                                               false,
                                               oDfSession,
                                               this)) {
                    if (!TefDefs.isXmlStringValid(oCategory.getAttribute("className")))
                    {
                        String str = oClassInfo.getName();
                        if (TefDefs.isXmlStringValid(str))
                            oCategory.setAttribute("className", str);
                    }
                    // After queuing, the category is still linked and saved below, but without a
                    // definition; close() reloads it by name and class and sets the definition
                    // then.
                    m_unresolvedCatEvids.addElement(oCategory);
                    TefDefs.incrementProgressValue(oProgress, "categoryUnfinished");
                }

                // Linking and saving here, before the recursion, lets the new id be recorded below
                // for nested categories to link under.
                oDfCategory.link(strParentId);
                oDfCategory.save();

                // feedback every 100 categories
                int iCategoryCount = TefDefs.incrementProgressValue(oProgress, "category");
                if (( iCategoryCount % 100) == 0) {
                    LogUtil.debug(this,
                                  "Tef.Info.ProcessingCategoriesStatus",
                                  new String[] { "" + iCategoryCount, oCategoryInfo.getName(), oCategoryInfo.getClassName() },
                                  null);
                }

                // Recording the new id lets nested categories and links use it as their parent
                // without another docbase lookup.
                oCategoryInfo.setCategoryId(oDfCategory.getId("r_object_id").getId());
            }
            finally {
                m_sessionMgr.release(oDfSession);
            }

            // Nested categories are created before links are processed, so a link to a category
            // nested under this same element can resolve on the first pass.
            if (fBranch) {
                NodeList oNodeList = TefDefs.getSubElements(oCategory, "category");
                int iCount = oNodeList.getLength();

                for (int i = 0; i < iCount; i++) {
                    Node oNode = oNodeList.item(i);
                    short iType = oNode.getNodeType();

                    if (iType == Node.ELEMENT_NODE) {
                        Element oSubCategory = (Element) oNode;
                        // The recursion always passes true, so a branch import descends through
                        // every level of nesting.
                        addCategoryInternal2(oSubCategory, oCategoryInfo, oProgress, true);
                    }
                }

                oNodeList = TefDefs.getSubElements(oCategory, "categoryLink");
                iCount = oNodeList.getLength();
                for (int i = 0; i < iCount; i++) {
                    Node oNode = oNodeList.item(i);
                    short iType = oNode.getNodeType();

                    if (iType == Node.ELEMENT_NODE) {
                        Element oCategoryLink = (Element) oNode;
                        addCategoryLink(oCategoryLink, oCategoryInfo, oProgress);
                    }
                }
            }

        } catch (DfException e) {
            if (oCategoryInfo == null)
                LogUtil.error(this, "Tef.Error.Exception", null, e);
            else
                LogUtil.error(this,
                              "Tef.Error.ExceptionDuringCategory",
                              new String[] { oCategoryInfo.getName(), oCategoryInfo.getClassName() },
                              e);
            TefDefs.incrementProgressValue(oProgress, "categorySkipped");
        }

        return;
    }

    /**
     * Links an existing category, named by a categoryLink element, under the category of
     * oParentInfo. A missing class or an error counts as a skipped link. A category that doesn't
     * exist yet is queued for one retry in close(). Every other status, found included, is linked
     * at once.
     */
    private void addCategoryLink(
           Element oCategoryLink, CategoryInfo oParentInfo, Hashtable<String, Integer> oProgress) {
        CategoryInfo oCategoryInfo = new CategoryInfo(oCategoryLink, oParentInfo.getClassName());
        IDfSession oDfSession = null;

        try {
            oDfSession = m_sessionMgr.getSession(m_docbaseName);

            int iCategoryStatus = oCategoryInfo.generateId(oDfSession);
            switch (iCategoryStatus) {
               // default is written first, but Java still tries the labelled cases first, so only
               // statuses without a case of their own reach it.
               default:
                    CategoryLinkInfo oCategoryLinkInfo = new CategoryLinkInfo(oParentInfo, oCategoryInfo);
                    addCategoryLink2(oCategoryLinkInfo, oDfSession, oProgress);
                   break;

                case CategoryInfo.kiNoClassForCategory:
                   LogUtil.error(this,
                                 "Tef.Error.NoClassForCategory",
                                 new String[] { oCategoryInfo.getName(),
                                                oCategoryInfo.getClassName() },
                                 null);
                   TefDefs.incrementProgressValue(oProgress, "categoryLinkSkipped");
                   return;

                case CategoryInfo.kiCategoryDoesntExist:
                   // the category is not there, add this category link to the list
                   // of unprocessed category links
                   m_unresolvedCatLinks.addElement(new CategoryLinkInfo( oParentInfo, oCategoryInfo));
                   LogUtil.debug(this,
                                 "Tef.Warning.CatlinkReattempt",
                                 new String[] { oCategoryInfo.getName(),
                                                oCategoryInfo.getClassName() },
                                 null);
                   break;

                case CategoryInfo.kiException:
                   TefDefs.incrementProgressValue(oProgress, "categoryLinkSkipped");
                   return;
            }
        } catch (DfException e) {
            LogUtil.error(this,
                          "Tef.Error.ExceptionDuringCategoryLink",
                          new String[] { oCategoryInfo.getName(),
                                         oCategoryInfo.getClassName() },
                          null );
            TefDefs.incrementProgressValue( oProgress, "categoryLinkSkipped" );
            return;
        } finally {
            m_sessionMgr.release(oDfSession);            
        }
    }

    /**
     * Links the child category under the parent by object id, resolving either id from the docbase
     * when CategoryLinkInfo has none yet. Either id still missing afterwards counts as a skipped
     * link. A DfException goes to the caller; in close() that ends the whole cleanup.
     */
    private void addCategoryLink2(
            CategoryLinkInfo oCategoryLinkInfo, IDfSession oDfSession, Hashtable<String, Integer> oProgress)
            throws DfException {

        String strParentId = oCategoryLinkInfo.getParent().getCategoryId();
        if (strParentId == null) {
            oCategoryLinkInfo.determineParentId(oDfSession);
            strParentId = oCategoryLinkInfo.getParent().getCategoryId();
            if (strParentId == null) {
                LogUtil.error(this,
                        "Tef.Error.CannotCatlinkDueToParent",
                        new String[] {
                            oCategoryLinkInfo.getChild().getName(),
                            oCategoryLinkInfo.getChild().getClassName()},
                            null);
                TefDefs.incrementProgressValue(oProgress, "categoryLinkSkipped");
                return;
            }
        }

        String strChildId = oCategoryLinkInfo.getChild().getCategoryId();
        if (strChildId == null) {
            oCategoryLinkInfo.determineChildId(oDfSession);
            strChildId = oCategoryLinkInfo.getChild().getCategoryId();
            if (strChildId == null) {
                LogUtil.error(this,
                        "Tef.Error.CannotCatlinkDueToChild",
                        new String[] {
                            oCategoryLinkInfo.getChild().getName(),
                            oCategoryLinkInfo.getChild().getClassName()},
                            null);
                TefDefs.incrementProgressValue(oProgress, "categoryLinkSkipped");
                return;
            }
        }

        // The child is loaded as a folder so that link() can be called on it with the parent's id.
        IDfFolder oDfCategory = (IDfFolder) oDfSession.getObject(new DfId(strChildId));
        oDfCategory.link(strParentId);
        oDfCategory.save();
        TefDefs.incrementProgressValue(oProgress, "categoryLink");
    }

    /**
     * Builds a keyword evidence element from the given set but does not add it; each caller adds
     * it to that same set.
     */
    private static IEvidenceElement createKeywordElement(
           IEvidenceSet oDfEvidenceSet, String strName, String strConfidence,
           boolean fIsStem, boolean fIsPhraseExact) {
        IEvidenceElement oDfKeywordElement = oDfEvidenceSet.newEvidenceElement();
        oDfKeywordElement.setType("keyword");
        oDfKeywordElement.setValue(strName);
        oDfKeywordElement.setConfidence(strConfidence);
        oDfKeywordElement.setKeywordStemmed(fIsStem);
        oDfKeywordElement.setKeywordPhraseOrderExact(fIsPhraseExact);
        return oDfKeywordElement;
    }

    private static IEvidenceElement createCategoryEvidenceElement(
           IEvidenceSet oDfEvidenceSet, String strId, String strConfidence) {
        IEvidenceElement oDfCategoryEvidenceElement = oDfEvidenceSet.newEvidenceElement();
        oDfCategoryEvidenceElement.setType("category");
        oDfCategoryEvidenceElement.setValue(strId);
        oDfCategoryEvidenceElement.setConfidence(strConfidence);
        return oDfCategoryEvidenceElement;
    }

    /**
     * Builds a new definition for the category, starting as type "none", from thresholds, an
     * optional language code, evidence and qualifiers. It returns false without attaching the
     * definition when evidence is unresolved on a non-final attempt, so the caller can queue the
     * element. Otherwise it attaches the definition and returns whether all evidence resolved. The
     * method is static but is handed the importer so it can read and update the inherited
     * threshold fields.
     */
    private static boolean processCategoryDefinition(
           Element oCategory, ICategory oDfCategory, boolean fIsTaxonomy,
           ClassInfo oClassInfo, boolean fFinalAttempt, IDfSession oDfSession,
           TefImporterImpl currentTefImporter)
        throws DfException {

        ICategoryDefinition oDfCategoryDefinition = oDfCategory.newCategoryDefinition();
        oDfCategoryDefinition.setDefinitionType("none");

        // First, process the definition element.
        // The categories in a taxonomy have to inherit the candidate and
        // ontarget thresholds of the taxonomy; a taxonomy without
        // thresholds in the file gets 0.
        Integer oCandidateThreshold = null;
        Integer oOnTargetThreshold = null;
        String language_info = null;
        Element oDefinitionElement = (Element) TefDefs.getFirstSubElement(oCategory, "definition");
        if (oDefinitionElement != null) {
            // A null from either lookup, or a missing definition element, leaves that threshold to
            // the fallback below.
            oCandidateThreshold = TefDefs.getIntegerXmlAttribute(oDefinitionElement, "candidateThreshold");
            oOnTargetThreshold = TefDefs.getIntegerXmlAttribute(oDefinitionElement, "onTargetThreshold");
            language_info = oDefinitionElement.getAttribute("keywordLanguage");
        }

        // Example: a taxonomy with candidateThreshold="40" and no onTargetThreshold gets 40 and 0.
        // Those values become the shared defaults, so a later category without thresholds of its
        // own also gets 40 and 0.
        if (oCandidateThreshold == null) {
            oCandidateThreshold = (fIsTaxonomy)
                                  ? Integer.valueOf(0)
                                  : Integer.valueOf(currentTefImporter.m_defaultCandidateThreshold);
        }
        if (oOnTargetThreshold == null) {
            oOnTargetThreshold = (fIsTaxonomy)
                                 ? Integer.valueOf(0)
                                 : Integer.valueOf(currentTefImporter.m_defaultOnTargetThreshold);
        }

        oDfCategoryDefinition.setCandidateThreshold(oCandidateThreshold);
        oDfCategoryDefinition.setOnTargetThreshold(oOnTargetThreshold);

        if (TefDefs.isXmlStringValid(language_info)) {
            oDfCategory.setString("language_code", language_info);
        }

        // Only taxonomies update the shared defaults, and they do so before any of their children
        // exist, because addCategoryInternal2 processes a node before recursing into it.
        if (fIsTaxonomy) {
            currentTefImporter.m_defaultCandidateThreshold = oCandidateThreshold.intValue();
            currentTefImporter.m_defaultOnTargetThreshold = oOnTargetThreshold.intValue();
        }

        // processEvidence returns true at once for a taxonomy, so a taxonomy is never deferred.
        boolean fEvidenceResolved = processEvidence(oCategory,
                             oDefinitionElement,
                             oDfCategoryDefinition,
                             oClassInfo,
                             oDfSession,
                             fFinalAttempt,
                             fIsTaxonomy);
        // On a final attempt, processing goes on despite unresolved evidence, so qualifiers are
        // still applied and the definition is attached.
        if (!fEvidenceResolved && !fFinalAttempt)
            return false;

        // Each qualifier is kept only when tag, operation and value all pass isXmlStringValid.
        // They are checked in that order, and only the first failing one is logged.
        NodeList oNodeList = TefDefs.getSubElementsFromReadabilityTag(
                oDefinitionElement, "qualifiers", "qualifier");
        int iCount = oNodeList.getLength();

        IQualifierSet oDfQualifierSet = oDfCategoryDefinition.newQualifierSet();
        boolean fIsQualifierDefinitionEmpty = true;
        for (int i = 0; i < iCount; i++) {
            Node oQualifierNode = oNodeList.item(i);
            short iType = oQualifierNode.getNodeType();

            if (iType == Node.ELEMENT_NODE) {
                // newQualifier is called for every element node, but only complete qualifiers are
                // added to the set.
                IQualifier oDfQualifier = oDfQualifierSet.newQualifier();
                Element oQualifierElement = (Element) oQualifierNode;

                String str = oQualifierElement.getAttribute("tag");
                if (TefDefs.isXmlStringValid(str)) {
                    oDfQualifier.setTag(str);
                    str = oQualifierElement.getAttribute("operation");
                    if (TefDefs.isXmlStringValid(str)) {
                        oDfQualifier.setOperation(str);
                        str = oQualifierElement.getAttribute("value");
                        if (TefDefs.isXmlStringValid(str)) {
                            oDfQualifier.setValue(str);
                            oDfQualifierSet.addQualifier(oDfQualifier);
                            fIsQualifierDefinitionEmpty = false;
                        } else {
                            LogUtil.error(
                                    TefImporterImpl.class,
                                    "Tef.Error.InvalidValueTag",
                                    new String[] {
                                        oDfCategory.getObjectName(),
                                        oClassInfo.getName() },
                                        null);
                        }
                    } else {
                        LogUtil.error(
                                TefImporterImpl.class,
                                "Tef.Error.InvalidOperationTag",
                                new String[] {
                                    oDfCategory.getObjectName(),
                                    oClassInfo.getName() },
                                    null);
                    }
                } else {
                    LogUtil.error(
                            TefImporterImpl.class,
                            "Tef.Error.InvalidQualifierTag",
                            new String[] {
                                    oDfCategory.getObjectName(),
                                    oClassInfo.getName() },
                                    null);
                }
            }
        }

        // Any accepted qualifier makes the definition "simple"; processEvidence may already have
        // set that for evidence, and either one alone is enough.
        if (!fIsQualifierDefinitionEmpty) {
            oDfCategoryDefinition.setQualifiers(oDfQualifierSet);
            oDfCategoryDefinition.setDefinitionType("simple");
        }

        oDfCategory.setDefinition(oDfCategoryDefinition);
        return fEvidenceResolved;
    }

    /**
     * Fills the definition's evidence sets, mixing inherited class defaults (implied keyword,
     * evidence propagation) with explicit keyword and categoryEvidence entries. On a non-final
     * attempt it returns false as soon as a category evidence target is missing. On a final
     * attempt it logs that entry, skips it and returns false at the end. Taxonomies never receive
     * evidence; any they have is ignored with a warning.
     */
    private static boolean processEvidence(Element oCategoryElement,
                                             Element definition,
                                             ICategoryDefinition oDfCategoryDefinition,
                                             ClassInfo oClassInfo,
                                             IDfSession oDfSession,
                                             boolean fFinalAttempt,
                                             boolean fIsTaxonomy) {

        boolean fIsEvidenceDefinitionEmpty = true;
        boolean fSuccess = true;

        String strImpliedKeyword = "";
        String strEvidencePropagation = "";

        Element oEvidenceElement = (Element) TefDefs.getFirstSubElement(definition, "evidence");

        if (fIsTaxonomy) {
            if (oEvidenceElement != null)
                LogUtil.warn(
                        TefImporterImpl.class,
                        "Tef.Warning.IgnoringEvidence",
                        new String[] {
                            oCategoryElement.getAttribute("name"),
                            oClassInfo.getName() },
                            null);
            return fSuccess;
        }

        if (oEvidenceElement != null) {
            strImpliedKeyword = oEvidenceElement.getAttribute("impliedKeyword");
            strEvidencePropagation = oEvidenceElement.getAttribute("evidencePropagation");
        }

        // When the evidence element lacks impliedKeyword or evidencePropagation, the class's
        // configured confidence is used, and the value "off" turns that inherited evidence off.
        if (!TefDefs.isXmlStringValid(strImpliedKeyword)) {
            if (fIsTaxonomy)
                strImpliedKeyword = "off";
            else
                strImpliedKeyword = oClassInfo.getImpliedKeywordConf();
        }

        if (!TefDefs.isXmlStringValid(strEvidencePropagation)) {
            if (fIsTaxonomy)
                strEvidencePropagation = "off";
            else
                strEvidencePropagation = oClassInfo.getEvidencePropConf();
        }

        // Inherited evidence goes into this first set, which is reused for the first evidenceSet
        // in the file, so inherited and explicit evidence end up together in set one.
        IEvidenceSet oDfFirstEvidenceSet = oDfCategoryDefinition.newEvidenceSet();
        boolean fHasInheritedEvidence = false;

        // First process implied evidence
        if (!strImpliedKeyword.equals("off")) {
            IEvidenceElement oDfImpliedKeywordElement = createKeywordElement(
                    oDfFirstEvidenceSet,
                    "@implied",
                    strImpliedKeyword,
                    oClassInfo.isImpliedKeywordStem(),
                    oClassInfo.isKeywordPhraseOrderExact());
            oDfFirstEvidenceSet.add(oDfImpliedKeywordElement);

            fHasInheritedEvidence = true;
        }

        // Then process evidence propagation
        if (!strEvidencePropagation.equals("off")) {
            String strEvidencePropagationType = oClassInfo.getEvidencePropType();
            if (!strEvidencePropagationType.equals("off")) {
                IEvidenceElement oDfCategoryEvidenceElement = createCategoryEvidenceElement(
                        oDfFirstEvidenceSet, strEvidencePropagationType, strEvidencePropagation);
                oDfFirstEvidenceSet.add(oDfCategoryEvidenceElement);

                fHasInheritedEvidence = true;
            }
        }

        NodeList oEvidenceSetNodeList = TefDefs.getSubElements(oEvidenceElement, "evidenceSet");
        int iCount = oEvidenceSetNodeList.getLength();

        // With no evidenceSet elements, the first set is added only when it holds inherited
        // evidence; otherwise the definition gets no evidence.
        if (iCount == 0 && fHasInheritedEvidence) {
            oDfCategoryDefinition.addEvidenceSet(oDfFirstEvidenceSet);
            fIsEvidenceDefinitionEmpty = false;
        }

        for (int i = 0; i < iCount; i++) {
            Node oEvidenceSetNode = oEvidenceSetNodeList.item(i);
            short iType = oEvidenceSetNode.getNodeType();

            if (iType == Node.ELEMENT_NODE) {
                Element oEvidenceSetElement = (Element) oEvidenceSetNode;

                IEvidenceSet oDfEvidenceSet;
                // Example: with three evidenceSet elements, index 0 reuses the set that may
                // already hold the @implied and propagation entries, while indices 1 and 2 start
                // empty.
                if (i == 0)
                    oDfEvidenceSet = oDfFirstEvidenceSet;
                else
                    oDfEvidenceSet = oDfCategoryDefinition.newEvidenceSet();

                NodeList oEvidenceElementNodeList = TefDefs.getSubElements(oEvidenceSetElement, "keyword");
                int jCount = oEvidenceElementNodeList.getLength();

                for (int j = 0; j < jCount; j++) {
                    Node oKeywordNode = oEvidenceElementNodeList.item(j);
                    iType = oKeywordNode.getNodeType();

                    if (iType == Node.ELEMENT_NODE) {
                        Element oKeywordElement = (Element) oKeywordNode;

                        String strName = oKeywordElement.getAttribute("name");
                        // A keyword without a valid name is logged and dropped, and the other
                        // keywords in the set still load.
                        if (!TefDefs.isXmlStringValid(strName)) {
                            LogUtil.error(
                                    TefImporterImpl.class,
                                    "Tef.Error.InvalidKeyword",
                                    new String[] {
                                        oCategoryElement.getAttribute("name"),
                                        oClassInfo.getName() },
                                        null);
                            continue;
                        }

                        // A per-keyword confidence overrides the class keyword confidence, and a
                        // resulting "off" drops the keyword without a log entry.
                        String strConfidence = oKeywordElement.getAttribute("confidence");
                        if (!TefDefs.isXmlStringValid(strConfidence))
                            strConfidence = oClassInfo.getKeywordConf();
                        if (strConfidence.equals("off"))
                            continue;

                        boolean fIsStem;
                        // stem and phraseOrderExact each fall back to the class setting on their
                        // own, so a keyword may set one and inherit the other.
                        Boolean stemAttributeValue = TefDefs.getBooleanXmlAttribute(oKeywordElement, "stem");
                        if (stemAttributeValue != null) {
                            fIsStem = stemAttributeValue.booleanValue();
                        } else {
                            fIsStem = oClassInfo.isKeywordStem();
                        }

                        boolean fIsPhraseExact;
                        Boolean phraseOrderExactAttribueValue = TefDefs.getBooleanXmlAttribute(oKeywordElement, "phraseOrderExact");
                        if (phraseOrderExactAttribueValue != null) {
                            fIsPhraseExact = phraseOrderExactAttribueValue.booleanValue();
                        } else {
                            fIsPhraseExact = oClassInfo.isKeywordPhraseOrderExact();
                        }

                        IEvidenceElement oDfKeywordElement = createKeywordElement(
                                oDfEvidenceSet, strName, strConfidence, fIsStem, fIsPhraseExact);
                        oDfEvidenceSet.add(oDfKeywordElement);
                    }
                }

                oEvidenceElementNodeList = TefDefs.getSubElements(oEvidenceSetElement, "categoryEvidence");
                jCount = oEvidenceElementNodeList.getLength();

                for (int j = 0; j < jCount; j++) {
                    Node oCategoryEvidenceNode = oEvidenceElementNodeList.item(j);
                    iType = oCategoryEvidenceNode.getNodeType();

                    if (iType == Node.ELEMENT_NODE) {
                        Element oCategoryEvidenceElement = (Element) oCategoryEvidenceNode;

                        String strId;
                        String strName = oCategoryEvidenceElement.getAttribute("name");
                        // @parent and @child are stored as literal markers and need no lookup, so
                        // they never cause the category to be deferred.
                        if (strName.equals("@parent") ||
                            strName.equals("@child"))
                            strId = strName;
                        else
                        {
                            String strClassName = oCategoryEvidenceElement.getAttribute("className");
                            // A target without className is looked up in the current category's
                            // class.
                            if (!TefDefs.isXmlStringValid(strClassName))
                                strClassName = oClassInfo.getName();

                            CategoryInfo oCategoryEvidenceInfo = new CategoryInfo(strName, strClassName);
                            int iStatus = oCategoryEvidenceInfo.generateId(oDfSession);
                            // Example: evidence naming a category defined later in the file fails
                            // here on the first pass, and the whole category is deferred. In
                            // close(), the id resolves if that category exists by then; otherwise
                            // only this entry is dropped and fSuccess becomes false.
                            if (iStatus != CategoryInfo.kiCategoryFound) {
                                if (fFinalAttempt) {
                                    LogUtil.error(
                                            TefImporterImpl.class,
                                            "Tef.Error.NoCategoryEvidence",
                                            new String[] { oCategoryElement.getAttribute("name"), oClassInfo.getName() },
                                            null);
                                    fSuccess = false;
                                } else {
                                    LogUtil.warn(
                                            TefImporterImpl.class,
                                            "Tef.Warn.CatevidenceReattempt",
                                            new String[] { oCategoryElement.getAttribute("name"), oClassInfo.getName() },
                                            null);
                                    return false;
                                }
                                continue;
                            }
                            strId = oCategoryEvidenceInfo.getCategoryId();
                        }

                        // Same confidence rule as for keywords, with the class's category evidence
                        // confidence as the default.
                        String strConfidence = oCategoryEvidenceElement.getAttribute("confidence");
                        if (!TefDefs.isXmlStringValid(strConfidence))
                            strConfidence = oClassInfo.getCatEvidenceConf();
                        if (strConfidence.equals("off"))
                            continue;

                        IEvidenceElement oDfCategoryEvidenceElement = createCategoryEvidenceElement(
                                oDfEvidenceSet, strId, strConfidence);
                        oDfEvidenceSet.add(oDfCategoryEvidenceElement);
                    }
                }

                // Only sets holding at least one element are added, so a set whose entries were
                // all "off" or invalid leaves nothing behind.
                if (oDfEvidenceSet.getEvidence().size() > 0) {
                    oDfCategoryDefinition.addEvidenceSet(oDfEvidenceSet);
                    fIsEvidenceDefinitionEmpty = false;
                }
            }
        }

        if (!fIsEvidenceDefinitionEmpty)
            oDfCategoryDefinition.setDefinitionType("simple");

        return fSuccess;
    }

    /**
     * Copies optional details from the element onto the unsaved category: title, description,
     * owners, allowed operations, translated names and extended attributes. Entries that fail
     * validation are logged or skipped one at a time, so they do not stop the rest.
     */
    private static void processCategoryDetails(
           Element oCategory, ICategory oDfCategory, ClassInfo oClassInfo)
        throws DfException {

        Element detailsElement = (Element) TefDefs.getFirstSubElement(oCategory, "details");

        // For property values
        if (detailsElement != null) {
            // get the title property
            String str = detailsElement.getAttribute("title");
            if (TefDefs.isXmlStringValid(str))
                oDfCategory.setTitle(str);
        }
        // The description is taken from the first text node inside the description element.
        Element oElement = (Element) TefDefs.getFirstSubElement(detailsElement, "description");
        if (oElement != null) {
            Text oText = TefDefs.getFirstTextFromElement(oElement);
            if (oText != null) {
                String str = oText.getNodeValue();
                if (TefDefs.isXmlStringValid(str))
                    oDfCategory.setDescription(str);
            }
        }

        // For owners
        NodeList oNodeList = TefDefs.getSubElementsFromReadabilityTag(detailsElement, "owners", "owner");
        int iCount = oNodeList.getLength();

        // ownerIndex moves on only for accepted owners, so the values leave no gap: with three
        // owners and the middle one rejected, the other two land at indices 0 and 1.
        int ownerIndex = 0;
        for (int i = 0; i < iCount; i++) {
            Node ownerNode = oNodeList.item(i);
            short iType = ownerNode.getNodeType();

            if (iType == Node.ELEMENT_NODE) {
                Element ownerElement = (Element) ownerNode;
                String str = ownerElement.getAttribute("name");
                if (TefDefs.isXmlStringValid(str)) {
                    oDfCategory.setRepeatingString("category_owner", ownerIndex, str);
                    ownerIndex++;
                }
            }
        }

        // For operations
        oNodeList = TefDefs.getSubElementsFromReadabilityTag(detailsElement, "operations", "operation");
        iCount = oNodeList.getLength();

        Vector<String> oOperations = new Vector<String>(iCount);
        for (int i = 0; i < iCount; i++) {
            Node oOperationNode = oNodeList.item(i);
            short iType = oOperationNode.getNodeType();

            if (iType == Node.ELEMENT_NODE) {
                Element oOperationElement = (Element) oOperationNode;
                String str = oOperationElement.getAttribute("type");
                if (TefDefs.isXmlStringValid(str))
                    oOperations.addElement(str);
            }
        }
        // With no valid operation types, setAllowedOperations is not called at all.
        oOperations.trimToSize();
        if (!oOperations.isEmpty())
            oDfCategory.setAllowedOperations(oOperations);

        // For language info
        oNodeList = TefDefs.getSubElementsFromReadabilityTag(detailsElement, "languageInfo",
                                                             "supportedLanguage");
        iCount = oNodeList.getLength();

        if (iCount > 0) {
            // The language info is read from the category, extended with each valid pair of code
            // and translated name, then written back; an entry lacking either value is logged and
            // skipped.
            ILanguageInfo oDfLanguageInfo = oDfCategory.getLanguageInfo();
            for (int i = 0; i < iCount; i++) {
                Node oLanguageNode = oNodeList.item(i);
                short iType = oLanguageNode.getNodeType();

                if (iType == Node.ELEMENT_NODE) {
                    Element oLanguageElement = (Element) oLanguageNode;

                    String strLanguageCode = oLanguageElement.getAttribute("languageCode");
                    if (!TefDefs.isXmlStringValid(strLanguageCode)) {
                        LogUtil.error(TefImporterImpl.class,
                                      "Tef.Error.InvalidLanguageCode",
                                      new String[] { oDfCategory.getObjectName(),
                                                     oClassInfo.getName() },
                                      null);
                        continue;
                    }

                    String strTranslatedName = oLanguageElement.getAttribute("translatedName");
                    if (!TefDefs.isXmlStringValid(strTranslatedName)) {
                        LogUtil.error(TefImporterImpl.class,
                                      "Tef.Error.InvalidTranslatedName",
                                      new String[] { oDfCategory.getObjectName(),
                                                     oClassInfo.getName() },
                                      null);
                        continue;
                    }

                    oDfLanguageInfo.addLanguageData(strLanguageCode, strTranslatedName);
                }
            }
            oDfCategory.setLanguageInfo(oDfLanguageInfo);
        }

        // For extended attributes
        oNodeList = TefDefs.getSubElementsFromReadabilityTag(detailsElement, "extended_attributes", "attribute");
        iCount = oNodeList.getLength();

        if (iCount > 0) {
            IDfType oCatType = oDfCategory.getType();
            for (int i = 0; i < iCount; i++) {
                Node oAttributeNode = oNodeList.item(i);
                short iType = oAttributeNode.getNodeType();

                if (iType == Node.ELEMENT_NODE) {
                    Element oAttributeElement = (Element) oAttributeNode;

                    String strName = oAttributeElement.getAttribute("name");
                    // Attribute names are checked against the category's type. An unknown name is
                    // logged and skipped, and an attribute without value elements is skipped
                    // without a log entry.
                    int iIndex = oCatType.findTypeAttrIndex(strName);
                    if (iIndex == -1) {
                        LogUtil.error(TefImporterImpl.class,
                                      "Tef.Error.UnknownAttr",
                                      new String[] { oDfCategory.getObjectName(),
                                                     oClassInfo.getName(),
                                                     strName },
                                      null);
                        continue;
                    }

                    NodeList oValueList = TefDefs.getSubElements(oAttributeElement, "value");
                    int iValueListCount = oValueList.getLength();
                    if (iValueListCount <= 0)
                        continue;

                    IDfAttr  oAttr = oCatType.getTypeAttr(iIndex);
                    // For a single-valued attribute only the first value item is read, so three
                    // values on a non-repeating attribute set just the first.
                    if (oAttr.isRepeating() == false)
                        iValueListCount = 1;

                    for (int j = 0; j < iValueListCount; j++) {
                        Node oValueNode = oValueList.item(j);
                        if (oValueNode.getNodeType() != Node.ELEMENT_NODE)
                            continue;

                        int iValueIndex;
                        // Repeating values are appended after existing ones: with two values
                        // already set, new ones go to indices 2, 3 and so on, while single values
                        // are written to index 0.
                        if (oDfCategory.isAttrRepeating(strName))
                            iValueIndex = oDfCategory.getValueCount(strName);
                        else
                            iValueIndex = 0;

                        Element oValueElement = (Element) oValueNode;

                        // A value element with no text yields an empty string, which each case
                        // below converts by its own rules.
                        String strValue = "";
                        Text oText = TefDefs.getFirstTextFromElement(oValueElement);
                        if (oText != null)
                            strValue = oText.getNodeValue();

                        switch (oAttr.getDataType()) {
                            case IDfAttr.DM_BOOLEAN:
                                 // Boolean.valueOf accepts "true" in any letter case; any other
                                 // text, empty included, becomes false.
                                 boolean fValue = Boolean.valueOf(strValue).booleanValue();
                                 oDfCategory.setRepeatingBoolean(strName, iValueIndex, fValue);
                                 break;

                            case IDfAttr.DM_INTEGER:
                                 // Integer.valueOf throws NumberFormatException on non-numeric
                                 // text, and this method does not catch it.
                                 int iValue = Integer.valueOf(strValue).intValue();
                                 oDfCategory.setRepeatingInt(strName, iValueIndex, iValue);
                                 break;

                            case IDfAttr.DM_STRING:
                                 oDfCategory.setRepeatingString(strName, iValueIndex, strValue);
                                 break;

                            case IDfAttr.DM_ID:
                                 IDfId idValue = new DfId(strValue);
                                 oDfCategory.setRepeatingId(strName, iValueIndex, idValue);
                                 break;

                            case IDfAttr.DM_TIME:
                                 Date oDate = null;
                                 // The literal "nulldate" gives a null Date for DfTime. Other text
                                 // goes to the Date(String) constructor, which throws
                                 // IllegalArgumentException when it cannot parse it.
                                 if (!strValue.equals("nulldate"))
                                     oDate = new Date(strValue);
                                 IDfTime tValue = new DfTime(oDate);
                                 oDfCategory.setRepeatingTime(strName, iValueIndex, tValue);
                                 break;

                            case IDfAttr.DM_DOUBLE:
                                 // The Double constructor throws NumberFormatException on text it
                                 // cannot parse.
                                 double dValue = new Double(strValue).doubleValue();
                                 oDfCategory.setRepeatingDouble(strName, iValueIndex, dValue);
                                 break;

                            default:
                                 // Any other data type is logged with its numeric code, and the
                                 // value is not set.
                                 LogUtil.error(TefImporterImpl.class,
                                               "Tef.Error.UnknownType",
                                               new String[] { oDfCategory.getObjectName(),
                                                              oClassInfo.getName(),
                                                              strName,
                                                              "" + oAttr.getDataType() },
                                               null);
                        }
                    }
                }
            }
        }
    }

    //
    // This method is used when adding a category branch
    // The category definitions have to inherit the
    // defThresholds of the category's parent taxonomy
    //
    private void setDefaultThresholdsForCategoryBranch(CategoryInfo parentInfo) throws DfException {
        // Resolves the parent category, takes the first taxonomy id the taxonomy manager lists for
        // it, and copies that taxonomy definition's thresholds into the shared defaults. A
        // taxonomy without a definition gives 0 and 0. A parent or taxonomy that cannot be found
        // throws CiException, and the session is released in every case.
        IDfSession oDfSession = null;
        try {
            oDfSession = m_sessionMgr.getSession(m_docbaseName);

            // look up the parent's taxonomy id
            if (parentInfo.generateId(oDfSession) != CategoryInfo.kiCategoryFound) {
                throw new CiException("Can't find category parent in docbase.");
            }
            Vector oTaxonomyList = m_taxMgr.getTaxonomyIdList(parentInfo.getCategoryId());
            String strTaxonomyId = null;
            if (oTaxonomyList.isEmpty()) {
                throw new CiException("Can't find category parent's taxonomy in docbase.");
            }
            // When the parent belongs to several taxonomies, only the first one listed sets the
            // defaults.
            strTaxonomyId = (String) oTaxonomyList.firstElement();

            // look up the definition's Thresholds
            ITaxonomy oTaxonomy = (ITaxonomy) oDfSession.getObject(new DfId(strTaxonomyId));
            if (oTaxonomy == null) {
                throw new CiException("Can't find category parent's taxonomy in docbase.");
            }
            ICategoryDefinition oCategoryDefinition = oTaxonomy.getDefinition();
            if (oCategoryDefinition == null) {
                m_defaultCandidateThreshold = 0;
                m_defaultOnTargetThreshold = 0;
            } else {
                m_defaultCandidateThreshold = oCategoryDefinition.getCandidateThreshold();
                m_defaultOnTargetThreshold = oCategoryDefinition.getOnTargetThreshold();
            }
        } finally {
            m_sessionMgr.release(oDfSession);
        }
    }
}
