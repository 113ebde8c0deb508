package net.talveren.gamelib.moderation.internal;

/**
 * Class which defines the constants used for setting.
 *
 */
public class SettingConsts {
	
	/** prevent instantiation */
	protected SettingConsts() {
		
	}
	
	/**
	 * These are key names for settings lookups, not the values themselves.
	 */
	public static final String SERVER_URL_SUFFIX = "serverUrlSuffix";
	public static final String SERVER_URL = "serverUrl";
	
	public static final String IS_TEST_USER = "isTestUser";
	
	public static final String POLICY = "policy";
}
