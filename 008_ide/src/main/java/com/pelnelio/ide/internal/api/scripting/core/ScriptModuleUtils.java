package com.pelnelio.ide.internal.api.scripting.core;

import java.util.Map;

/**
 * Helpers for script modules reading the option maps that scripts pass in.
 */
public class ScriptModuleUtils
{
   private ScriptModuleUtils()
   {
   }

   /**
    * @return the option as a boolean: a Boolean as is, anything else by its text ("true" in any
    *         case); false when the map or the option is missing
    */
   public static boolean getBoolean(Map<String, Object> options, String key)
   {
      if (options == null)
         return false;
      Object value = options.get(key);
      if (value instanceof Boolean)
         return (Boolean)value;
      return value != null && Boolean.parseBoolean(value.toString());
   }
}
