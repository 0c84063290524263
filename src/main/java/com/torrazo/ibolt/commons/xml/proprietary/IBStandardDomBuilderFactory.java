/*
 * Returns the JDK's bundled internal copy of Xalan's DOMBuilder; the annotation silences warnings
 * about using that restricted package.
 */
package com.torrazo.ibolt.commons.xml.proprietary;

import com.sun.org.apache.xml.internal.utils.DOMBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

@SuppressWarnings("restriction")
public class IBStandardDomBuilderFactory {
  public static ContentHandler getDOMBuilder(Document document, Node currentNode) {
    return new DOMBuilder(document, currentNode);
  }
}
