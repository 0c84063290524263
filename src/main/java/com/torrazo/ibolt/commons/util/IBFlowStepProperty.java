/*
 * Collects the text of selected elements from a flow XML file into one delimited string by
 * streaming the file through SAX, with this class as its own handler. parseDocument chooses an end
 * element from its arguments and from the upgrade and SDK flags, then starts the parse.
 * startElement records which section is open and passes each tag to that section's start_ handler,
 * which turns propertyFound on for wanted fields and chooses the separator. characters appends
 * text while propertyFound is on, and the end_ handlers turn it off again. When the chosen end
 * element closes, endElement throws a SAXException that stops the parse and that parseDocument
 * swallows; the buffer and separator are static, so getProperties returns whatever the last parse
 * on any instance collected.
 */
package com.torrazo.ibolt.commons.util;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class retrieves TreeNode properties
 * from the given input XML file
 */

public class  IBFlowStepProperty extends DefaultHandler {
  /**
   * Shared by all instances and null until the first value arrives; getProperties calls toString
   * on it, so it throws NullPointerException when a parse collected nothing.
   */
  private static StringBuffer sb  = null;
  private boolean propertyFound;
  /**
   * Counts the text chunks of the current element; startElement resets it, so only the first chunk
   * of each element gets a separator.
   */
  private int count = 0;
  private boolean insideTmpTreeTable;
  private boolean insideIFCInstance;
  private boolean insideStructSchemaDetails;
  private boolean insideErrorHandler;
  private static final String TABLEDELIMETER = "<!@#$!>";	//Delimeter used to separate values of 2 tags within one table. Keep this string unique.
  private static final String RECORDDELIMETER = "<!#$#!>";	//Delimeter used to separate values different records of same tag.Keep this String Unique.
  private static final String FIELDDELIMETER = "_()_";	//Delimeter used to separate values of different tags for the same string field of a table
  /**
   * Qualified name whose end tag stops the parse; it is compared case-insensitively.
   */
  private String terminateString;
  /**
   * Both flags keep their values on this instance across later parseDocument calls; only the
   * overloads below assign them.
   */
  private boolean callFromUpgradeVersion = false;
  private boolean callFromSDKRefresh = false;	//Used for SDK refresh
  /**
   * True from a section's start until its first record, so that record keeps the table separator
   * instead of the record separator.
   */
  private boolean skipRecordDelimeter = false;
  /**
   * Separator placed before the next value; it is static and reset to null at the start of each
   * parse.
   */
  private static String delimeter;
  
  public IBFlowStepProperty(){}

  /**
   * This function does the actual parsing of give XML file
   * @param filename
   * @param terminateStringValue
   */
  public void parseDocument(String filename, String terminateStringValue){
	  // Clearing the static buffer here keeps text from earlier parses out of the result.
	  sb = null; 
	  delimeter = null;
	  if(terminateStringValue!=null && !terminateStringValue.equals("")){ //IBOLT properties
		  // SDK refresh takes priority over upgrade. An upgrade call maps S or T to the schema
		  // section and otherwise uses the given name; a plain call stops after the instance
		  // section. Example: an upgrade call with "T" stops at the end of Struct_Schema_Details,
		  // so both the instance and schema sections are collected.
		  if(callFromSDKRefresh){
			  terminateString = "Struct_ErrorHandler";
		  }else if(callFromUpgradeVersion){
			  if ("S".equalsIgnoreCase(terminateStringValue) || "T".equalsIgnoreCase(terminateStringValue) ){
				terminateString = "Struct_Schema_Details";
			} else{
				terminateString = terminateStringValue.trim();
		}
		  }else{
		  terminateString = "Struct_IFCInstance";
	  }
	  }else{ //iWay Struct-schema
		  terminateString = "Struct_tmp_tree";
	  }
	  SAXParserFactory spf = SAXParserFactory.newInstance();
	  // Do not resolve external entities or DTDs
	  try{
		 // A parser that does not support a feature throws; that exception is ignored and parsing
		 // goes ahead with the parser's defaults.
		 spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		 spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		 spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	  }
	  catch(SAXException  se) {
	  } catch(ParserConfigurationException  pce) {
	  }
	  try{
		 SAXParser sp = spf.newSAXParser();
		 // Converting to a file URI makes a relative name resolve against the working directory.
		 String fileNameURI = (new File(filename)).toURI().toString();
		 // The SAXException that endElement throws on purpose lands in the catch below, so
		 // reaching the end element and a real parse error both return quietly with the text
		 // gathered so far.
		 sp.parse(fileNameURI, this);
	  }
	  catch(SAXException  se) {
	  } catch(ParserConfigurationException  pce) {
	  } catch (IOException  ie) {
	  }
  }
  /**
   * Parses the given XML file with the upgrade-version flag set as specified.
   * @param filename
   * @param terminateStringValue
   * @param callFromUpgradeVersion
   */
  
