package com.seldevia.cis.shared.util;

/**
 * Editable integer wrapper.
 * 
 * 
 */
public class EditableInteger
{
    private int m_value;

    /**
     * Returns the value of this integer.
     * 
     * @return the value of this integer
     */
    public int getValue()
    {
        return m_value;
    }

    /**
     * Sets the value of this integer to <code>value</code>.
     * 
     * @param value the value to be set
     */
    public void setValue(int value)
    {
        m_value = value;
    }

    /**
     * Increments the value of the wrapper and returns the new value.
     * 
     * @return the new value of the wrapper
     */
    public int incValue()
    {
        // Pre-increment returns the updated value. At Integer.MAX_VALUE it wraps to
        // Integer.MIN_VALUE without error.
        return ++m_value;
    }

    /**
     * Decrements the value of the wrapper and returns the new value.
     * 
     * @return the new value of the wrapper
     */
    public int decValue()
    {
        // Decrementing Integer.MIN_VALUE wraps to Integer.MAX_VALUE.
        return --m_value;
    }
}
