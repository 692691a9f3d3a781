/*
 * Turns TreeItem objects, or lists of row maps, into nested HashMaps for the tree client. Each
 * level is keyed by item id, and every node map holds string-valued fields plus an optional
 * "childNodes" map. Row maps go through a chain of buildTreeItems overloads, each supplying null
 * or false for one more argument, until the full overload creates the TreeItems. The TreeItem
 * overloads of buildTreeData sort the items, give each its position as its order, and recurse
 * through getTreeItemData and getTreeItemsData. TreeParam supplies the request context: the parent
 * data id that prefixes each node's dataid path, and the flags that decide the checkbox defaults.
 * getStyleStr separately produces the CSS that points the tree icon classes at image files.
 */
package com.sylaza.web.v5.tapestry.component.tree;

import com.valvalio.common.data.impl.TreeItem;
import com.valvalio.common.data.impl.TreeItemComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 为Tree准备数据
 * 
 */
public class TreeFactory {

	/**
	 * iconDir is concatenated directly before each file name, so it must end with its own
	 * separator; for example "img/" gives url(img/icoRoot.gif). All five icon rules are scoped
	 * under the c_tree class.
	 */
	public static String getStyleStr(String iconDir) {
		StringBuffer str = new StringBuffer();
		str.append("<style type=\"text/css\">\n");
		str.append("<!--\n");
		str.append(".c_tree .name .text { background-image:url(" + iconDir + "icoRoot.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .unfold .text { background-image:url(" + iconDir + "icoUnfold.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .fold .text  { background-image:url(" + iconDir + "icoFold.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .file .text { background-image:url(" + iconDir + "icoFile.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .unfold .focus,\n");
		str.append(".c_tree .body .fold .focus,\n");
		str.append(".c_tree .body .file .focus { background-image:url(" + iconDir + "icoFocus.gif);background-position:0 0;}\n");
		str.append("-->\n");
		str.append("</style>\n");
		return str.toString();
	}

	/**
	 * 获取Map结构的树节点数据
	 * @param item 树节点数据
	 * @param pDataId 树上一级的树节点数据ID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getTreeItemData(TreeParam param, String pDataId, TreeItem item) {
		// dataid is the ancestor path. For example, parent dataid "a" and id "b" give "a", the
		// data separator, then "b", while a top-level item with no parent data id gets just "b".
		// Because this dataId is passed down to the children, every level extends the path.
		String dataId = pDataId!=null ? pDataId + TreeParam.getDataSeparatorChar() + item.getId() : item.getId();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("id", item.getId());
		data.put("dataid", dataId);
		data.put("groupid", item.getGroupId());
		data.put("text", item.getText());
		data.put("href", item.getHref());
		data.put("value", item.getValue());
		data.put("icon", item.getIcon());
		// Boolean and numeric fields are stored as strings such as "true", "false" or "3", not as
		// Java booleans or ints.
		data.put("haschild", String.valueOf(item.isHasChild()));
		// When a parent node is being expanded, a checkbox needs both the tree-wide flag from the
		// request and the item's own flag. On a load without a parent node, the item's flag alone
		// decides.
		data.put("showcheck", String.valueOf((param.hasParentNode() && param.isShowCheckBox() && item.isShowCheckBox()) || (!param.hasParentNode() && item.isShowCheckBox())));
		data.put("order", String.valueOf(item.getOrder()));
		// Children inherit the checked state only when a parent node is expanded, the type is
		// exactly "checkbox" and the parent is checked. Radio trees never propagate it, and an
		// item's own checked flag always counts.
		data.put("checked", String.valueOf((param.hasParentNode() && "checkbox".equals(param.getCheckBoxType()) && param.isParentChecked()) || item.isChecked()));
		data.put("disabled", String.valueOf(item.isDisabled()));
		data.put("expand", String.valueOf(item.isExpand()));
		// Every node is sent with complete set to "false".
		data.put("complete", "false");
		
		// 自定义属性
		HashMap<String, String> attrs = item.getAttributes();
		// Custom attributes are copied after the standard keys, so an attribute named, for
		// example, "text" or "id" replaces the standard value.
		if (attrs != null && attrs.size() > 0) {
			Map.Entry<String, String> entry = null;
			for (Iterator iterator = attrs.entrySet().iterator(); iterator.hasNext();) {
				entry = (Map.Entry<String, String>) iterator.next();
				data.put(entry.getKey(), entry.getValue());
			}
		}
		// Children are emitted only when hasChild is true and the child list is non-empty; an item
		// with children but hasChild false is sent without childNodes. sortItems runs first, so
		// the position numbers given by getTreeItemsData follow the sorted order.
		if(item.isHasChild()){
			item.sortItems();
			List<TreeItem> items = item.getItems();
			if(items != null && items.size() > 0) data.put("childNodes", TreeFactory.getTreeItemsData(param, dataId, items));
		}
		return data;
	}

	/**
	 * 获取一组树节点的Map结构数据
	 * @param items 树节点数据组
	 * @param pDataId 树上一级的树节点数据ID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getTreeItemsData(TreeParam param, String pDataId, List<TreeItem> items) {
		// The result is a HashMap keyed by id, so an item with a duplicate id replaces the earlier
		// one, and map iteration order does not reflect position; only the "order" field does.
		Map<String, Object> data = new HashMap<String, Object>();
		if (items != null && items.size() > 0) {
			int i = 0;
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				TreeItem item = (TreeItem) iterator.next();
				// Any order set earlier is replaced with the item's index in the list, starting at
				// 0.
				item.setOrder(i);
				data.put(item.getId(), getTreeItemData(param, pDataId, item));
				i++;
			}
		}
		return data;
	}
	
	/**
	 * 获取单个树节点的Map结构数据
	 * @param item 树节点数据
	 * @return
	 */
	public static Map<String, Object> buildTreeData(TreeParam param, final TreeItem item) {
		// A null item returns null, not an empty map.
		if (item != null) {
			return buildTreeData(param, new TreeItem[] { item });
		}
		return null;
	}

