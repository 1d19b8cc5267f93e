/*
 * Runs the actions listed in an XML actions document against a repository reached through the
 * configured session manager. process parses the source with TefDefs. processDocument then walks
 * the children of the actions element and dispatches each one by tag name to add, delete, export
 * or relink; update is only logged as unsupported. add and export pass their child entries to a
 * TefImporter or TefExporter made by TefFactory. delete and relink open a session for each
 * reference and act on classes and categories directly or through the taxonomy manager. The schema
 * flag is kept in a field between process and add, and the static ClassInfo lookups are cleared
 * after each document.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.IConfigurationMgr;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.ci.imp.helper.CategoryInfo;
import com.seldevia.ci.imp.helper.ClassInfo;
import com.seldevia.ci.imp.helper.TefDefs;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each process call overwrites mfUseSchemaInXml, so two documents processed at once by one
 * instance would share that flag.
 */
public class TefActionProcessor
{
  /**
   * Constructor which only takes a set of initializers.
   * 
   * @param oConfigMgr Configuration manager
   * @param oTaxonomyMgr Taxonomy manager
   */
  public TefActionProcessor(IConfigurationMgr oConfigMgr, ITaxonomyMgr oTaxonomyMgr)
  {
    mConfigurationMgr = oConfigMgr;
    // The docbase name and session manager are read once here; every later session in deleteDfcRef
    // and relinkDfcRef comes from this manager for this docbase.
    mstrDocbaseName = mConfigurationMgr.getDocbaseName();
    mDfSessionMgr = mConfigurationMgr.getSessionMgr(false);
    mTaxonomyMgr = oTaxonomyMgr;
  }

  /**
   * Process an action file with the given name.
   * 
   * @param strActionFileName XML file name of actions to perform
   * @param fUseSchemaInXml <code>true</code> to use the schema declared in the XML actions file
   * @exception CiException if a fatal processing error
   */
  public void process(String strActionFileName, boolean fUseSchemaInXml) throws CiException
  {
    try
    {
      // A missing or unreadable file surfaces as an IOException, which is logged as fatal and
      // rethrown as CiException before any parsing starts.
      process(new InputSource(new FileInputStream(strActionFileName)), fUseSchemaInXml);
    }
    catch (IOException e)
    {
      LogUtil.fatal(this, "Tef.Error.Exception", null, e);
      throw new CiException(e);
    }
  }

  /**
   * Process an action InputSource object.
   * 
   * @param oActionSource Action InputSource object
   * @param fUseSchemaInXml <code>true</code> to use the schema declared in the XML actions file
   * @exception CiException if a fatal processing error
   */
  public void process(InputSource oActionSource, boolean fUseSchemaInXml) throws CiException
  {
    // The public id only labels the begin and end log entries; an InputSource built from a bare
    // stream, as the file overload does, carries none, so the label shows null.
    String strInputSourceId = oActionSource.getPublicId();
    LogUtil.info(this, "Tef.Info.BeginProcessing",
        new String[]
        {
            kstrInputSource, strInputSourceId
        }, null);
    // Kept in a field because add() reads it when it creates each importer, so the value applies
    // to every add action in this document.
    mfUseSchemaInXml = fUseSchemaInXml;
    try
    {
      // Any exception that escapes parsing or processDocument is logged as fatal and rethrown as
      // CiException, and the finally block still writes the end entry.
      Document oActionDocument = TefDefs.getDocumentForInput(oActionSource, mfUseSchemaInXml, true);
      processDocument(oActionDocument);
    }
    catch (Exception e)
    {
      LogUtil.fatal(this, "Tef.Error.Exception", null, e);
      throw new CiException(e);
    }
    finally
    {
      LogUtil.info(this, "Tef.Info.EndProcessing",
          new String[]
          {
              kstrInputSource, strInputSourceId
          }, null);
    }
  }

