/*
 * Keeps real-name and play-time state for minors in SharedObject keys and enforces limits from it.
 * authenticate stores identity and age, and start runs a once-a-minute timer that adds to the
 * stored play minutes and calls cheakCanPlay. cheakCanBuy gates purchases on age and on the
 * monthly spend that buyPropById accumulates, while resetGameTime uses server time to zero the
 * play minutes and, across a month change, the spend. A failed play check goes through stopPlay,
 * which shows an exit alert and sets isStopPlay so that clearAllAlert stops dismissing it.
 */
package rentebex.anti;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.core.KengSDK;
import rentebex.data.ProductData;
import rentebex.dialog.Alert;
import rentebex.dialog.Authentication;
import rentebex.handler.PayHandler;
import rentebex.listeners.AlertCallListener;
import rentebex.listeners.AuthenticationListener;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.PostListener;
import rentebex.utils.DateUtils;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class AddictionUtils {

	/**
	 * The (int, String, String) authenticate calls onAuthentication on it and authenticateGuest
	 * calls onGuest. A null value is skipped.
	 */
	public static AuthenticationListener listener;

	/**
	 * 打开native防沉迷模块
	 *
	 * @return
	 */
	public static Boolean isUseNativeAddication() {
		// Once the authentication flag is stored as 1 this always reports false. Otherwise it is
		// true when Utils.getMetaDataKey for USE_THIRD_PARTY_ADDICTION yields "unuse", the default
		// passed here.
		if (isAuthenticate()) return false;
		return Utils.getMetaDataKey("USE_THIRD_PARTY_ADDICTION", "unuse").equals("unuse");
	}

	/**
	 * 是否需要插件先登陆
	 *
	 * @return
	 */
	public static Boolean isNeedKengSdkLogin() {
		int i = SharedObject.getInt("needKengSdkLogin");
		return i == 1;
	}

	/**
	 * 是否实名认证
	 *
	 * @return
	 */
	public static Boolean isAuthenticate() {
		int i = SharedObject.getInt("authentication");
		return i == 1;
	}

	/**
	 * 获取实名认证上次刷新时间
	 *
	 * @return
	 */
	public static String getAuthenticationResetTime() {
		return SharedObject.getString("authentication_reset");
	}

	/**
	 * 获取玩家年龄
	 *
	 * @return
	 */
	public static int getAuthenticationAge() {
		int i = SharedObject.getInt("authentication_age");
		return i;
	}


	/**
	 * 获取玩家证件号
	 *
	 * @return
	 */
	public static String getAuthenticationId() {
		return SharedObject.getString("authentication_id");
	}

	/**
	 * 获取玩家姓名
	 *
	 * @return
	 */
	public static String getAuthenticationName() {
		return SharedObject.getString("authentication_name");
	}

	/**
	 * 用户实名认证
	 *
	 * @param id
	 * @param name
	 */
	public static void authenticate(String id, String name, Long dateTime){

		SharedObject.updateKey("authentication", 1);
		SharedObject.updateKey("authentication_id", id);
		SharedObject.updateKey("authentication_name", name);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
		// The current year comes from the given timestamp, not from the device clock.
		int thisYear = Integer.parseInt(simpleDateFormat.format(new Date(dateTime)));
		int idYear ;
		// An 18-character id takes its year from characters 6 to 9. Any other length reads the two
		// digits at 6 and 7 and adds 1900, so 95 becomes 1995. A non-digit field or an id shorter
		// than 8 characters throws here, after the flag, id and name are already stored but before
		// any age is saved.
		if (id.length() == 18) {
			idYear = Integer.parseInt(id.substring(6, 10));
		} else {
			idYear = Integer.parseInt(id.substring(6, 8)) + 1900;
		}
		// Age is the plain difference of years, ignoring month and day, so it can be one higher
		// than the exact age.
		int age = thisYear - idYear;
		SharedObject.updateKey("authentication_age", age);
		ZLog.error("实名认证："+age);
		clearAllAlert();
		// start() is deferred by one second on a new Handler bound to the calling thread's Looper.
		// Unlike the other overload, this one never notifies the listener.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				AddictionUtils.start();
			}
		}, 1000);
	}

	public static void agreeToPrivacyAgreement() {
		SharedObject.updateKey("agreeToPrivacyAgreement",1);
	}
	public static Boolean isAgreeToPrivacyAgreement() {
		int i = SharedObject.getInt("agreeToPrivacyAgreement");
		return i == 1;
	}

	/**
	 * 用户实名认证
	 *
	 * @param age
	 * @param id
	 * @param name
	 */
	public static void authenticate(int age, String id, String name) {
		SharedObject.updateKey("authentication", 1);
		SharedObject.updateKey("authentication_id", id);
		SharedObject.updateKey("authentication_name", name);
		SharedObject.updateKey("authentication_age", age);
		// The listener hears about the authentication before alerts are cleared and the timer is
		// started.
		if (listener != null) listener.onAuthentication();
		ZLog.log("listener=" + listener);
		clearAllAlert();
		// If a timer is already running, start() leaves it as is, so the new age only takes effect
		// at the next tick's cheakCanPlay.
		start();
	}

	/**
	 * 游客登陆启动
	 */
	public static void authenticateGuest() {
		if (listener != null) listener.onGuest();
		clearAllAlert();
		start();
	}

	/**
	 * 记录付款情况
	 *
	 * @param propId
	 */
	public static void buyPropById(int propId) {
		// Monthly spend only grows here; resetGameTime zeroes it when a reset crosses a month. An
		// unknown propId adds 0, and the int cast drops any fraction of the price.
		int buyMoney = SharedObject.getInt("keng_authentication_buymoney");
		ProductData data = PayHandler.getInstance().payCodes
				.getProductData(propId);
		SharedObject.updateKey("keng_authentication_buymoney",
				buyMoney + (data != null ? (int) data.getPrice() : 0));
	}

	/**
	 * 获取当前充值月签额
	 */
	public static int getBuyMoney() {
		int buyMoney = SharedObject.getInt("keng_authentication_buymoney");
		return buyMoney;
	}

	/**
	 * 获取游戏时间
	 *
	 * @return
	 */
	public static int getAuthenticationTime() {
		int i = SharedObject.getInt("authentication_time");
		return i;
	}

	/**
	 * 返回玩法模式
	 *
	 * @return 0 可以玩，5 不在游戏时段
	 */
	public static int isCanPlay() {
		// Returns only 0 (allowed) or 5 (blocked). Adults always get 0. Minors are blocked outside
		// the window tested by DateUtils.isCurrentInTimeScope(20, 0, 21, 0), outside Friday to
		// Sunday, or after 60 stored minutes.
		if (getAuthenticationAge() >= 18) {
			return 0;
		}
		if (!DateUtils.isCurrentInTimeScope(20, 0, 21, 0))
			return 5;

		// 周五周六周日才可玩
		Date date = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so after subtracting 1 the allowed
		// values 0, 5 and 6 are Sunday, Friday and Saturday.
		int mWay = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 获取指定日期转换成星期几
		if (mWay < 0)
			mWay = 0;
		if (mWay == 0 || mWay == 6 || mWay == 5) {
		} else {
			return 5;
		}

		if (getAuthenticationAge() < 18) {
			int auTime = getAuthenticationTime();
			// authentication_time counts start()'s one-minute ticks. The 60th tick makes auTime
			// 60, which blocks play until resetGameTime zeroes the counter.
			if (auTime >= 60) {
				return 5;
			}
		}

		return 0;
	}

	/**
	 * _handler doubles as the "timer running" flag. start() schedules only while it is null, and
	 * stop() or a failed check nulls it so that a later start() can begin again.
	 */
	private static Handler _handler;
	private static java.lang.Runnable _run;

	public static void stop() {
		if (_handler != null)
			_handler.removeCallbacks(_run);
		_handler = null;
	}

	public static void start() {
		ZLog.error("AddictionUtils.start()");
		if ("use".equals(Utils.getMetaDataKey("KENGSDK_UN_AUTHENTICATION", "unuse"))) return;
		if ("use".equals(Utils.getMetaDataKey("ADDICTION_NOT_USE", "unuse"))) {
			ZLog.error("已实名认证："+Utils.getMetaDataKey("ADDICTION_NOT_USE", "unuse"));
			return;
		}
		// cheakCanPlay runs once right away so a blocked user sees the stop alert at launch. The
		// timer is scheduled whatever that check returns, and the first tick checks again a minute
		// later.
		if (_handler == null) {
			ZLog.error("未实名认证，启动防沉迷:"+getAuthenticationAge());
			cheakCanPlay();
			_handler = new Handler();
			_run = new Runnable() {
				public void run() {
					int auTime = getAuthenticationTime();
					// The minute is counted before the check, so the check on the tick where the
					// counter reaches 60 already fails.
					SharedObject.updateKey("authentication_time", auTime + 1);

					// 判定游戏时间，并在不适合继续游戏模式是，给予提示或停止游戏
					Boolean a = AddictionUtils.cheakCanPlay();
					if (!a) {
						// Nulling both lets the next start() build a fresh handler. When the check
						// passes, the same runnable reposts itself for another minute.
						_handler.removeCallbacks(_run);
						_run = null;
						_handler = null;
					} else {
						_handler.postDelayed(_run, 60 * 1000);
					}
				}
			};
			_handler.postDelayed(_run, 60 * 1000);
		}else{
			ZLog.error("已实名认证："+Utils.getMetaDataKey("ADDICTION_NOT_USE", "unuse"));
		}
	}

	/**
	 * Turns true after the first passing check and is never reset in this class. From then on the
	 * block message says the daily limit is reached instead of saying it is not play time.
	 */
	private static Boolean gamePlaying = false;
	/**
	 * Once stopPlay sets this, clearAllAlert returns at once, so the exit alert is never dismissed
	 * through it. Nothing in this class sets it back to false.
	 */
	public static Boolean isStopPlay = false;
	public static Alert stopAlert;

	/**
	 * 检测用户游戏状态
	 *
	 * @return
	 */
	public static Boolean cheakCanPlay() {
		int age = getAuthenticationAge();
		// Adults return true without touching gamePlaying or showing any alert.
		if (age >= 18) {
			return true;
		}
		int playState = isCanPlay();
		if (playState != 0) {
			String body = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满18岁，仅可在每周五、周六、周日和法定节假日每日20时至21时游玩1小时。%s";
			if (gamePlaying) {
				body = String.format(body, "您今日游戏时间已达到上限，无法继续游戏，请合理安排时间。");
			} else {
				body = String.format(body, "现在非游玩时间，暂无法登录，请合理安排时间。");
			}

			switch (playState) {
				case 0:
					break;
				case 1:
					stopPlay("温馨提示", body);
					return false;
				case 2:
					stopPlay("温馨提示", body);
					return false;
				case 3:
					stopPlay("温馨提示", body);
					return false;
				case 4:
					// The authentication dialog's callbacks re-enter this class: a guest result
					// runs the play check again, and a successful authentication restarts the
					// timer.
					Alert.show("温馨提示", "游客账号已累计游玩1小时，请完成实名认证后畅玩游戏。", "去实名认证", null, new AlertCallListener() {

						@Override
						public Boolean onOk(Alert body) {
							Authentication authentication = new Authentication(new AuthenticationListener() {

								@Override
								public void onGuest() {
									AddictionUtils.cheakCanPlay();
								}

								@Override
								public void onAuthentication() {
									AddictionUtils.start();
								}
							});
							return true;
						}

						@Override
						public Boolean onCannel(Alert body) {
							return false;
						}
					});
					return false;
				case 5:
					stopPlay("温馨提示", body);
					return false;
				default:
					return false;
			}
		}
		gamePlaying = true;
		return true;
	}

	/**
	 * 检测是否可以购买道具
	 *
	 * @param productId
	 * @return
	 */
	public static Boolean cheakCanBuy(int productId) {

		// Without authentication no purchase passes. The user is sent to the SDK login when
		// USE_THIRD_PARTY_LOGIN is "use", otherwise an Authentication dialog is created, and false
		// is returned either way.
		if (!isAuthenticate()) {
			if (Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
				KengSDK.getInstance().login();
			} else {
				Authentication authentication = new Authentication(null);
			}
			return false;
		}

		int age = getAuthenticationAge();
		int buyMoney = getBuyMoney();
		int yuzhi = 0;
		ZLog.log("输出当前未成年人年龄：" + age);
		ZLog.log("输出当前支付总金额：" + buyMoney);
		// yuzhi is the monthly spend cap: 200 for ages 8 to 15, 400 for 16 and 17, and 0 below 8.
		// Under-8 users with a spend of zero or more therefore fall to the default message of the
		// switch below.
		if (age >= 18) {
			return true;
		} else if (age >= 8) {
			if (age >= 8 && age < 16) {
				yuzhi = 200;
			} else if (age >= 16 && age < 18) {
				yuzhi = 400;
			}
		}

		// Below the cap, each purchase also has a per-item limit. At age 12 with 150 spent, a
		// price of 60 is refused and a price of 30 passes. The new spend is not added here;
		// buyPropById does that.
		if (buyMoney < yuzhi) {
			ProductData data = PayHandler.getInstance().payCodes
					.getProductData(productId);
			if (data != null) {
				if (age < 8) {
					return false;
				}

				if (age >= 8 && age < 16) {
					if (data.getPrice() >= 50) {
						Alert.show("温馨提示",
								"根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满16周岁，单次充值金额不得超过50元人民币，暂无法提供充值服务。");
						return false;
					} else {
						return true;
					}
				}
				if (age >= 16 && age < 18) {
					if (data.getPrice() >= 100) {
						Alert.show("温馨提示",
								"根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满18周岁，单次充值金额不得超过100元人民币，暂无法提供充值服务。");
						return false;
					} else {
						return true;
					}

				}
			} else {
				Alert.show("温馨提示",
						"因服务器维护原因，充值入口暂时关闭，请稍后再试。");
				return false;
			}
		} else {
			// At or over the cap, the alert names the cap that was reached. For example, age 17
			// with 400 recorded goes to case 400.
			switch (yuzhi) {
				case 200:
					Alert.show("温馨提示",
							"根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满16周岁，本月充值已累计200元，暂无法提供充值服务。");
					break;
				case 400:
					Alert.show("温馨提示",
							"根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满18周岁，本月充值已累计400元，暂无法提供充值服务。");
					break;
				default:
					Alert.show("温馨提示",
							"根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满8周岁，暂无法提供充值服务。");
					break;
			}
			return false;
		}
		return true;
	}

	public static void clearAllAlert() {
		if (isStopPlay) {
			return;
		}
		if (stopAlert != null) {
			stopAlert.dismiss();
			stopAlert = null;
		}

	}

	/**
	 * 停止游戏
	 *
	 * @param tittle
	 * @param body
	 */
	public static void stopPlay(String tittle, String body) {
		clearAllAlert();
		// isStopPlay is set after the clear so a previous alert can still be dismissed, and before
		// the new alert is shown so that alert stays up. Confirming it calls Utils.close.
		isStopPlay = true;
		stopAlert = Alert.show(tittle, body, "确认并退出游戏",
				null, new AlertCallListener() {

					@Override
					public Boolean onOk(Alert body) {
						Utils.close();
						return true;
					}

					@Override
					public Boolean onCannel(Alert body) {
						return true;
					}
				});
	}

	/**
	 * 刷新游戏时间
	 *
	 * @param listener
	 */
	public static void resetGameTime(final Boolean force, final CommonCallListener listener) {

		Utils.getServerTime(new PostListener() {

			@Override
			public void onSuccess(JSONObject json) {

				// A null reset stamp means no reset was ever stored, so the first server-time
				// reply always resets.
				String authenticationResetTime = getAuthenticationResetTime();
				try {
					String nowdate = DateUtils.getDate(json.getLong("data"));
					Boolean reset = false;
					if (authenticationResetTime == null) {
						reset=true;
					} else {
						// Unauthenticated users reset only when DateUtils.dateDiff between the
						// stored stamp and the server date exceeds 15. Authenticated users reset
						// on any change of the date string, which refills the 60-minute budget.
						if (!isAuthenticate()) {
							if (DateUtils.dateDiff(authenticationResetTime, nowdate) > 15) {
								reset = true;
							}
						} else {
							if (!authenticationResetTime.equals(nowdate)) {
								reset = true;
							}
						}
					}
					if (reset) {
						// Spend survives a reset within the same month as judged by
						// DateUtils.cheakMonthSame. It is zeroed otherwise, including on the very
						// first reset.
						if (authenticationResetTime != null&&DateUtils.cheakMonthSame(authenticationResetTime, nowdate)) {
							// 同一个月
						}else{
							// 刷新月充值额度
							SharedObject.updateKey("keng_authentication_buymoney", 0);
						}
						SharedObject.updateKey("authentication_time", 0);
						SharedObject.updateKey("authentication_reset", nowdate);
					}
					// Success is reported whether or not anything was reset. Only a missing or
					// non-long "data" field leads to onError with 400.
					listener.onSuccess();
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError(400, "网络异常");
				}

			}

			@Override
			public void onError(String error) {
				listener.onError(400, "网络异常");
			}
		});
	}

}
