/*
 * Subclasses NodeHelper as a user's XML test would, and checks its node assertions on a DOM
 * document built in memory. checkNode compares the node name and the listed attribute values, and
 * also the attribute count when its last flag is set; checkNodeText compares text.
 */
package com.ralnoro.testutil;

import java.util.HashMap;
import java.util.Map;

import junit.framework.AssertionFailedError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A test extending NodeHelper, as a user's XML test does.
 */
public class NodeHelperTest extends NodeHelper {

  public NodeHelperTest(String name) {
    super(name);
  }

  public void testNodes() throws Exception {
    Document doc = newDocument();
    Element element = doc.createElement("item");
    element.setAttribute("id", "1");
    element.setAttribute("kind", "a");
    Map attribs = new HashMap();
    attribs.put("id", "1");
    checkNode(element, "item", attribs, false);
    checkNodeText(element, "item");
    checkNodeText(doc.createTextNode("text"), "text");
    // A text node has no attributes, and the count check is expected to pass for it.
    checkNode(doc.createTextNode("text"), "text", attribs, true);
    try {
      // The element has id and kind, but the map lists only id, so the exact-count check must
      // fail.
      checkNode(element, "item", attribs, true);
      fail("attribute count not checked");
    }
    catch (AssertionFailedError e) {
    }
    attribs.put("kind", "b");
    try {
      checkNode(element, "item", attribs, false);
      fail("attribute value not checked");
    }
    catch (AssertionFailedError e) {
    }
    try {
      // Element and text nodes pass checkNodeText, but a comment node must fail.
      checkNodeText(doc.createComment("c"), "c");
      fail("comment accepted");
    }
    catch (AssertionFailedError e) {
    }
  }
}
