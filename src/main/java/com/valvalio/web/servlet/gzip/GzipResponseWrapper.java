/*
 * Captures a response body as gzip data in memory instead of sending it. Bytes from
 * getOutputStream and characters from getWriter both flow through one GZIPOutputStream into a byte
 * buffer, and the writer encodes with the wrapped response's character encoding as read at
 * construction. getByteData finishes the gzip stream and returns the buffer, and the status is
 * tracked so a caller can tell a 200 body from an error.
 */
package com.valvalio.web.servlet.gzip;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class GzipResponseWrapper extends HttpServletResponseWrapper {

    ServletOutputStream out = null;

    GZIPOutputStream gzout = null;

    ByteArrayOutputStream buffer = null;

    PrintWriter writer = null;

    /** The status set through this wrapper, 200 until one is set. */
    int status = HttpServletResponse.SC_OK;

    public GzipResponseWrapper(HttpServletResponse resp) throws IOException {
        super(resp);
        buffer = new ByteArrayOutputStream();
        gzout = new GZIPOutputStream(buffer);
        out = new WapperedOutputStream(gzout);
        // Built once, so getWriter returns the same writer on every call and both access paths
        // feed one stream.
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out, getCharacterEncoding())));
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        return out;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        return writer;
    }

    @Override
    public void setStatus(int sc) {
        // Also passed to the wrapped response, so a status set by the chain still reaches the
        // client.
        super.setStatus(sc);
        status = sc;
    }

    @Override
    public void sendError(int sc) throws IOException {
        super.sendError(sc);
        status = sc;
    }

    @Override
    public void sendError(int sc, String msg) throws IOException {
        super.sendError(sc, msg);
        status = sc;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void flushBuffer() throws IOException {
        // 先关闭writer，使缓冲的字符在gzip结束前写入
        if (writer != null) {
            writer.close();
        }
        if (out != null) {
            // Closing the inner stream only calls finish, which writes the gzip trailer; the byte
            // buffer stays open so it can still be read.
            out.close();
        }
    }

    @Override
    public void reset() {
        if (buffer != null) {
            // Clears only the captured bytes; the gzip stream and writer are kept.
            buffer.reset();
        }
    }

    /**
     * 取出内容
     * 
     * @return
     * @throws IOException
     */
    public byte[] getByteData() throws IOException {
        // Call only after the chain has written everything: this finishes the gzip stream, after
        // which no more data can be added.
        flushBuffer();
        return buffer.toByteArray();
    }

    private class WapperedOutputStream extends ServletOutputStream {

        private GZIPOutputStream gzout = null;

        public WapperedOutputStream(GZIPOutputStream out) throws IOException {
            this.gzout = out;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            this.gzout.write(b, off, len);
        }

        @Override
        public void write(byte[] b) throws IOException {
            this.gzout.write(b);
        }

        @Override
        public void write(int b) throws IOException {
            this.gzout.write(b);
        }

        @Override
        public void flush() throws IOException {
            this.gzout.flush();
        }

        @Override
        public void close() throws IOException {
            this.gzout.finish();
        }
    }
}
