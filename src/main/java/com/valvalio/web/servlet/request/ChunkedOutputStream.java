package com.valvalio.web.servlet.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Buffers the body of a response in memory, so that a failed run can be dropped and replaced by an
 * error body. Only forceFlush writes to the response; flush and close do not.
 */
public class ChunkedOutputStream extends OutputStream {

	private final HttpServletResponse response;

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private boolean discard = false;

	private boolean closed = false;

	public ChunkedOutputStream(HttpServletResponse response) {
		this.response = response;
	}

	public void write(int b) throws IOException {
		if (!discard) {
			buffer.write(b);
		}
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (!discard) {
			buffer.write(b, off, len);
		}
	}

	/**
	 * Does not reach the response: the buffer is written by forceFlush.
	 */
	public void flush() throws IOException {
	}

	/**
	 * Only marks the stream closed; forceFlush still writes the buffer afterwards.
	 */
	public void close() throws IOException {
		closed = true;
	}

	/**
	 * Writes the buffered bytes to the response and empties the buffer. The response stream is
	 * flushed (and the response committed) only once this stream is closed, so headers set
	 * between an early call and the close still apply. An empty buffer before the close is a
	 * no-op.
	 */
	public void forceFlush() throws IOException {
		if (discard || (buffer.size() == 0 && !closed)) {
			return;
		}
		OutputStream out = response.getOutputStream();
		if (buffer.size() > 0) {
			buffer.writeTo(out);
			buffer.reset();
		}
		if (closed) {
			out.flush();
		}
	}

	/**
	 * Drops the buffered bytes, and what the response buffer holds when not yet committed.
	 * Headers stay.
	 */
	public void reset() {
		buffer.reset();
		closed = false;
		if (!response.isCommitted()) {
			response.resetBuffer();
		}
	}

	public void setDiscard(boolean discard) {
		this.discard = discard;
	}
}
