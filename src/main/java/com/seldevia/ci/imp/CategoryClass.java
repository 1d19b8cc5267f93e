/*
 * Persists a category class as a repository object, keeping its settings in named string
 * attributes and keeping the evidence-propagation and implied-keyword options consistent. On its
 * first save it finds the configured classes admin path and links the new object there. Every save
 * then checks that no other category class has the same object name, writes the object and fires
 * an event through CiEventCoordinator. Destroy refuses while any dm_category still refers to this
 * class by class_id, and otherwise fires an event and then deletes. The style attributes hold
 * semicolon-terminated tokens, which are read and edited through the static isOptionSet and
 * switchOption helpers.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiEvent;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

public class CategoryClass extends DfSysObject implements ICategoryClass
{
   public String getVersion()
     { return VERSION; }
   public String getVendorString()
     { return COPYRIGHT; }
   /**
    * Only an exact string match counts, so "1.0" is compatible and "1.0.0" is not; a null argument
    * throws NullPointerException.
    */
   public boolean isCompatible(String strVersion)
    {
		if (strVersion.equals( VERSION))
			return true;
		else
			return false;
		}
   public boolean supportsFeature(String strFeature)
   {
     // This is a substring search on the comma-separated list, so "bulk_load" returns true, and so
     // does any fragment such as "class".
     if( FEATURE_LIST.indexOf(strFeature) < 0) {
         return( false);
      }   
     return( true);
   }

