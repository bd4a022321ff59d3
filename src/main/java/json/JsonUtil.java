package json;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/** fastjson for the lesson screens; the landscape screen names parseObject fromJson. */
public class JsonUtil {

    public static Object parseObject(String json, Class<?> type) {
        return JSON.parseObject(json, type);
    }

    public static Object fromJson(String json, Class<?> type) {
        return parseObject(json, type);
    }

    /** An ArrayList of the array's elements, null for a null text. */
    public static List parseArray(String json, Class<?> type) {
        return json == null ? null : new ArrayList<>(JSON.parseArray(json, type));
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
