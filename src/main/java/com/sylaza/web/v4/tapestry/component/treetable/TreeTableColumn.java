/*
 * Renders one tree-table cell for the current data row. The cell is a td carrying the node level
 * and fold state, an icon link for expanding, an optional checkbox or radio, and a text link
 * showing the node label. The node, level, count, parent and item bindings name keys that getValue
 * looks up in the row map from getData. Every element gets the same shared attributes from
 * writeCommonAttr, which include a node descriptor built by buildNode. ID and Listener are
 * required and are checked before any markup is written.
 */
package com.sylaza.web.v4.tapestry.component.treetable;

import com.valvalio.common.BaseException;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseFormComponent;
import com.valvalio.web.util.BaseUtil;
import com.sylaza.web.lang.Lang;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 树状表格控件
 */
public abstract class TreeTableColumn extends BaseFormComponent {

    /**
     * 取表格列数据ID名
     */
    public abstract String getColumnName();

    /**
     * 监听器
     */
    public abstract IActionListener getListener();

    /**
     * 取表格ID
     */
    public abstract String getTableName();

    /**
     * 取列数据
     */
    public abstract Map<?, ?> getData();

    /**
     * 取节点文本
     */
    public abstract String getNodeText();

    /**
     * 取节点级别
     */
    public abstract String getNodeLevel();

    /**
     * 节点数量
     */
    public abstract String getNodeCount();

    /**
     * 父节点ID
     */
    public abstract String getParentNodeId();

    /**
     * 属性：节点ID
     */
    public abstract String getNodeId();

    /**
     * 属性：是否显示复选框
     */
    public abstract boolean isShowCheckBox();

    /**
     * 复选框名称
     */
    public abstract String getCheckBoxName();

    /**
     * 复选框类型：单选、多选
     */
    public abstract String getCheckBoxType();

    /**
     * 传递参数，可选
     */
    public abstract Object getParams();

    /**
     * 选中事件
     */
    public abstract String getCheckBoxAction();

    /**
     * 文本点击事件
     */
    public abstract String getTextAction();

    /**
     * 节点展开后事件
     */
    public abstract String getExpandAfterAction();

    /**
     * 元素节点根据数据源的Itemid取值
     */
    public abstract String getItemId();

    // 回放时不输出
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        // Rewind passes produce no markup, so the required-parameter checks below run only on a
        // real render.
        if (cycle.isRewinding()) {
            return;
        }
        // ----------------检查必填参数---------------------
        String id = this.getColumnName();
        // Both checks throw before writer.begin, so a missing ID or Listener never leaves a
        // half-written td in the output.
        if (Tapestry.isBlank(id)) {
            throw new BaseException(Tapestry.format(Lang.get("web.v4.tapestry.component.treetable.property-null", new String[] { "ID" }), "TreeTableColumn"));
        }
        // 监听器必须存在
        IActionListener listener = this.getListener();
        if (listener == null) {
            throw new BaseException(Tapestry.format(Lang.get("web.v4.tapestry.component.treetable.property-null", new String[] { "Listener" }), "TreeTableColumn"));
        }
        // 子节点数
        int nodeCount = 0;
        // A missing or unparsable count falls back to 1, which marks the node as a folder. A
        // parsed value of 0 or below marks it as a leaf. Example: a row without the count key
        // gives getValue "", the parse fails, and nodeCount becomes 1.
        try {
            nodeCount = Integer.parseInt(this.getValue(this.getNodeCount()));
        } catch (Exception e) {
            nodeCount = 1;
        }
        // 节点层级
        int level = 1;
        // Here a parsed level of 0 or below is kept as is, unlike in buildNode. Only a parse
        // failure yields 1.
        try {
            level = Integer.parseInt(this.getValue(this.getNodeLevel()));
        } catch (Exception e) {
            level = 1;
        }
        
        writer.begin("td");
        // When an item binding is set, the element id uses that row's item value while name stays
        // keyed on the column ID. For example, item value 42 gives id Table_Td_42 and name
        // Table_Td_ followed by the ID.
        if(StringUtils.isNotBlank(this.getItemId())){
        	writer.attribute("id", "Table_Td_" + this.getValue(this.getItemId()));
        }else{
        	writer.attribute("id", "Table_Td_" + id);
        }
        writer.attribute("name", "Table_Td_" + id);
        writer.attribute("level", level);        
        // 输出公共属性
        this.writeCommonAttr(writer, cycle, id);
        // Example: level 2 with count 3 gives class "level level-2 fold", and count 0 gives "level
        // level-2 file".
        writer.attribute("class", "level level-" + level + (nodeCount <= 0 ? " file" : " fold"));
        writer.attribute("expandAfterAction", this.getExpandAfterAction());
        // 添加附加属性
        this.renderInformalParameters(writer, cycle, new String[]{"name"});
        writer.printRaw("\n");

        // The icon link calls onIcoClick and carries the same text action and expand-after action
        // as the text link.
        writer.begin("a");
        writer.attribute("class", "ico");
        if(StringUtils.isNotBlank(this.getItemId())){
        	writer.attribute("id", "Table_Ico_" + this.getValue(this.getItemId()));
        }else{
        	writer.attribute("id", "Table_Ico_" + id);
        }
        writer.attribute("name", "Table_Ico_" + id);
        writer.attribute("href", "#nogo");
        writer.attribute("action", this.getTextAction());
        writer.attribute("expandAfterAction", this.getExpandAfterAction());
        // 输出公共属性
        this.writeCommonAttr(writer, cycle, id);
        writer.attribute("onclick", "return Wade.treetable.fn.onIcoClick(Wade(this))");
        writer.end("a");
        writer.printRaw("\n");

