/*
 * Serializes DOM nodes through the DOM Level 3 Load and Save API, writing to a system id, a byte
 * stream, a Writer or a String. The static initializer looks up the implementation registry once.
 * If that lookup fails, the registry stays null: every factory method then returns null, serialize
 * returns false and serializeAsString returns null. The target-specific overloads build and fill
 * an LSOutput and then pass it to serialize(Node, LSOutput, LSSerializerFilter). That method turns
 * any exception into a logged false.
 */
package com.torrazo.ibolt.commons.xml;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBBase64;
import com.torrazo.ibolt.commons.util.IBUtils;

import java.io.Writer;

import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.w3c.dom.ls.LSSerializerFilter;

public class IBDom3Utils
{
	private static IBLog sLog = IBLogger.getLog(IBDom3Utils.class);

	/**
	 * Stays null if the lookup below fails, which switches all later operations to their null or
	 * false results.
	 */
	private static DOMImplementationRegistry sDomRgistry = null;
	
	static
	{
		try{sDomRgistry = DOMImplementationRegistry.newInstance();}catch(Exception ex){if(sLog.isErrorEnabled())sLog.error("Exception in getting DOMImplementationRegistry", ex);}
	}
	
	public static boolean serialize(Node pNode, String pSystemId)
	{
		return serialize(pNode, pSystemId, null);
	}
	
	public static boolean serialize(Node pNode, String pSystemId, String pEncoding)
	{
		// Argument checks throw IBRTException with code -2, while a missing LS implementation only
		// returns false.
		if(IBUtils.isEmpty(pSystemId))
			throw new IBRTException(-2, "String systemId");

		LSOutput output = newLSOutput();
		if(output==null)
			return false;
		
		if(IBUtils.isEmpty(pEncoding)==false)
			output.setEncoding(pEncoding);
		// The LS implementation itself opens and writes the URI given as the system id.
		output.setSystemId(pSystemId);
		
		return serialize(pNode, output);
	}
	
	public static boolean serialize(Node pNode, IBBase64.OutputStream pOs, String pEncoding)
	{
		if(pOs==null)
			throw new IBRTException(-2, "OutputStream os");

		LSOutput output = newLSOutput();
		if(output==null)
			return false;
		
		if(IBUtils.isEmpty(pEncoding)==false)
			output.setEncoding(pEncoding);
		// Only an IBBase64.OutputStream is accepted here as the byte stream target.
		output.setByteStream(pOs);

		return serialize(pNode, output);
	}
	
	public static boolean serialize(Node pNode, Writer pWriter)
	{
		if(pWriter==null)
			throw new IBRTException(-2, "Writer writer");

		LSOutput output = newLSOutput();
		if(output==null)
			return false;
		
		// No encoding is set, since characters go straight to the Writer.
		output.setCharacterStream(pWriter);

		return serialize(pNode, output);
	}
	
	public static boolean serialize(Node pNode, LSOutput pOutput)
	{
		return serialize(pNode, pOutput, null);
	}
	
	public static boolean serialize(Node pNode, LSOutput pOutput, LSSerializerFilter pFilter)
	{
		if(pNode==null)
			throw new IBRTException(-2, "Node node");
		
		try
		{
			LSSerializer serializer = newLSSerializer();
			if(serializer==null)
				return false;
			
			// A null pOutput is replaced by a new LSOutput that has no target set.
			pOutput = pOutput==null? newLSOutput() : pOutput;
			
			if(pOutput==null)
				return false;
			
			if(pFilter!=null)
				serializer.setFilter(pFilter);
				
			// write returns false when the serializer cannot write the node; thrown exceptions are
			// logged by the catch below.
			return serializer.write(pNode, pOutput);
		}
		catch(Exception ex)
		{
			if(sLog.isErrorEnabled())
				sLog.error("Exception in serialize()", ex);
			
			return false;
		}
	}

	public static String serializeAsString(Node pNode)
	{
		return serializeAsString(pNode, null);
	}
	
	public static String serializeAsString(Node pNode, LSSerializerFilter pFilter)
	{
		String ret = null;
		
		// Unlike serialize, this has no null check on the node and catches nothing, so exceptions
		// from writeToString reach the caller.
		LSSerializer serializer = newLSSerializer();
		if(serializer!=null)
		{
			if(pFilter!=null)
				serializer.setFilter(pFilter);
			
			ret = serializer.writeToString(pNode);
		}
		
		return ret;
	}

	public static DOMImplementationLS getDomImplLS()
	{
		// Asks the registry for an implementation with the "LS" feature and casts it to
		// DOMImplementationLS.
		return sDomRgistry == null ? null : (DOMImplementationLS)sDomRgistry.getDOMImplementation("LS");
	}
	
	public static LSOutput newLSOutput()
	{
		LSOutput out = null;
		
		DOMImplementationLS impl = getDomImplLS();
		if(impl!=null)
			out = impl.createLSOutput();
		
		return out;
	}
	
	public static LSInput newLSInput()
	{
		LSInput in = null;
		
		DOMImplementationLS impl = getDomImplLS();
		if(impl!=null)
			in = impl.createLSInput();
		
		return in;
	}
	
	public static LSSerializer newLSSerializer()
	{
		LSSerializer s = null;
		
		DOMImplementationLS impl = getDomImplLS();
		if(impl!=null)
			s = impl.createLSSerializer();
		
		return s;
	}
}
