package com.seldevia.cis.shared.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;

/**
 * Text helpers read and write UTF-8 unless an encoding is given. Chunked copies use buffers of
 * 2000 chars or bytes.
 */
public class FileUtil
{
    /** Default encoding for reading and writing text files: UTF-8 */
    private static final String DEFAULT_ENCODING = "utf-8";

    /** Buffer size for various I/O operations */
    private static final int BUFFER_SIZE = 2000;

    /** UTF-8 BOM byte characters that may be inserted by Microsoft Notepad at the beginning of a file */
    private static final char UTF8_BOM_CHAR = 65279;

    /**
     * Copies a file into another file by using NIO. The destination file will be created if it doesn't exist, and
     * overwritten if it does exist.
     * 
     * @param sourceFile the source file to be copied
     * @param targetFile the destination file
     * @throws IOException if I/O errors occur
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException
    {
        FileChannel sourceChannel = null;
        FileChannel targetChannel = null;

        try
        {
            sourceChannel = new FileInputStream(sourceFile).getChannel();
            // The source is opened first, so a missing source fails before the target is created
            // or truncated.
            targetChannel = new FileOutputStream(targetFile).getChannel();
            long size = sourceChannel.size();
            long position = 0;
            while (position < size)
            {
                // transferTo may move fewer bytes than asked, so this loops until the size read at
                // the start is reached. An empty source leaves an empty target.
                position += sourceChannel.transferTo(position, size - position, targetChannel);
            }
        }
        finally
        {
            // Close source and destination file channels
            try
            {
                // Nested try so that the target channel is closed even when closing the source
                // throws.
                if (sourceChannel != null)
                {
                    sourceChannel.close();
                }
            }
            finally
            {
                if (targetChannel != null)
                {
                    targetChannel.close();
                }
            }
        }
    }

    /**
     * Reads the specified text file and returns a <code>String</code> with its content.
     * 
     * @param textFile the file to be read
     * @return a <code>String</code> with the content of the specified text file
     * @throws IOException if an I/O error occur
     */
    public static String readText(File textFile) throws IOException
    {
        Reader reader = new InputStreamReader(new FileInputStream(textFile), DEFAULT_ENCODING);

        // Read source content
        String contentString;
        try
        {
            StringBuilder content = new StringBuilder(BUFFER_SIZE);
            char[] buffer = new char[BUFFER_SIZE];
            // read may return fewer chars than the buffer holds, so only count chars are appended;
            // -1 marks the end.
            for (int count = reader.read(buffer); count != -1; count = reader.read(buffer))
            {
                content.append(buffer, 0, count);
            }
            contentString = content.toString();
        }
        finally
        {
            // Close source stream
            reader.close();
        }

        // Remove the UTF-8 byte chars possibly inserted by Microsoft Notepad 
        return removeMicrosoftNotepadUTF8Char(contentString);
    }

    /**
     * Reads the specified binary file and returns a <code>byte[]</code> with its content.
     * 
     * @param binaryFile the file to be read
     * @return a <code>byte[]</code> with the content of the specified binary file
     * @throws IOException if an I/O error occur
     */
    public static byte[] readBinary(File binaryFile) throws IOException
    {
        // Starts at 10000 bytes, five read buffers.
        byte[] contentBuffer = new byte[BUFFER_SIZE * 5];
        InputStream is = new FileInputStream(binaryFile);

        // Read binary file content
        try
        {
            // Read file
            byte[] buffer = new byte[BUFFER_SIZE];
            int contentSize = 0;
            for (int count = is.read(buffer); count != -1; count = is.read(buffer))
            {
                // Allocate new buffer if needed
                if (contentSize + count > contentBuffer.length)
                {
                    // Grows to 1.5 times the needed size: 10000 bytes held plus a 2000 byte read
                    // gives 18000.
                    byte[] resizedBuffer = new byte[(int) ((contentSize + count) * 1.5f)];
                    System.arraycopy(contentBuffer, 0, resizedBuffer, 0, contentSize);
                    contentBuffer = resizedBuffer;
                }
                // Append read characters
                System.arraycopy(buffer, 0, contentBuffer, contentSize, count);
                contentSize += count;
            }
            // Extract a right-sized buffer (if needed)
            if (contentSize < contentBuffer.length)
            {
                // A file of exactly the current buffer size is returned without this copy; an
                // empty file gives a zero-length array.
                byte[] rightSizeBuffer = new byte[contentSize];
                System.arraycopy(contentBuffer, 0, rightSizeBuffer, 0, contentSize);
                contentBuffer = rightSizeBuffer;
            }
        }
        finally
        {
            // Close binary stream
            is.close();
        }

        return contentBuffer;
    }

