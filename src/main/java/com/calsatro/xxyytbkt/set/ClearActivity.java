/*
 * Shows how much disk the media cache directory takes and empties it on request. sizeOf and clear
 * walk the tree recursively. After a clear, the size is measured again from disk, and a toast
 * reports the bytes that clear counted as freed. formatSize shows sizes below one mebibyte in KB
 * and larger ones in MB.
 */
package com.calsatro.xxyytbkt.set;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.view.ToastMaker;

import java.io.File;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Clears the media cache (MyApplication.m_cachepath): shows its size, and the size it freed.
 */
@ContentView(R.layout.activity_clear)
public class ClearActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.size_tv)
    private TextView size_tv;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("清除缓存");
        // The size is read once when the screen opens and again only after a clear.
        size_tv.setText(formatSize(sizeOf(new File(MyApplication.m_cachepath))));
    }

    @Override
    protected void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long freed = clear(new File(MyApplication.m_cachepath));
                // Re-measuring, rather than showing zero, reflects any files that could not be
                // deleted.
                size_tv.setText(formatSize(sizeOf(new File(MyApplication.m_cachepath))));
                ToastMaker.showShortToast("清除缓存：" + formatSize(freed));
            }
        });
    }

    /** The bytes of the files under dir. */
    static long sizeOf(File dir) {
        long size = 0;
        // listFiles returns null for a missing path or a non-directory, so a missing cache counts
        // as 0 bytes.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only file lengths are summed. Directories add nothing of their own.
                size += f.isDirectory() ? sizeOf(f) : f.length();
            }
        }
        return size;
    }

    /** Deletes what is under dir (dir itself stays); answers the bytes it freed. */
    static long clear(File dir) {
        long freed = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // The subdirectory is emptied first, because File.delete removes only empty
                    // directories. Its own delete result adds nothing to freed.
                    freed += clear(f);
                    f.delete();
                } else {
                    // The length is read before deleting, since a deleted file reports 0. Only
                    // files actually deleted add to freed.
                    long size = f.length();
                    if (f.delete()) {
                        freed += size;
                    }
                }
            }
        }
        return freed;
    }

    static String formatSize(long bytes) {
        // Below 1048576 bytes the size shows as KB with one decimal: 1536 gives 1.5KB and 0 gives
        // 0.0KB. From there on it shows MB, so 3145728 gives 3.0MB. The default locale may use a
        // comma as the decimal mark.
        if (bytes < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fKB", bytes / 1024f);
        }
        return String.format(Locale.getDefault(), "%.1fMB", bytes / 1024f / 1024f);
    }
}
