package com.seldevia.cis.shared.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Collection;

public class BufferUtil
{
    /**
     * Put the specified text into the specified {@link CharBuffer} passed in argument.
     * <p>
     * The position of the buffer is set to the first character of the data written on exit, and its limit is set to one
     * past the last character of the data written. Text longer than the buffer capacity is truncated.
     * </p>
     * 
     * @param text the text to be written to the buffer
     * @param textBuffer the buffer into which the text will be written
     */
    public static void putText(String text, CharBuffer textBuffer)
    {
        // Clear text buffer
        textBuffer.clear();
        // Limit the number of characters to be copied in the text buffer
        int textBufferLimit = Math.min(text.length(), textBuffer.capacity());
        // Put text content in text buffer
        textBuffer.put(text, 0, textBufferLimit);
        // Set the position and the limit of text buffer for extraction
        textBuffer.position(0);
        // The position and limit are reset after the put, as flip() would. Example: 10 characters
        // into a buffer of capacity 4 leave position 0, limit 4.
        textBuffer.limit(textBufferLimit);
    }

    /**
     * Computes the total capacity of the specified <code>ByteBuffer</code> collection.
     * 
     * @param buffers the collection of buffers
     * @return the total capacity of the specified <code>ByteBuffer</code> collection.
     */
    public static long computeTotalCapacity(Collection<ByteBuffer> buffers)
    {
        // A long sum keeps int capacities from overflowing. An empty collection gives 0. Whole
        // capacity is counted, not remaining bytes.
        long totalCapacity = 0L;
        for (ByteBuffer buffer : buffers)
        {
            totalCapacity += buffer.capacity();
        }
        return totalCapacity;
    }
}
