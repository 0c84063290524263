/*
 * Exercises IBFlowStepProperty.parseDocument on small XML files and reads the result from the
 * static getProperties, so each assertion sees the output of the parse just before it. Fields
 * within a record are joined by "_()_" and records by "<!#$#!>", and the tree form joins node
 * names and orders with the same field separator.
 */
package com.torrazo.ibolt.commons.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IBFlowStepPropertyTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * parseDocument takes a file path, so each XML text is written to a fresh temporary file
	 * first.
	 */
	private String write(String xml) throws Exception {
		File f = mTmp.newFile();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void readsStepsOfTheIFCInstanceForm() throws Exception {
		String flow = write("<flow><Struct_IFCInstance>"
				+ "<row><step>1</step><ext_internal_use>e1</ext_internal_use><Name>Read</Name><Istrigger>1</Istrigger>"
				+ "<interface>i1</interface></row>"
				+ "<row><step>2</step><ext_internal_use>e2</ext_internal_use><Name>Write</Name><Istrigger>0</Istrigger></row>"
				+ "</Struct_IFCInstance><Struct_IFCInstance><row><step>9</step></row></Struct_IFCInstance></flow>");

		// The row with step 9 belongs to the second Struct_IFCInstance, so it is absent here.
		new IBFlowStepProperty().parseDocument(flow, "step");
		// parsing stops at the first closing Struct_IFCInstance; interface is read only for upgrades
		assertEquals("1_()_e1_()_Read_()_1<!#$#!>2_()_e2_()_Write_()_0", IBFlowStepProperty.getProperties());

		// an upgrade with "S" reads on to Struct_Schema_Details, each table after the table delimiter
		new IBFlowStepProperty().parseDocument(flow, "S", true);
		// Step 9 from the second table arrives after "<!@#$!>", and the interface value i1 is
		// appended to the first record only because that row has one.
		assertEquals("1_()_e1_()_Read_()_1_()_i1<!#$#!>2_()_e2_()_Write_()_0<!@#$!>9", IBFlowStepProperty.getProperties());
	}

	@Test
	public void readsNodesOfTheTreeForm() throws Exception {
		String tree = write("<doc><Struct_tmp_tree><TreeNodeName>root</TreeNodeName><order>1</order>"
				+ "<TreeNodeName>child</TreeNodeName><order>2</order></Struct_tmp_tree>"
				+ "<Struct_tmp_tree><TreeNodeName>late</TreeNodeName></Struct_tmp_tree></doc>");

		// An empty second argument selects the tree form; the second Struct_tmp_tree with "late"
		// is not read.
		new IBFlowStepProperty().parseDocument(tree, "");
		assertEquals("root_()_1_()_child_()_2", IBFlowStepProperty.getProperties());
	}
}
