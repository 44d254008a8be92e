/*
 * One static map from tag position to Page, shared by every screen in the process.
 */
package io.vada.tamashakadeh.util;

import java.util.HashMap;

/**
 * The gallery page reached for each related tag of the panorama preview, by the tag's position.
 */
public class TagStore {
    public static final Pages items = new Pages();

    public static class Pages {
        private final HashMap<Integer, Page> pages = new HashMap<>();

        public Page get(int position) {
            Page page = pages.get(position);
            // The first request for a position creates its Page, so get never returns null and
            // repeated calls return the same object.
            if (page == null) {
                page = new Page();
                pages.put(position, page);
            }
            return page;
        }
    }

    public static class Page {
        public void setPage(int page) {
        }
    }
}
