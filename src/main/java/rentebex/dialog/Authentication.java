/*
 * A dialog shown before play that either checks a real ID number and name or hands off to the
 * SDK's own login, depending on manifest metadata keys. The constructor picks the title, message
 * and button labels from those keys, and onBuilderDisplay builds the body and wires the agreement
 * links and both buttons. Both buttons first require the agreement checkbox, which is cleared on
 * each display. In ID mode, a submit runs a local format check, shows a waiting alert, fetches the
 * server time, then calls the remote check. On success it stores the returned ids, records the
 * authentication with the server time and reports to the listener. In third-party mode, a
 * temporary static listener carries the login result back to the caller.
 */
package rentebex.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.anti.AddictionUtils;
import rentebex.anti.AuthenticationApi;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.listeners.AuthenticationListener;
import rentebex.listeners.PostListener;
import rentebex.utils.IDCardUtils;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class Authentication extends Alert
{
	/**
	 * Receives onGuest or onAuthentication after this dialog is dismissed; it may be null, and
	 * every call site checks it.
	 */
	private AuthenticationListener _listener;
	
	public Authentication(AuthenticationListener listener)
	{
        // Missing keys read as "unuse". With no keys set, the title is 实名认证, the OK label is 提交认证
        // and the guest label is 游客体验. KENGSDK_INIT_PAY_CORE="use" switches the title and message
        // to an agreement confirmation. USE_THIRD_PARTY_LOGIN="use" changes the OK label to 进入游戏
        // or 账号登录, chosen by the pay-core key. NOT_ALLOWED_GUEST="use" passes null as the guest
        // label.
        super(Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE","unuse").equals("use")?"协议确认" : "实名认证",
                Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE","unuse").equals("use") ?
                        "尊贵的用户，为了保障您在使用游戏服务的权益，请确认用户隐私以及用户服务协议。":
		"为了加强未成年保护，落实国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，请完成实名认证。",
                !Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN","unuse").equals("use") ? "提交认证" : (Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE","unuse").equals("use") ? "进入游戏" : "账号登录"),
                !Utils.getMetaDataKey("NOT_ALLOWED_GUEST","unuse").equals("use") ? "游客体验" : null, null);
		_listener = listener;
	}

	// 初始化
    @Override
    protected void onBuilderDisplay()
	{
        // In third-party mode the base Alert body is kept. Otherwise the ID and name input layout
        // is inflated into the box, and both of its notice links open the same local
        // anti-addiction page.
        if(Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN","unuse").equals("use"))
        {
            super.onBuilderDisplay();
        }
        else
        {
            // 加载中间项
            LayoutInflater.from(Utils.getContext()).inflate(R.layout.v2_inputlist,
                    findViewGroupById(R.id.box));
            findTextViewById(R.id.fcmtz1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewAlert.show("file:///android_asset/sxk_fcmtz.html", "防沉迷系统公告");
                }
            });
            findTextViewById(R.id.fcmtz2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewAlert.show("file:///android_asset/sxk_fcmtz.html", "防沉迷系统公告");
                }
            });

        }
		
		// 显示底部
		View bottomView = LayoutInflater.from(Utils.getContext()).inflate(R.layout.v2_authentication_bottom, findViewGroupById(R.id.bottombox));
		// The bottom area with the two agreement links is shown in every mode; only its label is
		// hidden when the pay-core key is "use".
		findViewGroupById(R.id.bottombox).setVisibility(View.VISIBLE);
        if(Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE","unuse").equals("use"))
        {
            findViewGroupById(R.id.bottomlabel).setVisibility(View.GONE);
        }
        bottomView.findViewById(R.id.userauthen1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewAlert.show("file:///android_asset/sxk_public.html","游戏用户协议");
            }
        });
        bottomView.findViewById(R.id.userauthen2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewAlert.show("file:///android_asset/sxk_private.html","游戏隐私协议");
            }
        });
		
		// 游客体验
		findButtonById(R.id.cannel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guest path also needs the agreement checkbox. The dialog is dismissed before
				// the listener's onGuest runs.
				if(!isSelectUserProtocol())
				{
					Alert.show("温馨提示","请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。");
				}
				else
				{
					dismiss();
					if(_listener != null)
					{
						_listener.onGuest();
					}
				}
			}
		});
		
		// 提交认证
        findButtonById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ParseException from any call in this block ends in a generic failure alert,
                // and the dialog stays open.
                try {
                    if(!isSelectUserProtocol())
                    {
                        Alert.show("温馨提示","请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。");
                    }
                    else
                    {
                    // Installs a one-shot static listener, then starts the SDK login. Each
                    // callback dismisses this dialog, forwards the result to _listener and sets
                    // AddictionUtils.listener back to null.
                    if(Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN","unuse").equals("use")) {
                        // 使用sdk的默认登陆
                        AddictionUtils.listener = new AuthenticationListener() {
                            @Override
                            public void onGuest() {
                                dismiss();
                                if(_listener != null)
                                {
                                    _listener.onGuest();
                                }
                                AddictionUtils.listener = null;
                            }
                            @Override
                            public void onAuthentication() {
                                dismiss();
                                if(_listener != null)
                                {
                                    _listener.onAuthentication();
                                }
                                AddictionUtils.listener = null;
                            }
                        };
                        ZLog.error("开始第三方账号登录");
                        KengSDK.getInstance().login();

                    }else{
                        // 验证数据是否合法
                        if (IDCardUtils.IDCardValidate(findEditTextById(R.id.authid_edit).getText().toString(), findEditTextById(R.id.authname_edit).getText().toString()))
                        {
                            // Every outcome below dismisses this waiting alert: data missing,
                            // status accepted, status rejected, code non-zero, JSON error, and
                            // either network error.
                            final Alert waitingAlert = Alert.show("身份认证", "身份信息认证中，请稍等...", null);
                            // The Handler binds to the looper of the thread that handled the
                            // click, so the request chain starts there 100 ms after the waiting
                            // alert is shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 获取服务器时间
                                    Utils.getServerTime(new PostListener() {
                                        @Override
                                        public void onSuccess(final JSONObject timedata) {
                                            // Both fields are read again at callback time, not
                                            // when submit was pressed.
                                            AuthenticationApi.check(findEditTextById(R.id.authid_edit).getText().toString(),
                                                    findEditTextById(R.id.authname_edit).getText().toString(), new PostListener() {
                                                        @Override
                                                        public void onSuccess(JSONObject object) {
                                                            try {
                                                                ZLog.warring(object.toString());
                                                                // Success needs code 0 and data.status 0; any other answer fails.
                                                                if(object.getInt("code") == 0)
                                                                {
                                                                    // A code-0 answer without a data object is reported
                                                                    // as a name and ID mismatch, the same as a non-zero
                                                                    // status.
                                                                    object = object.optJSONObject("data");
                                                                    if(object == null)
                                                                    {
                                                                        Alert.show("身份验证失败","身份证与名字不符");
                                                                        waitingAlert.dismiss();
                                                                    }
                                                                    else if(object.getInt("status") == 0)
                                                                    {
                                                                        // checkId and checkPi are persisted only when
                                                                        // present; an answer without them leaves any earlier
                                                                        // stored values unchanged.
                                                                        if(object.has("checkId")) SharedObject.updateKey("checkId", object.getString("checkId"));
                                                                        if(object.has("checkPi")) SharedObject.updateKey("checkPi", object.getString("checkPi"));
                                                                        waitingAlert.dismiss();
                                                                        // Order here: both dialogs close, the authentication
                                                                        // is recorded, the listener is told, and only then
                                                                        // is the age read.
                                                                        dismiss();
                                                                        AddictionUtils.authenticate(findEditTextById(R.id.authid_edit).getText().toString(),
                                                                                findEditTextById(R.id.authname_edit).getText().toString(),timedata.getLong("data"));
                                                                        if(_listener != null) { _listener.onAuthentication(); }
                                                                        // Under 18 opens the minors' notice on the UI
                                                                        // thread. The cast requires Utils.getContext() to be
                                                                        // an Activity; any other context throws
                                                                        // ClassCastException here.
                                                                        if(AddictionUtils.getAuthenticationAge() < 18) {
                                                                            ((Activity) Utils.getContext()).runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    WebViewAlert.show("file:///android_asset/sxk_fcmtz_wcn.html","防沉迷系统公告");
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                    else
                                                                    {
                                                                        Alert.show("身份验证失败","身份证与名字不符");
                                                                        waitingAlert.dismiss();
                                                                    }
                                                                }
                                                                else
                                                                {
                                                                    // The message comes from "msg" if present, else from
                                                                    // "message". If neither key exists, getString
                                                                    // throws, and the catch below shows the network
                                                                    // error alert instead.
                                                                    Alert.show("身份验证失败", object.getString(object.has("msg")?"msg":"message"));
                                                                    waitingAlert.dismiss();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                // Any unreadable field in the answer, such as a
                                                                // missing code or status, is reported to the user as
                                                                // a network problem.
                                                                Alert.show("身份验证失败","网络异常，请检查您的网络是否正常");
                                                                waitingAlert.dismiss();
                                                            }
                                                        }
                                                        @Override
                                                        public void onError(String msg) {
                                                            Alert.show("身份验证失败", msg);
                                                            waitingAlert.dismiss();
                                                        }
                                                    });
                                        }
                                        @Override
                                        public void onError(String msg) {
                                            // A server time failure stops the chain; the ID check
                                            // is never sent.
                                            Alert.show("身份验证失败", msg);
                                            waitingAlert.dismiss();
                                        }
                                    });
                                }
                            }, 100);
                        }
                        else
                        {
                            Alert.show("身份验证失败", "身份证号码或者姓名信息有误，请重新输入");
                        }
                    }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    Alert.show("身份验证失败", "程序异常");
                }
            }
        });
		// Clears the agreement box on each display, so it must be ticked again every time the
		// dialog is shown.
		setSelectUserProtocol(false);
	}
	
	// 是否选择协议
	private Boolean isSelectUserProtocol()
	{
		return findCheckBoxById(R.id.cheakbox).isChecked();
	}
	/**
	 * Ticks or clears the agreement checkbox that both the guest and submit handlers read.
	 */
	public void setSelectUserProtocol(Boolean selected)
	{
		findCheckBoxById(R.id.cheakbox).setChecked(selected);
	}
}
