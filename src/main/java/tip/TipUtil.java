package tip;

import com.calsatro.xxyytbkt.view.ToastMaker;

/** Shows a short tip: the app's ToastMaker. */
public class TipUtil {

    public static void show(String msg) {
        ToastMaker.showShortToast(msg);
    }
}