	/**
	 * 根据树节点数据组获取树节点的Map结构数据
	 * @param items 树节点数据组
	 * @return
	 */
	public static Map<String, Object> buildTreeData(TreeParam param, final List<TreeItem> items) {
		// A null list returns null, while an empty list returns an empty map. toArray copies into
		// a new array, so sorting leaves the list's own order alone, although setOrder still
		// changes the shared TreeItem objects.
		if (items != null) {
			return buildTreeData(param, items.toArray(new TreeItem[items.size()]));
		}
		return null;
	}
	
	/**
	 * 根据树节点数据组获取树节点的Map结构数据
	 * @param items 树节点数据组
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> buildTreeData(TreeParam param, final TreeItem[] items) {
		Map<String, Object> data = new HashMap<String, Object>();
		if (items != null && items.length > 0) {
			// Arrays.sort reorders the caller's array in place. Indexes are assigned after
			// sorting, so index 0 goes to the first item as TreeItemComparator orders them.
			Arrays.sort(items, new TreeItemComparator());
			int i = 0;
			for(TreeItem item:items){
				item.setOrder(i);
				// Top-level items are prefixed with the parent data id from the request, so param
				// must be non-null whenever items is non-empty.
				data.put(item.getId(), getTreeItemData(param, param.getParentDataId(), item));
				i++;
			}
		}
		return data;
	}

	/**
	 * 根据List中Map数据获取Tree节点MAP数据(ID不能为空)
	 * 
	 * @param ds
	 *            数据集
	 * @param idField
	 *            ID字段名
	 * @param textField
	 *            文字字段名
	 * @return
	 */
	public static Map<String, Object> buildTreeData(TreeParam param, final List ds, String idField, String textField) {
		// Each row-map overload converts the rows into TreeItems and then goes through the array
		// overload, so every node is sorted and numbered the same way.
		return buildTreeData(param, buildTreeItems(ds, idField, textField));
	}

