/*
 * Holds one document-properties object and one document-links object, created in the constructor,
 * and renders both as text under a header.
 */
package com.seldevia.cps.imp;

import com.seldevia.bi.util.core.RtiString;
import com.seldevia.cps.defs.IDocumentLinks;
import com.seldevia.cps.defs.IDocumentProperties;
import com.seldevia.cps.defs.ISmartTaggingResults;

public class SmartTaggingResults implements ISmartTaggingResults
{	
	private IDocumentProperties mProperties;    
	private IDocumentLinks mLinks;    
	
	public SmartTaggingResults ()
	{
		super();
		
		// Both fields are assigned only here, so properties() and links() never return null and
		// each call returns the same instances.
		mProperties = new DocumentProperties ();
		mLinks = new DocumentLinks ();
	}	
	
	public IDocumentProperties properties() 
	{		
		return mProperties; 
	}
	
	public IDocumentLinks links() 
	{ 
		return mLinks;  
	}
	
	public String toString ( )
    {
        RtiString sb = new RtiString (1024);
        // Output order is header, separator, properties text, separator, links text.
        final String NL = System.getProperty("line.separator");

        sb.append("SmartTaggingResults:   ");
        sb.append(NL);
        sb.append(mProperties.toString ());
        sb.append(NL);
        sb.append(mLinks.toString());
        
        return sb.toString();
    }
}
