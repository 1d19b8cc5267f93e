package com.seldevia.ci.imp.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of org.w3c.dom.Nodes to provide the interface methods of
 * a list of org.w3c.dom.Nodes used throughout the TEF parser.
 */

class TefNodeList implements org.w3c.dom.NodeList 
{
	
	/**
	 * Indexes in insertion order; an index outside 0 to getLength()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public org.w3c.dom.Node item( int index ) 
	{
		return m_nodes.get( index ); 
	}


	public int 
	getLength() 
	{
		return m_nodes.size();
	}


	/**
	 * Keeps duplicates and nulls as given.
	 */
	public void
	add(
		org.w3c.dom.Node node
	){
		 m_nodes.add( node );
	}	//	add()

	private List<org.w3c.dom.Node> 	m_nodes = new ArrayList<org.w3c.dom.Node>();	

} // TefNodeList
