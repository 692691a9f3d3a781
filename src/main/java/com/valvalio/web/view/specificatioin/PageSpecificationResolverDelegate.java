package com.valvalio.web.view.specificatioin;

/**
 * <p>
 * Description: 当资源文件和JAVA文件不在同一路径时，可以使用该类<br/>
 * <br>
 * Tapestry page resolver<br>
 * </p>
 */
public class PageSpecificationResolverDelegate extends SpecificationResolverDelegate {

}
