/*
 * Reads and writes UTF-8 text through the streams FileStream opens. read returns at most one chunk
 * of bytes, decoded so that no character is split, and write appends a string as UTF-8.
 */
package com.ixrilix.dataprocess;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * NAME: TextFileStream DESCRIPTION: Stream used to handle text file.
 * 
 * 
 */
public class TextFileStream extends FileStream
{
	private static Log log = LogFactory.getLog(TextFileStream.class);

	public TextFileStream()
	{
		super();
	}

	public TextFileStream(String dirName, String fileName)
	{
		super(dirName, fileName);
	}

	public TextFileStream(String path)
	{
		super(path);
	}
	
	/**
	 * Returns null for a count of zero or less or after an error, and an empty string at end of
	 * file.
	 */
	public String read(int byteCount)
	{
		if(byteCount <= 0)
		{
			return null;
		}
		
		byte[] buffer = new byte[byteCount];
		String data = null;

		try
		{
			int readCount = IOUtils.read(this.inputStream, buffer, 0, byteCount);
			// A character cut at the chunk's end is completed from the stream, so up to three bytes
			// more than byteCount may be read.
			int lead = readCount - 1;
			while (lead > 0 && readCount - lead < 4 && (buffer[lead] & 0xC0) == 0x80)
			{
				-- lead;
			}
			// Example: with byteCount 4 and the last two bytes being the first two of a three-byte
			// character, lead stops at index 2. Its top bits give length 3, so missing is 3 - 2 =
			// 1.
			int missing = (lead < 0 || (buffer[lead] & 0xC0) != 0xC0) ? 0
					: ((buffer[lead] & 0xE0) == 0xC0 ? 2 : (buffer[lead] & 0xF0) == 0xE0 ? 3 : 4) - (readCount - lead);
			if (missing > 0)
			{
				buffer = Arrays.copyOf(buffer, readCount + missing);
				// At end of file fewer bytes arrive, and the cut character decodes as a
				// replacement character.
				readCount += IOUtils.read(this.inputStream, buffer, readCount, missing);
			}
			data = new String(buffer, 0, readCount, UTF8_CHARACTER_ENCODING);
		}
		catch (IOException e)
		{
			log.error("TextFileStream read method got IOException");
			log.error(e);
		}
		catch (Exception e)
		{
			log.error("TextFileStream read method got exception");
			log.error(e);
		}
		return data;
	}

	/**
	 * Returns the string's char count, not the number of bytes written.
	 */
	@Override
	public int write(String buffer)
	{
		assert buffer != null;

		try
		{
			IOUtils.write(buffer, this.outputStream, UTF8_CHARACTER_ENCODING);
		}
		catch (IOException e)
		{
			log.error("TextFileStream write method got IOException");
			log.error(e);
			return StreamStatus.ERROR;
		}
		catch (Exception e)
		{
			log.error("TextFileStream write method got exception");
			log.error(e);
			return StreamStatus.ERROR;
		}
		return buffer.length();
	}
}
