/*
 * List adapter for announcements. Each row map holds an AnnouncementData under "apkdata", and a
 * row shows its tag. The detail title, text view and web view belong to the hosting Activity, so
 * the context must be an Activity with those ids. The first getView call fills the detail area
 * with item 0. Clicking a row's title stores a shared click flag and shows that item through
 * choiseShowMsg, which chooses between the URL, HTML and plain-text views.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.data.AnnouncementData;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class NoticeAdapter extends SimpleAdapter{
    /**
     * The same list object passed to SimpleAdapter, so positions here match the rows it renders.
     */
    private List<Map<String, Object>> list;
    private Context context;
    /**
     * Counts showFirst calls so that only the first getView call shows item 0.
     */
    private int showI = 0;
    private WebView webview;
    private TextView texttitle;
    private TextView textcontent;
    private String imageData;

    public NoticeAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.list = data;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 调用父类的方法来完成默认的操作
        final View orginView = super.getView(position, convertView, parent);
        // Each entry must have an AnnouncementData under "apkdata", or these casts throw.
        final String tag = ((AnnouncementData)list.get(position).get("apkdata")).getTag();
        final String title = ((AnnouncementData)list.get(position).get("apkdata")).getTitle();
        final String content = ((AnnouncementData)list.get(position).get("apkdata")).getContent();
        final String url = ((AnnouncementData)list.get(position).get("apkdata")).getUrl();
        final String html = ((AnnouncementData)list.get(position).get("apkdata")).getHtml();
        final String imageH = ((AnnouncementData)list.get(position).get("apkdata")).getImageH();
        final String imageV = ((AnnouncementData)list.get(position).get("apkdata")).getImageV();
        imageData = null;

        // 获取orginView里面的组件
        final TextView titleView = (TextView)orginView.findViewById(R.id.notice_listview_title);
        titleView.setText(tag);
        final ImageView clickImage = (ImageView)orginView.findViewById(R.id.notice_listview_clickimage);
        clickImage.setTag(position);
        // The detail views are looked up in the Activity on every getView call. showFirst and the
        // click handlers use these fields.
        texttitle = (TextView)((Activity) context).findViewById(R.id.notice_textview);
        textcontent = (TextView)((Activity) context).findViewById(R.id.notice_textcontent);
        webview = (WebView)((Activity) context).findViewById(R.id.webview);

        // Must come after the lookups above, because showFirst writes to texttitle and the web
        // view.
        if(showI<1){
            showFirst();
            showI++;
        }
        

        String data = SharedObject.getString("k_click_Notice");    
        ZLog.log("公告是否已经点击："+data); 
        // The flag is one stored key, not one per item. After any title is clicked, every row
        // drawn later gets the clicked image.
        if(data.equals("click")){
            clickImage.setBackgroundResource(R.drawable.rentebex_unclickbtu);
        }

        titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickImage.setBackgroundResource(R.drawable.rentebex_unclickbtu);
                    SharedObject.updateKey("k_click_Notice","click");
                    texttitle.setText(title);  
                    
                    ZLog.log("输出当前url:"+url);

                    choiseShowMsg(url,html,imageV,imageH,content);
                }
            });

        // 最后返回orginView
        return orginView;
    }

    /**
     * Assumes the list is not empty, because it reads index 0 directly.
     */
    public void showFirst(){
        final String title = ((AnnouncementData)list.get(0).get("apkdata")).getTitle();
        final String content = ((AnnouncementData)list.get(0).get("apkdata")).getContent();
        final String url = ((AnnouncementData)list.get(0).get("apkdata")).getUrl();
        final String html = ((AnnouncementData)list.get(0).get("apkdata")).getHtml();
        final String imageH = ((AnnouncementData)list.get(0).get("apkdata")).getImageH();
        final String imageV = ((AnnouncementData)list.get(0).get("apkdata")).getImageV();
        texttitle.setText(title);  

        choiseShowMsg(url,html,imageV,imageH,content);
    }
    
    /**
     * Picks the first usable source in order: url, then html, then content. The text "null" counts
     * as missing. For example, with url "null", html "<p>x</p>", landscape and imageH "a.png", the
     * web view loads the img tag for a.png, then <br>, then <p>x</p>.
     */
    public void choiseShowMsg(String url,String html,String imageV,String imageH,String content){
        if(url!=null&&!url.equals("null")){ 
            ZLog.log("1");  
            webview.setVisibility(View.VISIBLE);
            textcontent.setVisibility(View.GONE);
            webview.loadUrl(url);
        }else if(html!=null&&!html.equals("null")){
            ZLog.log("2");  
            webview.setVisibility(View.VISIBLE);
            textcontent.setVisibility(View.GONE);
            webview.loadDataWithBaseURL(null,choiseShowImage(imageH,imageV)+html, "text/html", "UTF-8", null);
        }else if(content!=null&&!content.equals("null")){
            ZLog.log("3");  
            webview.setVisibility(View.GONE);
            textcontent.setVisibility(View.VISIBLE);
            textcontent.setText(content);
            // In the plain-text case the web view is hidden but is still loaded with only the
            // image markup.
            webview.loadDataWithBaseURL(null,choiseShowImage(imageH,imageV),"text/html", "UTF-8", null);
        }else{
            // With no usable source, the views keep whatever the previous call left in them.
            ZLog.log("4");   
        }
    }

    /**
     * Landscape prefers the horizontal image and portrait the vertical one; the other is used when
     * it is set. Returns an img tag scaled to full width followed by a line break, or "" when
     * neither is set ("null" counts as not set).
     */
    public String choiseShowImage(String h,String v){
        if(Utils.getIsLandScape()){
            if(h!=null&&!h.equals("null")){
                imageData = "<img style='max-width:100%;height:auto' src='"+h+"'/>"+"<br>";
                return imageData;
            }else if(v!=null&&!v.equals("null")){
                imageData = "<img style='max-width:100%;height:auto' src='"+v+"'/>"+"<br>";
                return imageData;
            }else{
                return "";
            }
        }else{
            if(v!=null&&!v.equals("null")){
                imageData = "<img style='max-width:100%;height:auto' src='"+v+"'/>"+"<br>";
                return imageData;
            }else if(h!=null&&!h.equals("null")){
                imageData = "<img style='max-width:100%;height:auto' src='"+h+"'/>"+"<br>";
                return imageData;
            }else{
                return "";
            }
        } 
    }
}
