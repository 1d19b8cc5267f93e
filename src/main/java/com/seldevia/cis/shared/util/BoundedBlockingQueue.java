package com.seldevia.cis.shared.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A thread-safe bounded {@link LinkedList} with blocking capacity.
 * <p>
 * Fairness between threads is not enforced. This class is <em>not</em> synchronous, i.e. an element can be inserted in
 * the queue even if no other thread is waiting to retrieve it.
 * </p>
 * 
 */
public class BoundedBlockingQueue<E>
{
    /**
     * Guarded by this object's monitor. Blocked producers and consumers share its single wait set
     * and are woken with notifyAll.
     */
    private final LinkedList<E> m_queue;
    private final int m_capacity;

    /**
     * Constructor.
     * 
     * @param capacity the maximum capacity of this queue
     */
    public BoundedBlockingQueue(int capacity)
    {
        // Checked only with assertions enabled; a capacity of zero would make every put wait
        // forever.
        assert (capacity > 0);
        m_queue = new LinkedList<E>();
        m_capacity = capacity;
    }

    /**
     * Returns the number of elements in this queue.
     * 
     * @return the number of elements in this queue.
     */
    public synchronized int size()
    {
        return m_queue.size();
    }

    /**
     * Returns <code>true</code> if this collection contains no elements.
     * 
     * @return <code>true</code> if this collection contains no elements
     */
    public synchronized boolean isEmpty()
    {
        return m_queue.isEmpty();
    }

    /**
     * Attempts to add the specified element to this queue. Returns immediately if no space is available.
     * 
     * @param element the element to add
     * @return <tt>true</tt> if it was possible to add the element to this queue, <tt>false</tt> if the maximum capacity
     *         of the queue is reached
     */
    public synchronized boolean offer(E element)
    {
        // Takers wait only while the queue is empty, so a wake-up is needed only on the empty to
        // non-empty transition.
        int size = m_queue.size();
        boolean roomsAvailable = size < m_capacity;
        if (roomsAvailable)
        {
            m_queue.offer(element);
            // Notify all waiting threads if the queue was previously empty
            if (size == 0)
            {
                notifyAll();
            }
        }
        return roomsAvailable;
    }

    /**
     * Attempts to add the specified element to the head of this queue. Returns immediately if no space is available.
     * 
     * @param element the element to add
     * @return <tt>true</tt> if it was possible to add the element to this queue, <tt>false</tt> if the maximum capacity
     *         of the queue is reached
     */
    public synchronized boolean offerHead(E element)
    {
        int size = m_queue.size();
        boolean roomsAvailable = size < m_capacity;
        if (roomsAvailable)
        {
            // The element goes to the front, so it is the next one taken or polled.
            m_queue.addFirst(element);
            // Notify all waiting threads if the queue was previously empty
            if (size == 0)
            {
                notifyAll();
            }
        }
        return roomsAvailable;
    }

    /**
     * Inserts the specified element into this queue, waiting if necessary for space to become available.
     * 
     * @param element the element to add
     * @throws InterruptedException if interrupted while waiting
     */
    public synchronized void put(E element) throws InterruptedException
    {
        // A loop, not an if: notifyAll also wakes threads waiting for the opposite condition, and
        // another putter may fill the freed slot first.
        while (m_queue.size() == m_capacity)
        {
            // Wait because there is no available slot according to this current thread viewpoint
            // Warning: other threads waiting for available items may be woken up at the same time
            wait();
        }
        // This cannot fail: the monitor is still held and a slot is free, so the ignored result is
        // always true.
        offer(element);
    }

    /**
     * Inserts the specified element at the head of this queue, waiting if necessary for space to become available.
     * 
     * @param element the element to add
     * @throws InterruptedException if interrupted while waiting
     */
    public synchronized void putHead(E element) throws InterruptedException
    {
        while (m_queue.size() == m_capacity)
        {
            // Wait because there is no available slot according to this current thread viewpoint
            // Warning: other threads waiting for available items may be woken up at the same time
            wait();
        }
        offerHead(element);
    }

    /**
     * Retrieves and removes the next element of this queue, or returns <tt>null</tt> if this queue is empty. Returns
     * immediately if this queue is empty.
     * 
     * @return the next element of this queue, or <tt>null</tt> if this queue is empty
     */
    public synchronized E poll()
    {
        // Measured before removal so that putters are woken only on the full to non-full
        // transition. Polling an empty queue returns null and wakes nobody.
        boolean full = m_queue.size() == m_capacity;
        E element = m_queue.poll();
        // Notify all waiting threads if the queue was previously full
        if (full)
        {
            notifyAll();
        }
        return element;
    }

    /**
     * Retrieves and removes the next element of this queue. Waits if necessary until an element becomes available.
     * 
     * @return the next element of this queue
     * @throws InterruptedException if interrupted while waiting
     */
    public synchronized E take() throws InterruptedException
    {
        while (m_queue.isEmpty())
        {
            // Wait because there is no available item according to this current thread viewpoint
            // Warning: other threads waiting for available slots may be woken up at the same time
            wait();
        }
        // The queue is non-empty while the monitor is held, so this never returns null.
        return poll();
    }

    /**
     * Removes the first occurrence of the specified element from this queue, if it is present.
     * 
     * @param element element to be removed.
     * @return <tt>true</tt> if the queue contained the specified element.
     */
    public synchronized boolean remove(E element)
    {
        // Matches with equals. Waiters are woken even when nothing was removed.
        boolean removed = m_queue.remove(element);
        // Notify all waiting threads since a slot may have become available
        notifyAll();
        return removed;
    }

    /**
     * Retrieves, but does not remove, the next element of this queue, returning <tt>null</tt> if the queue is empty.
     * 
     * @return the next element of this queue, or <tt>null</tt> if the queue is empty.
     */
    public synchronized E peek()
    {
        if (m_queue.isEmpty())
        {
            return null;
        }
        return m_queue.getFirst();
    }

    /**
     * Removes all of the elements from this queue. The queue will be empty after this call returns.
     */
    public synchronized void clear()
    {
        m_queue.clear();
        // Notify all waiting threads since slots may have become available
        notifyAll();
    }

    /**
     * Returns <code>true</code> if this queue contains the specified element.
     * 
     * @param element element whose presence in this collection is to be tested.
     * @return <code>true</code> if this queue contains the specified element.
     */
    public synchronized boolean contains(E element)
    {
        return m_queue.contains(element);
    }

    /**
     * Returns an iterator over the elements in this queue in proper sequence.
     * 
     * @return an iterator over the elements in this queue in proper sequence.
     */
    public synchronized Iterator<E> iterator()
    {
        // The iterator walks the live list after the monitor is released; hold the queue's monitor
        // while iterating if other threads may change it.
        return m_queue.iterator();
    }

    /**
     * Returns the number of additional elements that this queue can accept without blocking. Note that you cannot
     * always tell if an attempt to insert an element will succeed by inspecting <tt>remainingCapacity</tt> because it
     * may be the case that another thread is about to insert or remove an element.
     * 
     * @return the remaining capacity
     */
    public synchronized int remainingCapacity()
    {
        return m_capacity - m_queue.size();
    }
}
