/*
 * Holds one property value built by one of two constructor paths. The string constructor sets the
 * type to string and rewrites "; " separators in the value into the configured repeating-value
 * delimiter. The int constructors set the type to int or date and store the number. Getters return
 * the fields as stored, so intValue is 0 for string properties and stringValue is null for numeric
 * ones. toString labels the style and the type and adds a formatted date for date values.
 */
package com.seldevia.cps.imp;

public class DocumentProperty implements com.seldevia.cps.defs.IDocumentProperty {

    /* ************************************************
     * member attributes
     * ************************************************/

    private int    miStyle;
    private int    miDataType;
    private String mstrPropertyName;
    private String mstrStringValue;
    private int    miIntValue;


    /* ************************************************
     * constructors and initializers
     * ************************************************/

    public DocumentProperty(int iStyle, String strPropertyName, String strStringValue) {

        // The type is always string on this path, whatever style is passed.
        miDataType = com.seldevia.cps.defs.IDocumentProperty.kiTypeString;

        miStyle         = iStyle;
        mstrPropertyName= strPropertyName;

        if (strStringValue != null) {

            com.seldevia.bi.util.core.RtiString str = new com.seldevia.bi.util.core.RtiString(strStringValue);

            // Skips the rewrite when the configured delimiter is already "; ", since there would
            // be nothing to change.
            if (com.seldevia.cps.defs.IDocumentProperty.kstrRepeatingValueDelimiter.equals("; ") != true) {

                str.replace("; ", com.seldevia.cps.defs.IDocumentProperty.kstrRepeatingValueDelimiter);
            }

            mstrStringValue = str.toString();

        } else {

            // A null value is stored as null without a rewrite.
            mstrStringValue = strStringValue;
        }
    }

    public DocumentProperty(int iStyle, String strPropertyName, int iIntValue) {

        // A plain int property; the date flag is false.
        this(iStyle, strPropertyName, iIntValue, false);
    }

    public DocumentProperty(int iStyle, String strPropertyName, int iIntValue, boolean bIsDate) {

        // A date is stored as an int just like an integer; only the type code tells them apart.
        if (bIsDate) {

            miDataType = com.seldevia.cps.defs.IDocumentProperty.kiTypeDate;

        } else {
            miDataType = com.seldevia.cps.defs.IDocumentProperty.kiTypeInt;
        }

        miStyle         = iStyle;
        mstrPropertyName= strPropertyName;
        // mstrStringValue stays null on this path.
        miIntValue      = iIntValue;
    }


    /* ************************************************
     * public methods
     * ************************************************/

    public int dataType() {

        return miDataType;
    }

    public int style() {

        return miStyle;
    }

    public String propertyName() {

        return mstrPropertyName;
    }

    public int intValue() {

        return miIntValue;
    }

    public String stringValue() {

        return mstrStringValue;
    }

    public String toString() {

        com.seldevia.bi.util.core.RtiString str = new com.seldevia.bi.util.core.RtiString(1024);

        str.append("DocumentProperty: ");

        str.append(mstrPropertyName);

        // A style other than the two constants adds no style label.
        if (miStyle == com.seldevia.cps.defs.IDocumentProperty.kiStyleExtracted) {

            str.append(" Extracted ");

        } else if (miStyle == com.seldevia.cps.defs.IDocumentProperty.kiStyleCalculated) {

            str.append(" Calculated ");
        }

        if (miDataType == com.seldevia.cps.defs.IDocumentProperty.kiTypeString) {

            str.append( " Data Type - String   Value - " + mstrStringValue );

        } else if (miDataType == com.seldevia.cps.defs.IDocumentProperty.kiTypeInt) {

            str.append( " Data Type - Integer  Value - " + miIntValue );
    
        } else if (miDataType == com.seldevia.cps.defs.IDocumentProperty.kiTypeDate) {

            // Prints the raw int and then DateUtil's rendering of the same value.
            str.append( " Data Type - Date  Value - " + miIntValue + "      " + com.seldevia.bi.util.core.DateUtil.format(miIntValue));

        } else {

            // None of the constructors sets any other type, so this branch is not reached from
            // them.
            str.append( " Data Type - Unknown  Value - " + mstrStringValue );
        }

        return str.toString();
    }
}
