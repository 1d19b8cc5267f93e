package com.seldevia.cis.service.command;

/**
 * A command that can be sent to a CIS Server. 
 */
public interface Command
{	
	/**
	 * Returns the command in string format.
	 * 
	 * @return a string with the command
	 */
	String toString();
}
