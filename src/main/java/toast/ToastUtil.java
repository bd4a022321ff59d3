package toast;

import com.calsatro.xxyytbkt.view.ToastMaker;

/** Shows a short toast: the app's ToastMaker. */
public class ToastUtil {

    public static void show(String msg) {
        ToastMaker.showShortToast(msg);
    }
}
