/*
 * Serves file requests chosen by the "action" parameter: upload, download, delete, show, query,
 * ranged byte download, and downloads of web-app or static-server files. init builds one
 * IFileAction for the servlet, then builds the multipart item factory from that action's threshold
 * and temp directory, so it must finish before any request. service checks filePath, copies the
 * request parameters into the action's context, attaches the visit, dispatches, and in a finally
 * clears both again. Storage work goes to the action, and results built as IDataBus objects are
 * written back as plain text by print.
 */
package com.valvalio.web.servlet.file;

import com.valvalio.common.BaseException;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.impl.DataBus;
import com.valvalio.common.data.impl.DataContext;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.file.FileMan;
import com.valvalio.common.file.FileUtil;
import com.valvalio.common.util.FileManHelper;
import com.valvalio.common.util.IFileAction;
import com.valvalio.common.util.Utility;
import com.valvalio.web.view.VisitManager;
import com.sylaza.web.lang.Lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FileServlet extends HttpServlet {
	
	private static final long serialVersionUID = -7701665746267673724L;
		
	/**
	 * Static and shared by every instance, so the transient marker has no effect on serialization
	 * here.
	 */
	private static final transient Logger log = Logger
			.getLogger(FileServlet.class);
	
	private static final String FILE_ACTION_UPLOAD = "upload";
	
	private static final String FILE_ACTION_DOWNLOAD = "download";
	
	private static final String FILE_ACTION_DELETE = "delete";
	
	private static final String FILE_ACTION_SHOW = "show";
	
	private static final String FILE_ACTION_QUERY = "query";
	
	private static final String FILE_ACTION_DOWNLOAD_BINARY = "downloadbytes";
	
	private static final String FILE_ACTION_DOWNLOAD_WEB = "downloadweb";
	
	private static final String FILE_ACTION_DOWNLOAD_STATIC = "downloadstatic";
	
	/**
	 * Holds each servlet init-param as a name/value pair, filled once in init.
	 */
	protected IData initConfig = new DataMap();
	
	/**
	 * One action instance serves every request to this servlet, which is why service clears its
	 * context and visit after each call.
	 */
	protected IFileAction action = null;
	
	/**
	 * Items at or under the action's threshold size stay in memory, and larger uploads are spooled
	 * to the action's temp repository.
	 */
	protected FileItemFactory factory = null;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		// The order matters: initFileItemFactory reads threshold, max size and temp directory from
		// the action, so initFileAction must run first.
		super.init(config);
		initConfig(config);
		initFileAction(initConfig);
		initFileItemFactory(action);
	}

	@Override
	public void service(ServletRequest req, ServletResponse res)
			throws ServletException, IOException {
		HttpServletRequest hreq = (HttpServletRequest) req;
		HttpServletResponse hres = (HttpServletResponse) res;
		String actionName = req.getParameter("action");
		String fileId = req.getParameter("fileId");
		String ftpSite = req.getParameter("ftpSite");
		String filePath = req.getParameter("filePath");
		// Only the exact lowercase string "true" enables the suffix flag, so "TRUE" or "1" leave
		// it false.
		boolean isNeedSuffix = "true".equals(req.getParameter("needSuffix"));
		if (log.isDebugEnabled()) {
			log.debug("fileservlet params:" + "action=" + actionName + ", "
					+ "fileId=" + fileId + ", " + "ftpSite=" + ftpSite + ", "
					+ "filePath=" + filePath + ", " + "isNeedSuffix="
					+ isNeedSuffix);
		}
		// Rejects a filePath that starts with a slash or backslash or that contains "./" or ".\".
		// For example, "../etc/x" and "/abs" fail, while "docs/a.txt" passes. The throw comes
		// before the try, so the catch that prints messages never sees it, and nothing has been
		// put into the context yet.
		if (StringUtils.isNotBlank(filePath)
				&& (filePath.startsWith("/") || filePath.startsWith("\\/")
						|| filePath.startsWith("\\")
						|| filePath.startsWith("\\\\")
						|| filePath.indexOf("./") >= 0
						|| filePath.indexOf(".\\/") >= 0
						|| filePath.indexOf(".\\") >= 0 || filePath
						.indexOf(".\\\\") >= 0))
			throw new BaseException("Param filePath includes illegal characters");
		String fileName = req.getParameter("realName");
		// A parameter with several values goes in as the whole String array, and one with a single
		// value goes in as that string. For example, a=1&a=2 stores {"1","2"} and b=3 stores "3".
		// Empty arrays are skipped.
		Map<String, String[]> paramMap = req.getParameterMap();
		if (paramMap != null) {
			for (Iterator<String> it = paramMap.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				String[] value = paramMap.get(key);
				if (value != null && value.length > 0)
					action.getContext().put(key,
							value.length > 1 ? value : value[0]);
			}
		}
		action.setVisit(VisitManager.getVisit());
		try {
			if (FILE_ACTION_UPLOAD.equals(actionName)) {
				// A non-multipart upload request returns with an empty response body and no error.
				if (!ServletFileUpload.isMultipartContent(hreq))
					return;
				if (StringUtils.isNotBlank(filePath)) {
					if (!filePath.startsWith(""))
						if (!filePath.startsWith(""))
							if (!filePath.startsWith(""))
								if (!filePath.startsWith(""))
									filePath = Utility.buildFilePath("",
											filePath);
				} else {
					// When no filePath is given, uploads go to this default relative path.
					filePath = "upload/attach";
				}
				IDataBus result = upload(hreq, filePath, ftpSite, isNeedSuffix);
				// The bus's toString output is the response body, so the client receives the
				// serialized result rather than a status code.
				print(hreq, hres, result.toString());
			} else if (FILE_ACTION_DOWNLOAD.equals(actionName))
				download(initConfig, hreq, hres, fileId, fileName, isNeedSuffix);
			else if (FILE_ACTION_DELETE.equals(actionName)) {
				IDataBus result = delete(fileId, isNeedSuffix);
				print(hreq, hres, result.toString());
			} else if (FILE_ACTION_SHOW.equals(actionName))
				show(hres, fileId, fileName, isNeedSuffix);
			else if (FILE_ACTION_QUERY.equals(actionName)) {
				IDataBus result = query(fileId);
				print(hreq, hres, result.toString());
			} else if (FILE_ACTION_DOWNLOAD_BINARY.equals(actionName))
				downloadBinary(hreq, hres, fileId, fileName);
			else if (FILE_ACTION_DOWNLOAD_WEB.equals(actionName))
				downloadWeb(hreq, hres, filePath, fileName);
			else if (FILE_ACTION_DOWNLOAD_STATIC.equals(actionName))
				downloadStatic(hreq, hres, filePath, fileName);
		} catch (Exception e) {
			// Any failure inside dispatch is reported to the client as the exception message in a
			// plain-text body. The HTTP status code is left as it is.
			Utility.getBottomException(e).printStackTrace();
			print(hreq, hres, e.getMessage());
		} finally {
			// Runs even on failure, so parameters and the visit from this request are gone before
			// the shared action takes the next request.
			action.clearContext();
			action.clearVisit();
		}
	}
	
	protected void print(HttpServletRequest req, HttpServletResponse res,
			String message) throws IOException {
		res.setContentType("text/plain;charset=" + GlobalCfg.getCharset());
		// The content length counts bytes in the configured charset, not characters, so a message
		// with multi-byte characters declares more bytes than its string length. A null message is
		// sent as an empty body of length 0.
		res.setContentLength(message == null ? 0 : message
				.getBytes(GlobalCfg.getCharset()).length);
		res.setCharacterEncoding(GlobalCfg.getCharset());
		// The response also asks the client to close the connection after this response.
		res.setHeader("Connection", "close");
		PrintWriter out = res.getWriter();
		out.print(message == null ? "" : message);
	}
	
	/**
	 * The result code and info are always "0" and "ok" here, and file details are merged into the
	 * data object only when the action returns a non-empty map.
	 */
	protected IDataBus query(String fileIds) throws Exception {
		IDataBus bus = createDataBus();
		bus.getContext().setAttr("x_resultcode", "0");
		bus.getContext().setAttr("x_resultinfo", "ok");
		Map<String, Object> fileInfos = action.querys(fileIds);
		if (!fileInfos.isEmpty())
			bus.getDataObject().putAll(fileInfos);
		return bus;
	}
	
	@SuppressWarnings("rawtypes")
	private IDataBus upload(HttpServletRequest req, String filePath,
			String ftpSite, boolean isNeedSuffix) throws Exception {
		IDataBus bus = createDataBus();
		boolean upload = false;
		String copyToFtpSite = req.getParameter("copyToFtpSite");
		String copyToFilePath = req.getParameter("copyToFilePath");
		// A comma-separated copyToFtpSite such as "s1,s2" becomes {"s1","s2"}, and a null or blank
		// value becomes null, which skips copying.
		String copySites[] = copyToFtpSite == null
				|| "".equals(copyToFtpSite.trim()) ? null : copyToFtpSite
				.split(",");
		String copyFilePaths[] = copyToFilePath == null
				|| "".equals(copyToFilePath.trim()) ? null : copyToFilePath
				.split(",");
		FileItem file = null;
		Iterator<FileItem> files = getFileIterator(req);
		if (files != null) {
			String fileName = null;
			String fileId = null;
			while (files.hasNext()) {
				file = files.next();
				// Commons-fileupload gives ordinary form fields a null name and empty file inputs
				// an empty name, so only real uploaded files get past this check.
				fileName = file != null ? file.getName() : null;
				if (fileName == null || "".equals(fileName))
					continue;

				fileId = upload(file, filePath, fileName, ftpSite, isNeedSuffix);
				if (copySites != null && copySites.length > 0) {
					if (log.isDebugEnabled())
						log.debug(">>> Begin Uplaod File Copy");
					copyFile(file, fileId, fileName, isNeedSuffix, copySites,
							copyFilePaths);
					if (log.isDebugEnabled())
						log.debug(">>> End Upload File Copy");
				}
				// With json-lib's accumulate, the first fileId is stored as a plain value and a
				// second one turns the entry into an array, so a single upload and several uploads
				// return different shapes.
				bus.getDataObject().accumulate("fileId", fileId);
				upload = true;
			}

		}
		// Only this failure path sets result attributes. This happens when parsing failed or no
		// named file item was found.
		if (!upload) {
			bus.getContext().setAttr("x_resultcode", "-1");
			bus.getContext().setAttr(
					"x_resultinfo",
					Lang.get("web.servlet.file.upload-faild"));
		}
		return bus;
	}

	protected String upload(FileItem file, String filePath, String fileName,
			String ftpSite, boolean isNeedSuffix) throws Exception {
		InputStream input = file.getInputStream();
		return action.upload(input, ftpSite, filePath, fileName,
				isNeedSuffix);
	}

	@SuppressWarnings("rawtypes")
	protected boolean copyFile(FileItem file, String fileId, String fileName,
			boolean isNeedSuffix, String dstFtpSites[], String dstFilePath[])
			throws Exception {
		InputStream input = file.getInputStream();
		action.copyFile(input, fileId, fileName, isNeedSuffix, dstFtpSites,
				dstFilePath);
		return false;
	}

	/**
	 * Ends the response with the file as an attachment named by realName, after URL-encoding it in
	 * the configured charset. If realName is blank, the stored fileName from the action's query is
	 * used, and "FILE_NAME" is used when that is also blank. Errors are logged and rethrown, so
	 * service prints their message.
	 */
	protected String download(IData config, HttpServletRequest request,
			HttpServletResponse response, String fileId, String realName,
			boolean isNeedSuffix) throws Exception {
		File file = null;
		try {
			file = action.download(fileId, isNeedSuffix);
			if (file != null && (realName == null || "".equals(realName.trim()))) {
				Map<String, Object> fileInfo = action.query(fileId);
				if (fileInfo != null)
					realName = (String) fileInfo.get("fileName");
				if (realName == null || "".equals(realName.trim()))
					realName = "FILE_NAME";
			}
			String real = URLEncoder.encode(realName, GlobalCfg.getCharset());
			FileManHelper.writeInputToOutput(new FileInputStream(file),
					FileMan.getOutputStreamByImpExp(request, response, real));
		} catch (Exception e) {
			Utility.error(Utility.getBottomException(e));
			throw e;
		} finally {
			// Any mode other than "local" deletes the file the action returned once the transfer
			// ends or fails.
			if (!GlobalCfg.getProperty("fileman.mode", "local").equals("local")
					&& file != null && file.exists()) {
				file.delete();
				if (file.exists())
					file.delete();
			}
		}
		return "ok";
	}

	protected String downloadBinary(HttpServletRequest request,
			HttpServletResponse response, String fileId, String realName)
			throws Exception {
		// Reads a header such as "bytes=100-199", which gives startPos 100 and endPos 199.
		// "bytes=100-" leaves endPos at -1. A malformed number throws NumberFormatException from
		// here, before the try below.
		String bytesStr = request.getHeader("RANGE");
		long startPos = 0L;
		long endPos = -1L;
		if (StringUtils.isNotBlank(bytesStr)) {
			String bytesArr[] = bytesStr.split("=");
			if (bytesArr != null && bytesArr.length > 1) {
				String bytesRange = bytesArr[1];
				if (StringUtils.isNotBlank(bytesRange)) {
					String bytesRangeArr[] = bytesRange.split("-");
					if (bytesRangeArr != null) {
						startPos = Long.parseLong(bytesRangeArr[0]);
						if (bytesRangeArr.length > 1)
							endPos = Long.parseLong(bytesRangeArr[1]);
						else
							endPos = -1L;
					}
				}
			}
		}
		OutputStream out = null;
		try {
			if (realName == null || "".equals(realName.trim())) {
				Map<String, Object> fileInfo = action.query(fileId);
				if (fileInfo != null)
					realName = (String) fileInfo.get("fileName");
				if (realName == null || "".equals(realName.trim()))
					realName = "FILE_NAME";
			}
			// The length string is endPos minus startPos. For example, 199 - 100 gives "99", and
			// with no Range header 0 and -1 give "-1".
			out = FileMan.getOutputStreamByBytes(response, realName, endPos
					- startPos + "");
			action.downloadBinary(out, fileId, startPos, endPos);
		} catch (Exception e) {
			// Errors in the transfer are logged and not rethrown, so service does not print a
			// message for them. The stream is still flushed and closed.
			Utility.error(Utility.getBottomException(e));
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
		return "ok";
	}

	protected void downloadStatic(HttpServletRequest request,
			HttpServletResponse response, String filePath, String fileName)
			throws Exception {
		// The static base URL comes from configuration. An empty value rejects the request before
		// any path checks.
		String staticUrl = GlobalCfg.getProperty("static.ftp.url", "");
		if (staticUrl.length() == 0)
			throw new BaseException("非法的静态资源地址!,"
					+ System.getProperty("wade.server.name", ""));
		URL url = new URL(staticUrl + "/" + filePath);
		if (StringUtils.isBlank(filePath))
			throw new BaseException("非法的静态资源路径!,"
					+ System.getProperty("wade.server.name", ""));
		// The check is case-insensitive, so "web-inf/x.txt" is refused as well.
		if (filePath.toUpperCase().indexOf("WEB-INF") != -1)
			throw new BaseException("非法的静态资源地址!!,"
					+ System.getProperty("wade.server.name", ""));
		String types = GlobalCfg.getProperty("downloadweb.fileType",
				"jpg.gif.png.xls.xlsx.doc.docx.txt.zip.rar").toLowerCase();
		// The allow list is dot-separated, so the default "jpg.gif.png..." becomes
		// {"jpg","gif","png",...}. The extension is lowercased before comparing, so "A.PDF" yields
		// "pdf", which the default list rejects.
		String typeArray[] = types.split("\\.");
		// A path without a dot gives lastIndexOf -1, so the whole path lowercased is taken as its
		// type. For example, "readme" is checked as type "readme".
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1)
				.toLowerCase();
		boolean allowType = false;
		for (String type : typeArray) {
			if (StringUtils.isNotBlank(type) && StringUtils.isNotBlank(fileType)
					&& type.equals(fileType)) {
				allowType = true;
				break;
			}
		}

		if (allowType) {
			InputStream is = null;
			// Without a given name, the download is named "temp." plus the extension, for example
			// "temp.xls".
			if (fileName == null || "".equals(fileName))
				fileName = "temp." + fileType;
			try {
				is = url.openStream();
				FileManHelper.writeInputToOutput(is, FileMan
						.getOutputStreamByDown(request, response, fileName));
			} catch (Exception e) {
				// Any failure to open or copy the URL is logged and replaced by a generic
				// invalid-path error.
				log.error("非法的文件路径", e);
				throw new BaseException("非法的文件路径!"
						+ System.getProperty("wade.server.name", ""));
			} finally {
				if (null != is)
					is.close();
			}
		} else {
			throw new BaseException("非法的文件类型!" + fileType + ","
					+ System.getProperty("wade.server.name", ""));
		}
	}

	/**
	 * Sends a file from inside this web application's own directory tree as a download. The path
	 * must be non-blank, must not contain WEB-INF in any letter case, and must have an allowed
	 * extension.
	 */
	protected void downloadWeb(HttpServletRequest request,
			HttpServletResponse response, String filePath, String fileName)
			throws Exception {
		if (StringUtils.isBlank(filePath))
			throw new BaseException("FilePath is blank.");
		if (filePath.toUpperCase().indexOf("WEB-INF") != -1)
			throw new BaseException(
					"Downloadweb can not access files in directory WEB-INF.");
		String types = GlobalCfg.getProperty("downloadweb.fileType",
				"jpg.gif.png.xls.xlsx.doc.docx.txt.zip.rar").toLowerCase();
		String typeArray[] = types.split("\\.");
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1)
				.toLowerCase();
		// A purely numeric extension is mapped to "{num}", so adding "{num}" to the configured
		// list allows names such as "app.log.1".
		if (StringUtils.isNumeric(fileType))
			fileType = "{num}";
		boolean allowType = false;
		for (String type : typeArray) {
			if (StringUtils.isNotBlank(type) && StringUtils.isNotBlank(fileType)
					&& type.equals(fileType)) {
				allowType = true;
				break;
			}
		}

		if (allowType) {
			// the container's path of the web-app file (classes need not be under WEB-INF/classes)
			String web = getServletContext().getRealPath("/" + filePath);
			File file = new File(web);
			if (log.isDebugEnabled())
				log.debug("down web file :" + web);
			// The path must resolve to an existing regular file, so directories are rejected too.
			// Without a given name, the file's own name is used for the download.
			if (file.exists() && file.isFile()) {
				if (fileName == null || "".equals(fileName))
					fileName = file.getName();
				FileManHelper.writeInputToOutput(
						new FileInputStream(file),
						FileMan.getOutputStreamByDown(request, response,
								fileName));
			} else {
				throw new BaseException("filePath is not exists");
			}
		} else {
			throw new BaseException("The requested file type(" + fileType
					+ ") is not allowed");
		}
	}

	/**
	 * The action returns the ids it could not delete. An empty list gives code "0"/"ok". Otherwise
	 * the code is "-1" and the info lists the ids, so failed ids x and y produce "can't delete
	 * files: x y". The input string is echoed back as fileId.
	 */
	protected IDataBus delete(String fileIds, boolean isNeedSuffix)
			throws Exception {
		List<String> failedFileIds = action.deletes(fileIds, isNeedSuffix);
		String code = "0";
		String info = "ok";
		StringBuilder errorFiles = new StringBuilder();
		if (failedFileIds.size() > 0) {
			code = "-1";
			errorFiles.append("can't delete files:");
			for (String id : failedFileIds)
				errorFiles.append(" ").append(id);

			info = errorFiles.toString();
		}
		IDataBus bus = createDataBus();
		bus.getContext().setAttr("x_resultcode", code);
		bus.getContext().setAttr("x_resultinfo", info);
		bus.getDataObject().put("fileId", fileIds);
		return bus;
	}

	protected void show(HttpServletResponse response, String fileId,
			String fileName, boolean isNeedSuffix) throws Exception {
		if (fileName == null || "".equals(fileName.trim())) {
			Map<String, Object> fileInfo = action.query(fileId);
			if (fileInfo != null)
				fileName = (String) fileInfo.get("fileName");
			if (fileName == null || "".equals(fileName.trim()))
				fileName = "FILE_NAME";
		}
		// The content type comes from the file name's type, so a blank name falls back to
		// "FILE_NAME", whatever type that maps to.
		String fileType = FileManHelper.getFileType(fileName);
		// The output stream is obtained before the file is fetched, so the response is already
		// prepared when action.download runs.
		OutputStream out = FileMan.show(response, fileType);
		File file = action.download(fileId, isNeedSuffix);
		try {
			FileManHelper.writeInputToOutput(new FileInputStream(file), out);
		} finally {
			// As in download, any mode other than "local" deletes the fetched file after it is
			// written.
			if (!GlobalCfg.getProperty("fileman.mode", "local").equals("local")
					&& file.exists())
				file.delete();
		}
	}
	
	/**
	 * Each call builds a new context and an empty JSON object, so results from different requests
	 * never share state.
	 */
	protected IDataBus createDataBus() {
		return new DataBus(new DataContext(), new JSONObject());
	}
	
	@SuppressWarnings("unchecked")
	private Iterator<FileItem> getFileIterator(HttpServletRequest req) {
		ServletFileUpload upload = new ServletFileUpload(factory);
		// A file over the action's max size makes parseRequest throw a FileUploadException. That
		// is caught below and gives null, which upload turns into its failure result.
		upload.setFileSizeMax(action.getMaxSize());
		upload.setHeaderEncoding(GlobalCfg.getCharset());
		try {
			return upload.parseRequest(req).iterator();
		} catch (FileUploadException e) {
			Utility.getBottomException(e).printStackTrace();
			Utility.error(e.getMessage());
		}
		return null;
	}
	
	private void initConfig(ServletConfig config) throws ServletException {
		Enumeration<String> enu = config.getInitParameterNames();
		while (enu.hasMoreElements()) {
			String name = enu.nextElement();
			String value = config.getInitParameter(name);
			initConfig.put(name, value);
		}
	}
	
	private void initFileAction(IData initConfig) {
		action = FileUtil.getFileAction();
	}
	
	private void initFileItemFactory(IFileAction action) {
		factory = new DiskFileItemFactory(action.getThresholdSize(), new File(
				action.getTempRepository()));
		if (log.isInfoEnabled())
			log.info("file servlet init factory, threshold size "
					+ action.getThresholdSize() + ", max size "
					+ action.getMaxSize() + ", tmp dir "
					+ action.getTempRepository());
	}

	/**
	 * Clears any context or visit still held by the shared action. The check guards against init
	 * having failed before the action was set.
	 */
	@Override
	public void destroy() {
		if (null != action) {
			action.clearContext();
			action.clearVisit();
		}
	}
}
