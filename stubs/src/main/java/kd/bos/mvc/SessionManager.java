// Stand-in for the Kingdee Cosmic platform class kd.bos.mvc.SessionManager.
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.StandInPageCache;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new HashMap<>();
    private final Map<String, IPageCache> pageCaches = new HashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The page cache of a page; a page not seen yet gets an empty one. */
    public IPageCache getPageCache(String pageId) {
        return pageCaches.computeIfAbsent(pageId, id -> new StandInPageCache());
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    /** Called by the stand-in view when it is created. */
    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    /** Host set-up: forget all pages. */
    public void clear() {
        views.clear();
        pageCaches.clear();
    }
}
