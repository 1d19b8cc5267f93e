package com.seldevia.ci.imp;

import com.seldevia.ci.IQualifier;
import com.seldevia.cis.shared.validation.QualifierValidationHelper;
import com.seldevia.fc.client.impl.typeddata.DataConverter;
import com.seldevia.fc.client.impl.util.IllegalDateValueException;

import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * @see com.seldevia.ci.IQualifier
 */
public class Qualifier implements IQualifier {
    /**
     * @see com.seldevia.ci.IQualifier
     */
    public static final String ATTR_TOKEN_SEPARATORS = "#";

    /**
     * @see com.seldevia.ci.IQualifier
     */
    public static final String DATA_SEPARATOR_W_SPACE = " ## ";

    private String m_value;

    private String m_tag;

    private String m_operation;

    /**
     * Only read when m_value is non-null, and a non-null value only arrives through setValue,
     * which sets this first.
     */
    private QualifierValidationHelper.Type m_type;

    /**
     * Empty constructor
     */
    public Qualifier() {
    }

    /**
     * Create a qualifier from a string. The
     * tokens are separated by `#': [tag]#[operation]#[value].
     *
     * @param strQualifier
     *            the qualifier encoded as string
     */
    public Qualifier(String strQualifier) {
        // Example: "name#=#foo" gives tag "name", operation "=", value "foo". A null string throws
        // NullPointerException from StringTokenizer.
        setFromString(strQualifier);
    }

    public String getTag() {
        return m_tag;
    }

    public void setTag(String str) {
        m_tag = str;
    }

    public String getOperation() {
        return m_operation;
    }

    public void setOperation(String str) {
        m_operation = str;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String str) {
        m_value = str;

        // The type follows every value change. A date value is rewritten here, so getValue may
        // differ from what was passed in.
        detectType();
    }

    /**
     * Checks whether this qualifier is valid. Tag and operation must be set,
     * and the operation must be compatible with the assigned value's type.
     * <p>
     * Note that the value can be <code>null</code> (unassigned) making this
     * qualifier still valid for the equal and not-equal operations.
     *
     * @return whether this qualifier is valid or not
     */
    public boolean isValid() {
        // validate tag and operation
        if (m_tag == null || m_operation == null) {
            return false;
        }

        // check if the operation is supported for the value
        QualifierValidationHelper.Operation op = QualifierValidationHelper.Operation.parseOperation(m_operation);

        // && binds tighter than ||. A null value is valid only for equal and not-equal, and a
        // non-null value needs its detected type to support the operation.
        return m_value == null && isNullOperation(op) || m_value != null && m_type.isOperationSupported(op);
    }

    /**
     * A setter at once to use decoded tokens.
     *
     * @param strQualifier
     *            the qualifier string
     */
    public void setFromString(String strQualifier) {
        String strTag = null;
        String strOperation = null;
        String strValue = null;

        int iPosition = 0;

        // Runs of '#' count as one separator and empty tokens are skipped, so the " ## " output of
        // getAsString parses back. Tokens after the third are ignored, and with fewer tokens the
        // missing fields become null.
        StringTokenizer oTokenizer = new StringTokenizer(strQualifier, ATTR_TOKEN_SEPARATORS);

        while (oTokenizer.hasMoreTokens()) {
            String strToken = oTokenizer.nextToken().trim();

            switch (iPosition) {
            case 0:
                strTag = strToken;
                break;
            case 1:
                strOperation = strToken;
                break;
            case 2:
                strValue = strToken;
                break;
            }

            iPosition++;
        }

        // The value is set last, so its type detection runs on the decoded value.
        setTag(strTag);
        setOperation(strOperation);
        setValue(strValue);
    }

    /**
     * Returns this qualifier as string, with the tokens separated by
     * " ## ".
     *
     * @return the qualifier as formatted string
     */
    public String getAsString() {
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append(m_tag);
        sBuilder.append(DATA_SEPARATOR_W_SPACE);
        sBuilder.append(m_operation);

        // A null value is left out, giving "tag ## op". A null tag or operation is appended as
        // "null".
        if (m_value != null) {
            sBuilder.append(DATA_SEPARATOR_W_SPACE);
            sBuilder.append(m_value);
        }

        return sBuilder.toString();
    }

    /**
     * Auto detect the type of the value currently set to determine applicable
     * operations for the value type. The type is to be one of:
     * <ul>
     * <li>undefined</li>
     * <li>number</li>
     * <li>date</li>
     * <li>text (in all other cases)</li>
     * </ul>
     * <p>
     * Additionally, a date value is reformatted with
     * QualifierValidationHelper.formatDate.
     */
    private void detectType() {
        // check the unassigned type
        if (m_value == null) {
            m_type = QualifierValidationHelper.Type.NULL;
        }
        // check the number type
        else {
            try {
                // Number is tried before both date parsers, so any string parseNumber accepts is
                // NUMBER.
                QualifierValidationHelper.parseNumber(m_value);

                m_type = QualifierValidationHelper.Type.NUMBER;
            } catch (ParseException f) {
                // no number type
                // check the date type (1/2)
                try {
                    Date date = DataConverter.convertToDate(m_value);

                    m_type = QualifierValidationHelper.Type.DATE;

                    // Normalises the date to the formatDate form. Both date branches do this.
                    m_value = QualifierValidationHelper.formatDate(date);
                } catch (IllegalDateValueException e) {
                    // no date type
                    // check the date type (2/2)
                    try {
                        // Second date parser, used only when DataConverter rejects the value. If
                        // it also fails, the value is TEXT.
                        Date date = QualifierValidationHelper.parseDate(m_value);

                        m_type = QualifierValidationHelper.Type.DATE;

                        m_value = QualifierValidationHelper.formatDate(date);
                    } catch (ParseException e1) {
                        // no date type
                        m_type = QualifierValidationHelper.Type.TEXT;
                    }
                }
            }
        }
    }

    private static boolean isNullOperation(QualifierValidationHelper.Operation op) {
        // Only these operations accept an unassigned value.
        return op == QualifierValidationHelper.Operation.EQUAL || op == QualifierValidationHelper.Operation.NOT_EQUAL;
    }
}
