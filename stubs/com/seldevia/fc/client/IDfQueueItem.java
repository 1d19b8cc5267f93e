/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * An item of a user's inbox queue.
 */
public interface IDfQueueItem extends IDfPersistentObject
{
   IDfId getItemId() throws DfException;
}
