/*
 * Parses a web.config stream into a map from section name to a node whose children are that
 * section's add entries. ConfigurationManager first resolves the path with findRealPath, then
 * loads, then reads sections through getNode. A failed load clears the map, so isValid turns false
 * and getNode throws until a later load succeeds.
 */
package com.ixrilix.configuration;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A web.config: each element under the root is a section whose children are its
 * &lt;add key=".." value=".."/&gt; entries, in file order.
 */
public class XmlConfiguration extends AbstractConfiguration {
	private static Log log = LogFactory.getLog(XmlConfiguration.class);

	/**
	 * Null until a load succeeds and again after unload or a failed load; isValid tests exactly
	 * this.
	 */
	private HashMap<String, ConfigurationNode> sections = null;

	@Override
	public boolean load(InputStream is) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			// The map is filled locally and published only at the end, so getNode never sees a
			// half-built set of sections.
			HashMap<String, ConfigurationNode> loaded = new HashMap<String, ConfigurationNode>();
			// Only element children count as sections; the text and comment nodes between them are
			// skipped.
			for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					// getElementsByTagName searches all descendants, so add elements nested deeper
					// inside a section are counted too, in document order.
					NodeList adds = ((Element) child).getElementsByTagName("add");
					ConfigurationNode[] entries = new ConfigurationNode[adds.getLength()];
					for (int i = 0; i < entries.length; i++) {
						Element add = (Element) adds.item(i);
						// DOM getAttribute gives an empty string for a missing attribute, so an
						// add without value yields "" rather than null.
						entries[i] = new PropertiesConfigurationNode(add.getAttribute("key"), add.getAttribute("value"));
					}
					// A repeated section name replaces the earlier one, so the last section in the
					// file wins.
					loaded.put(child.getNodeName(), new SectionNode(child.getNodeName(), entries));
				}
			}
			sections = loaded;
			return true;
		} catch (Exception e) {
			log.error("XmlConfiguration load method got exception.", e);
			// A failure also discards any configuration loaded before.
			sections = null;
			return false;
		}
	}

	@Override
	public void unload() {
		sections = null;
	}

	@Override
	public boolean isValid() {
		return sections != null;
	}

	@Override
	public ConfigurationNode getNode(String nodeName) {
		if (!isValid())
			throw new ConfigurationException("configuration is invalid.");
		// An unknown section gives null; ConfigurationManager.getSettings turns that into an empty
		// array.
		return sections.get(nodeName);
	}

	/**
	 * A path that is no file but names a file on the class path gives that file's path; any
	 * other path comes back as given.
	 */
	public String findRealPath(String path) {
		if (new File(path).exists())
			return path;
		URL url = XmlConfiguration.class.getClassLoader().getResource(path);
		// Commons IO toFile gives null for a URL that is not a file: URL, such as an entry inside
		// a jar, and then the path is returned unchanged.
		File file = (url == null) ? null : FileUtils.toFile(url);
		return (file == null) ? path : file.getPath();
	}

	/**
	 * A section has a null value; hasChildren is true only when it holds at least one add entry.
	 */
	private static class SectionNode extends PropertiesConfigurationNode {
		private final ConfigurationNode[] children;

		SectionNode(String name, ConfigurationNode[] children) {
			super(name, null);
			this.children = children;
		}

		@Override
		public boolean hasChildren() {
			return children.length > 0;
		}

		@Override
		public ConfigurationNode[] getChildren() {
			return children;
		}
	}
}
