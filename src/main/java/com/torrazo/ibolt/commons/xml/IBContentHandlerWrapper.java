/*
 * Forwards every SAX ContentHandler event to one wrapped handler, and adds String-based shortcuts
 * for writing elements, text and attributes. Shortcut overloads without an Attributes argument use
 * one reusable attribute set, which is filled by addAttribute and emptied only by clearAttributes.
 * Every start goes through the four-argument startElement and every end through the three-argument
 * endElement. That way the name stack stays in step with the open elements, and endElement() can
 * close the innermost one without naming it.
 */
package com.torrazo.ibolt.commons.xml;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.util.IBUtils;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class IBContentHandlerWrapper implements ContentHandler
{
	private final ContentHandler mHandler;
	
	/**
	 * Reused as-is by every shorthand start until clearAttributes is called, so attributes added
	 * once appear on each later element started that way.
	 */
	private AttributesImpl mAttrs = new AttributesImpl();

	/**
	 * Holds one String[3] of {namespaceURI, localName, qName} for each element started through
	 * this wrapper and not yet ended.
	 */
	Stack mNamesStack = new Stack();
	
	public IBContentHandlerWrapper(ContentHandler pHandler)
	{
		// if pHandler is an IBContentHandlerWrapper, unwrap down to the innermost wrapped handler
		for(; pHandler instanceof IBContentHandlerWrapper; pHandler = ((IBContentHandlerWrapper)pHandler).getWrappedHandler());
		
		if(pHandler==null)
			throw new IBRTException(-2, "ContentHandler handler");
			
		mHandler = pHandler;
	}

	public ContentHandler getWrappedHandler()
	{
		return mHandler;
	}
	
	public void addAttribute(String pName, String pValue)
	{
		// The attribute gets a null namespace, the name as both local and qualified name, and the
		// type "xsd:string".
		mAttrs.addAttribute(null, pName, pName, "xsd:string", pValue);
	}
	
	public void addAttribute(String pName, String pType, String pValue)
	{
		mAttrs.addAttribute(null, pName, pName, pType, pValue);
	}
	
	public void addAttribute(String pURI, String pLocalName, String pQName, String pType, String pValue)
	{
		mAttrs.addAttribute(pURI, pLocalName, pQName, pType, pValue);
	}
	
	public void clearAttributes()
	{
		mAttrs.clear();
	}
	
	public void startElement(String pLocalName) throws SAXException
	{
		startElement(pLocalName, mAttrs);
	}
	
	public void startElement(String pLocalName, Attributes pAtts) throws SAXException
	{
		// No namespace is used, and the local name doubles as the qualified name, as in the other
		// short overloads.
		startElement(null, pLocalName, pLocalName, pAtts);
	}
	
	public void startElement(String pNamespaceURI, String pLocalName, String pQName) throws SAXException
	{
		startElement(pNamespaceURI, pLocalName, pQName, mAttrs);
	}
	
	public void characters(String pCharacters) throws SAXException
	{
		// A null string sends nothing, while an empty string sends a characters event of length
		// zero.
		if(pCharacters!=null)
			mHandler.characters(pCharacters.toCharArray(), 0, pCharacters.length());
	}
	
	public void endElement(String pLocalName) throws SAXException
	{
		endElement(null, pLocalName, pLocalName);
	}

	public void endElement() throws SAXException
	{
		// The names come from the matching startElement call. With no element open, peek throws
		// java.util.EmptyStackException.
		String[] currElName = (String[])mNamesStack.peek();

		if(IBUtils.isEmpty(currElName)==false)
			endElement(currElName[0], currElName[1], currElName[2]);
		else
			endElement(null, null, null);
	}

	public void element(String pLocalName) throws SAXException
	{
		element(pLocalName, null, mAttrs);
	}
	
	public void element(String pLocalName, String pCharacters) throws SAXException
	{
		element(pLocalName, pCharacters, mAttrs);
	}
	
	public void element(String pLocalName, String pCharacters, Attributes pAtts) throws SAXException
	{
		element(null, pLocalName, pLocalName, pCharacters, pAtts);
	}
	
	public void element(String pNamespaceURI, String pLocalName, String pQName, String pCharacters, Attributes pAtts) throws SAXException
	{
		startElement(pNamespaceURI, pLocalName, pQName, pAtts);
		// Null text gives an empty element: only the start and end events are sent.
		if(pCharacters!=null)
			characters(pCharacters.toCharArray(), 0, pCharacters.length());
		endElement(pNamespaceURI, pLocalName, pQName);
	}
	
	public void setDocumentLocator(Locator locator)
	{
		mHandler.setDocumentLocator(locator);
	}

	public void startDocument() throws SAXException
	{
		mHandler.startDocument();
	}

	public void endDocument() throws SAXException
	{
		mHandler.endDocument();
		
		// In case end document was called, close Serializer handler (if added to parser)
		IBSaxUtils.closeSerializerHandler(this);
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
		mHandler.startPrefixMapping(prefix, uri);
	}

	public void endPrefixMapping(String prefix) throws SAXException
	{
		mHandler.endPrefixMapping(prefix);
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// The names are pushed before forwarding, so if the wrapped handler throws, the entry
		// stays on the stack.
		mNamesStack.push(new String[]{namespaceURI, localName, qName});
		mHandler.startElement(namespaceURI, localName, qName, atts);
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		// The top entry is popped whatever names are passed, and only after the handler returns,
		// so an exception here leaves it in place.
		mHandler.endElement(namespaceURI, localName, qName);
		mNamesStack.pop();
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		mHandler.characters(ch, start, length);
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		mHandler.ignorableWhitespace(ch, start, length);		
	}

	public void processingInstruction(String target, String data) throws SAXException
	{
		mHandler.processingInstruction(target, data);
	}

	public void skippedEntity(String name) throws SAXException
	{
		mHandler.skippedEntity(name);
	}
}
