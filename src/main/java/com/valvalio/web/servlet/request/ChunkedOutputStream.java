package com.valvalio.web.servlet.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Buffers the body of a response in memory, so that a failed run can be dropped and replaced by an
 * error body. Only forceFlush writes to the response.
 */
public class ChunkedOutputStream extends OutputStream {

	private final HttpServletResponse response;

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private boolean discard = false;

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
	 * Writes the buffered bytes to the response and empties the buffer. The response is not
	 * flushed, but bytes beyond the response buffer commit it, so headers are set before this
	 * call. Writes nothing while discard is set.
	 */
	public void forceFlush() throws IOException {
		if (!discard && buffer.size() > 0) {
			buffer.writeTo(response.getOutputStream());
			buffer.reset();
		}
	}

	/**
	 * Drops the buffered bytes, and what the response buffer holds when not yet committed.
	 * Headers stay.
	 */
	public void reset() {
		buffer.reset();
		if (!response.isCommitted()) {
			response.resetBuffer();
		}
	}

	/**
	 * While set, writes are dropped and forceFlush writes nothing.
	 */
	public void setDiscard(boolean discard) {
		this.discard = discard;
	}
}
