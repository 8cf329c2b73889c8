// Stand-in for ksoap2-android's PropertyInfo, which no registry here serves: only the type
// constants that the app hands to com.support.parser.SoapHelper.addProperty.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> LONG_CLASS = Long.class;
}
