/*
 * Inflates layout activity_book and looks up its book list, category layout and title bar once,
 * keeping them in final fields. Instances come only from inflate(), and the caller attaches
 * getRoot() itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calsatro.xxyytbkt.R;

/**
 * View binding of layout activity_book (written by hand, only the fields BookActivity uses).
 */
public class ActivityBookBinding {

    private final View root;
    public final ListView bookList;
    public final LinearLayout categoryLayout;
    public final TitleBarBinding titleBar;

    private ActivityBookBinding(View root) {
        this.root = root;
        bookList = root.findViewById(R.id.book_list);
        categoryLayout = root.findViewById(R.id.category_layout);
        // The title bar gets its own TitleBarBinding, built from the view with id title_bar.
        titleBar = new TitleBarBinding(root.findViewById(R.id.title_bar));
    }

    public static ActivityBookBinding inflate(LayoutInflater inflater) {
        return new ActivityBookBinding(inflater.inflate(R.layout.activity_book, null, false));
    }

    public View getRoot() {
        return root;
    }
}