  /**
   * Process the actions in an action Document object.
   * 
   * @param oActionDocument Parsed actions document, may be null
   */
  private void processDocument(Document oActionDocument)
  {
    try
    {
      // A null document ends processing quietly, but the outer finally still clears the ClassInfo
      // lookups.
      if (oActionDocument == null)
      {
        return;
      }
      NodeList oNodeList = TefDefs.getSubElementsFromReadabilityTag(oActionDocument,
          "actions", "*");
      int iCount = oNodeList.getLength();
      // An empty actions element is logged as a warning rather than a debug entry, and the loop
      // then does nothing.
      if (iCount == 0)
      {
        LogUtil.warn(this, "Tef.Info.ActionsFound",
            new String[]
            {
                iCount + ""
            }, null);
      }
      else
      {
        LogUtil.debug(this, "Tef.Info.ActionsFound",
            new String[]
            {
                iCount + ""
            }, null);
      }
      for (int i = 0; i < iCount; i++)
      {
        // Each action has its own catch of Throwable, so a failing action is logged and the next
        // action still runs.
        try
        {
          Node oNode = oNodeList.item(i);
          short iType = oNode.getNodeType();
          switch (iType)
          {
            case Node.ELEMENT_NODE:
            {
              Element oAction = (Element) oNode;
              int iAction = getActionType(oAction);
              switch (iAction)
              {
                case kiAdd:
                {
                  add(oAction);
                  break;
                }
                case kiDelete:
                {
                  delete(oAction);
                  break;
                }
                case kiExport:
                {
                  export(oAction);
                  break;
                }
                case kiUpdate:
                {
                  // update is recognised by getActionType but only reported as an error; nothing
                  // in the repository is changed.
                  LogUtil.error(this, "Tef.Warning.UnsupportedAction",
                      new String[]
                      {
                          oAction.getTagName()
                      }, null);
                  break;
                }
                case kiRelink:
                {
                  relink(oAction);
                  break;
                }
                // Tags that getActionType does not know give 0 and are skipped without a log
                // entry.
                default:
                {
                  break;
                }
              }
            }
            default:
            {
              break;
            }
          }
        }
        catch (Throwable e)
        {
          LogUtil.error(this, "Tef.Error.Exception", null, e);
        }
      }
    }
    finally
    {
      // Clears the static ClassInfo lookups that deleteDfcRef reads and removes from, so entries
      // from this document do not carry into the next one.
      ClassInfo.clearClassInfo();
    }
  }

  /**
   * Add categories within a parent category element.
   * 
   * @param oCategoryParent Parent category/taxonomy object
   * @param importer Importer performing the import
   */
  private void addCategories(Element oCategoryParent, TefImporter importer)
  {
    // The parent element itself describes the category under which every child entry is added. A
    // nested withinParentReference recurses through addXPathRef with its own element as the
    // parent.
    CategoryInfo oParentInfo = new CategoryInfo(oCategoryParent, null);
    NodeList oNodeList = TefDefs.getSubElements(oCategoryParent, "*");
    int iCount = oNodeList.getLength();
    for (int i = 0; i < iCount; i++)
    {
      Node oNode = oNodeList.item(i);
      short iType = oNode.getNodeType();
      switch (iType)
      {
        case Node.ELEMENT_NODE:
        {
          Element oCategoryXPathRef = (Element) oNode;
          addXPathRef(oCategoryXPathRef, importer, oParentInfo);
        }
        default:
        {
          break;
        }
      }
    }
  }

  /**
   * Add an XPath-bearing object: class, taxonomy, category, or the children of a parent reference.
   * 
   * @param oXPathRef XPath-bearing XML object descriptor
   * @param importer Importer performing the import
   * @param oParentReference parent category of an object
   */
  private void addXPathRef(Element oXPathRef, TefImporter importer, CategoryInfo oParentReference)
  {
    // The integer results of the importer calls are not used; unknown tags fall to the default
    // case and are skipped.
    String xPath = oXPathRef.getAttribute("xPath");
    int iXPathRef = getXPathRefType(oXPathRef);
    switch (iXPathRef)
    {
      case TefDefs.TYPE_CLASS: // classObject
      {
        importer.addClass(xPath);
        break;
      }
      case TefDefs.TYPE_TAXONOMY: // taxonomyObject
      {
        // branch defaults to true when the attribute is absent, so the importer receives true
        // unless the element says otherwise.
        boolean importTaxBranch = TefDefs.getBooleanXmlAttribute(oXPathRef,
            "branch", true);
        importer.addTaxonomy(xPath, importTaxBranch);
        break;
      }
      case TefDefs.TYPE_CATEGORY: // categoryObject
      {
        boolean importCatBranch = TefDefs.getBooleanXmlAttribute(oXPathRef,
            "branch", true);
        // The parent name and class come from oParentReference, which only addCategories supplies;
        // add() passes null for its direct children.
        importer.addCategory(xPath, oParentReference.getName(), oParentReference.getClassName(),
            importCatBranch);
        break;
      }
      case TefDefs.TYPE_CATEGORY_PARENT: // withinParentReference
      {
        addCategories(oXPathRef, importer);
        break;
      }
      default:
      {
        break;
      }
    }
  }

