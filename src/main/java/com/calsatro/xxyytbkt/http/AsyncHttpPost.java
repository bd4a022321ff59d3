package com.calsatro.xxyytbkt.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.alipay.PayMian;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.dialog.Dialogs;
import com.calsatro.xxyytbkt.entity.Err;
import com.calsatro.xxyytbkt.lesson.Lesson;
import com.calsatro.xxyytbkt.song.Songs;
import com.calsatro.xxyytbkt.user.AppShare;
import com.calsatro.xxyytbkt.user.AppVersion;
import com.calsatro.xxyytbkt.word.Stt;
import com.calsatro.xxyytbkt.word.Word;
import com.calsatro.xxyytbkt.wxapi.WxPay;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's calls to its content server. Each call posts its fields to the server's base URL
 * (the string resource server_url) plus the call's name, and hands the reply to the caller's
 * Handler: what = the call's code and obj = the reply read as the handler expects it, or, when the
 * server refuses, what = minus that code and obj = its Err.
 */
public class AsyncHttpPost {

    /** The server's base URL; read from R.string.server_url on first use. */
    public static String baseUrl;

    private final Handler handler;

    private AsyncHttpPost(Handler handler) {
        this.handler = handler;
    }

    public static AsyncHttpPost getInstance(Handler handler) {
        return new AsyncHttpPost(handler);
    }

    /** Reads a reply body into the object the handler expects. */
    private interface Reader {
        Object read(String body) throws Exception;
    }

    private static final Reader NONE = body -> null;
    private static final Reader ARRAY = JSONArray::new;

    private static Reader bean(Class<?> type) {
        return body -> JSON.parseObject(body, type);
    }

    private static Reader list(Class<?> type) {
        return body -> new ArrayList<>(JSON.parseArray(body, type));
    }

    public static String url(String call) {
        if (baseUrl == null) {
            baseUrl = MyApplication.applicationContext.getString(R.string.server_url);
        }
        return baseUrl + call;
    }

