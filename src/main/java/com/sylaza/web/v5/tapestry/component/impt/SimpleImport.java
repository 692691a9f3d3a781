/*
 * Renders a file-import widget: a wrapping span holding a read-only filename box, a hidden input
 * that carries the component name, an off-screen file input in its own form, icon spans, an import
 * button and a progress bar. After the markup, the bound parameters are gathered into a JavaScript
 * object literal and passed to a `new Wade.SimpleImport(name, config)` call stored on window under
 * the name. For Ajax service requests the upload scripts and that call are written inline.
 * Otherwise they are registered on the page for body start and body end. Nothing is rendered while
 * the cycle rewinds, and a null name aborts rendering.
 */
package com.sylaza.web.v5.tapestry.component.impt;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;
import com.sylaza.web.lang.Lang;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * Tapestry supplies the abstract parameter getters, and renderComponent reads each of them once
 * while building the markup and the config literal.
 */
public abstract class SimpleImport extends BaseComponent {
	public abstract String getName();

	public abstract String getClassName();

	public abstract String getStyle();

	public abstract boolean isPushMode();

	public abstract boolean isDisabled();

	public abstract String getTaskId();

	public abstract String getCond();

	public abstract Object getParams();

	/** 是否自动提交 */
	public abstract boolean isAuto();

	/**
	 * ftp编码
	 */
	public abstract String getFtpCode();

	/** 相对路径，如sale/01 */
	public abstract String getFilePath();

	/** 文件大小（M） */
	public abstract String getFileSize();

	/** 文件格式 */
	public abstract String getFileType();

	/** 模板文件路径 */
	public abstract String getTemplateFile();

	/** 导入模板配置文件路径 */
	public abstract String getConfigFile();

	/** 导入模型文件路径 */
	public abstract String getModel();

	public abstract String getPosX();

	public abstract String getPosY();

	public abstract String getTxtSplit();

	@Override
	public String getUniqueId() {
		return getName();
	}

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// A rewind only replays form processing, so no markup or scripts are produced then.
		if (cycle.isRewinding()) {
			return;
		}

		// Computed once and reused at the end, so the scripts and the init call always take the
		// same route (inline or page-registered).
		boolean isAjax = this.isAjaxServiceReuqest(cycle);
		if (isAjax) {
			this.includeScript(writer, "v5/jcl/plugins/swfupload/swfupload.js", true, false);
			this.includeScript(writer, "v5/jcl/plugins/swfupload/swfupload.queue.js", true, false);
			this.includeScript(writer, "v5/jcl/ui/component/impt/simpleimport.js", true, false);
		} else {
			this.getPage().addResAfterBodyBegin("v5/jcl/plugins/swfupload/swfupload.js", true, false);
			this.getPage().addResAfterBodyBegin("v5/jcl/plugins/swfupload/swfupload.queue.js", true, false);
			this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/impt/simpleimport.js", true, false);
		}

