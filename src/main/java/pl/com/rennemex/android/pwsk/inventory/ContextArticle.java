/*
 * Holds the article card being edited as one shared header and one shared details object. It also
 * provides spannable label builders, article-list filter settings stored in shared preferences,
 * and uniqueness validators for article fields. Each validator clears the field's error and checks
 * only visible, non-empty fields. A value equal to the current card's own value passes; otherwise
 * it fails if any article_details row already holds that value. The result is true when the field
 * ends with no error.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;

public final class ContextArticle {

    private static final String TAG = ContextArticle.class.getSimpleName();

    /**
     * These are created once and never replaced, so screens share the same card through the
     * getters and its state persists until overwritten.
     */
    private static final ArticleHeaderModel articleCardHeader = new ArticleHeaderModel();
    private static final ArticleDetailsModel articleCardDetails = new ArticleDetailsModel();

    public static ArticleHeaderModel getArticleCardHeader() {
        return articleCardHeader;
    }

    public static ArticleDetailsModel getArticleCardDetails() {
        return articleCardDetails;
    }

    /**
     * Builds "label: name", with the name coloured in the default text colour; a null name yields
     * just "label: ".
     */
    public static SpannableStringBuilder getLocationNameSpannable(Context context, final String locationName) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(context.getString(R.string.document_i_location_label));
        ssb.append(": ");
        ssb.append((locationName == null ? "" : locationName),
                new ForegroundColorSpan(ContextCompat.getColor(context, pl.com.rennemex.android.pwsk.R.color.pwsk_color_text_default)),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return ssb;
    }

    /**
     * The type text starts as the non-unique or unique label, and "/" plus the serial label is
     * appended for serial articles, giving for example unique/serial. Null is returned only when
     * that text is empty. The prefix label depends on whether the article is a tool kit.
     */
    public static SpannableStringBuilder getArticleTypeSpannable(Context context, final ArticleHeaderModel ah) {
        String name = context.getString(R.string.tool_card_type_non_unique_label);
        if (ah.isUnique()) {
            name = context.getString(R.string.tool_card_type_unique_label);
        }
        if (ah.isSerial()) {
            name = name + (name.isEmpty() ? "" : "/")
                    + context.getString(R.string.tool_card_type_serial_label);
        }
        if (name.isEmpty())
            return null;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(context.getString(ah.isToolKit()
                ? R.string.tool_card_attr_kit_label
                : R.string.tool_card_attr_label)
        );
        ssb.append(": ");
        ssb.append(name,
                new ForegroundColorSpan(ContextCompat.getColor(context, pl.com.rennemex.android.pwsk.R.color.pwsk_color_text_default)),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return ssb;
    }

    /**
     * The filter settings use fixed preference keys and asynchronous apply(); the getters default
     * to -1, an empty string and false.
     */
    public static void setArticleFilterCode(Context context, int code) {
        PwskUtils.getPreference(context).edit()
                .putInt("article.filter.code", code)
                .apply();
    }

    public static int getArticleFilterCode(Context context) {
        return PwskUtils.getPreference(context).getInt("article.filter.code", -1);
    }

    public static void setArticleFilter(Context context, String filter) {
        PwskUtils.getPreference(context).edit()
                .putString("article.filter", filter)
                .apply();
    }

    public static String getArticleFilter(Context context) {
        return PwskUtils.getPreference(context).getString("article.filter", "");
    }

    public static void setArticleSerialListWithFilter(Context context, boolean withFilter) {
        PwskUtils.getPreference(context).edit()
                .putBoolean("article.serial.with.filter", withFilter)
                .apply();
    }

    public static boolean isArticleSerialListWithFilter(Context context) {
        return PwskUtils.getPreference(context).getBoolean("article.serial.with.filter", false);
    }

    /**
     * Matching the card's own UHF code passes, so re-saving an existing article does not report
     * itself as a duplicate.
     */
    public static boolean isRFIDCorrect(TextInputLayout til, TextInputEditText tie, final String error) {
        til.setError(null);
        if (til.getVisibility() == View.VISIBLE) {
            String text = PwskUtils.toText(tie.getText());
            if (!text.isEmpty())
                if (!ContextArticle.getArticleCardDetails().getUhfCode().equals(text))
                    if (!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from article_details where ad_uhf_code=?", new String[]{text}))
                        til.setError(error);
        }
        return til.getError() == null;
    }

    public static boolean isBarcodeCorrect(TextInputLayout til, TextInputEditText tie, final String error) {
        til.setError(null);
        if (til.getVisibility() == View.VISIBLE) {
            // The barcode is uppercased before both comparisons, so lowercase input matches a
            // stored uppercase code.
            String text = PwskUtils.toText(tie.getText()).toUpperCase();
            if (!text.isEmpty())
                if (!ContextArticle.getArticleCardDetails().getBarcode().equals(text))
                    if (!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from article_details where ad_barcode=?", new String[]{text}))
                        til.setError(error);
        }
        return til.getError() == null;
    }

    /**
     * Inventory numbers must be unique across all article details.
     */
    public static boolean isInventoryNumberCorrect(TextInputLayout til, TextInputEditText tie, final String error) {
        til.setError(null);
        if (til.getVisibility() == View.VISIBLE) {
            String text = PwskUtils.toText(tie.getText());
            if (!text.isEmpty())
                if (!ContextArticle.getArticleCardDetails().getInventoryNumber().equals(text))
                    if (!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from article_details where ad_inv_number=?", new String[]{text}))
                        til.setError(error);
        }
        return til.getError() == null;
    }

    /**
     * Serial uniqueness is scoped to the current article header, so the same serial under another
     * header passes.
     */
    public static boolean isSerialNumberCorrect(TextInputLayout til, TextInputEditText tie, final String error) {
        til.setError(null);
        if (til.getVisibility() == View.VISIBLE) {
            String text = PwskUtils.toText(tie.getText());
            if (!text.isEmpty())
                if (!ContextArticle.getArticleCardDetails().getSerialNumber().equals(text))
                    if (!new SQLAccess(Database.getReadable()).isQueryEmpty(
                            "select * from article_details where (ad_article_header=?) and (ad_serial_number=?)",
                            new String[]{ContextArticle.getArticleCardHeader().getPwskRefString(), text}
                    ))
                        til.setError(error);
        }
        return til.getError() == null;
    }

}
