/*
 * Tests the user-restriction response adapter and the two file-backed stores under Robolectric.
 * The adapter must turn a 200 response with the expected JSON into a UserRestriction and report
 * every other case as an error that carries the HTTP status. The restriction store must not write
 * the JSON as readable text, must be readable by a fresh instance, and must be replaced by a later
 * put and emptied by clear. The result store must keep entries in the order they were added,
 * remove an entry that matches by content, and empty on clear.
 */
package net.talveren.gamelib.moderation.internal.filtering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.talveren.gamelib.moderation.KeywordFilterListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user-restriction response and storage, and the stored filtering results. */
@RunWith(RobolectricTestRunner.class)
public class FilteringStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The restriction array sits under entry; getRestrictions joins its items with a bar, so this
     * body reads back as "a|b".
     */
    private static final String BODY = "{\"entry\":{\"restriction\":[\"a\",\"b\"]}}";

    @Test
    public void responseAdapterBuildsTheRestrictionOrReportsTheError() {
        final List<String> heard = new ArrayList<String>();
        UserRestriction.ResponseAdapter adapter = new UserRestriction.ResponseAdapter(new KeywordFilterListener<UserRestriction>() {
            @Override
            public void onSuccess(UserRestriction response) {
                heard.add(response.getRestrictions());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                heard.add("error " + errorCode);
            }
        });

        adapter.onResponse(200, BODY);
        adapter.onResponse(200, "not json");
        adapter.onResponse(200, "{}");
        adapter.onResponse(503, BODY);
        // Read in order: the valid body gives "a|b"; text that is not JSON and JSON without entry
        // both report the 200 status as the error code; a 503 is an error even with a valid body.
        assertEquals(List.of("a|b", "error 200", "error 200", "error 503"), heard);
    }

    @Test
    public void restrictionIsKeptScrambledAndReadBack() throws Exception {
        // Each read uses a new storage instance, so the value has to come from the file, not from
        // a field of the writer.
        new UserRestrictionStorage(context).put(new UserRestriction(BODY));

        File file = context.getFileStreamPath(UserRestrictionStorage.FILE_PATH);
        // The plain key must not appear in the file's bytes, which shows the content is changed
        // before it is written.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("restriction"));
        assertEquals("a|b", new UserRestrictionStorage(context).getUserRestriction().getRestrictions());

        UserRestrictionStorage storage = new UserRestrictionStorage(context);
        // A second put replaces the stored restriction rather than adding to it, so a fresh reader
        // sees only "c".
        storage.put(new UserRestriction("{\"entry\":{\"restriction\":[\"c\"]}}"));
        assertEquals("c", new UserRestrictionStorage(context).getUserRestriction().getRestrictions());

        storage.clear();
        assertNull(storage.getUserRestriction());
        // A new instance also reads null, so clear removes the stored data and not just a cached
        // copy.
        assertNull(new UserRestrictionStorage(context).getUserRestriction());
    }

    @Test
    public void resultsAreAddedRemovedByTimestampAndCleared() throws Exception {
        ResultStorage storage = new ResultStorage(context);
        Result ok = new Result();
        // The timestamp is set by hand so that ng carries a known value for the removal below to
        // match.
        Result ng = new Result(7);
        ng.mJson.put(Result.KEY_TIMESTAMP, 1000L);
        storage.add(ok);
        storage.add(ng);

        // Entries come back in the order they were added: ok first, then ng.
        JSONArray stored = storage.readResults();
        assertEquals(2, stored.length());
        assertEquals("OK", stored.getJSONObject(0).getString(Result.KEY_RESULT));
        assertEquals(7, stored.getJSONObject(1).getInt(Result.KEY_ID));

        // The list holds a copy parsed from ng's JSON text, not the same object, so removal works
        // by matching content; only ok is left.
        storage.removeResults(new JSONArray().put(new JSONObject(ng.toString())));
        assertEquals(1, storage.readResults().length());
        assertEquals("OK", storage.readResults().getJSONObject(0).getString(Result.KEY_RESULT));

        storage.clear();
        // After clear, readResults gives an empty array, not null.
        assertEquals(0, storage.readResults().length());
    }
}
