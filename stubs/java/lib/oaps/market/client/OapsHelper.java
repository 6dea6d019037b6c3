/*
 * Stand-in for the app market's client library (oaps), an outside program that is not available
 * here. There is no market to download apps from: a request must name an oaps:// path and carry
 * extras to pass the check, and a download request ("apps": the packages to fetch) is answered
 * with index 1 and every asked package listed as failed ("apps", with empty "names").
 */
package lib.oaps.market.client;

import android.content.Context;
import android.os.Bundle;

import app.bundle.index.IndexedBundleHolder;
import app.bundle.store.NamedBundleHolder;

import java.util.ArrayList;

public class OapsHelper {
    private final Context context;

    public OapsHelper(Context context, String skey, String origin, boolean strict) {
        this.context = context;
    }

    public boolean checkRequest(NamedBundleHolder request) {
        return request != null && request.getName() != null && request.getName().startsWith("oaps://")
                && request.getExtras() != null;
    }

    public IndexedBundleHolder execute(NamedBundleHolder request) {
        if (!checkRequest(request)) {
            return null;
        }
        ArrayList<String> apps = request.getExtras().getStringArrayList("apps");
        ArrayList<String> failed = apps == null ? new ArrayList<>() : new ArrayList<>(apps);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < failed.size(); i++) {
            names.add("");
        }
        Bundle extras = new Bundle();
        extras.putSerializable("apps", failed);
        extras.putSerializable("names", names);
        IndexedBundleHolder response = new IndexedBundleHolder();
        response.setIndex(1);
        response.setExtras(extras);
        return response;
    }
}
