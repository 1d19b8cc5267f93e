/*
 * Checks a taxonomy object on top of the shared category checks, covering its name, its version
 * and its add-parents. Each check that fails records an error code and a localized message through
 * addValidationError and returns false, so a caller can read every problem at once.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

import java.util.Vector;

/**
 * A class to validate a ci taxonomy object.
 */
public class TaxonomyValidator extends CategoryValidator
{
	public TaxonomyValidator(ITaxonomy dmTaxonomy) throws DfException
	{
		super(dmTaxonomy);
	}

	public boolean checkIsValid() throws DfException
	{
		// The non-short-circuit & makes checkVersion run even when the category checks fail, so
		// all errors are recorded.
		return (super.checkIsValid() & checkVersion());
	}

	boolean checkIsValidName() throws DfException 
	{
		String name = getObject().getObjectName();
		if (name == null || name.length() == 0)
		{
			addValidationError(
						CiException.CI_E_INVALID_TAXONOMY_NAME,
						CiRes.getString("CI.Error.InvalidTaxonomyName", name));
			return false;
		}
		return true;
	}

	/**
	 * An existing taxonomy with no add-parents passes, because the loop never runs and result
	 * stays true.
	 */
	boolean checkAddParents() throws DfException 
	{
		// getObject must return a Taxonomy, or this cast throws ClassCastException.
		Taxonomy taxy = (Taxonomy)getObject();
		String objectName = taxy.getObjectName();
		Vector parents = taxy.getAddParents();
		int numParents = parents.size();
		boolean result = true;

		// Verify Add Parents for taxonomy...
		// Parents must be valid folders
		if (taxy.isNew() && numParents <= 0)
		{
			addValidationError(
						CiException.CI_E_INVALID_TAXONOMY_PARENT,
						CiRes.getString("CI.Error.InvalidTaxonomyParent", objectName, "null"));
			return false;
		} else 
		{
			for (int i = 0; i < numParents; i++) 
			{
				// Using &= checks every parent instead of stopping at the first bad one; each
				// element must be an IDfFolder.
				result &= checkIsValidParentType((IDfFolder)parents.elementAt(i), objectName);
			}		
		}
			
		return result;
	}

	boolean checkVersion() throws DfException
	{
		String version = null;
		version = ((ITaxonomy)getObject()).getTaxonomyVersion();

		if (version == null || version.length() == 0) 
		{
			addValidationError(
						CiException.CI_E_INVALID_TAXONOMY_VERSION,
						CiRes.getString( "CI.Error.InvalidTaxonomyVersion", 
						    getObject().getObjectName(), version));
			return false;
		}
		return true;
	}

	protected boolean checkIsValidParentType(IDfSysObject obj, String objectName)
			throws DfException 
	{
		int objtype = obj.getObjectId().getTypePart();
		String typename = obj.getType().getName();
		// only these object id type tags are accepted as parents
		if ((objtype != 12) && 
			(objtype != 11)) 
		{
					addValidationError( CiException.CI_E_INVALID_TAXONOMY_PARENT_TYPE,
						    CiRes.getString( "CI.Error.InvalidTaxonomyParentType", 
						        objectName, typename));
					return false;
		}
		return true;
	}
}
