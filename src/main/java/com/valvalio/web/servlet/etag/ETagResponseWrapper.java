package com.valvalio.web.servlet.etag;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 把响应内容写入给定的输出流（由ETagFilter缓冲），内容长度由过滤器设置。
 */
public class ETagResponseWrapper extends HttpServletResponseWrapper {

	private ServletOutputStream stream = null;

	private PrintWriter writer = null;

	public ETagResponseWrapper(HttpServletResponse res, OutputStream out) throws IOException {
		super(res);
		stream = new ETagResponseStream(out);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		return stream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		// every write is flushed: ETagFilter reads the buffer without flushing the wrapper
		if (writer == null)
			writer = new PrintWriter(new OutputStreamWriter(stream, getCharacterEncoding()) {
				@Override
				public void write(String str, int off, int len) throws IOException {
					super.write(str, off, len);
					flush();
				}

				@Override
				public void write(char[] cbuf, int off, int len) throws IOException {
					super.write(cbuf, off, len);
					flush();
				}

				@Override
				public void write(int c) throws IOException {
					super.write(c);
					flush();
				}
			});
		return writer;
	}

	@Override
	public void setContentLength(int len) {
	}

	/**
	 * Nothing to flush: the writer flushes on every write, and the real response must not be
	 * committed before ETagFilter has set its headers.
	 */
	@Override
	public void flushBuffer() throws IOException {
	}
}
