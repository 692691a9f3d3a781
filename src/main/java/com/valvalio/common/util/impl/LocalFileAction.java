/*
 * Stores uploaded files on the local disk and serves downloads, byte ranges, copies, deletes and
 * metadata lookups, all driven by one in-memory Properties index that is written back to disk
 * after each change. Every read or write of that index happens while this object's lock is held,
 * but file bytes are written outside the lock. Each on-disk path goes through resolve, which
 * refuses any path that leads out of the root folder. The per-thread context map is separate from
 * this shared state.
 */
package com.valvalio.common.util.impl;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.util.FileManHelper;
import com.valvalio.common.util.IFileAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The file store of fileman.mode=local: files under the folder fileman.local.path (default
 * &lt;java.io.tmpdir&gt;/fileman), named by their id, and an index (fileman.index in that folder)
 * that keeps the next id and each file's path, real name, size, site and time.
 */
public class LocalFileAction implements IFileAction {

    private static final String INDEX_FILE = "fileman.index";

    /**
     * Each thread gets its own map from getContext, and the map lasts until clearContext removes
     * it, so a thread that is used again starts with a new map.
     */
    private final ThreadLocal<Map<String, Object>> context = new ThreadLocal<Map<String, Object>>();

    private File root;

    /**
     * The index is loaded from disk once, on first use, and this in-memory copy is the only one
     * read afterwards.
     */
    private Properties index;

    public Map<String, Object> getContext() {
        Map<String, Object> map = context.get();
        if (map == null) {
            map = new HashMap<String, Object>();
            context.set(map);
        }
        return map;
    }

    public void setVisit(IVisit v) {
    }

    public void clearContext() {
        context.remove();
    }

    public void clearVisit() {
    }

    public String upload(InputStream in, String ftpSite, String filePath, String fileName, boolean needSuffix)
            throws Exception {
        // Only the last segment after '/' or '\' is kept, so "C:\docs\a.txt" gives "a.txt"; a null
        // name becomes "".
        String name = fileName == null ? "" : fileName.substring(
                Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        String fileId;
        // The id is reserved and the index saved before any bytes are written, so two concurrent
        // uploads never get the same id; the first id handed out is "1".
        synchronized (this) {
            Properties idx = getIndex();
            fileId = idx.getProperty("nextId", "1");
            idx.setProperty("nextId", String.valueOf(Long.parseLong(fileId) + 1));
            saveIndex();
        }
        String type = FileManHelper.getFileType(name);
        // For example, filePath "img", id "7" and type "png" with needSuffix give "img/7.png";
        // with no filePath the result is "7.png".
        String path = (filePath == null ? "" : filePath + "/") + fileId
                + (needSuffix && type.length() > 0 ? "." + type : "");
        File file = resolve(path);
        file.getParentFile().mkdirs();
        FileManHelper.writeInputToOutput(in, new FileOutputStream(file));
        // Metadata is recorded only after the write returns, so an id whose write failed has no
        // path and download reports it as missing.
        synchronized (this) {
            Properties idx = getIndex();
            idx.setProperty(fileId + ".path", path);
            idx.setProperty(fileId + ".name", name);
            idx.setProperty(fileId + ".size", String.valueOf(file.length()));
            idx.setProperty(fileId + ".site", ftpSite == null ? "" : ftpSite);
            idx.setProperty(fileId + ".time", String.valueOf(System.currentTimeMillis()));
            saveIndex();
        }
        return fileId;
    }

    /**
     * Local mode has one disk: the stored file is copied under each of dstFilePaths.
     */
    public void copyFile(InputStream in, String fileId, String fileName, boolean needSuffix, String[] dstFtpSites,
            String[] dstFilePaths) throws Exception {
        // The copies are made from the stored file, not from this stream, so the stream is only
        // closed.
        in.close();
        if (dstFilePaths == null) {
            return;
        }
        File src = download(fileId, needSuffix);
        // Each target keeps the stored file's name, so source "img/7.png" and target "bak" give
        // "bak/7.png"; resolve refuses a target outside the root.
        for (String dst : dstFilePaths) {
            File file = resolve(dst + "/" + src.getName());
            file.getParentFile().mkdirs();
            FileManHelper.writeInputToOutput(new FileInputStream(src), new FileOutputStream(file));
        }
    }

    public File download(String fileId, boolean needSuffix) throws Exception {
        // A FileNotFoundException is thrown both for an id that is not in the index and for a
        // recorded path whose file is gone.
        String path = fileId == null ? null : getPath(fileId.trim());
        File file = path == null ? null : resolve(path);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("file " + fileId + " does not exist");
        }
        return file;
    }

