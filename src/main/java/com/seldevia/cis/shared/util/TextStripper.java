package com.seldevia.cis.shared.util;

import java.nio.CharBuffer;
import java.util.Arrays;

/**
 * Converts a Unicode string or character buffers into a lower-cased version, or even into a stripped version with all
 * diacritics removed.
 * <p>
 * Some ligatures are expanded into several letters. At the ASCII level, this module is compatible with the native
 * {@link String#toLowerCase()} method for A-Z characters.
 * </p>
 * 
 */
public class TextStripper
{
    /** Number of Unicode 16 characters */
    private static final int NB_UNICODE_16_CHARS = 1 << 16;

    /** Lowered characters table */
    private static final char[] LOWERED_CHARS = initLoweredChars();

    /** Stripped charaters table */
    private static final char[] STRIPPED_CHARS = initStrippedChars(LOWERED_CHARS);

    /** Expanded char mark */
    private static final char EXPANDED_CHARACTER = (char) 0;

    /** Expanded characters table */
    private static final String[] EXPANDED_CHARS = initExpandedChars();

    /**
     * Returns a lower-cased version of the input string, where ligatures are expanded.
     * <p>
     * The results is the same as {@link String#toLowerCase()} for any ASCII character. Non-ASCII characters are
     * lower-cased by this class's own tables, independently of the current locale.
     * </p>
     * 
     * @param text the text to be lower-cased
     * @return the input text where all uppercase letters are lowercased.
     */
    public static String lowerCase(String text)
    {
        // Expansions can make the output longer than the input, and the builder grows as needed.
        StringBuilder outputBuffer = new StringBuilder(text.length());
        lowerCase(text, 0, text.length(), outputBuffer);
        return outputBuffer.toString();
    }

    /**
     * Appends to the <code>StringBuilder</code> the lower-cased characters of <code>textSequence</code> from
     * <code>index</code> (inclusive) to <code>endIndex</code> (not inclusive).
     * 
     * @param textSequence the text to be lower-cased
     * @param index the start index (inclusive)
     * @param endIndex the end index (exclusive)
     * @param outputBuffer the buffer receiving the result
     * @see #lowerCase(String)
     */
    public static void lowerCase(CharSequence textSequence, int index, int endIndex, StringBuilder outputBuffer)
    {
        // This is checked only when assertions are enabled. An index at or past endIndex simply
        // yields no output, and other bad indices fail in charAt.
        assert (index >= 0) && (endIndex >= 0) && (endIndex <= textSequence.length()) : "Invalid index="
                + index + ", endIndex=" + endIndex + ", textSequence.length()=" + textSequence.length();

        // Fill output text
        while (index < endIndex)
        {
            // A char is always within 0 to 65535, so it indexes the 65536-entry tables directly.
            // Surrogate pairs are looked up one half at a time.
            char c = textSequence.charAt(index++);
            // Append lowered character
            char strippedChar = LOWERED_CHARS[c];
            // A zero entry means the character expands to several letters, or is NUL itself, which
            // expands to itself.
            if (strippedChar == EXPANDED_CHARACTER)
            {
                outputBuffer.append(EXPANDED_CHARS[c]);
            }
            else
            {
                outputBuffer.append(strippedChar);
            }
        }
    }

    /**
     * Returns a stripped version of the input string, i.e. with all accents/diacritics removed, with all uppercase
     * letters lowercased.
     * <p>
     * The results is the same as {@link String#toLowerCase()} for any ASCII character. Non-ASCII characters are handled
     * by this class's own tables, independently of the current locale.
     * </p>
     * 
     * @param text the text to be stripped
     * @return the input text where all accented/diactritized characters have been replaced with their non-diactritized
     *         counterpart, and all remaining uppercase letters are lowercased.
     */
    public static String strip(String text)
    {
        StringBuilder outputBuffer = new StringBuilder(text.length());
        strip(text, 0, text.length(), outputBuffer);
        return outputBuffer.toString();
    }

