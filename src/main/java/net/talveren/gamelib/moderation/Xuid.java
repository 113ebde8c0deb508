/*
 * Immutable pair of a user id and an application id, set in the constructor and only read
 * afterwards.
 */
package net.talveren.gamelib.moderation;

/**
 * A user's id within an application.
 */
public class Xuid {
	private final String mUserId;
	private final String mApplicationId;

	public Xuid(String userId, String applicationId) {
		mUserId = userId;
		mApplicationId = applicationId;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getApplicationId() {
		return mApplicationId;
	}
}