	public static Map<String, Object> buildTreeData(TreeParam param, final List ds, String idField, String textField, String nodeCountField) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField));
	}

	public static Map<String, Object> buildTreeData(TreeParam param, final List ds, String idField, String textField, String nodeCountField, String orderField) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, orderField));
	}

	public static Map<String, Object> buildTreeData(TreeParam param, final List ds, String idField, String textField, String nodeCountField, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, showCheckBox));
	}

	public static Map<String, Object> buildTreeData(TreeParam param, final List ds, String idField, String textField, String nodeCountField, String orderField, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, orderField, showCheckBox));
	}

	public static Map<String, Object> buildTreeData(TreeParam param, final List ds, String idField, String textField, String nodeCountField, String orderField, String groupId, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, orderField, groupId, showCheckBox));
	}

	public static Map<String, Object> buildTreeData(TreeParam param, final List ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String groupId, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, groupId, showCheckBox));
	}

	public static Map<String, Object> buildTreeData(TreeParam param, final List ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField, String groupId, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, showCheckBox));
	}

	public static Map<String, Object> buildTreeData(TreeParam param, final List ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField, String groupId, boolean showCheckBox, String[] attributeFields) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, showCheckBox, attributeFields));
	}

	public static Map<String, Object> buildTreeData(TreeParam param, final List ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField, String groupId, String showCheckBoxField, boolean showCheckBox, String[] attributeFields) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, showCheckBoxField, showCheckBox, attributeFields));
	}
	
	/**
	 * Each of these private overloads fills in one more argument and delegates to the next. The
	 * omitted fields, valueField, checkedField, showCheckBoxField, iconField and attributeFields,
	 * default to null, and showCheckBox defaults to false.
	 */
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField) {
		return buildTreeItems(ds, idField, textField, null);
	}
	
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField, String nodeCountField) {
		return buildTreeItems(ds, idField, textField, nodeCountField, null);
	}
	
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField, String nodeCountField, String orderField) {
		return buildTreeItems(ds, idField, textField, nodeCountField, orderField, false);
	}
	
	/**
	 * This variant supplies null for orderField while keeping the caller's showCheckBox.
	 */
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField, String nodeCountField, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, nodeCountField, null, showCheckBox);
	}
	
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField, String nodeCountField, String orderField, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, nodeCountField, orderField, null, showCheckBox);
	}
	
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField, String nodeCountField, String orderField, String groupId, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, null, nodeCountField, orderField, groupId, showCheckBox);
	}
	
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String groupId, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, null, groupId, showCheckBox);
	}
	
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField, String groupId, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, showCheckBox, null);
	}
	
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField, String groupId, boolean showCheckBox, String[] attributeFields) {
		return buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, null, showCheckBox, attributeFields);
	}
	
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField, String groupId, String showCheckBoxField, boolean showCheckBox, String[] attributeFields) {
		return buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, showCheckBoxField, null, showCheckBox, attributeFields);
	}
	
	/**
	 * 根据数据集获取根节点数据组
	 * @param ds 数据集
	 * @param idField ID字段名
	 * @param textField 文字字段名
	 * @param nodeCountField 子节点数字段名
	 * @param orderField 排序字段名
	 * @param groupId 组ID
	 * @param showCheckBoxField 是否显示复选框字段名
	 * @param showCheckBox 是否显示复选框
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static List<TreeItem> buildTreeItems(final List ds, String idField, String textField, String valueField, 
			String nodeCountField, String orderField, String checkedField, String groupId, String showCheckBoxField, String iconField, boolean showCheckBox, String[] attributeFields) {
		List<TreeItem> items = new ArrayList<TreeItem>();
		if (ds != null && ds.size() > 0) {
			Map<String, Object> data = null;
			boolean showCheck;
			TreeItem item;
			int size = ds.size();
			for (int i = 0; i < size; i++) {
				// Every row must be a Map; any other element fails the cast with a
				// ClassCastException.
				data = (Map<String, Object>)ds.get(i);
				showCheck = showCheckBox;
				// String.valueOf turns a missing or null id or text into the literal string
				// "null". Items are built with no parent.
				item = new TreeItem(String.valueOf(data.get(idField)), null, String.valueOf(data.get(textField)));
				item.setValue(String.valueOf(data.get(valueField)));
				// The count field must parse as an int; "3" gives hasChild true, "0" gives false,
				// and a missing value ("null") throws NumberFormatException.
				if(nodeCountField != null && !"".equals(nodeCountField)) item.setHasChild(Integer.parseInt(String.valueOf(data.get(nodeCountField))) > 0);
				// The parsed order is available to TreeItemComparator during buildTreeData's sort,
				// and setOrder then replaces it with the position index.
				if(orderField != null && !"".equals(orderField)) item.setOrder(Integer.parseInt(String.valueOf(data.get(orderField))));
				// Only a value whose string form is exactly "true" marks the item checked.
				if(checkedField != null && !"".equals(checkedField)) item.setChecked("true".equals(String.valueOf(data.get(checkedField))));
				// The per-row field can only switch the checkbox off. It is consulted only when
				// showCheckBox is true, so false stays false for every row.
				if(showCheck && showCheckBoxField != null && !"".equals(showCheckBoxField)) showCheck = "true".equals(String.valueOf(data.get(showCheckBoxField)));
				if(iconField != null && !"".equals(iconField)) item.setIcon(String.valueOf(data.get(iconField)));
				if(attributeFields != null && attributeFields.length > 0){
					for(String attrField:attributeFields){
						if(attrField != null && !"".equals(attrField)){
							// Each named attribute is stored as a string, and an absent key
							// becomes "null"; blank or null names are skipped.
							item.setAttribute(attrField, String.valueOf(data.get(attrField)));
						}
					}
				}
				item.setShowCheckBox(showCheck);
				// Every item from one call gets the same groupId, and null is allowed.
				item.setGroupId(groupId);
				items.add(item);
			}
		}
		return items;
	}
	
}
