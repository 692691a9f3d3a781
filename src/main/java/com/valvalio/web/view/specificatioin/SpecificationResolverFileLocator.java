/*
 * Searches a directory tree for a named resource, with one locator per folder. resolveLocation
 * tries this folder first and caches each hit by name. It then asks the child locators
 * depth-first, in the order listFiles returned their folders, and the first match wins. Each
 * locator builds its children once, lazily, from the real subdirectories of its folder, skipping
 * any folder named classes or lib. Misses are not cached, so a missing name is probed again on
 * every call.
 */
package com.valvalio.web.view.specificatioin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tapestry.IResourceLocation;

/**
 * 在tapestry的工作目录下，对各个目录递归查找资源文件
 */
public class SpecificationResolverFileLocator
{

	private IResourceLocation location;
	private File realRoot;
	/**
	 * Caches only names that were found in this folder, keyed by the name as requested.
	 */
	private Map<String, IResourceLocation> locations = new HashMap<String, IResourceLocation>();
	private List<SpecificationResolverFileLocator> children = new ArrayList<SpecificationResolverFileLocator>();
	private boolean childrenLoaded = false;

	public SpecificationResolverFileLocator(IResourceLocation location, String realRootFolder)
	{
		realRoot = new File(realRootFolder);
		this.location = location;
	}

	public IResourceLocation resolveLocation(String expectedName)
	{
		IResourceLocation location = resolveThisFolderLocation(expectedName);
		if (location == null) location = resolveChildFolderLocation(expectedName);
		return location;
	}

	private IResourceLocation resolveThisFolderLocation(String expectedName)
	{
		IResourceLocation location = locations.get(expectedName);

		if (location == null)
		{
			// Builds a location from this folder's path followed by the requested name.
			location = this.location.getRelativeLocation(this.location.getPath() + expectedName);
			// A null resource URL means the file is absent here; that result is not cached.
			if (location.getResourceURL() == null) return null;

			locations.put(expectedName, location);
		}

		return location;
	}

	private IResourceLocation resolveChildFolderLocation(String expectedName)
	{
		List<SpecificationResolverFileLocator> children = getChildFolderLocators();

		for (Iterator<SpecificationResolverFileLocator> iterator = children.iterator(); iterator.hasNext();)
		{
			SpecificationResolverFileLocator child = iterator.next();
			IResourceLocation location = child.resolveLocation(expectedName);
			if (location != null) return location;
		}
		return null;
	}

	private List<SpecificationResolverFileLocator> getChildFolderLocators()
	{
		if (!childrenLoaded)
		{
			loadChildFolderLocators();
			// Set after loading, so each locator scans its directory only once.
			childrenLoaded = true;
		}
		return children;
	}

	private void loadChildFolderLocators()
	{
		File file = realRoot;
		if (file.isDirectory())
		{
			// Child folders are searched in the order listFiles returns them.
			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				File f = files[i];
				// "classes" and "lib" are skipped at every level of the tree, not only at the
				// root.
				if (f.isDirectory() && !f.getName().equals("classes") && !f.getName().equals("lib"))
				{
					// The child pairs a Tapestry location for "name/" under this one with the
					// matching filesystem folder.
					SpecificationResolverFileLocator child = new SpecificationResolverFileLocator(location.getRelativeLocation(f.getName() + "/"), file.getAbsolutePath() + "/" + f.getName());
					children.add(child);
				}
			}
		}
	}

	public String toString()
	{
		return "RecursiveFileLocator { " + location + " }";
	}

}
