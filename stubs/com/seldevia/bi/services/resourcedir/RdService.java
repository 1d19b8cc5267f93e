/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource directory, written from the project's callers.
 */
package com.seldevia.bi.services.resourcedir;

import com.seldevia.bi.bss.defs.IBiSession;
import com.seldevia.bi.bss.defs.IResourceServerNode;
import com.seldevia.bi.bss.defs.IServerPropertyMap;
import com.seldevia.bi.bss.defs.RdServiceException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Resource directory service: hands out the managers of its entities. Each reading (first, findById)
 * reads the directory file anew (ResourceDirectory).
 */
public final class RdService
{
   private static final RdService s_service = new RdService();

   private RdService()
   {
   }

   public static RdService access(IBiSession session)
   {
      return s_service;
   }

   public IResourceServerMgr newResourceServerMgr() throws RemoteException
   {
      return new IResourceServerMgr()
      {
      };
   }

   public IResourceServerNodeMgr newResourceServerNodeMgr() throws RemoteException
   {
      return new NodeMgr();
   }

   public IServerPropertyMapMgr newServerPropertyMapMgr() throws RemoteException
   {
      return new MapMgr();
   }

   static ResourceDirectory readDirectory() throws RdServiceException
   {
      try
      {
         return ResourceDirectory.read();
      }
      catch (IOException e)
      {
         throw new RdServiceException("Could not read the resource directory: " + e.getMessage(), e);
      }
   }

   private static final class NodeMgr implements IResourceServerNodeMgr
   {
      private List<ResourceServerNode> m_rows;
      private int m_cursor;

      public IResourceServerNode newEntity()
      {
         return new ResourceServerNode();
      }

      public boolean first(IResourceServerNode node) throws RdServiceException, RemoteException
      {
         m_rows = readDirectory().nodes();
         m_cursor = 0;
         return next(node);
      }

      public boolean next(IResourceServerNode node) throws RemoteException
      {
         if (m_cursor >= m_rows.size())
            return false;
         node.assign(m_rows.get(m_cursor++));
         return true;
      }

      public boolean findById(IResourceServerNode node, int id) throws RdServiceException, RemoteException
      {
         for (ResourceServerNode row : readDirectory().nodes())
         {
            if (row.getId() == id)
            {
               node.assign(row);
               return true;
            }
         }
         return false;
      }

      public void flush()
      {
         m_rows = null;
      }
   }

   private static final class MapMgr implements IServerPropertyMapMgr
   {
      private int m_propertyId = -1;
      private int m_nodeId = -1;
      private List<ServerPropertyMap> m_rows;
      private int m_cursor;

      public IServerPropertyMap newEntity()
      {
         return new ServerPropertyMap();
      }

      public boolean first(IServerPropertyMap map) throws RdServiceException, RemoteException
      {
         m_rows = new ArrayList<ServerPropertyMap>();
         for (ServerPropertyMap row : readDirectory().serverPropertyMaps())
         {
            if ((m_propertyId < 0 || row.getPropertyId() == m_propertyId)
               && (m_nodeId < 0 || row.getResourceServerNodeId() == m_nodeId))
               m_rows.add(row);
         }
         m_cursor = 0;
         return next(map);
      }

      public boolean next(IServerPropertyMap map) throws RemoteException
      {
         if (m_cursor >= m_rows.size())
            return false;
         map.assign(m_rows.get(m_cursor++));
         return true;
      }

      public void flush()
      {
         m_rows = null;
      }

      public void resetFilters()
      {
         m_propertyId = -1;
         m_nodeId = -1;
      }

      public void filterByPropertyId(int propertyId)
      {
         m_propertyId = propertyId;
      }

      public void filterByResourceServerNodeId(int nodeId)
      {
         m_nodeId = nodeId;
      }
   }
}
