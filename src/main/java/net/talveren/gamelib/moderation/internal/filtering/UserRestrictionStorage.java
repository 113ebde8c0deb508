/*
 * Persists one UserRestriction in an app-private file, passed through AuthCipher.scramble, and
 * keeps the last one written or read in memory. put writes the file and refreshes the cache,
 * getUserRestriction serves the cache or loads it from the file, and clear drops both; all three
 * are synchronized on the instance.
 */
package net.talveren.gamelib.moderation.internal.filtering;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talveren.gamelib.core.internal.crypto.AuthCipher;
import net.talveren.gamelib.moderation.internal.IOUtils;

import org.json.JSONException;

public class UserRestrictionStorage {
	protected static final String FILE_PATH = "restriction.dat";
	protected static final String TEMP_FILE_PATH = "restriction.tmp";
	private Context mContext;
	private UserRestriction mUserRestriction;
	
	public UserRestrictionStorage(Context context) {
		mContext = context;
	}
	
	
	public synchronized void initialize() {
	}
	
	
	public synchronized void put(UserRestriction userRestriction) {
		File oldFile = mContext.getFileStreamPath(FILE_PATH);
		boolean isOldExist = oldFile.exists();
		
		String targetFilePath;
		// When a file already exists, the new content goes to a temporary file that is then
		// renamed over it.
		if(isOldExist) {
			targetFilePath = TEMP_FILE_PATH;
		} else {
			targetFilePath = FILE_PATH;
		}
		
		FileOutputStream fos = null;
		try {
			fos = mContext.openFileOutput(targetFilePath, Context.MODE_PRIVATE);
			String rawStrings = fileStringOf(userRestriction);
			// A null restriction gives no string, so the target file is left empty and the cache
			// becomes null.
			if(rawStrings  != null) {
				fos.write(rawStrings.getBytes());
			}
			if(isOldExist) {
				File tempFile = mContext.getFileStreamPath(TEMP_FILE_PATH);
				tempFile.renameTo(oldFile);
				tempFile.delete();
			}
			// Reached only when nothing above threw IOException, so a failed write keeps the
			// previous cache.
			mUserRestriction = userRestriction;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
    
    protected String fileStringOf(UserRestriction restriction) {
		String encrypted = null;
		if(restriction != null) {
			String rawStrings = restriction.toString();
			encrypted = AuthCipher.scramble(rawStrings);
		 }
		return encrypted;
	}
	
	protected UserRestriction fromFileString(String encrypted) throws JSONException {
		UserRestriction item = null;
		if(encrypted != null) {
			// Descrambles first, then parses the text as a restriction response.
			item = new UserRestriction(AuthCipher.descramble(encrypted));
		}
		return item;
	}
	
	
	public synchronized UserRestriction getUserRestriction() {
		UserRestriction userRestriction = null;
		if(mUserRestriction != null) {
			userRestriction = mUserRestriction;
		} else {
			String encrypted = readUserRestriction();
			if(encrypted != null) {
				try {
					// Parsing can throw JSONException; then null is returned, nothing is cached,
					// and the next call reads the file again.
					userRestriction = fromFileString(encrypted);
					mUserRestriction = userRestriction;
				} catch (JSONException e) {
				    e.printStackTrace();
				}
				
			}
		}
		return userRestriction;
	}
	
	
	String readUserRestriction() {
		String encryptedString =null;
		
		// Returns null when the file is missing or reading it fails.
		if (mContext.getFileStreamPath(FILE_PATH).exists()) {
			FileInputStream fis = null;
			try{
				fis = mContext.openFileInput(FILE_PATH);
				byte[] resultBytes = new byte[fis.available()];
				fis.read(resultBytes);
				encryptedString = new String(resultBytes);
			}catch (IOException e) {
				e.printStackTrace();
			}finally {
				IOUtils.closeQuietly(fis);
			}
		}
		
		return encryptedString;
	}
	
	/**
	 * Deletes the file and the cached restriction.
	 */
	public synchronized void clear() {
		File file = mContext.getFileStreamPath(FILE_PATH);
		if(file.exists()){
			file.delete();
		}
		mUserRestriction = null;
	}
}
