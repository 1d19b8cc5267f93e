package com.seldevia.cis.service.command;

/**
 * Valid execution mode for commands.
 */
public enum CommandExecutionMode
{
	/**
	 * Only some CommandFactory methods take a mode; docset sync, classify, delete, user update and
	 * stop take none.
	 */
	PRODUCTION,
	TEST;
}
