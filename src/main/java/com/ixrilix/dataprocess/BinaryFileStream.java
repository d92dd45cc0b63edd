package com.ixrilix.dataprocess;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adds DataInput/DataOutput wrappers over the FileStream streams, for big-endian int IO alongside
 * UTF-8 text.
 */
public class BinaryFileStream extends FileStream {
	// No initializers: FileStream's constructor calls open(), which sets these, before field
	// initializers of this class would run and wipe them.
	private DataOutputStream dataOutputStream;
	private DataInputStream dataInputStream;
	
	private static Log log = LogFactory.getLog(BinaryFileStream.class);
	
	public BinaryFileStream() {
		super();
	}
	
	public BinaryFileStream(String dirName, String fileName) {
		super(dirName, fileName);
	}
	
	public BinaryFileStream(String path) {
		super(path);
	}
	
	@Override
	public int open(String path){
		int ret = super.open(path);
		
		if (ret == StreamStatus.OK){
			dataOutputStream = new DataOutputStream(this.outputStream);
			dataInputStream = new DataInputStream(this.inputStream);
		}
		
		// Returns OK only when both wrappers exist.
		ret = (dataOutputStream != null && dataInputStream != null) ? StreamStatus.OK : StreamStatus.ERROR;
		
		return ret;
	}
	
	@Override
	public String read(int byteCount) {
		if (byteCount <= 0) // can't read 0 and negative bytes.
			return null;

		byte[] buffer = new byte[byteCount];
		
		String data = null;
		try {
			// IOUtils.read stops early at end of stream; only the bytes read are decoded.
			int readCount = IOUtils.read(this.inputStream, buffer, 0, byteCount);
			// Any failure is logged and yields null.
			data = new String(buffer, 0, readCount, UTF8_CHARACTER_ENCODING);
		}catch (IOException e){
			log.error("BinaryFileStream read method got IOException");
			log.error(e);
		}catch (Exception e){
			log.error("BinaryFileStream read method got exception");
			log.error(e);
		}
		
		return data;
	}
	
	@Override
	public int write(String buffer) {
		// The assert only runs with -ea. Otherwise a null buffer throws inside the try and the
		// method returns -1.
		assert(buffer != null);
		
		byte[] data = null;
		
		try {
			data = buffer.getBytes(UTF8_CHARACTER_ENCODING);
			IOUtils.write(data, this.outputStream);
		} catch (IOException e) {
			log.error("BinaryFileStream write method got IOException");
			log.error(e);
			return StreamStatus.ERROR;
		}catch (Exception e){
			log.error("BinaryFileStream write method got exception");
			log.error(e);
			return StreamStatus.ERROR;
		}
		
		// Byte count, not character count: "é" encodes to 2 bytes.
		return data.length;
	}
	
	public int readInt() throws IOException {
		if (this.dataInputStream == null)
			throw new IOException("underlying stream is not valid");

		return this.dataInputStream.readInt();
	}
	
	public void writeInt(int v) throws IOException {
		if (this.dataOutputStream == null)
			throw new IOException("underlying stream is not valid");
		
		this.dataOutputStream.writeInt(v);
	}
	
	@Override
	public void close() {
		try {
			// Wrappers are closed before the base streams. If any step throws, the finally block
			// still closes and clears them, and closes the base streams.
			this.dataInputStream.close();
			this.dataOutputStream.close();
		} catch (IOException e) {
			log.error("BinaryFileStream close method got IOException");
			log.error(e);
		}catch (Exception e){
			log.error("BinaryFileStream close method got exception");
			log.error(e);
		}finally {
			// closeQuietly ignores null and already-closed streams, so repeating the close here is
			// harmless.
			IOUtils.closeQuietly(dataInputStream);
			IOUtils.closeQuietly(dataOutputStream);
			
			this.dataInputStream = null;
			this.dataOutputStream = null;
			super.close();
		}
	}
}