  /**
   * Delete an object given its name and class name.
   * 
   * @param oDfcRef Type-descriptive XML element, either classReference or categoryReference
   */
  private void deleteDfcRef(Element oDfcRef)
  {
    // The session is taken before the tag is examined, so even a reference of unknown type opens
    // and releases one session.
    int iDfcRef = getDfcType(oDfcRef);
    IDfSession oDfSession = null;
    try
    {
      oDfSession = mDfSessionMgr.getSession(mstrDocbaseName);
      switch (iDfcRef)
      {
        case TefDefs.TYPE_CLASS: // classReference
        {
          String strName = null;
          try
          {
            strName = oDfcRef.getAttribute("name");
            LogUtil.debug(this, "Tef.Info.BeginDeletingClass",
                new String[]
                {
                    strName
                }, null);
            // A ClassInfo already held in the static lookup is reused; otherwise a new one looks
            // the name up through this session.
            ClassInfo oClassInfo = ClassInfo.getClassInfo(strName);
            if (oClassInfo == null)
            {
              oClassInfo = new ClassInfo(strName, oDfSession);
            }
            if (oClassInfo != null && oClassInfo.isValid())
            {
              try
              {
                ICategoryClass oDfCategoryClass = (ICategoryClass) oDfSession.getObject(oClassInfo
                    .getId());
                oDfCategoryClass.destroy();
                // The lookup entry is removed only after destroy succeeds, so a DfException from
                // destroy leaves it in place.
                ClassInfo.removeClassInfo(strName);
              }
              catch (DfException e)
              {
                LogUtil.error(this, "Tef.Error.Exception", null, e);
              }
            }
            else
            {
              LogUtil.error(this, "Tef.Error.NoClass",
                  new String[]
                  {
                      strName
                  }, null);
            }
          }
          finally
          {
            LogUtil.debug(this, "Tef.Info.EndDeletingClass",
                new String[]
                {
                    strName
                }, null);
          }
          break;
        }
        case TefDefs.TYPE_CATEGORY: // categoryReference
        {
          CategoryInfo oCategoryInfo = null;
          // branch defaults to true, in which case the child count is not checked; with false, a
          // category that has children is kept and a warning is logged.
          boolean fBranch = TefDefs.getBooleanXmlAttribute(oDfcRef, "branch",
              true);
          try
          {
            oCategoryInfo = new CategoryInfo(oDfcRef, null);
            LogUtil.debug(this, "Tef.Info.BeginDeletingCategory",
                new String[]
                {
                    oCategoryInfo.getName(), oCategoryInfo.getClassName(),
                    Boolean.valueOf(fBranch).toString()
                }, null);
            ICategory oDfCategory = oCategoryInfo.getCategory(oDfSession);
            int iStatus = oCategoryInfo.getStatus();
            // Only a kiCategoryFound status leads to a delete; any other status logs NoCategory as
            // a warning.
            if (iStatus == CategoryInfo.kiCategoryFound)
            {
              try
              {
                if (!fBranch && oDfCategory.getChildCount() != 0)
                {
                  LogUtil.warn(this, "Tef.Error.CannotDeleteDueToChild",
                      new String[]
                      {
                          oCategoryInfo.getName(), oCategoryInfo.getClassName()
                      }, null);
                }
                else
                {
                  oDfCategory.destroy();
                }
              }
              catch (DfException e)
              {
                LogUtil.error(this, "Tef.Error.Exception", null, e);
              }
            }
            else
            {
              LogUtil.warn(this, "Tef.Error.NoCategory",
                  new String[]
                  {
                      oCategoryInfo.getName(), oCategoryInfo.getClassName()
                  }, null);
            }
          }
          finally
          {
            LogUtil.debug(
                this,
                "Tef.Info.EndDeletingCategory",
                new String[]
                {
                    oCategoryInfo.getName(), oCategoryInfo.getClassName(),
                    Boolean.valueOf(fBranch).toString()
                }, null);
          }
          break;
        }
        default:
        {
          break;
        }
      }
    }
    catch (DfException e)
    {
      LogUtil.error(this, "Tef.Error.Exception", null, e);
    }
    finally
    {
      // Released in finally so the session goes back to the manager on every path, including a
      // DfException from getSession or from the lookups.
      mDfSessionMgr.release(oDfSession);
    }
  }