    /**
     * Appends to the <code>StringBuilder</code> the stripped characters of <code>textSequence</code> from
     * <code>index</code> (inclusive) to <code>endIndex</code> (not inclusive).
     * 
     * @param textSequence the text to be stripped
     * @param index the start index (inclusive)
     * @param endIndex the end index (exclusive)
     * @param outputBuffer the buffer receiving the result
     * @see #strip(String)
     */
    public static void strip(CharSequence textSequence, int index, int endIndex, StringBuilder outputBuffer)
    {
        assert (index >= 0) && (endIndex >= 0) && (endIndex <= textSequence.length()) : "Invalid index="
                + index + ", endIndex=" + endIndex + ", textSequence.length()=" + textSequence.length();

        // Fill output stripped text
        while (index < endIndex)
        {
            char c = textSequence.charAt(index++);
            // Append stripped character
            char strippedChar = STRIPPED_CHARS[c];
            if (strippedChar == EXPANDED_CHARACTER)
            {
                outputBuffer.append(EXPANDED_CHARS[c]);
            }
            else
            {
                outputBuffer.append(strippedChar);
            }
        }
    }

    /**
     * Appends to the <code>StringBuilder</code> the stripped characters of <code>textBuffer</code> from
     * <code>index</code> (inclusive) to <code>endIndex</code> (not inclusive).
     * 
     * @param textBuffer the text to be stripped
     * @param index the start index (inclusive)
     * @param endIndex the end index (exclusive)
     * @param outputBuffer the buffer receiving the result
     * @see #strip(String)
     */
    public static void strip(CharBuffer textBuffer, int index, int endIndex, StringBuilder outputBuffer)
    {
        assert (index >= 0) && (endIndex >= 0) && (endIndex <= textBuffer.capacity()) : "Invalid index="
                + index + ", endIndex=" + endIndex + ", textBuffer.capacity()=" + textBuffer.capacity();

        // Fill output stripped text
        while (index < endIndex)
        {
            // The absolute get counts from the buffer start regardless of its position, and it
            // leaves the position unchanged.
            char c = textBuffer.get(index++);
            // Append stripped character
            char strippedChar = STRIPPED_CHARS[c];
            if (strippedChar == EXPANDED_CHARACTER)
            {
                outputBuffer.append(EXPANDED_CHARS[c]);
            }
            else
            {
                outputBuffer.append(strippedChar);
            }
        }
    }

    /**
     * Strips the input character of all its accents/diacritics.
     * <p>
     * Characters that expand to several letters are returned as the expanded char mark.
     * </p>
     * 
     * @param c the character be stripped
     * @return the stripped version of the input character
     */
    public static char strip(char c)
    {
        // NUL also maps to the mark, so a zero result does not by itself mean the character
        // expands.
        return STRIPPED_CHARS[c];
    }

    /* ************************
     * Private methods
     * ***********************/