  public void parseDocument(String filename, String terminateStringValue, boolean callFromUpgradeVersion){
	  this.callFromUpgradeVersion = callFromUpgradeVersion;
	  parseDocument(filename, terminateStringValue);
  }
  
  public void parseDocumentSDK(String filename, String indicateStepOrTrigger, boolean callFromSDKRefresh){
	  // SDK parsing always sets the upgrade flag, so upgrade-only fields and the schema section
	  // are collected as well.
	  this.callFromUpgradeVersion = true;
	  this.callFromSDKRefresh = callFromSDKRefresh;
	  parseDocument(filename, indicateStepOrTrigger);
  }

  private static void updateProperty(String value) {
	  if(sb!=null){
		  // The first value starts the buffer with no separator; each later value is preceded by
		  // the current separator.
		  sb = sb.append(delimeter + value);
	  }else{
		  sb  = new StringBuffer(value);
	  }
  }
  /**
   Event Handlers
  */
  public void startElement(String uri, String localName, String qName,
          Attributes attributes) throws SAXException {
	  count = 0;
	  // Entering a section sets its flag. Every section except tmp tree also arms
	  // skipRecordDelimeter and sets the table separator, which divides one section's values from
	  // the previous section's.
	  if(qName.equals("Struct_tmp_tree")){ // Using iwsa XML 
		  insideTmpTreeTable = true;
	  }else if(qName.equals("Struct_IFCInstance")){ // Using IBOLT XML
		  insideIFCInstance = true;
		  skipRecordDelimeter = true;
		  delimeter = TABLEDELIMETER;
	  }else if((callFromUpgradeVersion||callFromSDKRefresh) && qName.equals("Struct_Schema_Details")){
		  insideStructSchemaDetails = true;
		  skipRecordDelimeter = true;
		  delimeter = TABLEDELIMETER;
	  }else if(callFromSDKRefresh && qName.equals("Struct_ErrorHandler")){
		  insideErrorHandler = true;
		  skipRecordDelimeter = true;
		  delimeter = TABLEDELIMETER;
	  }
	  // Only one handler runs, chosen by fixed priority; the section's own start tag is passed on
	  // too, and the handler ignores it.
	  if(insideTmpTreeTable) {
		  start_TmpTree(qName);
	  }else if(insideIFCInstance) {
		  start_IFCInstance(qName);
	  }else if(insideStructSchemaDetails){
		  start_SchemaDetails(qName);
	  }else if(insideErrorHandler){
		  start_ErrorHandler(qName);
	  }
  }

