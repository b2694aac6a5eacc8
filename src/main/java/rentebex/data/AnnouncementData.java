package rentebex.data;

import org.json.JSONObject;

/**
 * One announcement of kengsdk/api/getAnnouncements. A JSON null reads as the text "null", a
 * missing or empty value as null.
 */
public class AnnouncementData {
    private String tag;
    private String title;
    private String content;
    private String url;
    private String html;
    private String imageH;
    private String imageV;

    public AnnouncementData(JSONObject obj) {
        tag = get(obj, "tag");
        title = get(obj, "title");
        content = get(obj, "content");
        url = get(obj, "url");
        html = get(obj, "html");
        imageH = get(obj, "imageH");
        imageV = get(obj, "imageV");
    }

    private static String get(JSONObject obj, String key) {
        String value = obj.optString(key, null);
        return value == null || value.length() == 0 ? null : value;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getHtml() {
        return html;
    }

    public String getImageH() {
        return imageH;
    }

    public String getImageV() {
        return imageV;
    }
}
