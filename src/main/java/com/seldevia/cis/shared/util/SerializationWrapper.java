package com.seldevia.cis.shared.util;

import java.io.Serializable;

/**
 * Interface to be implemented if serialization interception is needed for internal fields of the object to be
 * serialized.
 * 
 * @param <T> the type of the wrapped object.
 */
public interface SerializationWrapper<T> extends Serializable
{
    /**
     * Returns the wrapped object.
     * 
     * @return the wrapped object.
     */
    T getWrappedObject();
}
