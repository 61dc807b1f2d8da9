/*
 * Turns the location list stored on an article (a JSON array of objects keyed by ODDZIAL_PK,
 * KONT_PK, LOKALIZACJA_PK, MIEJSCE_PK, ZLECENIE_PK and MPK_PK) into display text, and compares it
 * with the location of the current document. buildDocumentLocation builds a JSON object of the
 * same shape from a DocumentModel, so isDocumentArticleLocationsEqual can compare the two key by
 * key. checkLocationsDocumentAgainstArticle combines both and uses getArticleLocationTitle as its
 * failure message. Every method except buildDocumentLocation's field reads branches on the
 * inventory variant held by ContextInventory, so results depend on that shared state at call time.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.BranchModel;
import pl.com.rennemex.android.pwsk.inventory.model.ContractorModel;
import pl.com.rennemex.android.pwsk.inventory.model.CostCenterModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;
import pl.com.rennemex.android.pwsk.inventory.model.LocationModel;
import pl.com.rennemex.android.pwsk.inventory.model.OrderModel;
import pl.com.rennemex.android.pwsk.inventory.model.PlaceModel;

final public class ContextArticleInfo
{

  /**
   * Picks the text by array size: none gives the empty-location string, more than one gives the
   * multi-location string, and exactly one is formatted according to the inventory variant.
   */
  static public String getArticleLocationTitle(Context context, ArticleDetailsModel article_details)
  {
    String info_text;
    // Kept as the fallback text for the empty case and for a single entry with no localization
    // under variants other than "U" and "M".
    String location_ref = context.getString(R.string.location_empty);

    JSONArray a = article_details.getLocation();
    int size = a.length();
    switch (size)
    {
      case 0:
      {
        info_text = location_ref;
        break;
      }
      case 1:
      {
        try
        {
          String inventory_variant = ContextInventory.getInventoryVariant();

          JSONObject jo = (JSONObject) a.get(0);
          // A missing key reads as 0, and 0 means "not set" for every reference below.
          long branch_ref = jo.optLong("ODDZIAL_PK", 0);
          long contractor_ref = jo.optLong("KONT_PK", 0);
          long localization_ref = jo.optLong("LOKALIZACJA_PK", 0);

          if (inventory_variant.equalsIgnoreCase("U")) // Tool
          {
            if (localization_ref == 0)
            {
              info_text = context.getString(R.string.location_nothing_on_store);
            }
            else
            {
              // Without a contractor the text is only branch/location, and the place, order and
              // cost center keys are not read.
              if (contractor_ref == 0)
                info_text = new BranchModel(branch_ref) + "/" + new LocationModel(localization_ref);
              else
              {
                long place_ref = jo.optLong("MIEJSCE_PK", 0);
                long order_ref = jo.optLong("ZLECENIE_PK", 0);
                long cost_center_ref = jo.optLong("MPK_PK", 0);

                info_text = new BranchModel(branch_ref) + "/" + new ContractorModel(contractor_ref);
                // Each optional segment is added only when its lookup table has rows, so the
                // number of "/" parts follows the data loaded on the device. For example, with
                // locations and places filled but orders and cost_centers empty, and MIEJSCE_PK of
                // 0, the text reads branch/contractor/location/… .
                if (!Database.isEmpty("select * from locations", null))
                  info_text += "/" + new LocationModel(localization_ref);
                if (!Database.isEmpty("select * from places", null))
                {
                  // The ellipsis keeps the segment's position when the table exists but this entry
                  // has no reference.
                  String place_ref_text = "…";
                  if (place_ref != 0)
                    place_ref_text = new PlaceModel(place_ref).toString();
                  info_text += "/" + place_ref_text;
                }
                if (!Database.isEmpty("select * from orders", null))
                {
                  String order_ref_text = "…";
                  if (order_ref != 0)
                    order_ref_text = new OrderModel(order_ref).toString();
                  info_text += "/" + order_ref_text;
                }
                if (!Database.isEmpty("select * from cost_centers", null))
                {
                  String cost_center_ref_text = "…";
                  if (cost_center_ref != 0)
                    cost_center_ref_text = new CostCenterModel(cost_center_ref).toString();

                  info_text += "/" + cost_center_ref_text;
                }
              }
            }
            break;
          }
          if (inventory_variant.equalsIgnoreCase("M"))
          {
            if (localization_ref == 0)
              info_text = context.getString(R.string.location_nothing_on_store);
            else
              info_text = (contractor_ref == 0 ? "" : new ContractorModel(contractor_ref) + "/") + new BranchModel(branch_ref) + "/" + new LocationModel(localization_ref);
            break;
          }
          if (localization_ref == 0)
            info_text = location_ref;
          else
            info_text = new LocationModel(localization_ref).toString();
          break;
        }
        catch (JSONException e)
        {
          // A first element that is not a JSONObject, or a failing get, shows as an empty location
          // rather than propagating.
          info_text = context.getString(R.string.location_empty);
          break;
        }
      }
      // Only reached for sizes of two or more, because every path in case 1 ends with break.
      default:
      {
        info_text = context.getString(R.string.location_multi);
      }
    }
    return info_text;
  }


  /**
   * ODDZIAL_PK is filled from the first branch only under variant "M", and is 0 otherwise. Callers
   * such as updateToolLocation overwrite it when they need a branch.
   */
  public static JSONObject buildDocumentLocation(DocumentModel document)
  {
    try
    {
      return new JSONObject().
          put("ODDZIAL_PK", ContextInventory.getInventoryVariant().equalsIgnoreCase("M") ? ContextInventory.getFirstBranch() : 0L).
          put("KONT_PK", document.getContractorRef()).
          put("LOKALIZACJA_PK", document.getLocationRef()).
          put("MIEJSCE_PK", document.getPlaceRef()).
          put("ZLECENIE_PK", document.getOrderRef()).
          put("MPK_PK", document.getCostCenterRef());
    }
    catch (JSONException e)
    {
      // Only a failing put lands here; the caller then gets an object with no keys, so every
      // optLong in the comparison reads 0.
      return new JSONObject();
    }
  }

  /**
   * The document location is the first argument and the article location the second, and the order
   * matters because some checks look only at the article side. With empty_accepted, a 0 on either
   * side counts as a match for that field. For example, document LOKALIZACJA_PK 0 against article
   * 7 matches when it is true, but not when it is false.
   */
  public static boolean isDocumentArticleLocationsEqual(JSONObject document_location, JSONObject article_location, boolean empty_accepted)
  {
    boolean location = false;

    long first_branch_ref = document_location.optLong("ODDZIAL_PK", 0);
    long first_contractor_ref = document_location.optLong("KONT_PK", 0);
    long first_localization_ref = document_location.optLong("LOKALIZACJA_PK", 0);
    long first_place_ref = document_location.optLong("MIEJSCE_PK", 0);
    long first_order_ref = document_location.optLong("ZLECENIE_PK", 0);
    long first_cost_center_ref = document_location.optLong("MPK_PK", 0);

    long second_branch_ref = article_location.optLong("ODDZIAL_PK", 0);
    long second_contractor_ref = article_location.optLong("KONT_PK", 0);
    long second_localization_ref = article_location.optLong("LOKALIZACJA_PK", 0);
    long second_place_ref = article_location.optLong("MIEJSCE_PK", 0);
    long second_order_ref = article_location.optLong("ZLECENIE_PK", 0);
    long second_cost_center_ref = article_location.optLong("MPK_PK", 0);

    if (ContextInventory.getInventoryVariant().equalsIgnoreCase("M"))
    {
      // Variant "M" requires equal branches, an article entry without a contractor and with a
      // localization, and then compares only the localization.
      if ((first_branch_ref == second_branch_ref) && (second_contractor_ref == 0) && (second_localization_ref != 0))
        if  (first_localization_ref == second_localization_ref || (empty_accepted && (first_localization_ref == 0 || second_localization_ref == 0)))
          location = true;
    }
    else
    {
      if (ContextInventory.getInventoryVariant().equalsIgnoreCase("U")) // Tool
      {
        // Variant "U" accepts any article branch from the inventory's branch list instead of
        // requiring equality. It needs equal contractors and a set article localization, then
        // compares localization, place, order and cost center under the same empty rule.
        if ((ContextInventory.getListOfBranches().contains(second_branch_ref)) && (first_contractor_ref == second_contractor_ref) && (second_localization_ref != 0))
          if  ((first_localization_ref == second_localization_ref || (empty_accepted && (first_localization_ref == 0 || second_localization_ref == 0))) &&
               (first_place_ref == second_place_ref || (empty_accepted && (first_place_ref == 0 || second_place_ref == 0))) &&
               (first_order_ref == second_order_ref || (empty_accepted && (first_order_ref == 0 || second_order_ref == 0))) &&
               (first_cost_center_ref == second_cost_center_ref || (empty_accepted && (first_cost_center_ref == 0 || second_cost_center_ref == 0))))
            location = true;
      }
      else
      {
        // Any other variant compares localization strictly, even when empty_accepted is set, and
        // compares cost center with the empty rule; branch, contractor, place and order are
        // ignored.
        if ((first_localization_ref == second_localization_ref) && (first_cost_center_ref == second_cost_center_ref || (empty_accepted && (first_cost_center_ref == 0 || second_cost_center_ref == 0))))
          location = true;
      }
    }

    return location;
  }

  /**
   * Returns null when the document's location fits the article, or otherwise the message to show.
   */
  static public String checkLocationsDocumentAgainstArticle(Context context, ArticleDetailsModel article_details)
  {
    String check_failed_text = null;

    JSONArray article_location = article_details.getLocation();
    // The document comes from ContextDocument, so it must be set before this is called.
    JSONObject document_location = buildDocumentLocation(ContextDocument.getDocument());
    int size = article_location.length();
    try
    {
      switch (size)
      {
        case 0:
        {
          check_failed_text = context.getString(R.string.location_empty);
          break;
        }
        case 1:
        {
          // Comparison is lenient here, so fields left 0 on either side do not fail the check.
          if (!isDocumentArticleLocationsEqual(document_location, (JSONObject) article_location.get(0), true))
          {
            check_failed_text = getArticleLocationTitle(context, article_details);
          }
          break;
        }
        default:
        {
          boolean found = false;
          // Under variant "I" the loop is skipped, so found stays false and more than one entry
          // always fails with the multi-location message.
          if (!ContextInventory.getInventoryVariant().equalsIgnoreCase("I"))
          {
            for (int s = 0; s < size; s++)
            {
              if (isDocumentArticleLocationsEqual(document_location, (JSONObject) article_location.get(s), true))
              {
                found = true;
                break;
              }
            }
          }
          if (!found)
            check_failed_text = context.getString(R.string.location_multi);
        }
      }
    }
    catch (JSONException e)
    {
      // nothing to do
    }

    // A JSONException leaves the value set so far, usually null, which callers read as a passed
    // check.
    return check_failed_text;
  }

}
