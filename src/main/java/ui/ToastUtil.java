package ui;

import com.calsatro.xxyytbkt.view.ToastMaker;

/** The lesson screens' toast helper: the app's ToastMaker; the landscape screen names it showShort/showLong. */
public class ToastUtil {

    public static void show(String msg) {
        ToastMaker.showShortToast(msg);
    }

    public static void showError(String msg) {
        ToastMaker.showLongToast(msg);
    }

    public static void showShort(String msg) {
        show(msg);
    }

    public static void showLong(String msg) {
        showError(msg);
    }
}
