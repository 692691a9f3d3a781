/*
 * Renders a textarea inside an "e_editor" span and a script that replaces it with a CKEditor
 * instance, skipping rewinds and failing when no name is bound. The editor script is always
 * registered with the page. The replace call is added as script content after the markup. Bound
 * size, toolbar, skin, language, bbcode and upload settings are collected into a config map, whose
 * string form becomes the second argument of CKEDITOR.replace.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * @description  富文本编辑器组件
 */
public abstract class Editor extends BaseComponent {

	public abstract String getName();

	public abstract String getValue();

	public abstract int getWidth();

	public abstract int getHeight();

	/**
	 * 工具条名称
	 * @return
	 */
	public abstract String getToolbar();

	public abstract String getSkin();

	public abstract String getLang();

	/**
	 * bbcode扩展
	 * @return
	 */
	public abstract boolean isBbcode();

	/**
	 * 上传ftp站点
	 * @return
	 */
	public abstract String getUploadFtpSite();

	/**
	 * 上传文件路径
	 * @return
	 */
	public abstract String getUploadFilePath();

	/**
	 * 渲染组件内容
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding())
			return;
		String name = getName();
		if (name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Editor.name-is-null"), this, null, null);
		}
		getPage().addResAfterBodyBegin("v4/component/ckeditor/ckeditor.js", true, false);
		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null && !Tapestry.isBlank(idBinding.getString()))
			id = idBinding.getString();
		// The resolved id is also passed to CKEDITOR.replace, so the script addresses this
		// textarea.
		if (id == null || "".equals(id)) {
			id = name;
		}
		writer.printRaw("<span class=\"e_editor\">");
		writer.begin("textarea");
		writer.attributeRaw("id", id);
		writer.attributeRaw("name", name);
		writer.attributeRaw("cols", "80");
		writer.attributeRaw("rows", "10");
		writer.attributeRaw("__ckeditor", "true");
		// width and height are excluded because they go into the editor config instead of the
		// textarea.
		renderInformalParameters(writer, cycle, new String[] { "name", "id", "width", "height" });
		String value = getValue();
		// print, not printRaw, so the writer escapes the value as textarea content.
		if (value != null && !"".equals(value)) {
			writer.print(value);
		}
		writer.end("textarea");
		writer.printRaw("</span>");
		int width = getWidth();
		int height = getHeight();
		String toolbar = getToolbar();
		String skin = getSkin();
		String lang = getLang();
		boolean isBbcode = isBbcode();
		String ftpSite = getUploadFtpSite();
		String filePath = getUploadFilePath();
		IData config = new DataMap();
		// A positive width also sets resize_minWidth and resize_maxWidth to it; for example width
		// 600 puts 600 in all three keys. Zero or below leaves width out of the config.
		if (width > 0) {
			config.put("width", width);
			config.put("resize_maxWidth", width);
			config.put("resize_minWidth", width);
		}
		// Height caps only resize_maxHeight; no minimum resize height is set here.
		if (height > 0) {
			config.put("height", height);
			config.put("resize_maxHeight", height);
		}
		if (toolbar != null && !"".equals(toolbar)) {
			config.put("toolbar", toolbar);
		}
		if (skin != null && !"".equals(skin)) {
			config.put("skin", skin);
		}
		if (lang != null && !"".equals(lang)) {
			config.put("lang", lang);
		}
		if (isBbcode) {
			config.put("extraPlugins", "bbcode");
		}
		// Upload site and path always get a value, falling back to fixed names. The config is
		// therefore never empty, and the size check below always passes.
		if (ftpSite == null || "".equals(ftpSite)) {
			ftpSite = "ngboss";
		}
		config.put("uploadFtpSite", ftpSite);
		if (filePath == null || "".equals(filePath)) {
			filePath = "ckeditor";
		}
		config.put("uploadFilePath", filePath);
		StringBuilder scripts = new StringBuilder();
		scripts.append("CKEDITOR.replace(\"" + id + "\"");
		if (config.size() > 0) {
			scripts.append("," + config.toString());
		}
		scripts.append(");");
		addScriptContent(writer, scripts.toString());
	}
}
