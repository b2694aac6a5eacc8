/*
 * Activity listing pending payment orders from PayOrderIDHandler. Each order is wrapped in a map
 * under "orderdata" and given to PayOrderIDExchangeAdapter. When there are no orders, a tip image
 * is shown instead of the list layout. The close button finishes the activity. show() starts it
 * from the context held by Utils, which must be an Activity.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.handler.PayOrderIDHandler;
import rentebex.utils.Utils;

public class PayOrderIDExchangeActivity extends KengBaseActivity {    
    private ListView listview;
    private PayOrderIDExchangeAdapter adapter;
    private Button closeBtu;
    private ImageView imageTips;
    private LinearLayout llayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rentebex_payorderexchange_view);

        // Both the list layout and the tip start hidden. getData then shows one of them, so these
        // lookups must come before getData runs.
        llayout = (LinearLayout)findViewById(R.id.payorder_listviewlayout);
        llayout.setVisibility(View.GONE);
        imageTips = (ImageView)findViewById(R.id.payorder_viewtips);
        imageTips.setVisibility(View.GONE);
        listview = (ListView)findViewById(R.id.payorder_listview);
        listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = addListview(getData());
        listview.setAdapter(adapter);

        closeBtu = (Button)findViewById(R.id.payorder_view_closebtu);
        closeBtu.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    finish();
                }


            });
    }
    public PayOrderIDExchangeAdapter addListview(ArrayList<Map<String,Object>> data){   
        // The maps built by getData contain only "orderdata". None of the six keys listed here
        // appear in them.
        PayOrderIDExchangeAdapter listviewAdapter = new PayOrderIDExchangeAdapter(this,data,R.layout.rentebex_payorderexchange_listview_item,
            new String[]{ "goodsmsg",  
                "msgmsg",  
                "mountmsg",
                "timemsg",
                "orderidmsg",  
                "btu",  
            }, new int[]{  
                R.id.payorder_listview_goodsmsg,  
                R.id.payorder_listview_msgmsg,  
                R.id.payorder_listview_mountmsg,
                R.id.payorder_listview_timetmsg,
                R.id.payorder_listview_orderidmsg,  
                R.id.payorder_listview_button,  
            }
        );
        return listviewAdapter;
    }  
    private ArrayList<Map<String, Object>> getData(){
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
        ArrayList orderdatas = PayOrderIDHandler.getWaitingOrderIDDatas();
        // A null or empty result both count as no pending orders.
        if(orderdatas==null||orderdatas.size()==0){
            llayout.setVisibility(View.GONE);
            imageTips.setVisibility(View.VISIBLE);
        }else{
            llayout.setVisibility(View.VISIBLE);
            imageTips.setVisibility(View.GONE);
            // One map per order, in the order the handler returns them.
            for(int i=0;i<orderdatas.size();i++){
                Map<String, Object> map = new HashMap<String, Object>();  
                map.put("orderdata", orderdatas.get(i));
                list.add(map);  
            }
        }
        return list;  
    }  
    /**
     * Utils.getContext() is cast to Activity, so it must currently be one or the cast throws.
     */
    public static void show(){
        Intent intent = new Intent(Utils.getContext(), PayOrderIDExchangeActivity.class);  
        safedk_Activity_startActivity((Activity) Utils.getContext(), intent);
    }

    /**
     * Logs the call, then starts the activity. A null intent returns without starting anything.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
