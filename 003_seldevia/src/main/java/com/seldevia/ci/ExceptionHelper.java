package com.seldevia.ci;

/**
 * uniform way to throw certain exceptions based on the application context. These exceptions are Java runtime
 * exceptions (uncheckable at compile time) and should be used only where a detected programming error makes further
 * continuance non-sensical.
 */

public class ExceptionHelper
{
    /**
     * throws a RuntimeException Exception concerning an Invalid value being passed as a parameter. It will generate a
     * Run-time exception when the code is flawed.
     * 
     * @param paramValue parm value
     * @param paramName parm method name
     * @param classname parm class name
     */

    public static void throwValidationException(String paramValue, String paramName, String classname)
    {
        // Always throws. The statement after a call to this never runs. The exception is
        // unchecked, so callers declare nothing.
        throw new RuntimeException(CiRes.getString("CI.Error.InvalidParameterValue", paramValue, paramName, classname));
    }

    /**
     * throws a RuntimeException Exception concerning an Invalid operation being performed on an object.
     * 
     * @param paramName
     * @param classname
     */

    public static void throwInvalidOperationException(String paramName, String classname)
    {
        // Always throws an unchecked exception whose message names the method and the class.
        throw new RuntimeException(CiRes.getString("CI.Error.InvalidOperation2", paramName, classname));
    }
}
