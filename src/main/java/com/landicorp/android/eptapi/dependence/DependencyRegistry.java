/*
 * Parses dependency XML from the classpath into ClassDependence nodes with MethodDependence
 * children, held by one singleton. Each load appends to the same list, so loading a resource twice
 * duplicates its nodes. getNodes flattens classes and then methods for the version check, and
 * getModuleNames gathers the distinct module names they depend on.
 */
package com.landicorp.android.eptapi.dependence;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DependencyRegistry implements DependencyReader {

	private static DependencyReader instance = new DependencyRegistry();
	
	private List<ClassDependence> classes;
	
	private DependencyRegistry() {
		classes = new ArrayList<ClassDependence>();
	}

	public static DependencyReader getInstance() {
		return instance;
	}

	@Override
	public void load(String resourceName) throws Exception {
		if (resourceName != null) {
			// A missing resource gives a null stream, which parseStream ignores, so an absent file
			// loads nothing without an error.
			InputStream in = getClass().getClassLoader().getResourceAsStream(resourceName);
			try {
				parseStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
	}
	
	/**
	 * Reads every class element at any depth under the root. A class, dependent or method element
	 * without a required attribute makes getNamedItem return null, and the parse then fails with a
	 * NullPointerException.
	 */
	public void parseStream(InputStream stream) throws Exception {
		if (stream == null) {
			return;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document dom = builder.parse(stream);
		Element root = dom.getDocumentElement();
		NodeList nodeList = root.getElementsByTagName("class");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			String className = node.getAttributes().getNamedItem("name").getNodeValue();
			ClassDependence clazz = new ClassDependence(className);
			NodeList children = node.getChildNodes();
			// Only direct children are examined. Text and comment nodes between elements match
			// neither name check and are skipped.
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				String nodeName = child.getNodeName();
				if ("dependent".equals(nodeName)) {
					String module = child.getAttributes().getNamedItem("module").getNodeValue();
					String since = child.getAttributes().getNamedItem("since").getNodeValue();
					clazz.addDependent(module, since);
				}
				if ("method".equals(nodeName)) {
					String methodName = child.getAttributes().getNamedItem("name").getNodeValue();
					MethodDependence method = new MethodDependence(className, methodName);
					// Unlike name, the signature attribute is optional.
					Node signature = child.getAttributes().getNamedItem("signature");
					if (signature != null) {
						method.setSignature(signature.getNodeValue());
					}
					NodeList cns = child.getChildNodes();
					for (int x = 0; x < cns.getLength(); x++) {
						Node cn = cns.item(x);
						String cnName = cn.getNodeName();
						// A method's dependents are stored on the method node, separate from those
						// of its class.
						if ("dependent".equals(cnName)) {
							String module = cn.getAttributes().getNamedItem("module").getNodeValue();
							String since = cn.getAttributes().getNamedItem("since").getNodeValue();
							method.addDependent(module, since);
						}
					}
					clazz.getMethods().add(method);
				}
			}
			classes.add(clazz);
		}
	}
	
	@Override
	public List<DependencyNode> getNodes() {
		List<DependencyNode> result = new ArrayList<DependencyNode>();
		// Classes come first, followed by each class's methods in class order.
		result.addAll(classes);
		for (ClassDependence clazz : classes) {
			result.addAll(clazz.getMethods());
		}
		return result;
	}

	@Override
	public Set<String> getModuleNames() {
		// The TreeSet removes duplicates across nodes and keeps names sorted. collectKeys drops
		// null and empty names.
		Set<String> result = new TreeSet<String>();
		for (ClassDependence clazz : classes) {
			collectKeys(result, clazz.getDependents());
			for (MethodDependence method : clazz.getMethods()) {
				collectKeys(result, method.getDependents());
			}
		}
		return result;
	}
	
	private void collectKeys(Set<String> target, Map<String, String> map) {
		for (String key : map.keySet()) {
			if (key != null && !"".equals(key)) {
				target.add(key);
			}
		}
	}
	
}
