/*
 * Stand-in for the process engine that hosts xCelerator activities: it does the engine's part only, obtaining the
 * CIS activity module for a docbase through the repository client and calling it for one document.
 */
package com.emc.xcelerator.engine;

import com.emc.xcelerator.activities.cis.CISSynchronousActivity;
import com.emc.xcelerator.activities.cis.MetadataAndFolders;
import com.seldevia.ci.ICategoryMetadata;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLoginInfo;

import java.util.Arrays;

/**
 * Usage: ActivityRunner docbase user password documentId
 */
public class ActivityRunner
{
   public static void main(String[] args) throws Exception
   {
      if (args.length != 4)
      {
         System.out.println("Usage: ActivityRunner <docbase> <user> <password> <document id>");
         return;
      }
      DfLoginInfo login = new DfLoginInfo();
      login.setUser(args[1]);
      login.setPassword(args[2]);
      IDfClient client = DfClient.getLocalClient();
      IDfSessionManager sessionManager = client.newSessionManager();
      sessionManager.setIdentity(args[0], login);
      CISSynchronousActivity activity = (CISSynchronousActivity) client.newModule(args[0],
            CISSynchronousActivity.class.getName(), sessionManager);

      for (ICategoryMetadata category : activity.suggestMetadataById(args[3]))
      {
         System.out.println("category: " + category.getCategoryName() + " (" + category.getCategoryId() + ") relevance "
               + category.getRelevance());
      }
      for (String folder : activity.suggestFolderPathsById(args[3]))
      {
         System.out.println("folder: " + folder);
      }
      MetadataAndFolders both = activity.suggestMetadataAndFoldersById(args[3]);
      System.out.println("both: " + both.getCategories().length + " categories, folders " + Arrays.toString(both.getFolders()));
   }
}
