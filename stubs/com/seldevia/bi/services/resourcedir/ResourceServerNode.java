/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource directory, written from the project's callers.
 */
package com.seldevia.bi.services.resourcedir;

import com.seldevia.bi.bss.defs.IResourceServerNode;

/**
 * A resource server node of the resource directory.
 */
public class ResourceServerNode implements IResourceServerNode
{
   private int m_id;
   private int m_serverId;
   private String m_guid;

   ResourceServerNode()
   {
   }

   ResourceServerNode(int id, int serverId, String guid)
   {
      m_id = id;
      m_serverId = serverId;
      m_guid = guid;
   }

   public int getId()
   {
      return m_id;
   }

   public int getServerId()
   {
      return m_serverId;
   }

   public String getGuid()
   {
      return m_guid;
   }

   public void assign(IResourceServerNode node)
   {
      m_id = node.getId();
      m_serverId = node.getServerId();
      m_guid = node.getGuid();
   }
}