    /**
     * Auxiliary method that constructs the UNICODE-16-to-lowercase transcoding appendix table.
     * 
     * @return A new 64k-sized table of character for the lowering of 16-bit UNICODE chars.
     */
    private static char[] initLoweredChars()
    {
        // The mark is a compile-time constant, so it already reads 0 here even though its field is
        // declared after this table.
        char[] loweredChars = new char[NB_UNICODE_16_CHARS];
        // Copy all chars
        for (int i = 0; i < loweredChars.length; i++)
        {
            // Every code starts as itself, so anything not listed below passes through unchanged,
            // surrogate halves included.
            loweredChars[i] = (char) i;
        }

        // Basic lowering pairs
        loweredChars['A'] = 'a';
        loweredChars['B'] = 'b';
        loweredChars['C'] = 'c';
        loweredChars['D'] = 'd';
        loweredChars['E'] = 'e';
        loweredChars['F'] = 'f';
        loweredChars['G'] = 'g';
        loweredChars['H'] = 'h';
        loweredChars['I'] = 'i';
        loweredChars['J'] = 'j';
        loweredChars['K'] = 'k';
        loweredChars['L'] = 'l';
        loweredChars['M'] = 'm';
        loweredChars['N'] = 'n';
        loweredChars['O'] = 'o';
        loweredChars['P'] = 'p';
        loweredChars['Q'] = 'q';
        loweredChars['R'] = 'r';
        loweredChars['S'] = 's';
        loweredChars['T'] = 't';
        loweredChars['U'] = 'u';
        loweredChars['V'] = 'v';
        loweredChars['W'] = 'w';
        loweredChars['X'] = 'x';
        loweredChars['Y'] = 'y';
        loweredChars['Z'] = 'z';

        // Latin-1 uppercase letters: À to Ö and Ø to Ý are lowered by adding 32
        for (int i = 192; i <= 214; i++)
        {
            // For example, 192 becomes 224. Splitting into two loops leaves 215 unchanged.
            loweredChars[i] = (char) (i + 32);
        }
        for (int i = 216; i <= 221; i++)
        {
            loweredChars[i] = (char) (i + 32);
        }

        // Lots of them, à la pair: Ā to ā, Ă to ă, Ą to ą, Ć to ć, ...
        for (int i = 256; i <= 510; i += 2)
        {
            // For example, 256 becomes 257. Only even codes are set here, and odd codes keep
            // themselves.
            loweredChars[i] = (char) (i + 1);
        }
        // ĸ stays, Ĺ to ĺ, ..., Ň to ň and Ź to ź, ..., Ž to ž pair up from odd uppercase letters
        for (int i = 312; i <= 382; i++)
        {
            if ((i <= 328) || (i >= 377))
            {
                // For example, 313 becomes 314 and 312 keeps itself. This overrides the
                // even-to-odd pairing of the previous loop, so the two loops must keep this order.
                // Codes 330 to 376 keep the previous pairing.
                loweredChars[i] = (char) ((i % 2 == 1) ? i + 1 : i);
            }
        }
        // Ÿ to ÿ
        loweredChars[376] = (char) 255;

        // Ẁ to ẁ, ... 
        for (int i = 7808; i <= 7928; i += 2)
        {
            // For example, 7808 becomes 7809.
            loweredChars[i] = (char) (i + 1);
        }

        // Letters that we are going to expand (no-1-to-1 ligature) 
        // Æ, æ
        loweredChars[198] = EXPANDED_CHARACTER;
        // This mark and the marks around it override values the loops above had set: 198 had
        // become 230, 306 had become 307, 338 had become 339 and 508 had become 509. They must
        // stay after the loops, and every code marked here needs a string in the expanded table.
        loweredChars[230] = EXPANDED_CHARACTER;
        // ß to ss
        loweredChars[223] = EXPANDED_CHARACTER;
        // Ĳ, ĳ to ij
        fillInclusive(loweredChars, 306, 307, EXPANDED_CHARACTER);
        // Œ, œ
        fillInclusive(loweredChars, 338, 339, EXPANDED_CHARACTER);
        // Ǽ, ǽ
        fillInclusive(loweredChars, 508, 509, EXPANDED_CHARACTER);
        // ﬁ to fi, ﬂ to fl
        fillInclusive(loweredChars, 64257, 64258, EXPANDED_CHARACTER);
        return loweredChars;
    }