  /**
   * Export a class or category using a reference descriptor.
   * 
   * @param oDfcRef Class or category reference descriptor
   * @param exporter Exporter performing the export
   */
  private void exportDfcRef(Element oDfcRef, TefExporter exporter)
  {
    int iDfcRef = getDfcType(oDfcRef);
    switch (iDfcRef)
    {
      case TefDefs.TYPE_CLASS: // classReference
      {
        String strName = oDfcRef.getAttribute("name");
        exporter.exportClass(strName);
        break;
      }
      case TefDefs.TYPE_CATEGORY: // categoryReference
      {
        CategoryInfo oCategoryInfo = new CategoryInfo(oDfcRef, null);
        // When the attributes are absent, branchLevels defaults to -1 and details and definitions
        // default to true; the values go to exportCategory unchanged.
        int iBranchLevels = TefDefs.getIntegerXmlAttribute(oDfcRef,
            "branchLevels", -1);
        boolean fDetails = TefDefs.getBooleanXmlAttribute(oDfcRef, "details",
            true);
        boolean fDefinitions = TefDefs.getBooleanXmlAttribute(oDfcRef,
            "definitions", true);
        exporter
            .exportCategory(oCategoryInfo.getName(), oCategoryInfo.getClassName(), fDetails,
                fDefinitions, iBranchLevels);
        break;
      }
      default:
      {
        break;
      }
    }
  }

  /**
   * Relink a category based on a category reference descriptor.
   * 
   * @param oDfcRef Category reference descriptor
   */
  private void relinkDfcRef(Element oDfcRef)
  {
    String strTag = oDfcRef.getTagName();
    // Only categoryReference elements are relinked; any other tag is skipped without a log entry.
    if (strTag.equals("categoryReference"))
    {
      CategoryInfo oChildRef = new CategoryInfo(oDfcRef, null);
      LogUtil.debug(this, "Tef.Info.BeginRelinkingCategory",
          new String[]
          {
              oChildRef.getName(), oChildRef.getClassName()
          }, null);
      IDfSession oDfSession = null;
      try
      {
        oDfSession = mDfSessionMgr.getSession(mstrDocbaseName);
        NodeList oAbsoluteParentList = TefDefs.getNodesFromXPath(oDfcRef,
            "./absoluteParentList");
        // The mere presence of an absoluteParentList element selects absolute mode, even when it
        // is empty. For example, an empty absoluteParentList calls relink with an empty Vector and
        // ignores addParentList and removeParentList.
        boolean fIsAbsolute = oAbsoluteParentList.getLength() > 0;
        int iStatus = oChildRef.generateId(oDfSession);
        if (iStatus == CategoryInfo.kiCategoryFound)
        {
          ICategory oCategory = (ICategory) oDfSession
              .getObject(new DfId(oChildRef.getCategoryId()));
          // Built in both modes; without an absoluteParentList the XPath matches nothing and the
          // list stays empty, but it is used only in absolute mode.
          NodeList oNodeList = TefDefs.getNodesFromXPath(oDfcRef,
              "./absoluteParentList/*");
          Vector oAbsoluteList = makeIdList(oNodeList, "categoryReference",
              oDfSession);
          if (fIsAbsolute)
          {
            mTaxonomyMgr.relink(oCategory, oAbsoluteList);
          }
          else
          {
            // In incremental mode the parents under addParentList and removeParentList are
            // resolved separately and then passed together in one relink call.
            oNodeList = TefDefs.getNodesFromXPath(oDfcRef,
                "./addParentList/*");
            Vector oAddList = makeIdList(oNodeList, "categoryReference",
                oDfSession);
            oNodeList = TefDefs.getNodesFromXPath(oDfcRef,
                "./removeParentList/*");
            Vector oRemoveList = makeIdList(oNodeList, "categoryReference",
                oDfSession);
            mTaxonomyMgr.relink(oCategory, oAddList, oRemoveList);
          }
        }
        else
        {
          LogUtil.warn(this, "Tef.Error.NoCategory",
              new String[]
              {
                  oChildRef.getName(), oChildRef.getClassName()
              }, null);
        }
      }
      catch (TransformerException e)
      {
        LogUtil.error(this, "Tef.Error.Exception", null, e);
      }
      catch (DfException e)
      {
        LogUtil.error(this, "Tef.Error.Exception", null, e);
      }
      finally
      {
        mDfSessionMgr.release(oDfSession);
      }
      // Written after the finally block, so it appears only when no unchecked exception escapes
      // the try.
      LogUtil.debug(this, "Tef.Info.EndRelinkingCategory",
          new String[]
          {
              oChildRef.getName(), oChildRef.getClassName()
          }, null);
    }
  }

