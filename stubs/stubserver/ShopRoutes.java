/* Stand-in server (README): the paths of one part of the app, computed from the Store. */
package stubserver;

import java.util.Map;

final class ShopRoutes {

    private ShopRoutes() {
    }

    static void register(Map<String, Route> routes) {
    }
}
