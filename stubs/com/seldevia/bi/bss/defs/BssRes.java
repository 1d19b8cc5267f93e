/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Messages of the engine platform ({0}, {1}: the arguments).
 */
public final class BssRes
{
   private static final Map<String, String> s_messages = new HashMap<String, String>();

   static
   {
      s_messages.put("General.Error.InvalidEventFormat", "Invalid event format: {0} (component {1})");
      s_messages.put("General.Error.UnexpectedEvent", "Unexpected event: {0} (component {1})");
   }

   private BssRes()
   {
   }

   public static String getString(String key, String arg1, String arg2)
   {
      return MessageFormat.format(s_messages.get(key), arg1, arg2);
   }
}
