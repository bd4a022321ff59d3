/*
 * initData asks the server for the units of the stored book id and this module. The handler fills
 * two parallel lists of ids and names and shows the names, and a tap passes the matching id and
 * name to openUnit. Subclasses pass the module and title to the constructor and override openUnit.
 * openItem lets them start a screen with one item serialized as JSON, choosing it from a name
 * dialog when there are several.
 */
package com.calsatro.xxyytbkt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.entity.MediaBean;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.gyf.barlibrary.ImmersionBar;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The units of one module of the current book. Each module's unit screen names its module and
 * opens a tapped unit in its own screen.
 */
@ContentView(R.layout.activity_unit_list)
public class UnitListActivity extends BaseActivity {

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.listview)
    private ListView listview;

    private final String module;
    private final String title;
    /**
     * unitIds and unitNames are filled together, index by index, so one position names the same
     * unit in both lists.
     */
    protected final List<String> unitIds = new ArrayList<>();
    protected final List<String> unitNames = new ArrayList<>();

    protected UnitListActivity(String module, String title) {
        this.module = module;
        this.title = title;
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .init();
    }

    @Override
    protected void initData() {
        AsyncHttpPost.getInstance(unitHandler).units(SharedUtils.getBookId(this), module);
    }

    @Override
    protected void initView() {
        title_tv.setText(title);
    }

    @Override
    protected void setListener() {
        left_ll.setOnClickListener(v -> finish());
        // The position is valid for both lists because the adapter is built over unitNames itself.
        listview.setOnItemClickListener((parent, view, position, id) ->
                openUnit(unitIds.get(position), unitNames.get(position)));
    }

    /** Opens a unit in its module's screen; the modules with no content screen end here. */
    protected void openUnit(String unitId, String unitName) {
    }

    /** Opens the unit's only item in the screen, or the one the learner picks by its name. */
    protected void openItem(List<? extends MediaBean> items, Class<?> screen, String extra) {
        // One listener serves two cases: it opens a single item directly (which = 0, no dialog)
        // and it is the dialog's item callback, where which is the picked row. The item goes to
        // the screen as a JSON string under the given extra key.
        DialogInterface.OnClickListener open = (dialog, which) -> startActivity(
                new Intent(this, screen).putExtra(extra, JSON.toJSONString(items.get(which))));
        // With exactly one item no dialog appears; with zero items a dialog with no names is
        // built.
        if (items.size() == 1) {
            open.onClick(null, 0);
            return;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        new AlertDialog.Builder(this).setItems(names, open).show();
    }

    Handler unitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 105 is the units reply: an array of rows, each an array with the unit id at 0 and
            // its name at 1.
            if (msg.what == 105) {
                JSONArray rows = (JSONArray) msg.obj;
                for (int i = 0; i < rows.length(); i++) {
                    // Rows are appended to the lists rather than replacing them.
                    unitIds.add(rows.optJSONArray(i).optString(0));
                    unitNames.add(rows.optJSONArray(i).optString(1));
                }
                // The ArrayAdapter is backed by unitNames itself, so list positions match the
                // indexes of unitIds.
                listview.setAdapter(new ArrayAdapter<>(UnitListActivity.this,
                        android.R.layout.simple_list_item_1, unitNames));
            }
        }
    };
}
