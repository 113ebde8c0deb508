package hk.com.cyrolia.funtownsdk;

/**
 * The "cs" signatures of the publisher's API: md5 of the arguments joined in order, timestamp
 * last.
 */
class MobileApiSigner {

    static String buildMobileApiSignature(String gameType, String userId, String password, String uid,
                                          String type, String gameData, long timestamp) {
        // The values are joined with no separators, so the order of the arguments must match the
        // server's. A null becomes "null".
        return CryptoUtil.md5Hex(gameType + userId + password + uid + type + gameData + timestamp);
    }

    static String buildUserEnquirySignature(String uid, String server, String platform, String gameVersion,
                                            long timestamp) {
        // For example, uid, "s1", "Android", "1.0" and ts are hashed as uid + "s1Android1.0" + ts.
        return CryptoUtil.md5Hex(uid + server + platform + gameVersion + timestamp);
    }
}