    /**
     * Auxiliary method that constructs the UNICODE-16-to-stripped transcoding appendix table.
     * 
     * @param loweredChars the lower-cased char table (used for situations where only a lowering is needed; otherwise
     *            this table can be changed after the copy).
     * @return A new 64k-sized table of character for the stripping of 16-bit UNICODE chars.
     */
    private static char[] initStrippedChars(final char[] loweredChars)
    {
        char[] strippedChars = new char[NB_UNICODE_16_CHARS];
        // The copy carries over every lowering and every expansion mark. None of the ranges below
        // may cover 198, 223, 230, 306, 307, 338, 339, 508 or 509, or those characters would lose
        // their expansion.
        System.arraycopy(loweredChars, 0, strippedChars, 0, strippedChars.length);

        // Lots of pairs: À to a, à to a...        
        fillInclusive(strippedChars, 192, 197, 'a');
        fillInclusive(strippedChars, 224, 229, 'a');
        fillInclusive(strippedChars, 256, 261, 'a');
        fillInclusive(strippedChars, 461, 462, 'a');
        fillInclusive(strippedChars, 506, 507, 'a');
        fillInclusive(strippedChars, 7840, 7863, 'a');
        strippedChars[199] = 'c';
        strippedChars[231] = 'c';
        fillInclusive(strippedChars, 262, 269, 'c');
        strippedChars[208] = 'd';
        strippedChars[240] = 'd';
        fillInclusive(strippedChars, 270, 273, 'd');
        fillInclusive(strippedChars, 200, 203, 'e');
        fillInclusive(strippedChars, 232, 235, 'e');
        fillInclusive(strippedChars, 274, 283, 'e');
        fillInclusive(strippedChars, 7864, 7879, 'e');
        strippedChars[402] = 'f';
        fillInclusive(strippedChars, 284, 291, 'g');
        fillInclusive(strippedChars, 292, 295, 'h');
        fillInclusive(strippedChars, 204, 207, 'i');
        fillInclusive(strippedChars, 236, 239, 'i');
        fillInclusive(strippedChars, 296, 305, 'i');
        fillInclusive(strippedChars, 463, 464, 'i');
        fillInclusive(strippedChars, 7880, 7883, 'i');
        fillInclusive(strippedChars, 308, 309, 'j');
        // The range includes 312, which the lowered table left as itself.
        fillInclusive(strippedChars, 310, 312, 'k');
        fillInclusive(strippedChars, 313, 322, 'l');
        strippedChars[209] = 'n';
        strippedChars[241] = 'n';
        fillInclusive(strippedChars, 323, 331, 'n');
        fillInclusive(strippedChars, 210, 214, 'o');
        fillInclusive(strippedChars, 242, 246, 'o');
        strippedChars[216] = 'o';
        strippedChars[248] = 'o';
        fillInclusive(strippedChars, 332, 337, 'o');
        fillInclusive(strippedChars, 416, 417, 'o');
        fillInclusive(strippedChars, 465, 466, 'o');
        fillInclusive(strippedChars, 510, 511, 'o');
        fillInclusive(strippedChars, 7884, 7907, 'o');
        strippedChars[222] = 'p';
        strippedChars[254] = 'p';
        fillInclusive(strippedChars, 340, 345, 'r');
        fillInclusive(strippedChars, 346, 353, 's');
        strippedChars[383] = 's';
        fillInclusive(strippedChars, 354, 359, 't');
        fillInclusive(strippedChars, 217, 220, 'u');
        fillInclusive(strippedChars, 249, 252, 'u');
        fillInclusive(strippedChars, 360, 371, 'u');
        fillInclusive(strippedChars, 431, 432, 'u');
        fillInclusive(strippedChars, 467, 476, 'u');
        fillInclusive(strippedChars, 7908, 7921, 'u');
        fillInclusive(strippedChars, 372, 373, 'w');
        fillInclusive(strippedChars, 7808, 7813, 'w');
        strippedChars[221] = 'y';
        strippedChars[253] = 'y';
        strippedChars[255] = 'y';
        // The range includes 376, which the lowered table had mapped to 255.
        fillInclusive(strippedChars, 374, 376, 'y');
        fillInclusive(strippedChars, 7922, 7929, 'y');
        fillInclusive(strippedChars, 377, 382, 'z');
        return strippedChars;
    }

    /**
     * Auxiliary method that constructs the UNICODE-16-to-expanded transcoding appendix table.
     * 
     * @return A new 64k-sized table of the expansions of 16-bit UNICODE chars.
     */
    private static String[] initExpandedChars()
    {
        // Entries without an expansion stay null, and appending a null String writes "null". Only
        // codes carrying the mark may ever be looked up here.
        String[] expandedChars = new String[NB_UNICODE_16_CHARS];

        // The NUL character collides with the expanded char mark and expands to itself
        expandedChars[0] = Character.toString(EXPANDED_CHARACTER);
        // Æ, æ
        expandedChars[198] = "ae";
        expandedChars[230] = "ae";
        // ß
        expandedChars[223] = "ss";
        // Ĳ, ĳ
        fillInclusive(expandedChars, 306, 307, "ij");
        // Œ, œ
        fillInclusive(expandedChars, 338, 339, "oe");
        // Ǽ, ǽ
        fillInclusive(expandedChars, 508, 509, "ae");
        // ﬁ, ﬂ
        expandedChars[64257] = "fi";
        expandedChars[64258] = "fl";
        return expandedChars;
    }

    /**
     * Fills a specified char[] from index to inclusive index with a char value.
     * 
     * @param chars the array to fill
     * @param startIndex the start index (inclusive)
     * @param inclusiveEndIndex the end index (inclusive)
     * @param c a character value
     */
    private static void fillInclusive(char[] chars, int startIndex, int inclusiveEndIndex, char c)
    {
        // Arrays.fill takes an exclusive end, hence the plus one: filling from 306 to 307 sets
        // both 306 and 307.
        Arrays.fill(chars, startIndex, inclusiveEndIndex + 1, c);
    }

    /**
     * Fills a specified Object[] from index to inclusive index with a same reference value.
     * 
     * @param objects the array to fill
     * @param startIndex the start index (inclusive)
     * @param inclusiveEndIndex the end index (inclusive)
     * @param o an object
     */
    private static void fillInclusive(Object[] objects, int startIndex, int inclusiveEndIndex, Object o)
    {
        // Every filled slot shares the same reference.
        Arrays.fill(objects, startIndex, inclusiveEndIndex + 1, o);
    }
}