  /**
   * Add elements to a repository based on an add action descriptor.
   * 
   * @param oAction Add action descriptor
   */
  private void add(Element oAction)
  {
    String strFileName = null;
    try
    {
      strFileName = oAction.getAttribute("fileName");
      LogUtil.info(this, "Tef.Info.BeginAddTypeAction",
          new String[]
          {
              "add", strFileName
          }, null);
      // The importer reads the file named by the fileName attribute and uses the schema flag
      // stored by process.
      TefImporter importer = TefFactory.createImporter(new File(strFileName), mfUseSchemaInXml,
          mConfigurationMgr, mTaxonomyMgr);
      try
      {
        // Each open failure is logged and ends this action before any entry is added; the finally
        // block still logs the end entry.
        importer.open();
      }
      catch (IOException e)
      {
        LogUtil.error(this, "Tef.Error.Exception", null, e);
        return;
      }
      catch (ParserConfigurationException e)
      {
        LogUtil.error(this, "Tef.Error.Exception", null, e);
        return;
      }
      catch (SAXException e)
      {
        LogUtil.error(this, "Tef.Error.Exception", null, e);
        return;
      }
      catch (CiException e)
      {
        LogUtil.error(this, "Tef.Error.Exception", null, e);
        return;
      }
      NodeList oNodeList = TefDefs.getSubElements(oAction, "*");
      int iCount = oNodeList.getLength();
      for (int i = 0; i < iCount; i++)
      {
        Node oNode = oNodeList.item(i);
        short iType = oNode.getNodeType();
        switch (iType)
        {
          case Node.ELEMENT_NODE:
          {
            Element oXPathRef = (Element) oNode;
            // Top-level entries get a null parent reference; only withinParentReference supplies a
            // parent for the categories nested inside it.
            addXPathRef(oXPathRef, importer, null);
            break;
          }
          default:
          {
            break;
          }
        }
      }
      // close is reached only when the loop completes without an unchecked exception.
      importer.close();
    }
    finally
    {
      LogUtil.info(this, "Tef.Info.EndAddTypeAction",
          new String[]
          {
              "add", strFileName
          }, null);
    }
  }

  /**
   * Delete elements from a repository based on a delete action descriptor.
   * 
   * @param oAction Delete action descriptor
   */
  private void delete(Element oAction)
  {
    LogUtil.debug(this, "Tef.Info.BeginNoArgTypeAction",
        new String[]
        {
            "delete"
        }, null);
    NodeList oNodeList = TefDefs.getSubElements(oAction, "*");
    int iCount = oNodeList.getLength();
    // A delete action with no child references is logged as a warning and then does nothing.
    if (iCount == 0)
    {
      LogUtil.warn(this, "Tef.Info.ObjectsFound",
          new String[]
          {
              iCount + "", "delete"
          }, null);
    }
    else
    {
      LogUtil.debug(this, "Tef.Info.ObjectsFound",
          new String[]
          {
              iCount + "", "delete"
          }, null);
    }
    for (int i = 0; i < iCount; i++)
    {
      Node oNode = oNodeList.item(i);
      short iType = oNode.getNodeType();
      switch (iType)
      {
        case Node.ELEMENT_NODE:
        {
          Element oDfcRef = (Element) oNode;
          // Each reference gets and releases its own session in deleteDfcRef and logs its own
          // failures there, so one bad reference does not stop the rest.
          deleteDfcRef(oDfcRef);
          break;
        }
        default:
        {
          break;
        }
      }
    }
    LogUtil.debug(this, "Tef.Info.EndNoArgTypeAction",
        new String[]
        {
            "delete"
        }, null);
  }

