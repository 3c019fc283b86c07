/*
 * Assertion helpers for tests that check DOM nodes against expected values, plus a factory for
 * empty documents. Text nodes are compared by value and element nodes by name. checkNode also
 * compares attributes, and any other node type fails.
 */
package com.ralnoro.testutil;

import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// Base class for tests that want to validate a XML document


public class NodeHelper extends BaseTest {
	public NodeHelper(String name) {
		super(name);
	}

	/**
	 * attribs maps each attribute name to its expected value and is read only for element nodes.
	 * Example: an element with attributes a and b, checked against {a}, passes when checkSize is
	 * false and fails when it is true, because 2 differs from 1.
	 */
	protected final void checkNode(Node node, String bench, Map attribs, boolean checkSize) {
		switch (node.getNodeType()) {
			case Node.TEXT_NODE:
				assertEquals("Text node did not match bench", bench, node
						.getNodeValue());
				break;
			case Node.ELEMENT_NODE:
				assertEquals("element name did not match bench", bench, node.getNodeName());
				
				NamedNodeMap attributes = node.getAttributes();
				
				if (checkSize) {
					int	attrLen = attributes.getLength();
					int arrayLen = attribs.size();
					
					if (attrLen != arrayLen) {
						fail("Attributes length- " + attrLen + "- ne map length: " + arrayLen);
					}
				}
				// Only keys present in attribs are looked up, so extra attributes on the element
				// go unnoticed unless checkSize is set.
				Iterator iter = attribs.keySet().iterator();
				
				while (iter.hasNext()) {
					String key = (String) iter.next();
					Node current = attributes.getNamedItem(key);
					
					if (null == current) {
						fail("NodeHelper.readNodes()- did not get an attribute named: " + key);
					}
					
					assertEquals("element attribute name did not match attribs key", key, current.getNodeName());
					// Map values are compared to the attribute's String value, so non-String
					// values never match.
					assertEquals("element attribute value did not match attribs value", attribs.get(key), current.getNodeValue());
				}
				break;
			default:
				fail("Did not find either Node.TEXT_NODE or Node.ELEMENT_NODE");
		}
	}	

	/**
	 * Same comparison as checkNode but ignores attributes entirely.
	 */
	protected final void checkNodeText(Node node, String bench) {
		switch (node.getNodeType()) {
			case Node.TEXT_NODE:
				assertEquals("Text node did not match bench.", bench, node.getNodeValue());
				break;
			case Node.ELEMENT_NODE:
				assertEquals("Element name did not match bench.", bench, node.getNodeName());
				break;
			default:
				fail("Did not find either Node.TEXT_NODE or Node.ELEMENT_NODE");
		}
	}

	/**
	 * Builds a new factory with default settings on every call; the returned document has no root
	 * element.
	 */
	protected final Document newDocument() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		return builder.newDocument();
	}
	
}
