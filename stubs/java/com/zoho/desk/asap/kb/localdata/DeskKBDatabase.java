// Stand-in for the help-desk SDK's KB database (not in the bundled SDK; a Room database there), written from the kb repositories: the stored categories and articles in memory.
package com.zoho.desk.asap.kb.localdata;

import android.content.Context;
import com.google.gson.Gson;
import com.zoho.desk.asap.api.response.KBCategory;
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy;
import java.util.List;

public class DeskKBDatabase {
    private static DeskKBDatabase instance;
    public final Gson gson = new Gson();
    private final KBCategoryDAO categoryDAO = new KBCategoryDAO();
    private final KBArticleDAO articleDAO = new KBArticleDAO();
    private final KBAttachmentDAO attachmentDAO = new KBAttachmentDAO();

    public static synchronized DeskKBDatabase getInstance(Context context) {
        if (instance == null) instance = new DeskKBDatabase();
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public KBCategoryDAO deskKBDAO() {
        return categoryDAO;
    }

    public KBArticleDAO kbArticleDAO() {
        return articleDAO;
    }

    /** The attachments stored per article: this stand-in keeps none (they are fetched with the article). */
    public KBAttachmentDAO kbAttachmentDAO() {
        return attachmentDAO;
    }

    public static class KBAttachmentDAO {
        public void deleteAttachments(String articleId) {
        }
    }

    /** Converts the categories fetched under rootId into rows stored under it, added to entities from index. */
    public List<KBCategoryEntitiy> toEntities(String rootId, List<KBCategory> categories, List<KBCategoryEntitiy> entities, int index) {
        for (KBCategory category : categories) {
            KBCategoryEntitiy entity = gson.fromJson(gson.toJson(category), KBCategoryEntitiy.class);
            entity.setRootCategId(rootId);
            entities.add(index++, entity);
        }
        return entities;
    }

    public void clearAllTables() {
        categoryDAO.deleteAllCategories();
        articleDAO.deleteAllData();
    }
}
