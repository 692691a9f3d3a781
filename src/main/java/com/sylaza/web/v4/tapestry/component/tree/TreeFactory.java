/*
 * Converts TreeItem objects or dataset rows into nested IData maps for the client tree. Each map
 * is keyed by node id, holds string-valued node fields plus custom attributes, and nests its
 * children under "childNodes". The dataset overloads of buildTreeData pass through a chain of
 * buildTreeItems overloads that fill unused columns with null or false, producing a flat list of
 * TreeItems. The array form then sorts the top level and renumbers its order, and getTreeItemData
 * and getTreeItemsData recurse into the children. TreeParam supplies the parent context of the
 * request. getStyleStr separately emits CSS pointing the tree icons at a directory.
 */
package com.sylaza.web.v4.tapestry.component.tree;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.TreeItem;
import com.valvalio.common.data.impl.TreeItemComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeFactory {
	/**
	 * iconDir is joined directly to the file names, so it needs a trailing separator: "img/tree/"
	 * gives "img/tree/icoRoot.gif".
	 */
	public static String getStyleStr(String iconDir) {
		StringBuffer str = new StringBuffer();
		str.append("<style type=\"text/css\">\n");
		str.append("<!--\n");
		str.append(".c_tree .name .text { background-image:url(" + iconDir + "icoRoot.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .unfold .text { background-image:url(" + iconDir +
				"icoUnfold.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .fold .text  { background-image:url(" + iconDir +
				"icoFold.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .file .text { background-image:url(" + iconDir +
				"icoFile.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .unfold .focus,\n");
		str.append(".c_tree .body .fold .focus,\n");
		str.append(".c_tree .body .file .focus { background-image:url(" + iconDir +
				"icoFocus.gif);background-position:0 0;}\n");
		str.append("-->\n");
		str.append("</style>\n");

		return str.toString();
	}

	/**
	 * Builds one node map. param decides the checkbox flags, and pDataId is the data id of the
	 * enclosing node, or null at the root.
	 */
	private static IData getTreeItemData(TreeParam param, String pDataId, TreeItem item) {
		// dataid chains the ids along the path from the root, separated by "\u25cf"
		String dataId = pDataId != null ? (pDataId + "\u25cf" + item.getId()) : item.getId();

		IData data = new DataMap();
		data.put("id", item.getId());
		data.put("dataid", dataId);
		data.put("groupid", item.getGroupId());
		data.put("text", item.getText());
		data.put("href", item.getHref());
		data.put("value", item.getValue());
		// Booleans and numbers are stored as strings ("true", "3").
		data.put("haschild", String.valueOf(item.isHasChild()));
		// Under a parent node a checkbox shows only when both the request and the item allow it;
		// without a parent node the item flag alone decides.
		data.put("showcheck", String.valueOf(param.hasParentNode() && param.isShowCheckBox() && item.isShowCheckBox() || !param.hasParentNode() && item.isShowCheckBox()));
		data.put("order", String.valueOf(item.getOrder()));
		// When loading under a parent with checkbox type "checkbox", a checked parent marks every
		// child checked; otherwise, including radio type, only the item's own flag counts.
		data.put("checked", String.valueOf(param.hasParentNode() && "checkbox".equals(param.getCheckBoxType()) &&
				param.isParentChecked() || item.isChecked()));
		data.put("disabled", String.valueOf(item.isDisabled()));
		data.put("expand", String.valueOf(item.isExpand()));
		// Nodes always leave here marked incomplete.
		data.put("complete", "false");

		// Attributes are put after the fixed keys, so an attribute named like a fixed key is
		// written last under that key.
		HashMap<String, String> attrs = item.getAttributes();
		if (attrs != null && attrs.size() > 0) {
			for (Map.Entry<String, String> entry : attrs.entrySet()) {
				data.put(entry.getKey(), entry.getValue());
			}
		}

		// Children are emitted only when haschild is true and the list is non-empty; sortItems
		// runs first so the order numbers given next follow the sorted sequence.
		if (item.isHasChild()) {
			item.sortItems();

			List<TreeItem> items = item.getItems();
			if (items != null && items.size() > 0) {
				data.put("childNodes", getTreeItemsData(param, dataId, items));
			}
		}

		return data;
	}

	/**
	 * Each child's order becomes its list position, replacing any order it had, and the child's id
	 * is its key, so children sharing an id are written to the same key.
	 */
	private static IData getTreeItemsData(TreeParam param, String pDataId, List<TreeItem> items) {
		IData data = new DataMap();

		if (items != null && items.size() > 0) {
			int i = 0;
			for (TreeItem item : items) {
				item.setOrder(i);
				data.put(item.getId(), getTreeItemData(param, pDataId, item));
				i++;
			}
		}
		return data;
	}

	/**
	 * A null item returns null, while an empty array returns an empty map.
	 */
	public static IData buildTreeData(TreeParam param, TreeItem item) {
		if (item != null)
			return buildTreeData(param, new TreeItem[] { item });
		else
			return null;
	}

	public static IData buildTreeData(TreeParam param, List<TreeItem> items) {
		if (items != null)
			return buildTreeData(param, items.toArray(new TreeItem[items.size()]));
		else
			return null;
	}

	/**
	 * Sorts the given array in place with TreeItemComparator first, so any order read from
	 * orderField can steer the sort, and then renumbers order 0, 1, 2 by sorted position.
	 * Top-level data ids start from the request's parent data id.
	 */
	public static IData buildTreeData(TreeParam param, TreeItem[] items) {
		IData data = new DataMap();

		if (items != null && items.length > 0) {
			Arrays.sort(items, new TreeItemComparator());

			int i = 0;
			for (TreeItem item : items) {
				item.setOrder(i);
				data.put(item.getId(), getTreeItemData(param, param.getParentDataId(), item));
				i++;
			}
		}

		return data;
	}

	/**
	 * Each dataset overload maps the named columns to TreeItems and then builds the tree from that
	 * flat list.
	 */
	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String nodeCountField) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String nodeCountField, String orderField) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, orderField));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String nodeCountField, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, showCheckBox));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String nodeCountField, String orderField, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, orderField, showCheckBox));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String nodeCountField, String orderField, String groupId,
			boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, orderField, groupId, showCheckBox));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField,
			String groupId, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, groupId, showCheckBox));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField,
			String checkedField, String groupId, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, showCheckBox));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField,
			String checkedField, String groupId, boolean showCheckBox, String[] attributeFields) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, showCheckBox, attributeFields));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField,
			String checkedField, String groupId, String showCheckBoxField, boolean showCheckBox, String[] attributeFields) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, showCheckBoxField, showCheckBox,
				attributeFields));
	}

	/**
	 * The private overloads fill each unused column or flag with null or false and delegate,
	 * ending in the full signature below.
	 */
	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField) {
		return buildTreeItems(ds, idField, textField, null);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String nodeCountField) {
		return buildTreeItems(ds, idField, textField, nodeCountField, null);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String nodeCountField, String orderField) {
		return buildTreeItems(ds, idField, textField, nodeCountField, orderField, false);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String nodeCountField, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, nodeCountField, null, showCheckBox);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String nodeCountField, String orderField, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, nodeCountField, orderField, null, showCheckBox);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String nodeCountField, String orderField, String groupId, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, null, nodeCountField, orderField, groupId, showCheckBox);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String groupId,
			boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, null, groupId, showCheckBox);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField,
			String groupId, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, showCheckBox, null);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField,
			String groupId, boolean showCheckBox, String[] attributeFields) {
		return buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, null, showCheckBox, attributeFields);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField,
			String groupId, String showCheckBoxField, boolean showCheckBox, String[] attributeFields) {
		List<TreeItem> items = new ArrayList<TreeItem>();

		// A null or empty dataset yields an empty list.
		if (ds != null && ds.size() > 0) {
			int size = ds.size();

			for (int i = 0; i < size; i++) {
				IData data = ds.getData(i);
				boolean showCheck = showCheckBox;

				TreeItem item = new TreeItem(data.getString(idField), null, data.getString(textField));
				item.setValue(data.getString(valueField));
				if (nodeCountField != null && !"".equals(nodeCountField)) {
					// A row whose count column is missing counts as 0, so it has no children.
					item.setHasChild(data.getInt(nodeCountField, 0) > 0);
				}
				if (orderField != null && !"".equals(orderField)) {
					// Integer.parseInt throws NumberFormatException when the order column is
					// missing or not numeric.
					item.setOrder(Integer.parseInt(data.getString(orderField)));
				}
				if (checkedField != null && !"".equals(checkedField)) {
					item.setChecked(data.getBoolean(checkedField));
				}

				// A per-row checkbox column can only turn checkboxes off: it is read only when
				// showCheckBox is already true.
				if (showCheck && showCheckBoxField != null && !"".equals(showCheckBoxField)) {
					showCheck = data.getBoolean(showCheckBoxField);
				}

				if (attributeFields != null && attributeFields.length > 0) {
					for (String attrField : attributeFields) {
						if (attrField != null && !"".equals(attrField)) {
							item.setAttribute(attrField, data.getString(attrField));
						}
					}
				}

				item.setShowCheckBox(showCheck);
				// Every item from one dataset gets the same groupId.
				item.setGroupId(groupId);

				items.add(item);
			}
		}

		return items;
	}
}
