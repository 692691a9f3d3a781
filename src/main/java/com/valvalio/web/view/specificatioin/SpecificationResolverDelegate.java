/*
 * A Tapestry resolver delegate that finds .page and .jwc specifications anywhere under the web
 * application root. The first page lookup builds a SpecificationResolverFileLocator over the
 * application root and caches the engine's specification source. A component lookup made before
 * that throws. Each page lookup asks BaseEngine.specialPageSpecification first. When that gives
 * nothing and the page-name-location setting is on, dots in the page name become folders and the
 * locator searches recursively. A location found either way is parsed by the specification source.
 */
package com.valvalio.web.view.specificatioin;

import com.valvalio.common.config.SystemCfg;
import com.valvalio.web.BaseEngine;

import org.apache.tapestry.INamespace;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.engine.ISpecificationSource;
import org.apache.tapestry.resolver.ISpecificationResolverDelegate;
import org.apache.tapestry.spec.IComponentSpecification;

/**
 * 支持页面存放于HTML目录下<br>
 * 
 */
public class SpecificationResolverDelegate implements
        ISpecificationResolverDelegate {
	/**
	 * Read from SystemCfg once, when the class loads.
	 */
	private static boolean PAGE_NAME_LOCATION = SystemCfg.isPageNameLocation;
    private ISpecificationSource specificationSource;
    private SpecificationResolverFileLocator locator;
    private boolean initialized;
    private String folder;
    private String realRootFolder;

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Runs only once. The real root folder is the web root, whatever page is resolved first.
     */
    private void initialize(IRequestCycle cycle, String pageName) {
        // Whatever page triggers it, the locator root is the application root location and the
        // servlet context's real path for "/".
        IResourceLocation rootLocation = Tapestry.getApplicationRootLocation(cycle);
        rootLocation = rootLocation.getRelativeLocation("/");
        realRootFolder = cycle.getRequestContext().getServlet().getServletContext().getRealPath("/");
        locator = new SpecificationResolverFileLocator(rootLocation, realRootFolder);
        specificationSource = cycle.getEngine().getSpecificationSource();
        initialized = true;
    }

    public IComponentSpecification findPageSpecification(IRequestCycle cycle, INamespace namespace, String pageName) {
        if (!initialized) {
            initialize(cycle, pageName);
        }
        // An engine-supplied location takes precedence; the file search runs only when this
        // returns null, e.g. "sys.user.List" is searched as "sys/user/List.page".
        IResourceLocation location = ((BaseEngine) cycle.getEngine()).specialPageSpecification(pageName);
        //将该判断独立为一个参数，这样查找路径的规则将根据参数变化而变化
        if(PAGE_NAME_LOCATION && location==null){
	        //将页面名称中的“.”转换成目录
	        location = locator.resolveLocation(pageName.replaceAll("\\.", "/") + ".page");
        }
        // Returns null when neither the engine nor the file search finds the page.
        if (location != null) {
            return specificationSource.getPageSpecification(location);
        }
        return null;
    }

    public IComponentSpecification findComponentSpecification(IRequestCycle cycle, INamespace namespace, String path) {
    	// The locator exists only after the first page lookup, so a component lookup made before
    	// any page lookup throws.
    	if(null==locator){
    		throw new RuntimeException("component not find:"+path);
    	}
        //组件路径获取，由于用户JWC的路径会固化在页面中，故不能进行扩展
        IResourceLocation location = locator.resolveLocation(path + ".jwc");
        if (location != null) {
            return specificationSource.getComponentSpecification(location);
        }
        return null;
    }
    
    public String getPagePath(String pageName){
    	// Example: "sys.user.List" gives "/sys/user/" because the substring keeps the last dot,
    	// which becomes the trailing slash; a name without dots gives "/".
    	String n[] = pageName.split("\\.");
    	// 解析当前页面路径
		String path = "/";
		if(n.length>1){
			path = "/"+pageName.substring(0, pageName.lastIndexOf(".") + 1).replaceAll("\\.", "/");
		}
		return path;
    }
}
