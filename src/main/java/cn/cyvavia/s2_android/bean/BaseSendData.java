package cn.cyvavia.s2_android.bean;

/**
 * @description 发送数据封装类
 */
public class BaseSendData {
    public String json;

    /**
     * Builds a flat JSON object one key at a time. For example, addParam("a","1") then
     * addParam("b","x\"y") holds {"a":"1","b":"x\"y" with the closing brace left off.
     */
    public void addParam(String key, String value) {
        if (json == null) {
            json = "{\"" + escape(key) + "\":\"" + escape(value) + "\"";
        } else {
            json += ",\"" + escape(key) + "\":\"" + escape(value) + "\"";
        }
    }

    /**
     * Call addParam at least once first. This appends only the closing brace to what was built so
     * far.
     */
    public String toJsonStr() {
        return json + "}";
    }

    // escapes characters that would break out of the JSON string literal
    private static String escape(String text) {
        if (text == null) {
            return null;
        }
        // Only backslash and double quote are escaped. Backslash goes first so the backslashes
        // added for quotes are not doubled again.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
