/*
 * Keeps two separate triples for the running thread, trimmed names and numeric ids held as decimal
 * text, plus one fsid entry, and the getters join each triple into a colon-separated string for
 * log output. Step setters replace only their one slot, so they rely on an earlier setPath for the
 * other two. clearPath empties both triples but leaves the fsid, which only clearFsid removes.
 */
package com.torrazo.ibolt.commons.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the current business process, flow, step and fsid for log output, in a table of the
 * current thread's own, so a set in one thread is not seen by the others.
 */
public class LogContext {

	/**
	 * Names and ids sit under different keys, so the two setPath overloads and the two setStep
	 * overloads never overwrite each other.
	 */
	private static final String BP = "BP";			//Business Process
	private static final String FLOW = "FLOW";
	private static final String STEP = "STEP";
	private static final String BP_ID = "BP_ID";
	private static final String FLOW_ID = "FLOW_ID";
	private static final String STEP_ID = "STEP_ID";
	private static final String PARAM_FSID = "FSID";


	
	/**
	 * A null name is stored as null, and prints as "null" in the path.
	 */
	private static ThreadLocal<Map<String,String>> sThreadValues = ThreadLocal.withInitial(HashMap::new);
	
	/**
	 * Names are trimmed before storing.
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
		
		sThreadValues.get().put(BP, bpName);
		sThreadValues.get().put(FLOW, flowName);	
		sThreadValues.get().put(STEP, stepName);
	}
	
	/**
	 * Ids 3, 7 and 12 are stored as "3", "7" and "12" and later read back by getPathById as
	 * "BP3:F7:S12".
	 */
	public static void setPath(long bpId,long flowId,long stepId){
		sThreadValues.get().put(BP_ID, String.valueOf(bpId));
		sThreadValues.get().put(FLOW_ID, String.valueOf(flowId));	
		sThreadValues.get().put(STEP_ID, String.valueOf(stepId));
	}
	
	public static void clearPath(){
		sThreadValues.get().remove(BP);
		sThreadValues.get().remove(FLOW);	
		sThreadValues.get().remove(STEP);
		sThreadValues.get().remove(BP_ID);
		sThreadValues.get().remove(FLOW_ID);	
		sThreadValues.get().remove(STEP_ID);
	}
	public static void clearFsid(){
		sThreadValues.get().remove(PARAM_FSID);
	}
	
	public static void setStep(String stepName){
		if(stepName!=null){
			stepName = stepName.trim();
		}
		sThreadValues.get().put(STEP, stepName);		
	}
	
	public static void setStep(long stepId){
		sThreadValues.get().put(STEP_ID, String.valueOf(stepId));		
	}
	
	public static String getPathByName(){
		String bp = sThreadValues.get().get(BP);
		String flow = sThreadValues.get().get(FLOW);
		String step = sThreadValues.get().get(STEP);
		
		// Null comes back only when all three are unset; with just a step "Load" set the result is
		// "null:null:Load".
		if(bp==null && flow==null && step==null)
			return null;
		else
			return String.format("%s:%s:%s", bp, flow,step);
	}
	
	public static String getPathById(){
		String bp = sThreadValues.get().get(BP_ID);
		String flow = sThreadValues.get().get(FLOW_ID);
		String step = sThreadValues.get().get(STEP_ID);
		
		if(bp==null && flow==null && step==null)
			return null;
		else
			return String.format("BP%s:F%s:S%s", bp, flow,step);
	}
	
	/**
	 * Both parts are joined even when null, so setFsid(null, null) stores "null:null" and getFsid
	 * then returns that text rather than null.
	 */
	public static void setFsid(String fsid,String rootFsid){
		if(fsid!=null){
			fsid = fsid.trim();
		}
		if(rootFsid!=null){
			rootFsid = rootFsid.trim();
		}
		sThreadValues.get().put(PARAM_FSID, String.format("%s:%s", fsid,rootFsid));
	}
	
	public static String getFsid(){
		return sThreadValues.get().get(PARAM_FSID);
	}
	
}