  /**
   * Export elements from a repository based on an export action descriptor.
   * 
   * @param oAction Export action descriptor
   */
  private void export(Element oAction)
  {
    String strFileName = null, strXsdFileName = null;
    try
    {
      strFileName = oAction.getAttribute("fileName");
      strXsdFileName = oAction.getAttribute("xsdFileName");
      LogUtil.debug(this, "Tef.Info.BeginExportTypeAction",
          new String[]
          {
              "export", strFileName, strXsdFileName
          }, null);
      // The exporter is created before the entries are counted but opened only after that. A
      // SAXException or IOException from open or close is logged and ends the action.
      TefExporter exporter = TefFactory.createExporter(new File(strFileName), strXsdFileName,
          mConfigurationMgr, mTaxonomyMgr);
      NodeList oNodeList = TefDefs.getSubElements(oAction, "*");

      int iCount = oNodeList.getLength();
      if (iCount == 0)
      {
        LogUtil.warn(this, "Tef.Info.ObjectsFound",
            new String[]
            {
                iCount + "", "export"
            }, null);
      }
      else
      {
        LogUtil.debug(this, "Tef.Info.ObjectsFound",
            new String[]
            {
                iCount + "", "export"
            }, null);
      }

      exporter.open();
      for (int i = 0; i < iCount; i++)
      {
        Node oNode = oNodeList.item(i);
        short iType = oNode.getNodeType();
        switch (iType)
        {
          case Node.ELEMENT_NODE:
          {
            Element oDfcRef = (Element) oNode;
            exportDfcRef(oDfcRef, exporter);
            break;
          }
          default:
          {
            break;
          }
        }
      }
      exporter.close();
    }
    catch (SAXException e)
    {
      LogUtil.error(this, "Tef.Error.Exception", null, e);
      return;
    }
    catch (IOException e)
    {
      LogUtil.error(this, "Tef.Error.Exception", null, e);
      return;
    }
    finally
    {
      LogUtil.debug(
          this,
          "Tef.Info.EndExportTypeAction",
          new String[]
          {
              "export", strFileName, strXsdFileName
          }, null);
    }
  }

  /**
   * Relink repository elements based on a relink action descriptor.
   * 
   * @param oAction Relink action descriptor
   */
  private void relink(Element oAction)
  {
    LogUtil.debug(this, "Tef.Info.BeginNoArgTypeAction",
        new String[]
        {
            "relink"
        }, null);
    NodeList oNodeList = TefDefs.getSubElements(oAction, "*");
    int iCount = oNodeList.getLength();
    if (iCount == 0)
    {
      LogUtil.warn(this, "Tef.Info.ObjectsFound",
          new String[]
          {
              iCount + "", "relink"
          }, null);
    }
    else
    {
      LogUtil.debug(this, "Tef.Info.ObjectsFound",
          new String[]
          {
              iCount + "", "relink"
          }, null);
    }
    for (int i = 0; i < iCount; i++)
    {
      Node oNode = oNodeList.item(i);
      short iType = oNode.getNodeType();
      switch (iType)
      {
        case Node.ELEMENT_NODE:
        {
          Element oDfcRef = (Element) oNode;
          // relinkDfcRef opens a session for each reference and logs its own DfException and
          // TransformerException, so the loop continues past a failed reference.
          relinkDfcRef(oDfcRef);
          break;
        }
        default:
        {
          break;
        }
      }
    }
    LogUtil.debug(this, "Tef.Info.EndNoArgTypeAction",
        new String[]
        {
            "relink"
        }, null);
  }

