// Stand-in for the help-desk SDK's KB article table (not in the bundled SDK), written from the kb repositories: rows kept in memory.
package com.zoho.desk.asap.kb.localdata;

import android.text.TextUtils;
import com.google.gson.Gson;
import com.zoho.desk.asap.kb.entities.KBArticleEntity;
import java.util.ArrayList;
import java.util.List;

public class KBArticleDAO {
    private final List<KBArticleEntity> rows = new ArrayList<>();
    private long lastRowId;
    private static final Gson GSON = new Gson();

    /** A copy of the stored row, as a database query gives (a change to it is kept only through updateArticle). */
    public synchronized KBArticleEntity getArticle(String id, String locale) {
        for (KBArticleEntity row : rows) {
            if (TextUtils.equals(id, row.getId()) && (locale == null || row.getLocale() == null || locale.equals(row.getLocale()))) return GSON.fromJson(GSON.toJson(row), KBArticleEntity.class);
        }
        return null;
    }

    public synchronized void insertArticle(KBArticleEntity article) {
        article.setRowId(++lastRowId);
        rows.add(article);
    }

    public synchronized void updateArticle(KBArticleEntity article) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).getRowId() == article.getRowId()) rows.set(i, article);
    }

    /** Stores each article, replacing the stored row of the same id and locale. */
    public synchronized void saveArticles(List<KBArticleEntity> articles) {
        for (KBArticleEntity article : articles) {
            KBArticleEntity old = getArticle(article.getId(), article.getLocale());
            if (old != null) {
                article.setRowId(old.getRowId());
                updateArticle(article);
            } else {
                insertArticle(article);
            }
        }
    }

    /** Replaces the stored articles of the category by these. */
    public synchronized void saveArticles(String categoryId, List<KBArticleEntity> articles) {
        deleteArticles(categoryId);
        saveArticles(articles);
    }

    public synchronized List<KBArticleEntity> getArticles(String categoryId, String locale) {
        List<KBArticleEntity> found = new ArrayList<>();
        for (KBArticleEntity row : rows) {
            if (TextUtils.equals(categoryId, row.getCategoryId()) && (locale == null || row.getLocale() == null || locale.equals(row.getLocale()))) found.add(row);
        }
        return found;
    }

    public synchronized void deleteArticles(String categoryId) {
        rows.removeAll(getArticles(categoryId, null));
    }

    public synchronized void deleteArticlesOfCategory(String categoryId) {
        deleteArticles(categoryId);
    }

    public synchronized void deleteAllData() {
        rows.clear();
    }
}
