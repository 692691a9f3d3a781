/*
 * Specializes the table component for tree display. It writes nothing during a rewind and
 * otherwise hands rendering to the parent table. It supplies the tree script path and the script
 * identifier, plus a settings fragment that carries the index and name column bindings to the
 * client.
 */
package com.sylaza.web.v4.tapestry.component.treetable;

import com.sylaza.web.v4.tapestry.component.table.Table;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 树状表格控件
 */
public abstract class TreeTable extends Table {

    /**
     * 取树节点名称列
     */
    public abstract String getTreeNodeName();

    /**
     * 取树节点索引列
     */
    public abstract String getTreeNodeIndex();

    // 回放时不输出
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }
        super.renderComponent(writer, cycle);
    }

    /**
     * 获取脚本路径
     */
    protected String getScriptUrl() {
        return "component/treetable/treetable.js";
    }

    /**
     * 获取脚本标识
     *
     * @return Table返回值
     */
    protected String getTable() {
        return "treetable";
    }

    /**
     * 添加JS脚本控件属性
     *
     * @return 属性值
     */
    protected String appendSettings() {
        // The two binding values are placed between single quotes, and this fragment is returned
        // without a leading or trailing comma.
        return "'column_tree_node_index':'" + getTreeNodeIndex() + "','column_tree_node_name':'" + getTreeNodeName() + "'";
    }
}
