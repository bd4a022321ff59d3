package res;

import com.calsatro.xxyytbkt.R;

/** String resource ids. */
public class Strings {
    public static final int contactTitle = R.string.contact_title;
    public static final int serviceCodePage = R.string.service_code_page;
}