        // The checkbox value is this row's node id value. Its name is always the column ID, so
        // every row's box shares one field name.
        if (this.isShowCheckBox()) {
            // 复选框
            writer.beginEmpty("input");
            if(StringUtils.isNotBlank(this.getItemId())){
            	writer.attribute("id",this.getValue(this.getItemId()));
            }else{
            	writer.attribute("id", id);   	
            }
            writer.attribute("name", id);
            writer.attribute("value", this.getValue(this.getNodeId()));
            // 输出公共属性
            this.writeCommonAttr(writer, cycle, id);
            writer.attribute("action", this.getCheckBoxAction());
            writer.attribute("expandAfterAction", this.getExpandAfterAction());
            writer.attribute("onclick", "return Wade.treetable.fn.onCheckBoxClick(Wade(this))");
            // Only the exact string radio produces a radio button; null or any other type produces
            // a checkbox.
            if ("radio".equals(this.getCheckBoxType())) {
                writer.attribute("type", "radio");
                writer.attribute("class", "e_radio");
            } else {
                writer.attribute("type", "checkbox");
                writer.attribute("class", "e_checkbox");
            }
            this.renderInformalParameters(writer, cycle, new String[]{"name", "id", "onclick"});
        }
        writer.printRaw("\n");

        writer.begin("a");
        writer.attribute("class", "text");
        if(StringUtils.isNotBlank(this.getItemId())){
        	writer.attribute("id", "Table_Text_" + this.getValue(this.getItemId()));
        }else{
        	writer.attribute("id", "Table_Text_" + id);
        }
        writer.attribute("name", "Table_Text_" + id);
        writer.attribute("href", "#nogo");
        // 输出公共属性
        this.writeCommonAttr(writer, cycle, id);
        writer.attribute("action", this.getTextAction());
        writer.attribute("expandAfterAction", this.getExpandAfterAction());
        writer.attribute("onclick", "return Wade.treetable.fn.onTextClick(Wade(this))");
        // The label comes from the row map under the nodeText key. It is written with print rather
        // than printRaw, so the writer filters markup characters in it.
        writer.print(this.getValue(this.getNodeText()));
        writer.end("a");
        writer.printRaw("\n");
        writer.end("td");
    }

    /**
     * 构建节点对象
     */
    private String buildNode() {
        // Builds a single-quoted object literal for the node attribute. It mixes the binding keys
        // themselves (nodeLevel, parentNodeId, nodeText, nodeCount, nodeId, itemId) with values
        // resolved from the current row (parentId, level, count).
        StringBuilder sb = new StringBuilder();
        int level = 1;
        try {
            level = Integer.parseInt(this.getValue(this.getNodeLevel()));
            // A level of 0 or below is raised to 1, so "-1" becomes 1. A parse failure also gives
            // 1.
            if (level <= 0) {
                level = 1;
            }
        } catch (Exception e) {
            level = 1;
        }
        int nodeCount = 0;
        try {
            nodeCount = Integer.parseInt(this.getValue(this.getNodeCount()));
        } catch (Exception e) {
            // An unparsable count becomes 0 here, while renderComponent uses 1 in the same case.
            // For such a row the td is marked fold while this object reports count 0.
            nodeCount = 0;
        }
        sb.append("{");
        sb.append("checkBoxType:'" + this.getCheckBoxType() + "',");
        sb.append("showCheckBox:'" + this.isShowCheckBox() + "',");
        sb.append("nodeLevel:'" + this.getNodeLevel() + "',");
        sb.append("parentNodeId:'" + this.getParentNodeId() + "',");
        sb.append("nodeText:'" + this.getNodeText() + "',");
        sb.append("nodeCount:'" + this.getNodeCount() + "',");
        sb.append("nodeId:'" + this.getNodeId() + "',");
        sb.append("itemId:'"+ this.getItemId() +"',");
        sb.append("table:'" + this.getTableName() + "',");
        sb.append("parentId:'" + this.getValue(this.getParentNodeId()) + "',");
        sb.append("level:'" + level + "',");
        sb.append("count:'" + nodeCount + "',");
        // getListener is used without a null check, so buildNode relies on renderComponent having
        // already thrown when the listener is null.
        sb.append("listener:'" + this.getListener().toString() + "'");
        sb.append("}");
        return sb.toString();
    }

    /**
     * 输出td、a、input公共属性
     *
     * @param writer  IMarkupWriter
     * @param cycle   IRequestCycle
     * @param idValue 控件id值
     */
    private void writeCommonAttr(IMarkupWriter writer, IRequestCycle cycle, String idValue) {
        // params may be an object or a URL-style query string. A string is first turned into
        // parameters by Utility.getURLParams, and either form is then serialized by
        // BaseUtil.getParameters. With no params the attribute is written empty.
        String parameters = "";
        Object params = this.getParams();
        if (params != null) {
            if (params instanceof String) {
                params = Utility.getURLParams((String) params);
            }
            parameters = BaseUtil.getParameters(params);
        }

        // 其他参数属性
        writer.attributeRaw("parameters", parameters);
        // 父节点ID属性
        writer.attribute("parentNodeId", this.getValue(this.getParentNodeId()));
        // 个体ID
        writer.attribute("nodeId", this.getValue(this.getNodeId()));
        writer.attributeRaw("idValue", idValue);
        // 元素节点属性
        writer.attribute("node", this.buildNode());
    }

    /**
     * 获取参数对应值
     */
    @SuppressWarnings("unchecked")
    private String getValue(String key) {
        Map map = this.getData();
        // Returns an empty string when the map is null or empty or the key maps to null, so
        // callers never get null. Callers parsing numbers catch the resulting parse failure.
        if (map == null || map.isEmpty() || map.get(key) == null) {
            return "";
        }
        return map.get(key).toString();
    }
   
}
