/*
 * Stand-in server (README): the image files that the store's records name, each the one plain
 * placeholder image, or the picture uploaded to that path (table uploads); a path that no record
 * names is not found.
 */
package stubserver;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

final class Images {

    private static final String[] TABLES = {"users", "books", "book_classes", "banners", "news", "shop_goods", "shop_classes"};

    private Images() {
    }

    static byte[] find(String path) throws IOException {
        if (!path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
            return null;
        }
        JSONObject upload = Store.find("uploads", "path", path);
        if (upload != null) {
            return java.util.Base64.getDecoder().decode(upload.optString("data"));
        }
        for (String table : TABLES) {
            List<JSONObject> records = Store.table(table);
            synchronized (Store.class) {
                for (JSONObject record : records) {
                    if (record.toString().replace("\\/", "/").contains(path.replaceFirst("^/+", ""))) {
                        try (InputStream in = Images.class.getResourceAsStream("data/placeholder.png")) {
                            return StubServer.read(in);
                        }
                    }
                }
            }
        }
        return null;
    }
}
