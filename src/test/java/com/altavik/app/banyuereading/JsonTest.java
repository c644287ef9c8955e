/*
 * Checks how tools.JSON turns the server's answers into maps and lists. A login answer is posted
 * and parsed, then its code, its data list and one record's fields are checked. Answers that fail
 * or are not JSON must give empty collections rather than throw. The private post helper turns
 * OkHttp's asynchronous callback into a blocking call, and both tests rely on that.
 */
package com.altavik.app.banyuereading;

import com.altavik.app.banyuereading.tools.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** tools.JSON's rules on the server's answers, read as the app's screens read them. */
public class JsonTest extends AppTest {

    private static String post(String path, String key, String value) {
        // A one-element array lets the anonymous callback store the answer. Null means no answer
        // yet, which is what waitUntil below tests.
        final String[] answer = {null};
        OkHttpUtils.post().url("http://203.0.113.10" + path).addParams(key, value).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors are also stored as a non-null string, so the wait ends on failure as well
                // as on success. Only the "error " prefix tells an error apart from a body.
                answer[0] = "error " + e;
            }

            @Override
            public void onResponse(String response, int id) {
                answer[0] = response;
            }
        });
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void aListAnswerGivesRecordsOfTexts() {
        HashMap<String, Object> map = JSON.getRestMapData(post("/app/userLogin?password=654321", "phonenum", "13800000002"));
        assertTrue(String.valueOf(map.get("code")).contains("200"));
        List<HashMap<String, Object>> list = JSON.getResultList(String.valueOf(map.get("data")));
        // JSON.list(map) must give the same records as parsing the data field by hand.
        assertEquals(list, JSON.list(map));
        assertEquals(1, list.size());
        assertEquals("2", (String) list.get(0).get("user_id"));
        // money is parsed as a float from its text form, so the check passes whether the parser
        // stored a number or a string.
        assertEquals(0.5f, Float.valueOf(String.valueOf(list.get(0).get("money"))), 0);
        // The password field must not appear in the record.
        assertNull(list.get(0).get("password"));
    }

    @Test
    public void emptyDataAndTextThatIsNotJsonGiveNothing() {
        HashMap<String, Object> failed = JSON.getResultMap(post("/app/userLogin", "phonenum", "13800000002"));
        assertFalse(String.valueOf(failed.get("code")).contains("200"));
        assertEquals("密码错误", failed.get("message"));
        assertNull(failed.get("data"));
        assertTrue(JSON.list(failed).isEmpty());
        assertTrue(JSON.getResultList("[]").isEmpty());

        // A body that is not JSON, such as a gateway error page, must give an empty map. The code
        // lookup then gives null, and the "200" check fails.
        HashMap<String, Object> notJson = JSON.getResultMap("<html>502 Bad Gateway</html>");
        assertTrue(notJson.isEmpty());
        assertFalse(String.valueOf(notJson.get("code")).contains("200"));
        assertTrue(JSON.list(notJson).isEmpty());
        assertTrue(JSON.getResultList("not found").isEmpty());
    }
}
