package net.talveren.gamelib.moderation.internal.filtering;

import net.talveren.gamelib.moderation.KeywordFilterListener;
import net.talveren.gamelib.moderation.KeywordFilterResponse;
import net.talveren.gamelib.moderation.KeywordFilterResponseAdapter;

import org.json.JSONException;

/**
 * This class has the bind from user restriction response to object
 *
 */
public class UserRestriction extends KeywordFilterResponse {

	private static final String TAG = UserRestriction.class.getSimpleName();
	
	protected static final String RESTRICTION = "restriction";
	
	protected String mRestrictions;
	
	/**
	 * This static class inherit from abstract {@link KeywordFilterResponseAdapter}
	 * The adapter will make all necessary JSON parsing and convert the response
	 * in a KeywordFilterResponse that then will be used for sending the response to final listener
	 *
	 */
	public static class ResponseAdapter extends KeywordFilterResponseAdapter<UserRestriction> {

		public ResponseAdapter(KeywordFilterListener<UserRestriction> listener) {
			super(TAG, listener);
		}
		
		@Override
		protected UserRestriction toKeywordFilterResponse(String responseBodyString) throws JSONException {
			return new UserRestriction(responseBodyString);
		}
		
	}

	/**
	 * The restriction array is flattened into a pipe-separated string, e.g. ["a","b"] becomes a|b.
	 */
	protected UserRestriction(String responseBodyString) throws JSONException {
		super(responseBodyString);
		// optString returns an empty string when the key is absent, so the null check does not
		// catch that case.
		String tempRestriction = getEntry().optString(RESTRICTION);
		if(tempRestriction != null) {
			mRestrictions = tempRestriction.replace("[", "").replace("]", "").replace("\"", "").replace(",", "|"); 
		}
	}
	
	public String getRestrictions() {
		return mRestrictions;
	}
	
}
