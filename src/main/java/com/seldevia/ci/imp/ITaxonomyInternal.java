/*
 * Declares one internal method, getAddParents, that returns a Vector.
 */
package com.seldevia.ci.imp;

import java.util.Vector;

public interface ITaxonomyInternal
{
  Vector getAddParents();
}
