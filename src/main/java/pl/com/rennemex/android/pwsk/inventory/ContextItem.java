/*
 * Holds the document item being edited in one static shared model and writes document items and
 * article locations to the SQLite database. The update methods run on an SQLiteDatabase supplied
 * by the caller, so several writes can share one connection. updateDocumentItemsListByItem merges
 * or moves an item onto the document and, through updateToolLocation, rewrites the article's
 * stored location from the document's location as built by ContextArticleInfo. The inventory mode
 * chooses between counting potential items (any mode but 2) and inserting permanent items not yet
 * found (mode 2).
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

final public class ContextItem
{
  private static final String TAG = "ContextItem";
  /**
   * One instance shared by all callers; clear resets it in place rather than replacing it, so
   * references returned by getDocumentItem stay valid.
   */
  static final DocumentItemModel document_item = new DocumentItemModel();


  static public DocumentItemModel getDocumentItem()
  {
    return document_item;
  }

  static public void clear()
  {
    document_item.clear();
  }

  static public int getItemsCount()
  {
    // Counts the items of the document currently held in ContextDocument.
    return getItemsCount(ContextDocument.getDocument().getPwskRefString());
  }

  static public int getItemsCount(String document_ref)
  {
    int count = 0;
    Database database = Database.getInstance();
    final SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
    final String q = "select * from document_items where doi_document=?";
    try (final Cursor cursor = sqLiteDatabase.rawQuery(q, new String[]{document_ref}))
    {
      // An empty result fails moveToFirst, so no rows gives 0.
      if ((cursor != null) && cursor.moveToFirst())
      {
        count = cursor.getCount();
      }
    }
    return count;
  }

  /**
   * Returns the row count from updateLocation, where 0 means nothing was written. A unique article
   * gets the document's location as its only entry. Any other article keeps its list and gains the
   * document's location only if no entry matches it strictly.
   */
  public static int updateToolLocation(SQLiteDatabase sqLiteDatabase, DocumentModel document, ArticleHeaderModel article_header, ArticleDetailsModel article_details) throws JSONException
  {
    JSONObject document_location = ContextArticleInfo.buildDocumentLocation(document);

    if (article_header.isUnique() && ContextInventory.getInventoryVariant().equalsIgnoreCase("U"))
    {
      long first_branch = 0;
      // get(0) throws JSONException on an empty array, and that exception propagates to the
      // caller.
      if (article_details.getLocation().get(0) != null)
        first_branch = ((JSONObject) article_details.getLocation().get(0)).optLong("ODDZIAL_PK", 0);
      // Under variant "U", a unique article keeps the branch of its current first entry, falling
      // back to the inventory's first branch when that is 0.
      document_location.put("ODDZIAL_PK", first_branch == 0 ? ContextInventory.getFirstBranch() : first_branch);
    }

    JSONArray new_location;
    if (article_header.isUnique())
      new_location = new JSONArray().put(document_location);
    else
      new_location = article_details.getLocation();

    if (!article_header.isUnique())
    {
      boolean found = false;
      for (int s = 0, length = new_location.length(); (s < length && !found); s++)
        found = ContextArticleInfo.isDocumentArticleLocationsEqual(document_location, new_location.getJSONObject(s), false);
      if (!found)
      {
        // The new entry takes the inventory's first branch, replacing whatever
        // buildDocumentLocation put there.
        document_location.put("ODDZIAL_PK", ContextInventory.getFirstBranch());
        new_location.put(document_location);
      }
    }

    article_details.setLocation(new_location);
    return article_details.updateLocation(sqLiteDatabase);
  }

  /**
   * Returns -1 when the document update writes nothing. Otherwise it marks the existing row for
   * this document and article as found, or inserts a new found row, and returns that call's
   * result.
   */
  public static long updateDocumentItemsListByTool(SQLiteDatabase sqLiteDatabase, DocumentModel document, ArticleDetailsModel article_details)
  {
    long pwsk_ref = -1L;

    final String q = "select * from document_items where (doi_document=?) and (doi_article=?)";
    try (final Cursor cursor = sqLiteDatabase.rawQuery(q, new String[]{document.getPwskRefString(), article_details.getPwskRefString()}))
    {
      if (document.update(sqLiteDatabase, true) > 0)
      {
        if ((cursor != null) && cursor.moveToFirst())
        {
          DocumentItemModel document_item = new DocumentItemModel(cursor);
          document_item.setFound(true);
          pwsk_ref = document_item.update(sqLiteDatabase, true);
        }
        else
        {
          DocumentItemModel last_document_item = new DocumentItemModel();
          last_document_item.setDocumentRef(document.getPwskRef());
          last_document_item.setArticleRef(article_details.getPwskRef());
          last_document_item.setFound(true);
          pwsk_ref = last_document_item.insert(sqLiteDatabase, true);
        }
      }
    }

    return pwsk_ref;
  }

  /**
   * Adds one to the quantity of the existing row and returns the update count; with no row it
   * writes nothing and returns 0.
   */
  public static int updateIncreaseDocumentItemQuantity(SQLiteDatabase sqLiteDatabase, DocumentModel document, ArticleDetailsModel article_details)
  {
    int result = 0;
    final String q = "select * from document_items where (doi_document=?) and (doi_article=?)";
    try (final Cursor cursor = sqLiteDatabase.rawQuery(q, new String[]{document.getPwskRefString(), article_details.getPwskRefString()}))
    {
      if ((cursor != null) && cursor.moveToFirst())
      {
        DocumentItemModel document_item = new DocumentItemModel(cursor);
        BigDecimal quantity = document_item.getQuantity();
        document_item.setQuantity(quantity.add(BigDecimal.ONE));

        result = document_item.update(sqLiteDatabase, true);
      }
    }

    return result;
  }

  /**
   * Each failing write throws an Exception carrying error_message, so the caller can abandon the
   * work. An item whose ref is null is skipped without touching the database.
   */
  public static void updateDocumentItemsListByItem(SQLiteDatabase sqLiteDatabase, String error_message, DocumentModel document, DocumentItemModel document_item) throws Exception
  {
    if (document_item.isNullPwskRef())
      return;

    final String q = "select * from document_items where (doi_document=?) and (doi_article=?)";
    try (final Cursor cursor_item = sqLiteDatabase.rawQuery(q, new String[]{document.getPwskRefString(), Long.toString(document_item.getArticleRef())}))
    {
      // If the document already has another row for this article, the incoming values go onto that
      // row and the incoming row is removed, leaving one row per document and article.
      if ((cursor_item != null) && cursor_item.moveToFirst() && !new DocumentItemModel(cursor_item).getPwskRefString().equals(document_item.getPwskRefString()))
      {
        DocumentItemModel last_document_item = new DocumentItemModel(cursor_item);
        last_document_item.setFound(true);
        last_document_item.setStatusRef(document_item.getStatusRef());
        last_document_item.setContractorRef(document_item.getContractorRef());
        last_document_item.setQuantity(document_item.getQuantity());
        last_document_item.setEditUserRef(document_item.getEditUserRef());
        last_document_item.setNote(document_item.getNote());
        // The incoming row is deleted before the surviving row is updated, and either step writing
        // nothing stops the merge with the exception.
        if ((document_item.delete(sqLiteDatabase) == 0))
          throw new Exception(error_message);
        if ((last_document_item.update(sqLiteDatabase, true) == 0))
          throw new Exception(error_message);
      }
      else
      {
        // The joined row supplies both the header (for isUnique) and the details (for the
        // location) of the item's article.
        final String q_article = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where ad_pwsk=?";
        try (final Cursor article_cursor = sqLiteDatabase.rawQuery(q_article, new String[]{Long.toString(document_item.getArticleRef())}))
        {
          if ((article_cursor != null) && article_cursor.moveToFirst())
          {
            ArticleHeaderModel article_header = new ArticleHeaderModel(article_cursor);
            ArticleDetailsModel article_details = new ArticleDetailsModel(article_cursor);
            if (updateToolLocation(sqLiteDatabase, document, article_header, article_details) == 0)
              throw new Exception(error_message);
          }
          else
            throw new Exception(error_message);
        }

        // Setting the document ref moves this item onto the given document.
        document_item.setDocumentRef(document.getPwskRef());
        document_item.setFound(true);
        if ((document_item.update(sqLiteDatabase, true) == 0))
          throw new Exception(error_message);
      }
      // Runs after either branch, so the document is updated on every successful path.
      if ((document.update(sqLiteDatabase, true) == 0))
        throw new Exception(error_message);
    }
  }

  /**
   * Counts the articles in the inventory selection that have at least one location matching the
   * document under the lenient comparison. Mode 2 returns 0 without querying.
   */
  public static int getDocumentItemsPotentialCount(SQLiteDatabase sqLiteDatabase, DocumentModel document)
  {
    int count = 0;

    int mode = ContextInventory.getInventory().getMode();
    if (mode != 2)
    {
      try (final Cursor article_cursor = sqLiteDatabase.rawQuery(ContextInventory.getInventoryArticleSqlSelection(), null))
      {
        JSONObject document_location = ContextArticleInfo.buildDocumentLocation(document);

        if ((article_cursor != null) && article_cursor.moveToFirst())
        {
          do
          {
            JSONArray article_location = new ArticleDetailsModel(article_cursor).getLocation();
            for (int s = 0, length = article_location.length(); (s < length); s++)
            {
              if (ContextArticleInfo.isDocumentArticleLocationsEqual(document_location, article_location.getJSONObject(s), true))
              {
                count++;
                // Stopping at the first matching location counts each article at most once.
                break;
              }
            }
          }
          while (article_cursor.moveToNext());
        }
      }
      catch (Exception e)
      {
        // Any failure is logged and the count reached so far is returned.
        Log.e(TAG, e.getMessage());
      }
    }

    return count;
  }

  /**
   * Only mode 2 does anything. For each article in the inventory selection with a location
   * matching the document, it inserts one permanent item marked not found, stamped with the
   * current user and time, unless the document already has a row for that article.
   */
  public static void updateDocumentItemsListByPermanentTools(SQLiteDatabase sqLiteDatabase, String error_message, DocumentModel document, OnUpdatePermanentItems callback) throws Exception
  {
    int mode = ContextInventory.getInventory().getMode();
    if (mode == 2) // permanent is selected
    {
      StringBuilder sb = new StringBuilder(ContextInventory.getInventoryArticleSqlSelection());

      final String q = sb.toString();
      try (final Cursor article_cursor = sqLiteDatabase.rawQuery(q, null))
      {
        JSONObject document_location = ContextArticleInfo.buildDocumentLocation(document);

        if ((article_cursor != null) && article_cursor.moveToFirst())
        {
          do
          {
            // The callback is optional and receives the header name of each article before it is
            // examined.
            if (callback != null)
            {
              ArticleHeaderModel article = new ArticleHeaderModel(article_cursor);
              callback.onProgress(article.getName());
            }

            ArticleDetailsModel article = new ArticleDetailsModel(article_cursor);
            JSONArray article_location = article.getLocation();
            for (int s = 0, length = article_location.length(); (s < length); s++)
            {
              if (ContextArticleInfo.isDocumentArticleLocationsEqual(document_location, article_location.getJSONObject(s), true))
              {
                if (Database.isEmpty("select * from document_items where (doi_document=?) and (doi_article=?)", new String[]{document.getPwskRefString(), article.getPwskRefString()}))
                {
                  DocumentItemModel document_item = new DocumentItemModel();
                  document_item.setDocumentRef(document.getPwskRef());
                  document_item.setArticleRef(article.getPwskRef());
                  document_item.setPermanent(true);
                  document_item.setFound(false);
                  document_item.setUserRef(ContextUser.getUser().getPwskRef());
                  document_item.setDate(Calendar.getInstance().getTimeInMillis());

                  // A failed insert returns -1 and stops the whole pass with the exception; rows
                  // inserted before it remain.
                  if (document_item.insert(sqLiteDatabase, true) == -1)
                    throw new Exception(error_message);
                }
                // Leaving after the first matching location keeps it to one check and at most one
                // insert per article.
                break;
              }
            }
          }
          while (article_cursor.moveToNext());
        }
      }
    }
  }


  /**
   * Reports progress during updateDocumentItemsListByPermanentTools, once per article read from
   * the cursor.
   */
  public interface OnUpdatePermanentItems
  {
    void onProgress(String name);
  }
}