  /**
   * Create a list of Dfc object Ids given a list of XML-defined objects.
   * 
   * @param oNodeList List of XML element descriptors
   * @param strTagName Descriptor tag name
   * @param oDfSession DFC session
   * @return Vector of Dfc object Ids
   */
  private Vector makeIdList(NodeList oNodeList, String strTagName, IDfSession oDfSession)
  {
    int iCount = oNodeList.getLength();
    // Capacity starts at the node count and is trimmed at the end because skipped or unresolved
    // entries leave it shorter. For example, three categoryReference entries with one not found
    // give a Vector of two id strings.
    Vector oIdList = new Vector(iCount);
    for (int i = 0; i < iCount; i++)
    {
      Node oNode = oNodeList.item(i);
      short iType = oNode.getNodeType();
      switch (iType)
      {
        case Node.ELEMENT_NODE:
        {
          Element oCategoryRef = (Element) oNode;
          String strTag = oCategoryRef.getTagName();
          // Elements with another tag are skipped silently, unlike unresolved categories, which
          // are logged as errors and left out.
          if (strTagName.equals(strTag))
          {
            CategoryInfo oCategoryInfo = new CategoryInfo(oCategoryRef, null);
            int iStatus = oCategoryInfo.generateId(oDfSession);
            if (iStatus == CategoryInfo.kiCategoryFound)
            {
              String strId = oCategoryInfo.getCategoryId();
              oIdList.addElement(strId);
            }
            else
            {
              LogUtil.error(this, "Tef.Error.NoCategory",
                  new String[]
                  {
                      oCategoryInfo.getName(), oCategoryInfo.getClassName()
                  }, null);
            }
          }
          break;
        }
        default:
        {
          break;
        }
      }
    }
    oIdList.trimToSize();
    return oIdList;
  }

  /**
   * Return an integer representation of an XPath reference element type.
   * 
   * @param oXPathRef Taxonomy/Category descriptor tag
   * @return XPath reference type integer, 0 if unknown
   */
  private static int getXPathRefType(Element oXPathRef)
  {
    String strXPathRef = oXPathRef.getTagName();
    if (strXPathRef.equals("classObject"))
    {
      return TefDefs.TYPE_CLASS;
    }
    else if (strXPathRef.equals("taxonomyObject"))
    {
      return TefDefs.TYPE_TAXONOMY;
    }
    else if (strXPathRef.equals("categoryObject"))
    {
      return TefDefs.TYPE_CATEGORY;
    }
    else if (strXPathRef.equals("withinParentReference"))
    {
      return TefDefs.TYPE_CATEGORY_PARENT;
    }
    else
    {
      return TefDefs.TYPE_UNKNOWN;
    }
  }

  /**
   * Return an integer representation of a DFC type.
   * 
   * @param oDfcRef Dfc descriptor tag
   * @return Dfc type integer, 0 if unknown
   */
  private static int getDfcType(Element oDfcRef)
  {
    String strDfcRef = oDfcRef.getTagName();
    if (strDfcRef.equals("classReference"))
    {
      return TefDefs.TYPE_CLASS;
    }
    else if (strDfcRef.equals("categoryReference"))
    {
      return TefDefs.TYPE_CATEGORY;
    }
    else
    {
      return TefDefs.TYPE_UNKNOWN;
    }
  }

  /**
   * Return an integer representation of an action element type.
   * 
   * @param oAction Action descriptor tag
   * @return Action type integer, 0 if unknown
   */
  private static int getActionType(Element oAction)
  {
    String strAction = oAction.getTagName();
    if (strAction.equals("add"))
    {
      return kiAdd;
    }
    else if (strAction.equals("delete"))
    {
      return kiDelete;
    }
    else if (strAction.equals("export"))
    {
      return kiExport;
    }
    else if (strAction.equals("update"))
    {
      return kiUpdate;
    }
    else if (strAction.equals("relink"))
    {
      return kiRelink;
    }
    else
    {
      // 0 differs from all five action constants, which run from 1 to 5, so processDocument treats
      // it as unknown and skips it.
      return 0;
    }
  }

  private String mstrDocbaseName = null;
  private IConfigurationMgr mConfigurationMgr;
  private IDfSessionManager mDfSessionMgr;
  private ITaxonomyMgr mTaxonomyMgr;

  /**
   * Set by each process call and read by add() for every importer it creates.
   */
  private boolean mfUseSchemaInXml;

  /**
   * kstrInputSource is the label placed before the source id in the begin and end log entries of
   * process.
   */
  private static final String kstrFile = "File:", kstrInputSource = "InputSource:";

  /**
   * Action codes returned by getActionType and switched on in processDocument.
   */
  public static final int kiAdd = 1, kiDelete = 2, kiExport = 3,
      kiUpdate = 4, kiRelink = 5;

}
