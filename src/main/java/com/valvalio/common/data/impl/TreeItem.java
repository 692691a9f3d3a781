package com.valvalio.common.data.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A tree node with its custom attributes and child items.
 */
public class TreeItem
{
	private String id;

	private String text;

	private String href;

	private String value;

	private String groupId;

	private String icon;

	private int order = 0;

	private boolean hasChild = false;

	private boolean showCheckBox = false;

	private boolean checked = false;

	private boolean disabled = false;

	private boolean expand = false;

	private HashMap<String, String> attributes;

	private List<TreeItem> items;

	/**
	 * @param id node id
	 * @param parent parent item that gets this item as a child, or null
	 * @param text node text
	 */
	public TreeItem(String id, TreeItem parent, String text)
	{
		this.id = id;
		this.text = text;
		if(parent != null)
		{
			if(parent.items == null)
			{
				parent.items = new ArrayList<TreeItem>();
			}
			parent.items.add(this);
		}
	}

	public String getId()
	{
		return id;
	}

	public String getText()
	{
		return text;
	}

	public String getHref()
	{
		return href;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public boolean isHasChild()
	{
		return hasChild;
	}

	public void setHasChild(boolean hasChild)
	{
		this.hasChild = hasChild;
	}

	public boolean isShowCheckBox()
	{
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox)
	{
		this.showCheckBox = showCheckBox;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public boolean isDisabled()
	{
		return disabled;
	}

	public boolean isExpand()
	{
		return expand;
	}

	/** Custom attributes, null when none was set. */
	public HashMap<String, String> getAttributes()
	{
		return attributes;
	}

	public void setAttribute(String name, String value)
	{
		if(attributes == null)
		{
			attributes = new HashMap<String, String>();
		}
		attributes.put(name, value);
	}

	/** Child items, null when there are none. */
	public List<TreeItem> getItems()
	{
		return items;
	}

	/** Sorts the child items by order; equal orders keep their place. */
	public void sortItems()
	{
		if(items != null)
		{
			Collections.sort(items, new TreeItemComparator());
		}
	}
}
