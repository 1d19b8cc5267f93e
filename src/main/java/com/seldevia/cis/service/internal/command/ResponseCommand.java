package com.seldevia.cis.service.internal.command;

/**
 * Base for all responses.
 */
public abstract class ResponseCommand extends InternalCommand {
}