    public void downloadBinary(OutputStream out, String fileId, long start, long end) throws Exception {
        RandomAccessFile file = new RandomAccessFile(download(fileId, false), "r");
        try {
            // An end below zero or past the file is clamped to the last byte: with length 100,
            // start 10 and end -1, bytes 10 to 99 (90 bytes) are sent.
            long last = end < 0 || end >= file.length() ? file.length() - 1 : end;
            file.seek(start);
            byte[] buf = new byte[8192];
            long left = last - start + 1;
            int n;
            // The loop stops once the requested count is sent or at end of file, and each read
            // takes at most 8192 bytes.
            while (left > 0 && (n = file.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        } finally {
            file.close();
        }
    }

    /**
     * Returns the ids that could not be removed: unknown ids and files whose delete fails. A
     * recorded file already gone from disk counts as removed, so its entries are dropped. nextId
     * is left untouched, so ids are not reused.
     */
    public synchronized List<String> deletes(String fileIds, boolean needSuffix) throws Exception {
        List<String> failed = new ArrayList<String>();
        Properties idx = getIndex();
        for (String id : split(fileIds)) {
            String path = getPath(id);
            File file = path == null ? null : resolve(path);
            if (file == null || (file.exists() && !file.delete())) {
                failed.add(id);
                continue;
            }
            for (String key : new String[] { "path", "name", "size", "site", "time" }) {
                idx.remove(id + "." + key);
            }
        }
        // The index is written once for the whole batch.
        saveIndex();
        return failed;
    }

    public synchronized Map<String, Object> query(String fileId) throws Exception {
        String id = fileId == null ? "" : fileId.trim();
        // Ids are trimmed, and an id with no path (unknown, or still being uploaded) gives null.
        if (getPath(id) == null) {
            return null;
        }
        Properties idx = getIndex();
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        // Every value is the string stored in the index; size is in bytes and time is epoch
        // milliseconds.
        info.put("fileId", id);
        info.put("fileName", idx.getProperty(id + ".name"));
        info.put("filePath", idx.getProperty(id + ".path"));
        info.put("fileSize", idx.getProperty(id + ".size"));
        info.put("ftpSite", idx.getProperty(id + ".site"));
        info.put("createTime", idx.getProperty(id + ".time"));
        return info;
    }

    /**
     * Results are keyed by trimmed id and unknown ids are left out. Each query takes the lock on
     * its own, so the result is not a single snapshot.
     */
    public Map<String, Object> querys(String fileIds) throws Exception {
        Map<String, Object> infos = new LinkedHashMap<String, Object>();
        for (String id : split(fileIds)) {
            Map<String, Object> info = query(id);
            if (info != null) {
                infos.put(id, info);
            }
        }
        return infos;
    }

    public long getMaxSize() {
        // Converts the configured megabytes to bytes: 5 gives 5242880.
        return GlobalCfg.getFileMaxSize() * 1024L * 1024L;
    }

    public int getThresholdSize() {
        return 10240;
    }

    public String getTempRepository() {
        return System.getProperty("java.io.tmpdir");
    }

    private synchronized String getPath(String id) throws IOException {
        return getIndex().getProperty(id + ".path");
    }

    /**
     * @return the file of path under the root; a path that leads out of the root is refused
     */
    private File resolve(String path) throws IOException {
        // The canonical form resolves ".." and links, so "../x" fails the prefix test; the
        // trailing separator in the test also refuses the root itself.
        File file = new File(getRoot(), path).getCanonicalFile();
        if (!file.getPath().startsWith(getRoot().getPath() + File.separator)) {
            throw new IOException("illegal file path " + path);
        }
        return file;
    }

    /**
     * The root is made canonical here so that resolve compares one canonical path with another.
     */
    private synchronized File getRoot() throws IOException {
        if (root == null) {
            String path = GlobalCfg.getProperty("fileman.local.path", "");
            root = new File(path.trim().length() > 0 ? path.trim()
                    : System.getProperty("java.io.tmpdir") + File.separator + "fileman").getCanonicalFile();
            root.mkdirs();
        }
        return root;
    }

    /**
     * This method takes no lock itself, and every caller already holds this object's lock. If the
     * file is missing, the index starts empty and ids start at "1". Changes made to the file on
     * disk after the first load are not seen.
     */
    private Properties getIndex() throws IOException {
        if (index == null) {
            index = new Properties();
            File file = new File(getRoot(), INDEX_FILE);
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    index.load(in);
                } finally {
                    in.close();
                }
            }
        }
        return index;
    }

    /**
     * The whole index file is rewritten from memory on each call.
     */
    private void saveIndex() throws IOException {
        OutputStream out = new FileOutputStream(new File(getRoot(), INDEX_FILE));
        try {
            getIndex().store(out, "local file store index");
        } finally {
            out.close();
        }
    }

    /**
     * For example, " 3, ,4" gives ["3", "4"], and null gives an empty list.
     */
    private static List<String> split(String ids) {
        List<String> list = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (id.trim().length() > 0) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }
}
