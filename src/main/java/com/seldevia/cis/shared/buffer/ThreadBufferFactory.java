/*
 * Hands out direct buffers and records which thread received each one, keeping them assigned until
 * that thread is found dead. On each request it first moves every dead thread's buffers into
 * per-capacity queues. It then serves the request from a queue of exactly that capacity or
 * allocates a new buffer, and records it under the calling thread. All state is touched only from
 * the synchronized createDirectBuffer, so the private helpers rely on its lock.
 */
package com.seldevia.cis.shared.buffer;

import com.seldevia.cis.shared.log.LogUtil;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.cis.shared.util.BufferUtil;
import com.seldevia.cis.shared.util.CollectionUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * This direct buffer factory tracks the buffers allocated by each thread.
 * Buffers held by threads that are no longer alive are released and reused
 * for later requests of the same capacity.
 */
class ThreadBufferFactory implements DirectBufferFactory
{
   /**
    * Buffers handed to each thread not yet found dead; keys are Thread objects, compared by
    * identity.
    */
   private final Map<Thread, List<ByteBuffer>> m_allocatedBuffers;
   /**
    * Reclaimed buffers grouped by exact capacity; a queue stays in the map only while it is
    * non-empty.
    */
   private final Map<Integer, Queue<ByteBuffer>> m_releasedBuffers;

   public ThreadBufferFactory()
   {
      m_allocatedBuffers = new HashMap<Thread, List<ByteBuffer>>();
      m_releasedBuffers = new HashMap<Integer, Queue<ByteBuffer>>();
   }

   public synchronized ByteBuffer createDirectBuffer(int capacity)
   {
      // Reclaiming first lets a buffer left by a thread that died since the last call satisfy this
      // very request.
      releaseDeadThreadsBuffers();

      ByteBuffer buffer = getOrCreateBuffer(capacity);

      trackAllocatedBuffer(buffer);

      if (Logger.isDebugEnabled(this))
         Logger.logDebug(this, buildAllocationsSummary());

      return buffer;
   }

   private ByteBuffer getOrCreateBuffer(int capacity)
   {
      ByteBuffer buffer;

      // A missing queue means nothing of this capacity is free; a request for 4096 bytes cannot
      // reuse a released 8192-byte buffer and allocates anew.
      Queue<ByteBuffer> releasedBuffers = m_releasedBuffers.get(capacity);
      if (releasedBuffers == null)
      {
         if (Logger.isDebugEnabled(this))
            Logger.logDebug(this, "Allocating a new direct buffer (capacity=" + capacity + " B) for thread=" + Thread.currentThread().getName() + "(" + LogUtil.getFirstStackClasses() + ")");

         // Allocate a new direct buffer
         buffer = ByteBuffer.allocateDirect(capacity);
      }
      else
      {
         if (Logger.isDebugEnabled(this))
            Logger.logDebug(this, "Reusing a direct buffer (capacity=" + capacity + " B) for thread=" + Thread.currentThread().getName() + "(" + LogUtil.getFirstStackClasses() + ")");

         // Retrieve a released buffer to be reused
         assert !releasedBuffers.isEmpty();

         buffer = releasedBuffers.poll();
         assert buffer.capacity() == capacity;

         // Dropping the emptied queue keeps the non-empty invariant that the null check above
         // depends on: with two 4096-byte buffers released, two requests drain the queue and a
         // third allocates.
         if (releasedBuffers.isEmpty())
            m_releasedBuffers.remove(capacity);

         // Resets position and limit to the full capacity; the previous owner's bytes are not
         // erased.
         buffer.clear();
      }

      assert buffer.remaining() == buffer.capacity();

      return buffer;
   }

   private void trackAllocatedBuffer(ByteBuffer buffer)
   {
      Thread currentThread = Thread.currentThread();

      List<ByteBuffer> allocatedBuffers = m_allocatedBuffers.get(currentThread);
      if (allocatedBuffers == null)
      {
         allocatedBuffers = new ArrayList<ByteBuffer>();
         m_allocatedBuffers.put(currentThread, allocatedBuffers);
      }

      allocatedBuffers.add(buffer);
   }

   private void releaseDeadThreadsBuffers()
   {
      for (Iterator<Map.Entry<Thread, List<ByteBuffer>>> iterator = m_allocatedBuffers.entrySet().iterator(); iterator.hasNext(); )
      {
         Map.Entry<Thread, List<ByteBuffer>> entry = iterator.next();

         Thread thread = entry.getKey();
         if (!thread.isAlive())
         {
            List<ByteBuffer> releasedBuffers = entry.getValue();

            if (Logger.isDebugEnabled(this))
               Logger.logDebug(this, "Releasing " + releasedBuffers.size() + " direct buffers (total capacity=" + BufferUtil.computeTotalCapacity(releasedBuffers) + " B) for dead thread=" + thread.getName());

            // Removing through the iterator avoids ConcurrentModificationException and drops the
            // map's reference to the dead Thread.
            iterator.remove();  // Will never be used again
            releaseBuffers(releasedBuffers);
         }
      }
   }

   private void releaseBuffers(List<ByteBuffer> buffers)
   {
      for (ByteBuffer buffer : buffers)
      {
         Queue<ByteBuffer> releasedBuffers = m_releasedBuffers.get(buffer.capacity());
         if (releasedBuffers == null)
         {
            releasedBuffers = new LinkedList<ByteBuffer>();
            m_releasedBuffers.put(buffer.capacity(), releasedBuffers);
         }

         releasedBuffers.offer(buffer);
      }
   }

   private String buildAllocationsSummary()
   {
      StringBuilder builder = new StringBuilder();
      builder.append("Summary of direct buffers allocations:");

      long totalAllocatedCapacity = 0;

      for (Map.Entry<Thread, List<ByteBuffer>> entry : m_allocatedBuffers.entrySet())
      {
         Thread thread = entry.getKey();

         List<ByteBuffer> allocatedBuffers = entry.getValue();
         long capacity = BufferUtil.computeTotalCapacity(allocatedBuffers);
         totalAllocatedCapacity += capacity;

         builder.append("\nThread ").append(thread.getName()).append(" holds ").append(allocatedBuffers.size()).append(" direct buffers (total capacity=").append(capacity).append(" B)");
      }

      builder.append("\n  => total allocated capacity: ").append(totalAllocatedCapacity).append(" B");

      // Combines the per-capacity queues so the summary reports reusable totals alongside each
      // thread's holdings.
      Collection<ByteBuffer> releasedBuffers = CollectionUtil.listFlat(m_releasedBuffers.values());
      builder.append("\n").append(releasedBuffers.size()).append(" released buffers (total capacity=").append(BufferUtil.computeTotalCapacity(releasedBuffers)).append(" B) available to be reused");

      return builder.toString();
   }
}
