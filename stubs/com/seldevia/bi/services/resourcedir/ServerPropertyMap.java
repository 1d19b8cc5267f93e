/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource directory, written from the project's callers.
 */
package com.seldevia.bi.services.resourcedir;

import com.seldevia.bi.bss.defs.IServerPropertyMap;

/**
 * A server property map of the resource directory.
 */
public class ServerPropertyMap implements IServerPropertyMap
{
   private int m_propertyId;
   private int m_nodeId;
   private String m_externalName;

   ServerPropertyMap()
   {
   }

   ServerPropertyMap(int propertyId, int nodeId, String externalName)
   {
      m_propertyId = propertyId;
      m_nodeId = nodeId;
      m_externalName = externalName;
   }

   public int getPropertyId()
   {
      return m_propertyId;
   }

   public int getResourceServerNodeId()
   {
      return m_nodeId;
   }

   public String getExternalPropertyName()
   {
      return m_externalName;
   }

   public void assign(IServerPropertyMap map)
   {
      m_propertyId = map.getPropertyId();
      m_nodeId = map.getResourceServerNodeId();
      m_externalName = map.getExternalPropertyName();
   }
}
