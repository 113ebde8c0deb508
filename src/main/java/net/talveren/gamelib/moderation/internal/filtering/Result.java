/*
 * Builds the JSON record of one filtering outcome: the no-argument constructor marks it OK, the id
 * constructor marks it NG and stores the id, and both stamp the current time in seconds.
 * ResultStorage stores these records through their toString output.
 */
package net.talveren.gamelib.moderation.internal.filtering;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
	
	protected static final String KEY_TIMESTAMP = "timestamp";
	protected static final String KEY_RESULT = "result";
    protected static final String KEY_ID = "id";
	
	protected static final String RESULT_OK = "OK";
	protected static final String RESULT_NG = "NG";
	private static final long DENOMINATOR_TO_SEC = 1000;
	
	protected JSONObject mJson;
	
	public Result() throws JSONException {
		init(RESULT_OK);
	}
	
	public Result(int id) throws JSONException {
		init(RESULT_NG);
		mJson.put(KEY_ID, id);
	}
	
	protected void init(String result) throws JSONException {
		mJson = new JSONObject();
		mJson.put(KEY_TIMESTAMP, getCurrentTimestamp());
		mJson.put(KEY_RESULT, result);
	}
	
	String getTimestamp() {
		String timestamp = null;
		try {
			timestamp = mJson.getString(KEY_TIMESTAMP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timestamp;
	}
	
	@Override
	public String toString() {
		return mJson.toString();
	}
	
	public static long getCurrentTimestamp() {
		// Whole seconds since the epoch; for example 1500 ms gives 1, since the division
		// truncates.
		return System.currentTimeMillis() / DENOMINATOR_TO_SEC;
	}
	
	public static long extractTimestamp(JSONObject jsonObject) throws JSONException {
		return jsonObject.getLong(KEY_TIMESTAMP);
	}
	
}
