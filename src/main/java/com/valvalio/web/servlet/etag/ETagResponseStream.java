/*
 * ServletOutputStream that forwards writes and flushes to the OutputStream given to its
 * constructor. After close, every write and flush is silently ignored instead of throwing, and
 * close itself runs only once. reset does nothing.
 */
package com.valvalio.web.servlet.etag;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

public class ETagResponseStream extends ServletOutputStream {

	private boolean closed = false;
	private OutputStream stream = null;

	public ETagResponseStream(OutputStream out) throws IOException {
		this.stream = out;
	}

	public void close() throws IOException {
		if (this.closed) {
			return;
		}
		this.stream.close();
		this.closed = true;
	}

	public void flush() throws IOException {
		if (this.closed) {
			return;
		}
		this.stream.flush();
	}

	public void write(int b) throws IOException {
		if (this.closed) {
			return;
		}
		// The cast keeps only the low eight bits, as OutputStream.write(int) does anyway.
		this.stream.write((byte) b);
	}

	public void write(byte b[], int off, int len) throws IOException {
		if (this.closed) {
			return;
		}
		this.stream.write(b, off, len);
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public boolean closed() {
		return this.closed;
	}

	public void reset() {
	}
}