    /**
     * Writes the specified textual content into an output file.
     * <p>
     * The output stream is encoded in UTF-8.
     * </p>
     * 
     * @param targetFile the output file
     * @param textContent the textual content to be put in the output file
     * @throws IOException if an I/O error occurs.
     * @throws NullPointerException if the input text is <code>null</code>
     */
    public static void writeFile(File targetFile, String textContent) throws IOException
    {
        writeFile(targetFile, textContent, DEFAULT_ENCODING);
    }

    /**
     * Writes the specified textual content into an output file.
     * 
     * @param targetFile the output file
     * @param textContent the textual content to be put in the output file
     * @param encoding the encoding of the output file
     * @throws IOException if an I/O error occurs.
     * @throws NullPointerException if the input text is <code>null</code>
     */
    public static void writeFile(File targetFile, String textContent, String encoding) throws IOException
    {
        writeFile(targetFile, textContent, encoding, false);
    }

    /**
     * Writes the specified textual content into an output file.
     * 
     * @param targetFile the output file
     * @param textContent the textual content to be put in the output file
     * @param encoding the encoding of the output file
     * @param append true if the specified content should be appended to the file, false if it should be written from the
     *            beginning
     * @throws IOException if an I/O error occurs.
     * @throws NullPointerException if the input text is <code>null</code>
     */
    public static void writeFile(File targetFile, String textContent, String encoding, boolean append)
        throws IOException
    {
        // Create output stream
        Writer writer = new OutputStreamWriter(new FileOutputStream(targetFile, append), encoding);

        // With append false, an existing file is truncated before anything is written.
        try
        {
            writer.write(textContent);
        }
        finally
        {
            writer.close();
        }
    }

    /**
     * Writes the specified textual content into the specified output file.
     * <p>
     * The output stream is encoded in UTF-8.
     * </p>
     * 
     * @param targetFile the output file where content will be written
     * @param textContent the textual content to be put in the output file
     * @throws IOException if an I/O error occurs.
     * @throws NullPointerException if the input text is <code>null</code>
     */
    public static void writeFile(File targetFile, CharBuffer textContent) throws IOException
    {
        writeFile(targetFile, textContent, DEFAULT_ENCODING);
    }

    /**
     * Writes the specified textual content into an output file.
     * <p>
     * The position of the specified <code>CharBuffer</code> is manipulated during this call but is restored on exit.
     * </p>
     * 
     * @param targetFile the output file where content will be written
     * @param textContent the textual content to be put in the output file
     * @param encoding the encoding of the output file
     * @throws IOException if an I/O error occurs.
     * @throws NullPointerException if the input text is <code>null</code>
     */
    public static void writeFile(File targetFile, CharBuffer textContent, String encoding) throws IOException
    {
        writeFile(targetFile, textContent, encoding, false);
    }

    /**
     * Writes the specified textual content into an output file.
     * <p>
     * The position of the specified <code>CharBuffer</code> is manipulated during this call but is restored on exit.
     * </p>
     * 
     * @param targetFile the output file where content will be written
     * @param textContent the textual content to be put in the output file
     * @param encoding the encoding of the output file
     * @param append true if the specified content should be appended to the file, false if it should be written from the
     *            beginning
     * @throws IOException if an I/O error occurs.
     * @throws NullPointerException if the input text is <code>null</code>
     */
    public static void writeFile(File targetFile, CharBuffer textContent, String encoding, boolean append)
        throws IOException
    {
        // Create output stream
        Writer writer = new OutputStreamWriter(new FileOutputStream(targetFile, append), encoding);
        // Save position of content to be supplied for later restoration
        int initialPosition = textContent.position();

        // The position is restored in finally, so the caller's buffer is unchanged even when
        // writing fails. Only chars from position to limit are written.
        try
        {
            // Copy the content in chunks of chars
            char[] buffer = new char[BUFFER_SIZE];
            while (true)
            {
                // Copies in chunks: 4500 remaining chars go out as 2000, 2000 and 500.
                int count = Math.min(buffer.length, textContent.remaining());
                if (count == 0)
                {
                    break;
                }
                // Read the specified chunk from the char buffer
                textContent.get(buffer, 0, count);
                // Write read characters to output stream
                writer.write(buffer, 0, count);
            }
        }
        finally
        {
            // Restore position of the content buffer
            textContent.position(initialPosition);
            // Close output stream
            writer.close();
        }
    }

    /**
     * Writes the specified content into an output file.
     * <p>
     * The position of the specified <code>ByteBuffer</code> is manipulated during this call but is restored on exit.
     * </p>
     * 
     * @param targetFile the output file where content will be written
     * @param fileContent the content to be put in the output file
     * @throws IOException if an I/O error occurs.
     * @throws NullPointerException if the input text is <code>null</code>
     */
    public static void writeFile(File targetFile, ByteBuffer fileContent) throws IOException
    {
        writeFile(targetFile, fileContent, false);
    }

