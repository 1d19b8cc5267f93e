/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * A dmi_queue_item object.
 */
class DfQueueItem extends DfPersistentObject implements IDfQueueItem
{
   public IDfId getItemId() throws DfException
   {
      return getId("item_id");
   }
}
