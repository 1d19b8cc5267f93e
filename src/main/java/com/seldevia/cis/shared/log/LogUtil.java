package com.seldevia.cis.shared.log;

import java.util.Map;

public class LogUtil
{
   /**
    * With the loop running from index 4 down to 2, at most three frames are shown.
    */
   private static final int FIRST_STACK_CLASSES_COUNT = 4;

   /**
    * @return a formated string describing up to 3 calling elements of the current stack.
    */
   public static String getFirstStackClasses()
   {
      StringBuilder stack = new StringBuilder();
      StackTraceElement[] stackTraceElts = Thread.currentThread().getStackTrace();
      // the 2 first elements of the stack are getStackTrace and this method; they are skipped.
      for (int i = Math.min(stackTraceElts.length - 1, FIRST_STACK_CLASSES_COUNT); i >= 2; i--)
      {
         if (stack.length() != 0)
            stack.append(" > ");
         String className = extractClassSimpleName(stackTraceElts[i].getClassName());
         stack.append(className).append(".").append(stackTraceElts[i].getMethodName());
      }
      return stack.toString();
   }

   public static String convertStackTraceToString(StackTraceElement stackTraceElements[])
   {
      StringBuilder stackTraceBuilder = new StringBuilder();
      for (StackTraceElement stackTraceElement : stackTraceElements)
         stackTraceBuilder.append("\n\tat ").append(stackTraceElement);
      return stackTraceBuilder.toString();
   }

   public static String getStringStackTrace(Throwable t)
   {
      // A null throwable gives null, not an empty string. Causes are not included.
      return t == null ? null : t + convertStackTraceToString(t.getStackTrace());
   }

   /**
    * Converts a map into a string. This method is useful for put map output in logs.
    * 
    * @param map the map to convert
    * @return the corresponding string
    */
   public static String toString(Map map)
   {
      StringBuilder sBuilder = new StringBuilder();
      // Entries are separated by newlines with no trailing one. An empty map gives "".
      for (Object entry : map.entrySet())
      {
         Map.Entry mapEntry = (Map.Entry) entry;
         if (sBuilder.length() != 0)
            sBuilder.append('\n');
         sBuilder.append(mapEntry.getKey()).append('=').append(mapEntry.getValue());
      }
      return sBuilder.toString();
   }

   /**
    * If className = "package.Class"; returns "Class".
    * 
    * @param className the name of the class, as defined in the <code>StackTraceElement.getClassName()</code>.
    * @return the simple name of the class, without the package information.
    */
   private static String extractClassSimpleName(String className)
   {
      // A nested class "a.Outer$Inner" gives "Outer$Inner".
      int dotIndex = className.lastIndexOf('.');
      return (dotIndex == -1) ? className : className.substring(dotIndex + 1);
   }
}
