/*
 * Keeps a list of Result records as one JSON array in an app-private file. Each change reads the
 * whole array, edits it in memory and writes it back, and the public methods are synchronized on
 * the instance so these read-modify-write cycles don't interleave within it.
 */
package net.talveren.gamelib.moderation.internal.filtering;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talveren.gamelib.moderation.internal.IOUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultStorage {
    protected static final String FILE_PATH = "commit_list.dat";
	private Context mContext;
	public ResultStorage(Context context) {
		mContext = context;
	}
	public synchronized void add(Result result) {
		if(result != null) {
			JSONArray list = readResults();
			try {
				JSONObject json= new JSONObject(result.toString());
				list.put(json);
				
				writeResults(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public synchronized JSONArray readResults() {
		JSONArray results = null;
		// A missing file yields an empty array; an empty, unreadable or unparsable file also ends
		// as an empty array through the null check below, so callers always get a non-null
		// JSONArray.
		if(mContext.getFileStreamPath(FILE_PATH).exists()){
			
			FileInputStream fis = null;
			try {
				fis = mContext.openFileInput(FILE_PATH);
				int size = fis.available();
				if(size > 0){
					byte[] resultBytes = new byte[size];
					fis.read(resultBytes);
					results = new JSONArray((new String(resultBytes)));
				}	
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(fis);
			}
		} else {
			// create empty array if file storage does not exist
			results = new JSONArray();
		}
		
		if(results == null) {
			results = new JSONArray();
		}
		return results;
	}
	
	/**
	 * Not synchronized itself; add and removeResults call it while holding the instance lock.
	 * MODE_PRIVATE replaces the file's contents instead of appending.
	 */
	void writeResults(JSONArray results) {
		if (results != null) {
			FileOutputStream fos = null;
			try {
				fos = mContext.openFileOutput(FILE_PATH, Context.MODE_PRIVATE);
				fos.write(results.toString().getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(fos);
			}
		}
	}
	
	/**
	 * Entries are matched by their whole JSON, so a stored result sharing a second with one in
	 * results stays.
	 */
	public synchronized void removeResults(JSONArray results) {
		JSONArray oldExistedResults = readResults();
		JSONArray newExistedResults = new JSONArray();
		int oldExistedResultCounter = oldExistedResults.length();
		int resultCounter = 0;
		for(int i = 0; i < oldExistedResultCounter; i++) {
			try {
				// An entry that isn't an object or has no timestamp throws here and is left out of
				// the rewritten file.
				JSONObject existedResult = oldExistedResults.getJSONObject(i); 
				String existedTimestamp = existedResult.getString(Result.KEY_TIMESTAMP);
				boolean isExisted = false;
				resultCounter = results.length();
				for(int j = 0; j < resultCounter; j++) {
					if(results.getJSONObject(j).toString().equals(existedResult.toString())) {
						isExisted = true;
						break;
					}
				}
				if(!isExisted) {
					newExistedResults.put(existedResult);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The file is rewritten even when nothing matched.
		writeResults(newExistedResults);
	}
	
	public synchronized void clear() {
		File file = mContext.getFileStreamPath(FILE_PATH);
		if(file.exists()){
			// After deletion readResults returns an empty array.
			file.delete();
		}
	}
}
