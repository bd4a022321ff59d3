/*
 * Turns a JSON array of accounts into UserInfo beans and lists them in a dialog. Tapping a row
 * writes that account and its book to SharedUtils, mirrors them into MyApplication.m_User, starts
 * LoginActivity and finishes the tracked activities. The constructor only builds the views, and
 * nothing appears until Show is called. m_users is shared by the adapter and the click listener,
 * so a clicked row's position picks the account that row displays.
 */
package com.calsatro.xxyytbkt.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.LoginActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.adpter.SimpleBaseAdapter;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.util.SharedUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lists the accounts the server found for a sign-in (wxfindpay 122 / alifindpay 125: UserInfo
 * objects). Choosing one stores it as the signed-in user and restarts the app from LoginActivity,
 * which then runs the stored-user flow.
 */
public class SelectUserDialog {
    Context m_context;

    private Dialog m_Dialog;
    private View m_View;
    private ArrayList<UserInfo> m_users;

    public SelectUserDialog(Context _context, JSONArray users)
    {
        m_context = _context;
        m_users = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            // Each element must be a JSON object. For any other element optJSONObject gives null
            // and the toString call throws, so one bad element stops the dialog from being built.
            m_users.add(JSON.parseObject(users.optJSONObject(i).toString(), UserInfo.class));
        }

        m_Dialog = new Dialog(_context, R.style.DialogTools);
        m_View = LayoutInflater.from(_context).inflate(R.layout.dialog_select_user, null);

        ListView lvUser = m_View.findViewById(R.id.lvUser);
        lvUser.setAdapter(new UserAdapter(_context, m_users));
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes m_users directly, which holds because the adapter was built
                // on that same list.
                selectUser(m_users.get(position));
            }
        });

        Button btClose = m_View.findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Dialog.dismiss();
            }
        });
    }

    /** Stores the account as the signed-in user, as LoginActivity and MyApplication read it. */
    private void selectUser(UserInfo user)
    {
        // Written before the restart so the new LoginActivity reads this account from the
        // preferences, not the previous one.
        SharedUtils.putUser(m_context, JSON.toJSONString(user));
        SharedUtils.putUserId(m_context, user.getId());
        // The account's book becomes the current book: LoginActivity asks for the stored book's id.
        Book book = new Book();
        // Only the id is set, so the stored book JSON carries defaults for every other Book field.
        book.setId(user.getBook_id());
        SharedUtils.putBook(m_context, JSON.toJSONString(book));
        SharedUtils.putBookId(m_context, user.getBook_id());
        // MyApplication sets these from the stored user when the app starts; the restart below
        // stays in this process.
        MyApplication.m_User.m_olduser = true;
        MyApplication.m_User.m_ID = user.getId();
        // parseInt throws NumberFormatException when book_id is null or not a plain integer. By
        // then the preferences above are already written and the dialog is still open.
        MyApplication.m_User.m_CurBookid = Integer.parseInt(user.getBook_id());
        m_Dialog.dismiss();

        m_context.startActivity(new Intent(m_context, LoginActivity.class));
        MyApplication.getInstance().finishAllActivity();
    }

    private class UserAdapter extends SimpleBaseAdapter<UserInfo> {
        UserAdapter(Context context, ArrayList<UserInfo> users) {
            super(context, users);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and every view in it is overwritten below, so no
            // earlier account's text stays visible.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.userceter_list_item, parent, false);
            }
            // The second line reads A12-B3 for id "12" and book_id "3", and a null value is
            // printed as null.
            UserInfo user = datas.get(position);
            ((ImageView) convertView.findViewById(R.id.icon_iv)).setImageResource(R.mipmap.ic_launcher);
            ((TextView) convertView.findViewById(R.id.tv)).setText(user.getNickname());
            ((TextView) convertView.findViewById(R.id.tv2)).setText("A" + user.getId() + "-B" + user.getBook_id());
            return convertView;
        }
    }

    public void Show()
    {
        // The display size is read on each call. The window is made 90% of its width, e.g. 972 px
        // on a 1080 px screen, with the height wrapping the list and the screen behind dimmed at
        // 0.7.
        WindowManager manager = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);

        m_Dialog.getWindow().setContentView(m_View);
        m_Dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        m_Dialog.getWindow().setDimAmount(0.7f);
        m_Dialog.show();
    }
}
