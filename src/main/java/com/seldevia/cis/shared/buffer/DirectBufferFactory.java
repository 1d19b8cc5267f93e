package com.seldevia.cis.shared.buffer;

import java.nio.ByteBuffer;

/**
 * A direct buffer factory used to create direct buffers.
 */
public interface DirectBufferFactory
{
   /**
    * The returned buffer may be a reused one rather than a fresh allocation.
    */
   public ByteBuffer createDirectBuffer(int capacity);
}