    /**
     * Writes the specified content into an output file.
     * <p>
     * The position of the specified <code>ByteBuffer</code> is manipulated during this call but is restored on exit.
     * </p>
     * 
     * @param targetFile the output file where content will be written
     * @param fileContent the content to be put in the output file
     * @param append true if the specified content should be appended to the file, false if it should be written from the
     *            beginning
     * @throws IOException if an I/O error occurs.
     * @throws NullPointerException if the input text is <code>null</code>
     */
    public static void writeFile(File targetFile, ByteBuffer fileContent, boolean append) throws IOException
    {
        // Create output stream
        OutputStream writer = new FileOutputStream(targetFile, append);
        // Save position of content to be supplied for later restoration
        int initialPosition = fileContent.position();

        // Same chunked copy as the CharBuffer variant, but the bytes go to the file without
        // encoding; the position is restored in finally.
        try
        {
            // Copy the content in chunks of bytes
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true)
            {
                int count = Math.min(buffer.length, fileContent.remaining());
                if (count == 0)
                {
                    break;
                }
                // Read the specified chunk from the input buffer
                fileContent.get(buffer, 0, count);
                // Write read bytes to output stream
                writer.write(buffer, 0, count);
            }
        }
        finally
        {
            // Restore position of the content buffer
            fileContent.position(initialPosition);
            // Close output stream
            writer.close();
        }
    }

    /**
     * Returns the specified file name without its extension.
     * 
     * @param fileName the name of the file (not full path)
     * @return the specified file name without its extension.
     */
    public static String getNameWithoutExtension(String fileName)
    {
        // Splits at the last dot: "a.tar.gz" gives "a.tar", ".profile" gives an empty string, and
        // a name without a dot is returned unchanged.
        int extIndex = fileName.lastIndexOf('.');
        return extIndex == -1 ? fileName : fileName.substring(0, extIndex);
    }

    /**
     * Returns the extension of the specified file, or <code>null</code> if extension could not be computed.
     * 
     * @param fileName the name of the file (not full path)
     * @return the extension of the specified file, or <code>null</code> if extension could not be computed.
     */
    public static String getExtension(String fileName)
    {
        // Returns null only when there is no dot; "a." gives an empty extension and "a.tar.gz"
        // gives "gz".
        int extIndex = fileName.lastIndexOf('.');
        return extIndex == -1 ? null : fileName.substring(extIndex + 1);
    }

    /**
     * Tries to open the <code>File</code> referred by the specified <code>filePath</code>, first by using
     * {@link java.io.File} for an existing absolute path, and second (if the first attempt does not give any result) by
     * looking up the file in the classpath.
     * 
     * @param filePath the path where the <code>File</code> is supposed to be found
     * @return an <code>InputStream</code> on the specified <code>File</code>.
     * @throws FileNotFoundException if the specified <code>File</code> cannot be found
     */
    public static InputStream getStreamFromClasspath(String filePath) throws FileNotFoundException
    {
        // Try to open the file by using java.io.File
        File file = new File(filePath);
        // A relative path is never read from the file system, even if such a file exists in the
        // working directory; it is only looked up on the classpath.
        if (file.isAbsolute() && file.exists())
        {
            return new FileInputStream(file);
        }

        // If couldn't find the file, try to open an InputStream on the specified filePath in the classpath
        InputStream fileStream = FileUtil.class.getClassLoader().getResourceAsStream(filePath);
        // ClassLoader resource names are relative to the classpath root, without a leading slash.
        if (fileStream == null)
        {
            throw new FileNotFoundException("Cannot find " + filePath + " in the classpath");
        }

        // The caller owns the returned stream and must close it.
        return fileStream;
    }

    /**
     * Removes the UTF-8 BOM that may have been inserted at the beginning of the specified <code>String</code> by
     * Microsoft Notepad. Otherwise, returns the input <code>String</code> unchanged.
     * 
     * @param string the input <code>String</code>
     * @return duplicate of the inputString without the UTF-8 BOM, or the unchanged input <code>String</code> if the
     *         input <code>String</code> did not contain UTF-8 BOM.
     */
    private static String removeMicrosoftNotepadUTF8Char(String string)
    {
        // 65279 is U+FEFF; UTF-8 decoding turns the three BOM bytes into this one char. The length
        // check keeps charAt off an empty string.
        if (string.length() != 0 && string.charAt(0) == UTF8_BOM_CHAR)
        {
            string = string.substring(1);
        }
        return string;
    }
}
