// Stand-in for the help-desk SDK's KB category table (not in the bundled SDK), written from the kb repositories: rows kept in memory, each under the root (parent id) it was fetched for.
package com.zoho.desk.asap.kb.localdata;

import android.text.TextUtils;
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy;
import java.util.ArrayList;
import java.util.List;

public class KBCategoryDAO {
    private final List<KBCategoryEntitiy> rows = new ArrayList<>();
    private long lastRowId;

    public synchronized void insertCategories(List<KBCategoryEntitiy> categories) {
        for (KBCategoryEntitiy category : categories) {
            category.setRowId(++lastRowId);
            rows.add(category);
        }
    }

    public synchronized void updateCategories(List<KBCategoryEntitiy> categories) {
        for (KBCategoryEntitiy category : categories) {
            for (int i = 0; i < rows.size(); i++) if (rows.get(i).getRowId() == category.getRowId()) rows.set(i, category);
        }
    }

    public synchronized void deleteCategories(List<KBCategoryEntitiy> categories) {
        rows.removeAll(categories);
    }

    public synchronized List<KBCategoryEntitiy> getCategoriesOfRoot(String rootId) {
        List<KBCategoryEntitiy> found = new ArrayList<>();
        for (KBCategoryEntitiy row : rows) if (TextUtils.equals(rootId, row.getRootCategId())) found.add(row);
        return found;
    }

    /** The rows stored under rootId in the locale (rows without a locale match every locale). */
    public synchronized List<KBCategoryEntitiy> getKBCategories(String rootId, String locale) {
        List<KBCategoryEntitiy> found = new ArrayList<>();
        for (KBCategoryEntitiy row : getCategoriesOfRoot(rootId)) {
            if (row.getLocale() == null || locale == null || row.getLocale().equals(locale)) found.add(row);
        }
        return found;
    }

    public synchronized String getRootCategoryId(String categoryId) {
        for (KBCategoryEntitiy row : rows) if (TextUtils.equals(categoryId, row.getId())) return row.getRootCategoryId();
        return null;
    }

    public synchronized void deleteCategoriesOfRoot(String rootId) {
        rows.removeAll(getCategoriesOfRoot(rootId));
    }

    public synchronized void deleteAllCategories() {
        rows.clear();
    }
}
