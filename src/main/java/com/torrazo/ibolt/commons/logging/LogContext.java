package com.torrazo.ibolt.commons.logging;

import java.util.Hashtable;

/**
 * Holds the current business process, flow, step and fsid for log output, in one static Hashtable
 * shared by every thread, so a set in one thread is seen by all.
 */
public class LogContext {

	private static final String BP = "BP";			//Business Process
	private static final String FLOW = "FLOW";
	private static final String STEP = "STEP";
	private static final String BP_ID = "BP_ID";
	private static final String FLOW_ID = "FLOW_ID";
	private static final String STEP_ID = "STEP_ID";
	private static final String PARAM_FSID = "FSID";


	
	/**
	 * Hashtable rejects null values, so put with a null name or fsid throws NullPointerException
	 * instead of storing null.
	 */
	private static Hashtable<String,String> ThreadHashTable = new Hashtable<String,String>();
	
	/**
	 * Names are trimmed before storing; a null name reaches put and throws.
	 */
	public static void setPath(String bpName, String flowName, String stepName){
		if(bpName!=null){
			bpName =  bpName.trim();
		}
		if(flowName!=null){
			flowName = flowName.trim();
		}
		if(stepName!=null){
			stepName = stepName.trim();
		}
		
		// BP and FLOW are stored before STEP, so a throw on a null step still leaves the new BP
		// and FLOW in place.
		ThreadHashTable.put(BP, bpName);
		ThreadHashTable.put(FLOW, flowName);	
		ThreadHashTable.put(STEP, stepName);
	}
	
	public static void setPath(long bpId,long flowId,long stepId){
		ThreadHashTable.put(BP_ID, String.valueOf(bpId));
		ThreadHashTable.put(FLOW_ID, String.valueOf(flowId));	
		ThreadHashTable.put(STEP_ID, String.valueOf(stepId));
	}
	
	/**
	 * Removes both the name path and the id path, but not the fsid, which clearsFsid handles.
	 */
	public static void clearPath(){
		ThreadHashTable.remove(BP);
		ThreadHashTable.remove(FLOW);	
		ThreadHashTable.remove(STEP);
		ThreadHashTable.remove(BP_ID);
		ThreadHashTable.remove(FLOW_ID);	
		ThreadHashTable.remove(STEP_ID);
	}
	public static void clearFsid(){
		ThreadHashTable.remove(PARAM_FSID);
	}
	
	public static void setStep(String stepName){
		if(stepName!=null){
			stepName = stepName.trim();
		}
		ThreadHashTable.put(STEP, stepName);		
	}
	
	public static void setStep(long stepId){
		ThreadHashTable.put(STEP_ID, String.valueOf(stepId));		
	}
	
	/**
	 * Returns null only when all three parts are missing; otherwise missing parts print as "null",
	 * e.g. "Orders:null:Save".
	 */
	public static String getPathByName(){
		String bp = ThreadHashTable.get(BP);
		String flow = ThreadHashTable.get(FLOW);
		String step = ThreadHashTable.get(STEP);
		
		if(bp==null && flow==null && step==null)
			return null;
		else
			return String.format("%s:%s:%s", bp, flow,step);
	}
	
	/**
	 * The ids are formatted with prefixes, e.g. ids 3, 7, 12 give "BP3:F7:S12".
	 */
	public static String getPathById(){
		String bp = ThreadHashTable.get(BP_ID);
		String flow = ThreadHashTable.get(FLOW_ID);
		String step = ThreadHashTable.get(STEP_ID);
		
		if(bp==null && flow==null && step==null)
			return null;
		else
			return String.format("BP%s:F%s:S%s", bp, flow,step);
	}
	
	/**
	 * Stored as "fsid:rootFsid"; a null part is formatted as "null", so this never puts a null
	 * value.
	 */
	public static void setFsid(String fsid,String rootFsid){
		if(fsid!=null){
			fsid = fsid.trim();
		}
		if(rootFsid!=null){
			rootFsid = rootFsid.trim();
		}
		ThreadHashTable.put(PARAM_FSID, String.format("%s:%s", fsid,rootFsid));
	}
	
	public static String getFsid(){
		return ThreadHashTable.get(PARAM_FSID);
	}
	
}