		String name = this.getName();
		// Only null is rejected; an empty or blank name passes through and is used verbatim in ids
		// and script keys.
		if (name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("SimpleImport.name-is-null"), this, null, null);
		}
		String className = this.getClassName();
		// A null or blank class falls back to "e_mix" for the outer span.
		if (className == null || "".equals(className.trim())) {
			className = "e_mix";
		}
		String style = this.getStyle();

		writer.printRaw("\r\n");
		writer.begin("span");
		writer.attribute("class", className);
		if (style != null && !"".equals(style.trim())) {
			writer.attribute("style", style);
		}

		writer.printRaw("\r\n");
		// Read-only text box that shows the chosen file name, with a localized placeholder; the
		// user cannot type into it.
		writer.begin("input");
		writer.attribute("type", "text");
		writer.attribute("class", "e_black-light");
		writer.attribute("readonly", "readonly");
		writer.attribute("placeholder", Lang.get("web.v5.tapestry.component.simpleimport.filename-placeholder"));
		writer.end();

		writer.printRaw("\r\n");
		writer.beginEmpty("input");
		writer.attribute("id", name);
		writer.attribute("name", name);
		writer.attribute("type", "hidden");
		// These four names are excluded because they are already written explicitly on this input
		// and would otherwise be duplicated.
		this.renderInformalParameters(writer, cycle, new String[] { "name", "id", "class", "style" });

		writer.printRaw("\r\n");
		// The real file input sits in its own form with zero size, placed at -1000px, so it is
		// present in the markup but not visible.
		writer.begin("form");
		writer.begin("input");
		writer.attribute("type", "file");
		writer.attribute("style", "position:absolute;width:0px;height:0px;left:-1000px;top:-1000px;");
		writer.end();// input
		writer.end("form");

		writer.printRaw("\r\n");
		// The close and download icons start hidden, while the browse icon below is visible from
		// the start.
		writer.begin("span");
		writer.attribute("class", "e_ico-close");
		writer.attribute("style", "display:none");
		writer.end("span");

		writer.printRaw("\r\n");
		writer.begin("span");
		writer.attribute("class", "e_ico-download");
		writer.attribute("style", "display:none");
		writer.end("span");

		writer.printRaw("\r\n");
		writer.begin("span");
		writer.attribute("class", "e_ico-browse");
		writer.end("span");

		writer.printRaw("\r\n");
		// The import button starts hidden and contains an import icon plus a localized label.
		writer.begin("button");
		writer.attribute("class", "e_button-blue");
		writer.attribute("style", "display:none");

		writer.printRaw("\r\n");
		writer.begin("span");
		writer.attribute("class", "e_ico-import");
		writer.end("span");
		writer.begin("span");
		writer.printRaw(Lang.get("web.v5.tapestry.component.import.btn-import-text"));
		writer.end("span");

		writer.end("button");

		writer.printRaw("\r\n");
		writer.begin("span");
		writer.attribute("class", "e_mixProgress");

		writer.printRaw("\r\n");
		// Progress bar starts at width 0% inside the e_mixProgress span.
		writer.begin("span");
		writer.attribute("class", "e_mixBar");
		writer.attribute("style", "width:0%");
		writer.end("span");

		writer.end("span");

		// Closes the outer span opened with className, so every element above is nested in it.
		writer.end("span");

		String taskId = this.getTaskId();
		String cond = this.getCond();
		Object params = this.getParams();
		boolean auto = this.isAuto();
		String ftpCode = this.getFtpCode();
		String filePath = this.getFilePath();
		String fileSize = this.getFileSize();
		String fileType = this.getFileType();
		String templateFile = this.getTemplateFile();
		String configFile = this.getConfigFile();
		String model = this.getModel();
		String posX = this.getPosX();
		String posY = this.getPosY();
		String txtSplit = this.getTxtSplit();
		boolean pushMode = this.isPushMode();
		boolean disabled = this.isDisabled();

		// 单位为M，1M=1024K，初始化为30M
		if (fileSize != null && !"".equals(fileSize) && StringUtils.isNumeric(fileSize)) {
			// Megabytes to bytes, e.g. "10" gives 10485760. The product is long arithmetic, so
			// values from 2048 upward do not overflow.
			fileSize = (Long.parseLong(fileSize) * 1024 * 1024) + "";
		} else {
			// 31457280 is 30 * 1024 * 1024, the 30M default, used for null, empty or non-digit
			// input such as "1.5" or "-5".
			fileSize = "31457280";
		}
		String fileTypes = "";
		// Case-insensitive mapping: "CSV" gives ".csv", "txt" gives ".txt", and any other value
		// gives ".xls;.xlsx".
		if (fileType.equalsIgnoreCase("txt")) {
			fileTypes = ".txt";
		} else if (fileType.equalsIgnoreCase("csv")) {
			fileTypes = ".csv";
		} else {
			fileTypes = ".xls;.xlsx";
		}
		// Booleans and fileSize are written unquoted, and string values are placed between double
		// quotes exactly as given. The optional keys appear only when they are non-blank.
		StringBuilder config = new StringBuilder();
		config.append("{");
		config.append("disabled:" + disabled);
		config.append(",");
		config.append("auto:" + auto);
		config.append(",");
		config.append("pushMode:" + pushMode);
		config.append(",");
		config.append("taskId:\"" + taskId + "\"");
		if (cond != null && !"".equals(cond.trim())) {
			config.append(",");
			config.append("cond:\"" + cond + "\"");
		}
		if (params != null) {
			// A String params value is inserted as-is; any other object is first converted by
			// BaseUtil.getParameters.
			if (params instanceof String) {
				config.append(",");
				config.append("params:\"" + String.valueOf(this.getParams()) + "\"");
			} else {
				config.append(",");
				config.append("params:\"" + BaseUtil.getParameters(this.getParams()) + "\"");
			}
		}
		config.append(",");
		config.append("fileSize:" + fileSize);
		config.append(",");
		config.append("fileTypes:\"" + fileTypes + "\"");
		if (ftpCode != null && !"".equals(ftpCode.trim())) {
			config.append(",");
			config.append("ftpCode:\"" + ftpCode + "\"");
		}
		if (filePath != null && !"".equals(filePath.trim())) {
			config.append(",");
			config.append("filePath:\"" + filePath + "\"");
		}
		if (templateFile != null && !"".equals(templateFile.trim())) {
			config.append(",");
			config.append("templateFile:\"" + templateFile + "\"");
		}
		if (configFile != null && !"".equals(configFile.trim())) {
			config.append(",");
			config.append("configFile:\"" + configFile + "\"");
		}
		if (model != null && !"".equals(model.trim())) {
			config.append(",");
			config.append("model:\"" + model + "\"");
		}
		if (posX != null && !"".equals(posX.trim())) {
			config.append(",");
			config.append("posX:\"" + posX + "\"");
		}
		if (posY != null && !"".equals(posY.trim())) {
			config.append(",");
			config.append("posY:\"" + posY + "\"");
		}
		if (txtSplit != null && !"".equals(txtSplit.trim())) {
			config.append(",");
			config.append("txtSplit:\"" + txtSplit + "\"");
		}
		config.append("}");

		StringBuilder initScript = new StringBuilder();
		// For name "imp1" this yields window["imp1"] = new Wade.SimpleImport("imp1",
		// {disabled:false,...}); so page scripts can reach the widget by its name.
		initScript.append("window[\"" + name + "\"] = new Wade.SimpleImport(\"" + name + "\", " + config.toString() + ");\n");
		if (isAjax) {
			this.addScriptContent(writer, initScript.toString());
		} else {
			// Registered under the key "SimpleImport_" + name + "_init", so the key differs for
			// each component name.
			this.getPage().addScriptBeforeBodyEnd("SimpleImport_" + name + "_init", initScript.toString());
		}
	}
}
