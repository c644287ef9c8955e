/* Stand-in server (README): one path's answer, a JSONObject, a page (text) or the bytes of a file. */
package stubserver;

public interface Route {
    Object handle(Request request) throws Exception;
}
