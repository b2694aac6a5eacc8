package rentebex.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.baseframe.kengsdk.R;
import rentebex.data.AnnouncementData;
import rentebex.handler.ApiHandler;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * Announcement list from kengsdk/api/getAnnouncements; NoticeAdapter shows the selected entry.
 */
public class NoticeActivity extends KengBaseActivity {
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_notice_view);
        listview = (ListView) findViewById(R.id.notice_listview);
        ApiHandler.post("kengsdk/api/getAnnouncements", new HashMap<String, Object>(), new PostListener() {
            @Override
            public void onSuccess(JSONObject json) {
                showData(json);
            }

            @Override
            public void onError(String error) {
                ZLog.error("公告获取失败：" + error);
                ((TextView) findViewById(R.id.notice_textview)).setText("公告获取失败，请检查网络");
            }
        });
    }

    private void showData(JSONObject json) {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            if (json.getInt("code") == 0) {
                JSONArray arr = json.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    AnnouncementData data = new AnnouncementData(arr.getJSONObject(i));
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("apkdata", data);
                    map.put("tag", data.getTag());
                    list.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (list.size() == 0) {
            ((TextView) findViewById(R.id.notice_textview)).setText("暂无公告");
            return;
        }
        listview.setAdapter(new NoticeAdapter(this, list, R.layout.rentebex_notice_listview_item,
                new String[]{"tag"}, new int[]{R.id.notice_listview_title}));
    }

    /**
     * Utils.getContext() must be an Activity.
     */
    public static void show() {
        Activity activity = (Activity) Utils.getContext();
        activity.startActivity(new Intent(activity, NoticeActivity.class));
    }
}