  public void characters(char[] ch, int start, int length) throws SAXException {
    if(propertyFound){
    	count++;
    	// SAX may deliver one element's text in several chunks, so after the first chunk the
    	// separator is emptied and the pieces join directly.
    	if(count>1){
    		delimeter = "";
    	}
    	String myValue = new String(ch, start, length);
    	updateProperty(myValue);
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
	 if(insideTmpTreeTable){ 
		 end_TmpTree(qName);
	  } else if(insideIFCInstance) {
		 end_IFCInstance(qName);
	  } else if(insideStructSchemaDetails) {
		 end_SchemaDetails(qName);
	  } else if(insideErrorHandler){
		  end_ErrorHandler(qName);
	  }
	  // Checked after the section handler, so the section flag is cleared before the exception
	  // ends the parse.
	  if (qName.equalsIgnoreCase(terminateString)){
		throw new SAXException("iBOLT End of Document.");
	  }
  }
  
  /**
   
   * returns a string representing all properties of TreeNode of XML file.
   */
  public static String  getProperties(){
	  return sb.toString();
  }

  /*To support parsing of iWay XML*/
  public void start_TmpTree(String qName){
	  if (qName.equals("TreeNodeName")){
		propertyFound = true;
	  }else if(qName.equals("order")){
		  propertyFound = true;
		  delimeter = FIELDDELIMETER;
	  }
  }
  public void end_TmpTree(String qName){
		if (qName.equals("TreeNodeName")){
  		  propertyFound = false;
  	    }else if(qName.equals("order")){
  	    	propertyFound = false;
  	    }else if(qName.equalsIgnoreCase("Struct_tmp_tree")){
  	    	insideTmpTreeTable = false;
  	    }
  }
  /*End - To support parsing of iWay XML*/
  
  /* Supporting parsing of iBOLT XML*/
  public void start_IFCInstance(String qName){
	  // step begins a record and the fields that follow are joined with the field separator.
	  if(qName.equals("step")){
			propertyFound = true;
			checkRecordDelimeter();
		  }else if(qName.equals("ext_internal_use")){
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }else if(qName.equals("Name")){
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }else if(qName.equals("Istrigger")){
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }else if((callFromUpgradeVersion) && qName.equals("IFCDefinitionID")){ 
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }else if((callFromUpgradeVersion )&& qName.equals("interface")){
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }else if((callFromUpgradeVersion )&& qName.equals("Resource_Name")){
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }

  }
  public void end_IFCInstance(String qName){
	  if(qName.equals("step")){
			  propertyFound = false;
		  }else if(qName.equals("ext_internal_use")){
			  propertyFound = false;
		  }else if(qName.equals("Name")){
			  propertyFound = false;
		  }else if(qName.equals("Istrigger")){
			  propertyFound = false;
		  }else if((callFromUpgradeVersion  )&& qName.equals("IFCDefinitionID")){
			  propertyFound = false;
		  }else if((callFromUpgradeVersion )&& qName.equals("interface")){
			  propertyFound = false;
		  }else if((callFromUpgradeVersion) && qName.equals("Resource_Name")){
				propertyFound = false;
		  }else if(qName.equalsIgnoreCase("Struct_IFCInstance")){
		    	insideIFCInstance = false;
		  }
  }
  /*End - Supporting parsing of iBOLT XML*/
  
  /*Supporting parsing of Struct_Schema_Details*/
  public void start_SchemaDetails(String qName) {
	  if(qName.equals("DataType")){
			propertyFound = true;
			checkRecordDelimeter();
		  }else if(qName.equals("SchemaType")){
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }else if(qName.equals("IFC_DefinitionID")){
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }else if(qName.equals("StepNum")){
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }
  }
  public void end_SchemaDetails(String qName){
	  if(qName.equals("StepNum")){
		  propertyFound = false;
	  }else if(qName.equals("SchemaType")){
		  propertyFound = false;
	  }else if(qName.equals("DataType")){
		  propertyFound = false;
	  }else if(qName.equals("IFC_DefinitionID")){
		  propertyFound = false;
	  }else if(qName.equalsIgnoreCase("Struct_Schema_Details")){
	    	insideStructSchemaDetails = false;
	  }
  }
  /*End - Supporting parsing of Struct_Schema_Details*/
  
  /*Support SDK Components*/
  
  /*Supporting parsing of ErrorHandler information*/
  public void start_ErrorHandler(String qName) {
	  if(qName.equals("FromCode")){
			propertyFound = true;
			checkRecordDelimeter();
		  }else if(qName.equals("ToCode")){
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }else if(qName.equals("Component_ID")){
				propertyFound = true;
				delimeter = FIELDDELIMETER;
		  }
  }
  public void end_ErrorHandler(String qName){
	  if(qName.equals("FromCode")){
		  propertyFound = false;
	  }else if(qName.equals("ToCode")){
		  propertyFound = false;
	  }else if(qName.equals("Component_ID")){
		  propertyFound = false;
	  }else if(qName.equalsIgnoreCase("Struct_ErrorHandler")){
	    	insideErrorHandler = false;
	  }
  }
  /*End - Supporting parsing of ErrorHandler information*/
  
  /*End - Supporting parsing of SDK Components*/
  
  private void checkRecordDelimeter(){
	  // Example: an instance section holding step 1 named A and step 2 named B, parsed into an
	  // empty buffer, gives 1_()_A<!#$#!>2_()_B; in an upgrade parse, the schema section that
	  // follows then starts with <!@#$!>.
	  if(skipRecordDelimeter){
		  skipRecordDelimeter = false;
	  }else{
		  delimeter = RECORDDELIMETER;
	  }
  }
}
