package com.seldevia.cis.shared.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Utility methods for collection manipulation.
 * 
 * 
 */
public class CollectionUtil
{
    /**
     * Constructs a flattened <code>Collection</code> from a collection of collections of objects.
     * 
     * @param collections the collection of collections of objects
     * @return the flattened <code>Collection</code> from a collection of collections of objects.
     */
    public static <T> Collection<T> listFlat(Collection<? extends Collection<T>> collections)
    {
        // A new ArrayList is always returned, keeping duplicates and each inner collection's
        // iteration order. An empty outer collection gives an empty result.
        Collection<T> flatCollection = new ArrayList<T>();
        for (Collection<T> list : collections)
        {
            flatCollection.addAll(list);
        }
        return flatCollection;
    }
}
