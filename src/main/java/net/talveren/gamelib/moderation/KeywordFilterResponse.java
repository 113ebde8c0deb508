package net.talveren.gamelib.moderation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response body, a JSON object whose "entry" object holds the answer.
 */
public class KeywordFilterResponse {
	protected static final String ENTRY = "entry";

	private final String mResponseBody;
	private final JSONObject mEntry;

	protected KeywordFilterResponse(String responseBodyString) throws JSONException {
		mResponseBody = responseBodyString;
		// This throws JSONException when the body is not JSON or lacks an "entry" object. The
		// adapter reports that as an error.
		mEntry = new JSONObject(responseBodyString).getJSONObject(ENTRY);
	}

	public JSONObject getEntry() {
		return mEntry;
	}

	/**
	 * The body as received, from which the response can be built again.
	 */
	@Override
	public String toString() {
		return mResponseBody;
	}
}
