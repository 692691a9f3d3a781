/*
 * Holds the context a client tree sends when it requests nodes, such as the parent node, its data
 * id and checked state, and the checkbox settings. getTreeParam reads it from fixed request
 * parameter names, and TreeFactory uses it to decide child checkbox visibility, inherited checks
 * and data ids. The setters are protected, so outside callers read values through getTreeParam
 * instead of setting them.
 */
package com.sylaza.web.v4.tapestry.component.tree;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IRequestCycle;

public class TreeParam {
	private String treeId;
	private String parentNodeId;
	private String nodeId;
	private String parentDataId;
	private String parentGroupId;
	private boolean parentChecked;
	private boolean showCheckBox;
	/**
	 * getTreeParam never sets this field, so it stays null unless a subclass sets it.
	 */
	private String checkBoxName;
	private String checkBoxType;
	private boolean folder;

	/**
	 * 捕获RequestCycle的参数生成TreeParam对象以备返回树对象使用
	 * 
	 * @param RequestCycle
	 *            cycle 捕获对象
	 * @return TreeParam 返回的树参数对象
	 */
	public static TreeParam getTreeParam(IRequestCycle cycle) {
		return getTreeParam(cycle.getRequestContext().getRequest());
	}

	/**
	 * 捕获Request请求的参数生成TreeParam对象以备返回树对象使用
	 * 
	 * @param HttpServletRequest
	 *            request 捕获对象
	 * @return TreeParam 返回的树参数对象
	 */
	public static TreeParam getTreeParam(HttpServletRequest request) {
		// Missing parameters stay null; the three boolean flags become true only for the exact
		// string "true", so "TRUE" or "1" read as false.
		String tId = request.getParameter("Tree_ID");
		String pNodeId = request.getParameter("Tree_Parent_NodeID");
		String nodeId = request.getParameter("Tree_NodeID");
		String pDataId = request.getParameter("Tree_Parent_DataID");
		String pGroupId = request.getParameter("Tree_Parent_GroupID");
		String pIsChecked = request.getParameter("Tree_Parent_isChecked");
		String checkBoxType = request.getParameter("Tree_CheckBoxType");
		String isShowCheckBox = request.getParameter("Tree_IsShowCheckBox");
		String isFolder = request.getParameter("Tree_IsFolder");

		TreeParam param = new TreeParam();
		param.setTreeId(tId);
		param.setParentNodeId(pNodeId);
		param.setNodeId(nodeId);
		param.setParentDataId(pDataId);
		param.setParentGroupId(pGroupId);
		param.setParentChecked(pIsChecked != null && "true".equals(pIsChecked));
		param.setCheckBoxType(checkBoxType);
		param.setShowCheckBox(isShowCheckBox != null && "true".equals(isShowCheckBox));
		param.setFolder(isFolder != null && "true".equals(isFolder));

		return param;
	}

	public String getTreeId() {
		return treeId;
	}

	/**
	 * 判断是否含有ID参数
	 * 
	 * @return boolean
	 */
	public boolean hasTreeId() {
		// An empty string counts as no id, the same as null.
		return this.treeId != null && !"".equals(this.treeId);
	}

	protected void setTreeId(String treeId) {
		this.treeId = treeId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	protected void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getNodeId() {
		return nodeId;
	}

	protected void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * 判断是否存在父节点
	 * 
	 * @return boolean
	 */
	public boolean hasParentNode() {
		// A non-empty parent node id means child nodes are being loaded, which TreeFactory uses to
		// apply the request checkbox flags and the parent's checked state.
		return this.parentNodeId != null && !"".equals(this.parentNodeId);
	}

	public String getParentDataId() {
		return parentDataId;
	}

	protected void setParentDataId(String parentDataId) {
		this.parentDataId = parentDataId;
	}

	public String getParentGroupId() {
		return parentGroupId;
	}

	/**
	 * 判断是否存在父节点的分组ID标识
	 * 
	 * @return boolean
	 */
	public boolean hasParentGroupId() {
		// An empty string counts as no group id, the same as null.
		return this.parentGroupId != null && !"".equals(this.parentGroupId);
	}

	protected void setParentGroupId(String parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	public boolean isParentChecked() {
		return parentChecked;
	}

	protected void setParentChecked(boolean parentChecked) {
		this.parentChecked = parentChecked;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	protected void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public String getCheckBoxName() {
		return checkBoxName;
	}

	protected void setCheckBoxName(String checkBoxName) {
		this.checkBoxName = checkBoxName;
	}

	public String getCheckBoxType() {
		return checkBoxType;
	}

	protected void setCheckBoxType(String checkBoxType) {
		this.checkBoxType = checkBoxType;
	}

	public boolean isFolder() {
		return folder;
	}

	protected void setFolder(boolean folder) {
		this.folder = folder;
	}
}
