package com.torrazo.ibolt.commons.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class IBReadINI {

	private String iniPath;
	
	private Hashtable iniEntries;

	// Stands for a "%" that is text, not a reference, until the value is returned.
	private static final String TEXT_PERCENT = "\u0000";
	// constructor
	
	public IBReadINI(String iniFilePath) throws Exception {
		iniPath = iniFilePath;
		loadIniFile();
	}
	
	public String getINIEntry(String key){
		
		String keyArr[] = null;
		String keyToReturn = "";
		String keyValue = "";
		int arrCnt = 0;
		
		// Missing keys yield "", so an unknown key returns an empty string rather than null.
		keyValue = getKeyVal(key).toString();
		if (!keyValue.contains("%")){
			return (keyValue);
		}
		// After splitting on "%", odd indexes are names that were enclosed in percent signs; they
		// are rewrapped so getDetKey can resolve them. A last odd index had no closing sign, so
		// its sign is text.
		keyArr = keyValue.split("%", -1);
		for (arrCnt = 0; arrCnt < keyArr.length; arrCnt++){
			if (arrCnt%2!=0){
				keyArr[arrCnt] = arrCnt < keyArr.length - 1 ? "%" + keyArr[arrCnt] + "%" : TEXT_PERCENT + keyArr[arrCnt];
			}
		}
		
		String[] detKey = getDetKey(keyArr, 0);
		for(String value: detKey){
			keyToReturn = keyToReturn + value;
		}
		
		// Unresolvable references and text signs were marked to stop recursion; they are turned
		// back into "%" here.
		return(keyToReturn.replace(TEXT_PERCENT, "%"));
	}
	
	private String[] getDetKey(String keyArr[], int depth){
		String keyVal = "";
		String key = null;
		String[] parseKeyVal = null;
		int arrCnt = 0;
		
		for (arrCnt = 0; arrCnt < keyArr.length; arrCnt++){
			if (keyArr[arrCnt].contains("%") && keyArr[arrCnt].length() > 1){
				if (arrCnt%2!=0){
					// References resolve to other INI entries; example: a=x, b=%a%/y gives "x/y"
					// for b.
					key = getKeyVal(keyArr[arrCnt].substring(1,keyArr[arrCnt].length()-1));
				}
				// An empty result marks the reference as unresolved by swapping its "%" for the
				// text mark, so it is not expanded again.
				if (key == "" || key==null){
					keyArr[arrCnt] = keyArr[arrCnt].replace("%", TEXT_PERCENT);
				}
				else{
					keyArr[arrCnt] = key;
				}
			}
			if (keyArr[arrCnt] != ""){
				keyVal = keyVal + keyArr[arrCnt].toString();
			}
		}
		
		// A resolved value may itself hold references, so the joined text is split and resolved
		// again until no "%" remains. A chain of references is at most as deep as there are
		// entries, so deeper ones refer to each other and are left as they stand.
		if (keyVal.contains("%") && depth < iniEntries.size()){
			parseKeyVal = keyVal.split("%", -1);
			for ( int cnt=0; cnt < parseKeyVal.length; cnt++){
				if (cnt%2!=0){
					parseKeyVal[cnt] = cnt < parseKeyVal.length - 1 ? "%" + parseKeyVal[cnt] + "%" : TEXT_PERCENT + parseKeyVal[cnt];
				}
			}
			return(getDetKey(parseKeyVal, depth + 1));
		}
		else{
			return keyArr;
		}
		
	}
	
	private String getKeyVal (String keyToSearch){
		String keyVal = null;
		
		try{
			keyVal = iniEntries.get(keyToSearch).toString();
		}catch(Exception e){
			keyVal = "";
		}
		return keyVal;
	}
	
	private void loadIniFile() throws Exception{
		
		BufferedReader iniReader = null;
		String readIniLine = "";
		
		iniEntries = new Hashtable();
		iniReader = new BufferedReader(new InputStreamReader(new FileInputStream(iniPath)));
	
		try {
			while ((readIniLine=iniReader.readLine()) != null){
				// Comment lines and lines without "=" are skipped; the key is split at the first
				// "=" and a repeated key keeps the last value.
				if (readIniLine.startsWith(";")||readIniLine.startsWith("#")||readIniLine.indexOf("=") == -1) {
					continue;
				}
				else{
					iniEntries.put(readIniLine.substring(0, readIniLine.indexOf("=")).trim(), readIniLine.substring(readIniLine.indexOf("=")+1).trim());
				}
			}
		} finally {
			iniReader.close();
		}
	}
	
	public String IBReadIniPath(){
		return iniPath;
	}
}
