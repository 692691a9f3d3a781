/*
 * Renders a pagination bar. It settles the page size, fills a PageModel from the named Pagination
 * and the bound row count, and wraps the superclass rendering in a div that ends with a hidden
 * input. It then emits a `new Wade.NavBar(name, config)` call carrying the current page, page
 * size, page count and row count. The navbar script and the init call go inline for Ajax service
 * requests and are otherwise registered on the page. setNavId and setPageModel are called before
 * super.renderComponent runs.
 */
package com.sylaza.web.v5.tapestry.component.navbar;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.common.data.impl.Pagination;
import com.valvalio.web.BaseTempComponent;
import com.sylaza.web.v5.tapestry.impl.PageModel;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class NavBar extends BaseTempComponent {
    /**
     * Static list shared by every instance: seven records whose TEXT and VALUE both hold a
     * page-size choice.
     */
    public static IDataset PAGESIZE_LIST = new DatasetList();
    
    static {
        // Traced: indexes 0-3 give 5, 10, 15, 20. Index 4 sums those to 50, index 5 sums indexes
        // 0-4 to 100, and index 6 is 100 * 5 = 500. The list is 5, 10, 15, 20, 50, 100, 500.
        Integer[] sizes = new Integer[7];
        for (int i = 0; i < 7; i++) {
            if (i < 4) {
                sizes[i] = 5 * (i + 1);
            } else if (i > 5) {
                sizes[i] = sizes[i - 1] * 5;
            } else {
                int val = 0;
                for (int n = i; n > 0; n--) {
                    val = val + sizes[n - 1];
                }
                sizes[i] = val;
            }
        }
        for (int val : sizes) {
            IData d = new DataMap();
            d.put("TEXT", val);
            d.put("VALUE", val);
            PAGESIZE_LIST.add(d);
        }
    }
    
    public abstract String getNavName();
    
    public abstract String getNavId();
    
    public abstract String getClassName();
    
    public abstract String getStyle();
    
    public abstract String getCond();
    
    public abstract String getPart();
    
    public abstract String getListenerName();
    
    public abstract String getComponentId();
    
    public abstract String getLoadingTxt();
    
    public abstract int getPageSize();
    
    public abstract long getCount();
    
    public abstract boolean isDisabled();
    
    public abstract void setNavId(String navId);
    
    public abstract void setCount(long count);
    
    public abstract void setPageModel(PageModel pageModel);
    
    public abstract void setPageSize(int pageSize);
    
    
    @Override
    public String getUniqueId() {
        return this.getNavName();
    }
    
    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        // Nothing is rendered or configured during a rewind.
        if (cycle.isRewinding()) {
            return;
        }
        
        boolean isAjax = this.isAjaxServiceReuqest(cycle);
        if (isAjax) {
            this.includeScript(writer, "v5/jcl/ui/component/navbar/navbar.js", true, false);
        } else {
            this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/navbar/navbar.js", true, false);
        }
        
        String name = this.getNavName();
        if (name == null) {
            throw new ApplicationRuntimeException(Tapestry.getMessage("NavBar.name-is-null"), this, null, null);
        }
        // The nav name doubles as the nav id and as the key for looking up the Pagination.
        this.setNavId(name);
        
        // 需要查询总记录数
        Pagination pagin = this.getContext().getPagination(name);
        pagin.setNeedCount(true);
        
        // 使用得到的页面长度，如果没有设置用默认长度
        int pageSize = this.getPageSize();
        // Sizes of zero or less, or at or above the maximum, fall back to the default, so a value
        // equal to the maximum becomes the default rather than the maximum. A positive origin size
        // on the Pagination then overrides either result, e.g. 50 there beats a bound 10.
        if (pageSize <= 0) {
            pageSize = Pagination.getDefaultPageSize();
        } else if (pageSize >= Pagination.getMaxPageSize()) {
            // 不能超过分页最大值
            pageSize = Pagination.getDefaultPageSize();
        }
        // 如果Pagination中的pageSize不为空
        int paginPageSize = pagin.getOriginPageSize();
        if (paginPageSize > 0) {
            pageSize = paginPageSize;
        }
        
        // The config below reads currPage, pageSize, pageCount and rowCount back from this model,
        // so it must be filled before the script is built.
        PageModel pageModel = new PageModel();
        pageModel.setPageSize(pageSize);
        pageModel.setRowCount(this.getCount());
        pageModel.setCurrPage(pagin.getCurrent());
        this.setPageModel(pageModel);
        
        String className = this.getClassName();
        if (className == null || "".equals(className.trim())) {
            className = "c_page";
        }
        String style = this.getStyle();
        
        writer.printRaw("\r\n");
        writer.begin("div");
        writer.attribute("class", className);
        if (style != null && !"".equals(style.trim())) {
            writer.attribute("style", style);
        }
        
        writer.printRaw("\r\n");
        // Superclass output is written inside the wrapping div, between its opening tag and the
        // hidden input.
        super.renderComponent(writer, cycle);
        
        // name作为最终的page id
        writer.printRaw("\r\n");
        writer.beginEmpty("input");
        writer.attribute("type", "hidden");
        writer.attribute("x-wade-uicomponent", "navbar");
        writer.attribute("name", name);
        writer.attribute("id", name);
        writer.attribute("x-wade-uicomponent", name + "div");
        // Informal parameters land on the hidden input, skipping the four attributes already set
        // explicitly.
        this.renderInformalParameters(writer, cycle, new String[] {"name", "id", "class", "style"});
        // Closes the wrapping div opened with className; the hidden input was begun as an empty
        // element.
        writer.end("div");
        
        String cond = this.getCond();
        String part = this.getPart();
        String listener = this.getListenerName();
        String componentId = this.getComponentId();
        String loadingTxt = this.getLoadingTxt();
        boolean disabled = this.isDisabled();
        
        StringBuilder config = new StringBuilder();
        config.append("{");
        // The numeric paging fields are always present and unquoted; the string keys that follow
        // are added only when non-blank and are quoted verbatim.
        config.append("disabled:" + disabled);
        config.append(",");
        config.append("currPage:" + pageModel.getCurrPage());
        config.append(",");
        config.append("pageSize:" + pageModel.getPageSize());
        config.append(",");
        config.append("pageCount:" + pageModel.getPageCount());
        config.append(",");
        config.append("rowCount:" + pageModel.getRowCount());
        if (cond != null && !"".equals(cond.trim())) {
            config.append(",");
            config.append("cond:\"" + cond + "\"");
        }
        if (part != null && !"".equals(part.trim())) {
            config.append(",");
            config.append("part:\"" + part + "\"");
        }
        if (listener != null && !"".equals(listener.trim())) {
            config.append(",");
            config.append("listener:\"" + listener + "\"");
        }
        if (componentId != null && !"".equals(componentId.trim())) {
            config.append(",");
            config.append("componentId:\"" + componentId + "\"");
        }
        if (loadingTxt != null && !"".equals(loadingTxt.trim())) {
            config.append(",");
            config.append("loadingTxt:\"" + loadingTxt + "\"");
        }
        config.append("}");
        
        StringBuilder initScript = new StringBuilder();
        // For name "nav1" this yields window["nav1"] = new Wade.NavBar("nav1", {...}); matching
        // the hidden input's id.
        initScript.append("window[\"" + name + "\"] = new Wade.NavBar(\"" + name + "\", " + config.toString() + ");\n");
        if (isAjax) {
            this.addScriptContent(writer, initScript.toString());
        } else {
            // Registered under "NavBar_" + name + "_init" for non-Ajax requests.
            this.getPage().addScriptBeforeBodyEnd("NavBar_" + name + "_init", initScript.toString());
        }
    }
}
