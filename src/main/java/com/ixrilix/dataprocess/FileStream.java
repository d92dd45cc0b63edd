/*
 * Base for file-backed streams: open binds one file to an append-mode output stream and to an
 * input stream reading from its start, and subclasses add read and write over them. Constructors
 * given a path open at once and drop the returned status. The no-argument constructor leaves both
 * streams null until open is called. close releases both and resets them to null.
 */
package com.ixrilix.dataprocess;

import com.ixrilix.utils.DateUtil;
import com.ixrilix.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * NAME: FileStream DESCRIPTION: all binary stream related to file operation;
 * encapsulate file io activities for reading and writing.
 * 
 */
public abstract class FileStream implements Stream
{
	public static String UTF8_CHARACTER_ENCODING = "UTF8";

	protected File file;
	protected OutputStream outputStream;
	protected InputStream inputStream;

	private static Log log = LogFactory.getLog(FileStream.class);
	
	public FileStream()
	{

	}

	/**
	 * A null or empty file name becomes the current local time in minute format plus ".0", without
	 * the prefix DataProcessor adds.
	 */
	public FileStream(String dirName, String fileName)
	{
		if (StringUtil.isNullOrEmpty(fileName))
		{
			fileName = String.format("%s.0",
					DateUtil.format(new Date(), DataProcessor.DATE_FORMAT_FOR_FILENAME));
		}
		String path = StringUtil.combinePath(dirName, fileName);
		// Calls the overridable open() from the constructor, before subclass field initializers
		// run: a subclass's fields that open() sets must have none.
		open(path);
	}

	public FileStream(String path)
	{
		open(path);
	}

	@Override
	public int open(String path)
	{
		try
		{
			this.file = new File(path);
			// The output stream is opened first because it creates the file and any missing parent
			// directories, and the input stream needs the file to exist.
			this.outputStream = FileUtils.openOutputStream(this.file, true);
			this.inputStream = FileUtils.openInputStream(file);
			return ((outputStream == null) || (inputStream == null)) ? StreamStatus.ERROR : StreamStatus.OK;
		}
		catch (Exception e)
		{
			// Any failure yields ERROR rather than an exception.
			log.error("FileStream open method got exception");
			log.error(e);
			return StreamStatus.ERROR;
		}
	}

	public void flush()
	{
		try
		{
			this.outputStream.flush();
		}
		catch (IOException e)
		{
			log.error("FileStream flush method got IOException");
			log.error(e);
		}
		catch (Exception e)
		{
			log.error("FileStream flush method got exception");
			log.error(e);
			e.printStackTrace();
		}
	}

	@Override
	public void close()
	{
		try
		{
			this.inputStream.close();
			this.outputStream.close();
		}
		catch (IOException e)
		{
			log.error("FileStream close method got IOException");
			log.error(e);
		}
		catch (Exception e)
		{
			log.error("FileStream close method got exception");
			log.error(e);
		}
		finally
		{
			IOUtils.closeQuietly(this.inputStream);
			IOUtils.closeQuietly(this.outputStream);
			this.inputStream = null;
			this.outputStream = null;
		}
	}
}