public static final String VERSION = "1.0";
public static final String COPYRIGHT = "Copyright (C) Example Vendor, Inc., 2003";
public static final String FEATURE_LIST = "bulk_load,subclassing";

   public void save() throws DfException, CiException
   {
      // Read before super.save(), because the result chooses the event type after the object has
      // been written.
      boolean bNew = isNew();

      if (bNew)
      {      
         IDfSession dfSession = getSession();
         String classesAdminPath;
         try
         {	             
            // A missing config throws CI_E_CONFIG_LOAD, and a DfException from the lookup is
            // rethrown wrapped in a CiException, so this step only ever fails with CiException.
            ICiConfig cc = DocbaseUtil.findConfig(dfSession);
            if (cc != null)
            {
               classesAdminPath = cc.getClassesAdminPath();
            }
            else
            {
               throw new CiException(CiException.CI_E_CONFIG_LOAD,
                  CiRes.getString("CI.Error.ConfigLoadError") );
            }
         }
         catch(DfException e)
         {
            throw new CiException(e);
         }
          
         // Calls the superclass directly because this class overrides link() to do nothing.
         super.link(classesAdminPath);
       }

       // Runs before super.save(), so a duplicate name throws before the object is written.
       validate();

       super.save();
       // Event type 1 follows the save of a new object and type 2 follows an update; neither is
       // sent if the save throws.
       sendEvent(bNew ? 1 : 2);
     }


   public void destroy() throws DfException
   {
     // Throws while categories still use this class, so in that case no event is sent and nothing
     // is deleted.
     checkCanDestroy();
     
     // The event is fired before the delete, so it goes out even if super.destroy() then fails.
     sendEvent(3);
     super.destroy();
   }

   public void checkCanDestroy() throws DfException
   {
     IDfSession dfSession = getSession();
     IDfCollection dfCol = null;
     try
     {
       IDfQuery dfQuery = new DfQuery();
       // Counts the dm_category rows whose class_id equals this object's id.
       String strQuery = "select count(*) as item_count" +
        " from dm_category where " +
         "class_id='" + getObjectId().getId() + "'";

       dfQuery.setDQL(strQuery);
       dfCol = dfQuery.execute(dfSession, IDfQuery.DF_READ_QUERY);

       int totalItems = 0;
       // With no result row the count stays 0 and the destroy is allowed.
       if (dfCol.next())
       {
         totalItems = dfCol.getInt("item_count");
       }

       // For example, 3 referencing categories give DfException 1536, whose message carries this
       // object's name and "3".
       if (totalItems != 0)
       {
         throw new DfException(1536,
            CiRes.getString("CI.Error.InvalidDestroyCategoryClass",
          		  getObjectName(), Integer.toString(totalItems) ));
       }
     }
     finally
     {
       // The collection is closed whether the count succeeds, the query fails or the check throws.
       if (dfCol != null)
       {
         dfCol.close();
       }
     }
   }


   protected void init() throws DfException
   {
      super.init();

      // Defaults are applied only to new objects, so objects loaded from the repository keep their
      // stored values.
      if (!isNew())
         return;

      // Because bOn is false, both the type and the conf become "off" and the "@child" argument is
      // not used.
      setEvidencePropagation(false, "@child", "off");
      // This stores conf "off", removes the "nostem;" token (stemmed) and adds "random;" (order
      // not exact).
      setImpliedKeywordGeneration(false, "off", true, false);
   }

   ///////////////////////////////////////////////////////////////////////////

   public String getDescription() throws DfException
   {
      return getString("description");
   }


   ///////////////////////////////////////////////////////////////////////////
   
   
   public String toString()
   {
      StringBuffer sb = new StringBuffer(1000);
      
      sb.append(getClass().getName());

      try
      {
         // Every value is read before anything is appended, so if a read throws, the returned text
         // holds only the class name.
         boolean bEvidenceON = this.isEvidencePropagationOn();
         boolean bKeywordON = this.isImpliedKeywordGenerationOn();
         boolean bStemmed = this.isImpliedKeywordStemmed();
         boolean bExactOrder = this.isImpliedKeywordPhraseOrderExact();
         String strKeywordConf = this.getImpliedKeywordConf();
         String strEvidencePropType = this.getEvidencePropagationType();
         String strEvidencePropConf = this.getEvidencePropagationConf();
                
         sb.append("\n\tName = " + this.getObjectName());
         sb.append("\n\tEvidencePropagationOn = " + bEvidenceON);        
         sb.append("\n\tImpliedKeywordGenerationOn = " + bKeywordON); 
         sb.append("\n\tImpliedKeywordStemmed = " + bStemmed);
         sb.append("\n\tImpliedKeywordPhraseOrderExact = " + bExactOrder);
         sb.append("\n\tImpliedKeywordConf = " + strKeywordConf);
         sb.append("\n\tEvidencePropagationType = " + strEvidencePropType);
         sb.append("\n\tstrEvidencePropagationConf = " + strEvidencePropConf);
      }
      catch (DfException dfe)
      {
         dfe.printStackTrace();
      }

      return sb.toString();
   }

   
   ///////////////////////////////////////////////////////////////////////////
   
   
   public void setDescription(String strDescription) throws DfException
   {
      setString("description", strDescription);
   }

   ///////////////////////////////////////////////////////////////////////////

   public String getSource() throws DfException
   {
      return getString("source");
   }

   public void setSource(String strSource) throws DfException
   {
      setString("source", strSource);
   }

   ///////////////////////////////////////////////////////////////////////////

   public String getTargetAttribute() throws DfException
   {
      return getString("target_attribute");
   }

   public void setTargetAttribute(String strTargetAttribute) throws DfException
   {
      setString("target_attribute", strTargetAttribute);
   }

   ///////////////////////////////////////////////////////////////////////////

   public boolean isEvidencePropagationOn() throws DfException
   {
      // Propagation counts as on for any type other than exactly "off".
      return !getEvidencePropagationType().equals("off");
   }

   public void setEvidencePropagation(boolean bOn, String strType, String strConf)
   throws DfException
   {
      // Turning propagation off sets both attributes to "off" and ignores strType and strConf.
      if (!bOn)
      {
         setEvidencePropagationType("off");
         setEvidencePropagationConf("off");
      }
      else
      {
         setEvidencePropagationType(strType);
         setEvidencePropagationConf(strConf);
      }
   }

   public String getEvidencePropagationType() throws DfException
   {
      return getString("evidence_prop_type");
   }

   public void setEvidencePropagationType(String strType)
   throws DfException
   {
      // Only "@child", "@parent" and "off" are accepted, compared case-sensitively; anything else
      // throws DfException 513 and leaves the attribute unchanged.
      if (!strType.equals("@child")
          && !strType.equals("@parent")
          && !strType.equals("off"))
      {
         throw new DfException(
            513,
            CiRes.getString("CI.Error.InvalidPropagationType",
                            strType, this.getObjectName() ));
      }

      setString("evidence_prop_type", strType);
   }

   public String getEvidencePropagationConf() throws DfException
   {
      return getString("evidence_prop_conf");
   }

   public void setEvidencePropagationConf(String strConf)
   throws DfException
   {
      setString("evidence_prop_conf", strConf);
   }

   public String getCategoryEvidenceConf() throws DfException
   {
      return getString("cat_evidence_conf");
   }

   public void setCategoryEvidenceConf(String strConf)
   throws DfException
   {
      setString("cat_evidence_conf", strConf);
   }

   public boolean isImpliedKeywordGenerationOn()
   throws DfException
   {
      return !getImpliedKeywordConf().equals("off");
   }

   public void setImpliedKeywordGeneration(boolean bOn, String strConf,
                                           boolean bStemmed, boolean bExactOrder)
   throws DfException
   {
      // The stemming and phrase-order flags below are written whether generation is on or off.
      if (!bOn)
      {
         setImpliedKeywordConf("off");
      }
      else
      {
         setImpliedKeywordConf(strConf);
      }

      setImpliedKeywordStemmed(bStemmed);
      setImpliedKeywordPhraseOrderExact(bExactOrder);
   }

   public String getImpliedKeywordConf() throws DfException
   {
      return getString("implied_keyword_conf");
   }

   public void setImpliedKeywordConf(String strConf)
   throws DfException
   {
      setString("implied_keyword_conf", strConf);
   }

   public boolean isImpliedKeywordStemmed()
   throws DfException
   {
      // Stemming counts as on when the "nostem" token is absent, so an empty style means stemmed.
      return !isImpliedKeywordStyleSet("nostem");
   }

   public void setImpliedKeywordStemmed( boolean bStemmed)
   throws DfException
   {
      // The flag is inverted: stemmed=true removes "nostem;" and false adds it.
      switchImpliedKeywordStyle("nostem",
                                !bStemmed);

   }
   
   public boolean isImpliedKeywordPhraseOrderExact()
   throws DfException
   {
      // Order counts as exact when the "random" token is absent.
      return !isImpliedKeywordStyleSet("random");
   }

   public void setImpliedKeywordPhraseOrderExact( boolean bExactOrder)
   throws DfException
   {
      switchImpliedKeywordStyle("random",
                                !bExactOrder);

   }

   public String getImpliedKeywordStyle() throws DfException
   {
      return getString("implied_keyword_style");
   }

   public void setImpliedKeywordStyle(String strStyle) throws DfException
   {
      setString("implied_keyword_style", strStyle);
   }

   public boolean isImpliedKeywordStyleSet(String strStyle)
   throws DfException
   {
      return isOptionSet(getImpliedKeywordStyle(), strStyle);
   }

   public void switchImpliedKeywordStyle(String strStyle, boolean bOn)
   throws DfException
   {
      String strOldStyle = getImpliedKeywordStyle();
      String strNewStyle = switchOption(strOldStyle, strStyle, bOn);
      // The attribute is written only when the token list actually changes, so switching an option
      // to its current state leaves the object unmodified.
      if (!strOldStyle.equals(strNewStyle))
      {
         setImpliedKeywordStyle(strNewStyle);
      }
   }

   ///////////////////////////////////////////////////////////////////////////

   public String getKeywordConf() throws DfException
   {
      return getString("keyword_conf");
   }

   public void setKeywordConf(String strConf)
   throws DfException
   {
      setString("keyword_conf", strConf);
   }

   public String getKeywordStyle() throws DfException
   {
      return getString("keyword_style");
   }

   public void setKeywordStyle(String strStyle) throws DfException
   {
      setString("keyword_style", strStyle);
   }

   public boolean isKeywordStyleSet(String strStyle)
   throws DfException
   {
      return isOptionSet(getKeywordStyle(), strStyle);
   }

   public void switchKeywordStyle(String strStyle, boolean bOn)
   throws DfException
   {
      String strOldStyle = getKeywordStyle();
      String strNewStyle = switchOption(strOldStyle, strStyle, bOn);
      // Same only-on-change rule as switchImpliedKeywordStyle, applied to keyword_style.
      if (!strOldStyle.equals(strNewStyle))
      {
         setKeywordStyle(strNewStyle);
      }
   }  

   ///////////////////////////////////////////////////////////////////////////

   // Intentionally does nothing; save() links new classes via the superclass.
   public void link(String strPath)
   throws DfException
   {
   }
   
   ///////////////////////////////////////////////////////////////////////////

   // Intentionally does nothing.
   public void unlink(String strPath)
   throws DfException
   {
   }

  ///////////////////////////////////////////////////////////////////////////

   public void validate()
   throws DfException
   {
     // Any other category class with this name makes the save fail with
     // CI_E_DUPLICATE_OBJECT_NAME.
     if ( !checkIsValidName())
     {
       throw new CiException(CiException.CI_E_DUPLICATE_OBJECT_NAME,
          CiRes.getString("CI.Error.DuplicateObjectName", getObjectName()) );
     }
   }

    ///////////////////////////////////////////////////////////////////////////

   private boolean checkIsValidName()
   throws DfException
   {
     boolean bValid = true;
     String strName = getObjectName();
     // The name is quoted with DfUtil.toQuotedString before it is placed in the qualification.
     String strQual = "dm_category_class" +
                  " where object_name = " +
                  DfUtil.toQuotedString(strName);
     IDfSysObject dfSO = (IDfSysObject) getSession().getObjectByQualification(strQual);
     if (dfSO != null)
     {
        IDfId dfId = dfSO.getObjectId();
        // Finding this object itself, as when an existing class is saved again, is not a conflict;
        // only a different id is.
        if ( !dfId.equals(getObjectId()))
           bValid = false;
     }

     return bValid;
   }

   ///////////////////////////////////////////////////////////////////////////

   static public boolean isOptionSet(String strHaystack, String strNeedle)
   {
      // A null token list contains no options.
      if (strHaystack == null)
      {
         return false;
      }

      // The terminating ";" is appended, so needle "random" is searched as "random;"; in
      // "nostem;random;" it is found.
      strNeedle += ";";

      return (strHaystack.indexOf(strNeedle) != -1);
   }

   ///////////////////////////////////////////////////////////////////////////

   static public String switchOption(String strHaystack, String strNeedle, boolean bOn)
   {
      String strRes = strHaystack;

      // Tokens are stored with a trailing ";": turning "random" on gives "random;" from null or
      // "", and gives "nostem;random;" from "nostem;".
      String strOption = strNeedle + ";"; 

      if (bOn)
      {
         // The token is appended only when it is absent, so it is never duplicated by this method.
         if (!isOptionSet(strHaystack, strNeedle))
         {
            if ((strHaystack == null) || (strHaystack.length() == 0))
            {
               strRes = strOption;
            }
            else
            {
               strRes = strHaystack + strOption;
            }
         }
      }
      else
      {
         if (strHaystack == null)
         {
            // Turning an option off in a null list returns null unchanged.
            return strRes;
         }
         
         int iPos, iLenNeedle = strOption.length();
         StringBuffer sb;
         
         // Every occurrence is removed, each pass rebuilding the string; for example, needle "a"
         // turns "a;b;a;" into "b;".
         while ((iPos = strRes.indexOf(strOption)) != -1)
         {
            sb = new StringBuffer(strRes);
            sb.replace(iPos, iPos + iLenNeedle, "");
            strRes = sb.toString();
         }
      }

      return strRes;
   }

   ///////////////////////////////////////////////////////////////////////////

   void sendEvent(int iEventType)
   throws DfException
   {
      // Each event is typed "dm_category_class" and carries the object id, name and docbase name
      // read at the moment it is sent.
      CiEventCoordinator eventCoordinator = CiEventCoordinator.access();
      ICiEvent ciEvent = eventCoordinator.newEvent(
         iEventType, "dm_category_class" );
      ciEvent.addParameter("r_object_id", getObjectId().toString());
      ciEvent.addParameter("object_name", getObjectName());
      ciEvent.addParameter("docbase_name", getSession().getDocbaseName());
      eventCoordinator.fireEvent(ciEvent);
   }

   ///////////////////////////////////////////////////////////////////////////
}
