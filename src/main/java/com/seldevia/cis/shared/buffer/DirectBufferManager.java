package com.seldevia.cis.shared.buffer;

import java.nio.ByteBuffer;

/**
 * The direct buffer manager is used to set the various global parameters required for a proper management of direct buffers.
 */
public class DirectBufferManager
{
   /**
    * Volatile, so a factory installed at runtime is seen by every thread. ThreadBufferFactory is
    * the default.
    */
   private static volatile DirectBufferFactory s_bufferFactory = new ThreadBufferFactory();

   public static void setDirectBufferFactory(DirectBufferFactory bufferFactory)
   {
      // A null factory is rejected only when assertions are enabled.
      assert bufferFactory != null;
      s_bufferFactory = bufferFactory;
   }

   public static ByteBuffer createDirectBuffer(int capacity)
   {
      return s_bufferFactory.createDirectBuffer(capacity);
   }
}
