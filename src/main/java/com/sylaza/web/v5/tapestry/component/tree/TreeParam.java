/*
 * Carries the tree request parameters, read from HTTP request parameters whose names start with
 * "Tree_", together with the separator characters used in tree ids. The static getTreeParam
 * factories build an instance from an IRequestCycle or an HttpServletRequest. The setters are
 * protected, so other callers only read values. TreeFactory reads hasParentNode, isShowCheckBox,
 * getCheckBoxType, isParentChecked and getParentDataId to build node data.
 */
package com.sylaza.web.v5.tapestry.component.tree;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IRequestCycle;

/**
 * Tree参数
 * 
 */
public class TreeParam {

	private final static char NODE_SEPARATOR_CHAR = '○';
	public  static char getNodeSeparatorChar(){
		return NODE_SEPARATOR_CHAR;
	}
	
	/**
	 * TreeFactory places this character between ancestor ids when it builds each node's dataid
	 * path.
	 */
	private final static char DATA_SEPARATOR_CHAR = '●';
	public  static char getDataSeparatorChar(){
		return DATA_SEPARATOR_CHAR;
	}


	/**
	 * Delegates to the servlet-request variant through the cycle's request context.
	 */
	public static TreeParam getTreeParam(IRequestCycle cycle) {
		return getTreeParam(cycle.getRequestContext().getRequest());
	}

	public static TreeParam getTreeParam(HttpServletRequest request) {
		// Missing request parameters leave the matching string fields null.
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
		// Each boolean flag is true only for the exact lowercase string "true"; "TRUE" or an
		// absent parameter gives false.
		param.setParentChecked(pIsChecked != null && "true".equals(pIsChecked));
		param.setCheckBoxType(checkBoxType);
		param.setShowCheckBox(isShowCheckBox != null && "true".equals(isShowCheckBox));
		param.setFolder(isFolder != null && "true".equals(isFolder));
		return param;
	}

	public TreeParam() {
	}

	/**
	 * Tree的Id值
	 */
	private String treeId;

	public String getTreeId() {
		return treeId;
	}
	
	/**
	 * An empty string counts as having no tree id, the same as null.
	 */
	public boolean hasTreeId() {
		return treeId != null && !"".equals(treeId);
	}

	protected void setTreeId(String treeId) {
		this.treeId = treeId;
	}

	/**
	 * Tree的父节点DOM的Id值
	 */
	private String parentNodeId;

	public String getParentNodeId() {
		return parentNodeId;
	}

	protected void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	/**
	 * Tree当前节点DOM的Id值
	 */
	private String nodeId;

	public String getNodeId() {
		return nodeId;
	}

	protected void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	/**
	 * A non-empty parent node id marks a request that expands an existing node, which switches
	 * TreeFactory to its inherited checkbox and checked rules.
	 */
	public boolean hasParentNode(){
		return parentNodeId != null && !"".equals(parentNodeId);
	}

	/**
	 * 父节点的数据Id值
	 */
	private String parentDataId;

	public String getParentDataId() {
		return this.parentDataId;
	}

	protected void setParentDataId(String parentDataId) {
		this.parentDataId = parentDataId;
	}

	/**
	 * 父节点的组Id值
	 */
	private String parentGroupId;

	public String getParentGroupId() {
		return this.parentGroupId;
	}

	/**
	 * An empty string counts as having no parent group id, the same as null.
	 */
	public boolean hasParentGroupId() {
		return parentGroupId != null && !"".equals(parentGroupId);
	}

	protected void setParentGroupId(String parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	/**
	 * 父节点是否选中
	 */
	private boolean parentChecked;

	public boolean isParentChecked() {
		return this.parentChecked;
	}

	/**
	 * TreeFactory passes this on to children only when the checkbox type is exactly "checkbox".
	 */
	protected void setParentChecked(boolean parentChecked) {
		this.parentChecked = parentChecked;
	}

	/**
	 * 是否显示CheckBox
	 */
	private boolean showCheckBox;

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	protected void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	/**
	 * CheckBox的name值
	 */
	private String checkBoxName;

	public String getCheckBoxName() {
		return checkBoxName;
	}

	protected void setCheckBoxName(String checkBoxName) {
		this.checkBoxName = checkBoxName;
	}

	/**
	 * CheckBox的type值
	 */
	private String checkBoxType;

	/**
	 * This is the raw request value and may be null; TreeFactory compares it against "checkbox".
	 */
	public String getCheckBoxType() {
		return checkBoxType;
	}

	protected void setCheckBoxType(String checkBoxType) {
		this.checkBoxType = checkBoxType;
	}

	private boolean folder;

	public boolean isFolder() {
		return folder;
	}

	protected void setFolder(boolean folder) {
		this.folder = folder;
	}

}
