/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * A folder or cabinet; its paths (r_folder_path) follow from the paths of the folders it is linked to.
 */
public class DfFolder extends DfSysObject implements IDfFolder
{
   public DfFolder()
   {
   }

   public int getFolderPathCount() throws DfException
   {
      return m_session.folderPaths(this).size();
   }

   public String getFolderPath(int index) throws DfException
   {
      java.util.List<String> paths = m_session.folderPaths(this);
      if (index < 0 || index >= paths.size())
         throw new DfException("No folder path at index " + index + " for " + getObjectName());
      return paths.get(index);
   }
}
