/*
 * Builds localized messages through CiRes and throws them as unchecked RuntimeExceptions, so
 * callers can report a bad parameter, a disallowed operation or a repeated initialization without
 * declaring a checked exception.
 */
package com.seldevia.ci;

public class ExceptionHelper 
{

  public static void throwValidationException(String strValue, 
      String strMethod, String strIn)
  {
      // The value, method and strIn fill the message's three parameters in that order, and the
      // method never returns normally.
      throw 
          new java.lang.RuntimeException(
              CiRes.getString("CI.Error.InvalidParameterValue",  
                      strValue, strMethod, strIn));
  }
  
  public static void throwInvalidOperationException(String strOperation, 
                                                   String strIn)
  {
      throw 
          new java.lang.RuntimeException(
                  CiRes.getString("CI.Error.InvalidOperation2",  
                          strOperation, strIn));
  }
 
  public static void throwInitializationException()
  {
      throw 
      new java.lang.RuntimeException(
              CiRes.getString("CI.Error.AlreadyInitialized"));      
  }
}
