package com.torrazo.ibolt.commons.xml;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.handlers.IBBaseErrorHandler;
import com.sun.org.apache.xpath.internal.XPathAPI;

import java.util.List;

import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Static helper methods used to simplify the use of XPATH commonon operations
 * Methods:<br>
 * <li>{@link #selectNodeIterator(Node, String, Node)} return a node iterator, catch/wrap exception.
 * <li>{@link #selectNodeList(Node, String, String[][])} return a nodes list, catch/wrap exception.
 * <li>{@link #selectSingleNode(Node, String, String[][])} return a single node, catch/wrap exception.
 * <li>{@link #selectStringValue(Node, String, String[][])} return the xpath expression return value as string, catch/wrap exception.
 */
public final class IBXPathUtils
{
   // do not create
   private IBXPathUtils()
   {}

   /**
    * return a node iterator, catch/wrap exception. Wrapper to com.sun.org.apache.xpath.internal.XPathAPI.selectNodeIterator
    *
    * @param contextNode contextNode
    * @param xpath xpath
    * @return a node iterator
    */
   public static NodeIterator selectNodeIterator( Node contextNode, String xpath )
   {
      try
      {
         // Uses the JDK-internal Xalan XPathAPI, not Jaxen, so namespaces are resolved from the
         // context node.
         return XPathAPI.selectNodeIterator( contextNode, xpath );
      }
      catch ( Exception ex )
      {
         IBBaseErrorHandler.logException( ex );
         throw new IBRTException( ex );
      }
   }

   /**
    * return a node iterator, catch/wrap exception. Wrapper to com.sun.org.apache.xpath.internal.XPathAPI.selectNodeIterator
    *
    * @param contextNode contextNode
    * @param xpath xpath
    * @param namespaceNode Tells the XPath object the context in which supplied prefix values are to be resolved.
    * @return a node iterator
    */
   public static NodeIterator selectNodeIterator( Node contextNode, String xpath, Node namespaceNode )
   {
      try
      {
         return XPathAPI.selectNodeIterator( contextNode, xpath, namespaceNode );
      }
      catch ( Exception ex )
      {
         IBBaseErrorHandler.logException( ex );
         throw new IBRTException( ex );
      }
   }

   /**
    * return a nodes list, catch/wrap exception. Wrapper to org.jaxen.dom.DOMXPath.selectNodes
    *
    * @param contextNode is the Node you're selecting from.
    * @param xpath the xpath expression to use
    * @return a nodes list
    */
   public static List selectNodeList( Node contextNode, String xpath )
   {
      // The cast picks the Node overload; a null node yields one pair with a null prefix and null
      // uri, and setNamespaces skips that pair.
      return selectNodeList( contextNode, xpath, (Node) null );
   }

   /**
    * return a nodes list, catch/wrap exception. Wrapper to org.jaxen.dom.DOMXPath.selectNodes
    *
    * @param contextNode is the Node you're selecting from.
    * @param xpath the xpath expression to us
    * @param namespaceNode Tells the XPath object the context in which supplied prefix values are to be resolved.
    * @return a nodes list
    */
   public static List selectNodeList( Node contextNode, String xpath, Node namespaceNode )
   {
      return selectNodeList( contextNode, xpath, getNamespacesFromNode( namespaceNode ) );
   }

   /**
    * return a nodes list, catch/wrap exception. Wrapper to org.jaxen.dom.DOMXPath.selectNodes
    *
    * @param contextNode is the Node you're selecting from.
    * @param xpath the xpath expression to us
    * @param namespaces 2-dim String array of ID/namespace uri pairs (where ID string may be empty)
    * @return a nodes list
    */
   public static List selectNodeList( Node contextNode, String xpath, String[][] namespaces )
   {
      try
      {
         XPath xpathProcessor = new DOMXPath( xpath );
         // Prefixes must be registered before evaluation, or any prefixed step in the expression
         // fails to resolve.
         setNamespaces( xpathProcessor, namespaces );

         return xpathProcessor.selectNodes( contextNode );
      }
      catch ( Exception ex )
      {
         IBBaseErrorHandler.logException( ex );
         throw new IBRTException( ex );
      }
   }

   /**
    * return a single node, catch/wrap exception. Wrapper to org.jaxen.dom.DOMXPath.selectSingleNode
    *
    * @param contextNode is the Node you're selecting from.
    * @param xpath the xpath expression to us
    * @return the selected node
    */
   public static Node selectSingleNode( Node contextNode, String xpath )
   {
      return selectSingleNode( contextNode, xpath, (Node) null );
   }

   /**
    * return a single node, catch/wrap exception. Wrapper to org.jaxen.dom.DOMXPath.selectSingleNode
    *
    * @param contextNode is the Node you're selecting from.
    * @param xpath the xpath expression to use
    * @param namespaceNode Tells the XPath object the context in which supplied prefix values are to be resolved.
    * @return the selected node
    */
   public static Node selectSingleNode( Node contextNode, String xpath, Node namespaceNode )
   {
      return selectSingleNode( contextNode, xpath, getNamespacesFromNode( namespaceNode ) );
   }

   /**
    * return a single node, catch/wrap exception. Wrapper to org.jaxen.dom.DOMXPath.selectSingleNode
    *
    * @param contextNode is the Node you're selecting from.
    * @param xpath the xpath expression to use
    * @param namespaces 2-dim String array of ID/namespace uri pairs (where ID string may be empty)
    * @return the selected node
    */
   public static Node selectSingleNode( Node contextNode, String xpath, String[][] namespaces )
   {
      try
      {
         XPath xpathProcessor = new DOMXPath( xpath );
         setNamespaces( xpathProcessor, namespaces );

         // Returns null when nothing matches; a non-Node result, such as a number, fails the cast
         // and is wrapped.
         return (Node) xpathProcessor.selectSingleNode( contextNode );
      }
      catch ( Exception ex )
      {
         IBBaseErrorHandler.logException( ex );
         throw new IBRTException( ex );
      }
   }

   /**
    * return the xpath expression return value as string, catch/wrap exception. Wrapper to org.jaxen.dom.DOMXPath.stringValueOf
    *
    * @param contextNode is the Node you're selecting from.
    * @param xpath the xpath expression to use
    * @return an xpath expression value as string
    */
   public static String selectStringValue( Node contextNode, String xpath )
   {
      return selectStringValue( contextNode, xpath, (Node) null );
   }

   /**
    * return the xpath expression return value as string, catch/wrap exception. Wrapper to org.jaxen.dom.DOMXPath.stringValueOf
    *
    * @param contextNode is the Node you're selecting from.
    * @param xpath the xpath expression to use
    * @param namespaceNode Tells the XPath object the context in which supplied prefix values are to be resolved.
    * @return an xpath expression value as string
    */
   public static String selectStringValue( Node contextNode, String xpath, Node namespaceNode )
   {
      return selectStringValue( contextNode, xpath, getNamespacesFromNode( namespaceNode ) );
   }

   /**
    * return the xpath expression return value as string, catch/wrap exception. Wrapper to org.jaxen.dom.DOMXPath.stringValueOf
    *
    * @param contextNode is the Node you're selecting from.
    * @param xpath the xpath expression to use
    * @param namespaces 2-dim strings array with namespace prefix/uri pairs to set before query execution to the xpath object
    * @return an xpath expression value as string
    */
   public static String selectStringValue( Node contextNode, String xpath, String[][] namespaces )
   {
      try
      {
         XPath xpathProcessor = new DOMXPath( xpath );
         setNamespaces( xpathProcessor, namespaces );

         return xpathProcessor.stringValueOf( contextNode );
      }
      catch ( Exception ex )
      {
         IBBaseErrorHandler.logException( ex );
         throw new IBRTException( ex );
      }
   }

   /**
    * generates a XPATH expression to query the node name with attribute defined by given name and string value. This XPATH expression is widely used for
    * easy nodes lookup in the document.
    *
    * @param nodeName the name of the searched node
    * @param attrName the name of the attribute whose value is to be validated
    * @param attrVal the "search for" value of the attribute
    * @return String representing XPATH expression in the form <code>nodeName[@attrName='attrVal']</code>.
    */
   public static String generateNodeAttrXPath( String nodeName, String attrName, String attrVal )
   {
      return generateNodeAttrXPath( nodeName, attrName, attrVal, true );
   }

   /**
    * generates a XPATH expression to query the node name with attribute defined by given name and numeric value. This XPATH expression is widely used for
    * easy nodes lookup in the document.
    *
    * @param nodeName the name of the searched node
    * @param attrName the name of the attribute whose value is to be validated
    * @param attrVal the "search for" value of the attribute
    * @return String representing XPATH expression in the form <code>nodeName[@attrName=attrVal]</code>.
    */
   public static String generateNodeAttrXPath( String nodeName, String attrName, int attrVal )
   {
      // The number is written without quotes, so the test compares numbers; for example
      // ("item","id",5) gives item[@id=5].
      return generateNodeAttrXPath( nodeName, attrName, String.valueOf( attrVal ), false );
   }

   /**
    * generates a XPATH expression to query the node name with attribute defined by given name and string value. This XPATH expression is widely used for
    * easy nodes lookup in the document.
    *
    * @param nodeName the name of the searched node
    * @param attrName the name of the attribute whose value is to be validated
    * @param attrVal the "search for" value of the attribute
    * @param isStrVal is attrVal string value or not
    * @return String representing XPATH expression in the form <code>nodeName[@attrName=attrVal]</code>, with attrVal as an XPath string literal
    *         depending on <code>isStrVal</code> value .
    */
   private static String generateNodeAttrXPath( String nodeName, String attrName, String attrVal, boolean isStrVal )
   {
      StringBuffer paramXPath = new StringBuffer();
      paramXPath.append( nodeName ).append( "[@" ).append( attrName ).append( "=" );

      if ( isStrVal )
      {
         paramXPath.append( toXPathLiteral( attrVal ) );
      }
      else
      {
         // Non-string values go in as they are, so callers must pass only numeric text here.
         paramXPath.append( attrVal );
      }
      paramXPath.append( "]" );

      return paramXPath.toString();
   }

   /**
    * quotes a value as an XPath string literal, so that quotes inside the value cannot change the expression
    */
   private static String toXPathLiteral( String value )
   {
      // Single quotes are used when possible; a null value gives the literal 'null'.
      if ( value == null || value.indexOf( '\'' ) < 0 )
      {
         return "'" + value + "'";
      }
      if ( value.indexOf( '"' ) < 0 )
      {
         // For example, a value with both quote kinds, such as a'b"c, becomes concat('a', "'",
         // 'b"c').
         return "\"" + value + "\"";
      }
      // value holds both quote kinds: build it with concat()
      return "concat('" + value.replace( "'", "', \"'\", '" ) + "')";
   }

   /**
    * internally sets namespaces to prepared dom xpath object
    */
   private static void setNamespaces( XPath xpathProcessor, String[][] namespaces ) throws Exception
   {
      if ( !IBUtils.isEmpty( namespaces ) )
      {
         for ( int i = 0, n = namespaces.length; i < n; i++ )
         {
            // Pairs with an empty uri are skipped, so the empty pair from
            // getNamespacesFromNode(null) adds nothing. Each row needs at least two cells.
            if ( !IBUtils.isEmpty( namespaces[i][1] ) )
            {
               xpathProcessor.addNamespace( namespaces[i][0], namespaces[i][1] );
            }
         }
      }
   }

   /**
    * returns a wrapped pair containg namespace prefix and uri taken from namespaceNode
    */
   private static String[][] getNamespacesFromNode( Node namespaceNode )
   {
      String prefix = null;
      String namespaceUri = null;

      if ( namespaceNode != null )
      {
         // Only the node's own prefix and uri are taken; namespaces declared on its ancestors are
         // not.
         prefix = namespaceNode.getPrefix();
         namespaceUri = namespaceNode.getNamespaceURI();
      }

      return new String[][]
         {
            {
               prefix , namespaceUri
            }
      };
   }
}