    /** Posts name/value pairs (a File value is uploaded) to the call. */
    private void call(String call, int code, Reader reader, Object... fields) {
        RequestParams params = new RequestParams(url(call));
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] instanceof File) {
                params.addBodyParameter((String) fields[i], (File) fields[i + 1]);
            } else {
                params.addBodyParameter((String) fields[i], String.valueOf(fields[i + 1]));
            }
        }
        post(params, code, 0, reader);
    }

    private void post(RequestParams params, int code, int arg1, Reader reader) {
        for (KeyValue field : params.getBodyParams()) {
            if (field.value instanceof File) {
                params.setMultipart(true); // an upload goes as multipart/form-data
            }
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String body) {
                try {
                    send(code, arg1, reader.read(body));
                } catch (Exception e) {
                    send(-code, arg1, null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                send(-code, arg1, ex instanceof HttpException
                        ? JSON.parseObject(((HttpException) ex).getResult(), Err.class) : null);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void send(int what, int arg1, Object obj) {
        Message msg = handler.obtainMessage(what, obj);
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    // ---- books and home ----

    /** The stored user's books; replies 1 with a List of Book. */
    public void classroom_books(String userId, String classroomId, String gradeId, String bookId) {
        call("classroom_books", 1, list(Book.class), "user_id", userId, "classroom_id", classroomId,
                "grade_id", gradeId, "book_id", bookId);
    }

    /** One book as a positional row; replies 102 with a JSONArray. */
    public void new_books(int bookId) {
        call("new_books", 102, ARRAY, "book_id", bookId);
    }

    /** The books to choose from, all or those of one grade type; replies 103 with rows as 102's. */
    public void new_booklist(String gradetype) {
        call("new_booklist", 103, ARRAY, "gradetype", gradetype);
    }

    /** The units of a book's module; replies 105 with rows [id, name]. */
    public void units(String bookId, String module) {
        call("units", 105, ARRAY, "book_id", bookId, "module", module);
    }

    /** Whether the user bought the book: 14 bought, -14 not. */
    public void book_status(String userId, String bookId) {
        call("book_status", 14, NONE, "user_id", userId, "book_id", bookId);
    }

    /** The newest app version; replies 16 with an AppVersion. */
    public void version() {
        call("version", 16, bean(AppVersion.class));
    }

    /** The book categories; replies 104 with rows [category, grade type]. */
    public void book_type() {
        call("book_type", 104, ARRAY);
    }

    // ---- speech scoring ----

    /** Scores a recording sent with the given params; replies 48 with the Stt for index. */
    public void stt2(Context context, RequestParams params, int index) {
        params.setUri(url("stt"));
        post(params, 48, index, body -> {
            Stt stt = JSON.parseObject(body, Stt.class);
            stt.setIndex_(index);
            return stt;
        });
    }

    /** Scores a recording sent with the given params; replies 26 with its Stt, arg1 = index. */
    public void stt3(Context context, RequestParams params, int index) {
        params.setUri(url("stt"));
        post(params, 26, index, bean(Stt.class));
    }

    /** Scores a recording of the text; replies 500 with [score], arg1 = index. */
    public void audioscore2(File audio, String text, int index) {
        RequestParams params = new RequestParams(url("audioscore"));
        params.addBodyParameter("audio", audio);
        params.addBodyParameter("text", text);
        post(params, 500, index, ARRAY);
    }

    // ---- study modules ----

    /** The sentence patterns of a unit; replies 164 with positional rows. */
    public void patternlist(String unitId) {
        call("patternlist", 164, ARRAY, "unit_id", unitId);
    }

    /** The exercises of a lesson video; replies 158 with positional rows. */
    public void gh_slideexer(String lessonId) {
        call("gh_slideexer", 158, ARRAY, "lesson_id", lessonId);
    }

    /** The words of a unit with their exercises; replies 3 with an ArrayList of Word. */
    public void words(String userId, String bookId, String unitId) {
        call("words", 3, list(Word.class), "user_id", userId, "book_id", bookId, "unit_id", unitId);
    }

    /** The dialogues of a unit; replies 170 with a Dialogs. */
    public void dialogs(String unitId) {
        call("dialogs", 170, bean(Dialogs.class), "unit_id", unitId);
    }

    /** The songs of a unit; replies 171 with a Songs. */
    public void songs(String unitId) {
        call("songs", 171, bean(Songs.class), "unit_id", unitId);
    }

    /** The video lessons of a unit; replies 172 with a List of Lesson. */
    public void lessons(String unitId) {
        call("lessons", 172, list(Lesson.class), "unit_id", unitId);
    }

    // ---- buying ----

    public void bookdetail(String bookId) {
        call("bookdetail", 106, ARRAY, "book_id", bookId);
    }

    /** An Alipay order (type 1, replies 110) or a WeChat order (type 0, replies 109). */
    public void payorder(int type, String bookId, String salePrice) {
        call("payorder", type == 1 ? 110 : 109, ARRAY, "type", type, "book_id", bookId, "sale_price", salePrice);
    }

    public void unifiedorder3(String userId, String bookId, String appId) {
        call("unifiedorder3", 9, bean(PayMian.class), "user_id", userId, "book_id", bookId, "app_id", appId);
    }

    public void unifiedorder(String userId, String bookId, String appId) {
        call("unifiedorder", 24, bean(WxPay.class), "user_id", userId, "book_id", bookId, "app_id", appId);
    }

    public void book_active(String userId, String bookId, String code) {
        call("book_active", 19, NONE, "user_id", userId, "book_id", bookId, "code", code);
    }

    public void queryorder(String userId, String bookId, String appId, String outTradeNo) {
        call("queryorder", 37, NONE, "user_id", userId, "book_id", bookId, "app_id", appId, "out_trade_no", outTradeNo);
    }

    public void queryorder3(String userId, String bookId, String appId, String outTradeNo) {
        call("queryorder3", 10, NONE, "user_id", userId, "book_id", bookId, "app_id", appId, "out_trade_no", outTradeNo);
    }

    /** The state of the order being paid (m_User.m_CurTradeNo); replies 108 with [status]. */
    public void new_aliqueryorder(int bookId) {
        call("new_aliqueryorder", 108, ARRAY, "book_id", bookId, "out_trade_no", MyApplication.m_User.m_CurTradeNo);
    }

    /** A pay-by-QR-code order of the book; replies 111 with [out_trade_no, pay link, sale_price]. */
    public void qrpayorder(int bookId) {
        call("qrpayorder", 111, ARRAY, "book_id", bookId);
    }

    /** Whether a pay-by-QR-code order is paid; replies 112 with [status]. */
    public void qrqueryorder(String outTradeNo) {
        call("qrqueryorder", 112, ARRAY, "out_trade_no", outTradeNo);
    }

    // ---- user ----

    public void appinfo() {
        call("appinfo", 121, ARRAY);
    }

    public void qrcode() {
        call("qrcode", 123, ARRAY);
    }

    public void findaliauth() {
        call("findaliauth", 124, ARRAY);
    }

    public void wxfindpay(String code) {
        call("wxfindpay", 122, ARRAY, "code", code);
    }

    public void alifindpay(String aliUserId) {
        call("alifindpay", 125, ARRAY, "ali_user_id", aliUserId);
    }

    public void app_share() {
        call("app_share", 38, list(AppShare.class));
    }

    public void user_off(String unionid) {
        call("user_off", 39, NONE, "unionid", unionid);
    }

    public void servicecode() {
        call("servicecode", 126, ARRAY);
    }

    public void service_qcode() {
        call("service_qcode", 165, ARRAY);
    }

    public void gethtml(String url) {
        call("gethtml", 96, ARRAY, "url", url);
    }

    /** The user's orders; replies 127 with rows [out_trade_no, book name, amount in cents, date]. */
    public void userorders(String userId) {
        call("userorders", 127, ARRAY, "user_id", userId);
    }
}
