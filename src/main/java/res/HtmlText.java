package res;

import android.text.Html;
import android.text.Spanned;

/** HTML text of the lesson screens; the landscape screen names fromHtml from. */
public class HtmlText {

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static Spanned from(String html) {
        return fromHtml(html);
    }
}
