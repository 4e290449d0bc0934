/*
 * Walks a directory tree and collects a JSON record (name, path, length, lastModifyTime) for every
 * file whose name ends with fileExt. It then returns one page of those records, newest first.
 * searchPath and fileExt must be set before search, and search must run before getResult.
 */
package com.renvovia.plugins.picture;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSearcher {	
	private List<JSONObject> _resultList = new ArrayList<JSONObject>();		
	public String searchPath;	
	public String fileExt;
	public JSONArray resultArray = new JSONArray();
	/**
	 * Any exception is printed and swallowed, so whatever records were collected up to that point
	 * are kept.
	 */
	public void search() {	
		try{
			searchFile(searchPath,fileExt);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}	

	public void searchFile(String searchPath, String fileExt)
			throws JSONException {
		File file = new File(searchPath);
		if (!file.exists()) {
			return;
		}

		File[] files = file.listFiles();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				if (file.isDirectory()) {
					searchFile(file.getPath(), fileExt);
				} else {
					// endsWith is case sensitive, so with ".jpg" a file named A.JPG is skipped.
					if (file.getName().endsWith(fileExt)) {
						JSONObject obj = new JSONObject();
						obj.put("name", file.getName());
						obj.put("path", file.getPath());
						obj.put("length",file.length());
						obj.put("lastModifyTime", file.lastModified());
						_resultList.add(obj);
					}
				}
			}
		}
	}

	public JSONArray getResult(int pidx,int pageSize) throws JSONException {
		// An ascending sort followed by reverse gives newest first.
		Collections.sort(_resultList, new SortByLastModifyTime());
		Collections.reverse(_resultList);
		for (JSONObject file : _resultList) {
			resultArray.put(file);
		}
		if (resultArray.length() == 0) {
			return resultArray;
		}
		
		if(pidx <= 0){
			pidx = 1;
		}
		if(pageSize <= 0){
			pageSize = 18;
		}
		
		JSONArray returnArray = new JSONArray();
		int totalSize = resultArray.length();
		for(int i = 0 ;i<totalSize;i++) {			
			// Page pidx covers indices (pidx-1)*pageSize through pidx*pageSize-1. For example,
			// pidx 2 with pageSize 18 takes indices 18 to 35, and the loop breaks at 35.
			if(i >= (pidx-1)*pageSize  && i < pidx*pageSize){
				returnArray.put(resultArray.get(i));
			}
			if (i >= pidx*pageSize - 1)
				break;			
		}
		return returnArray;
	}	
}
