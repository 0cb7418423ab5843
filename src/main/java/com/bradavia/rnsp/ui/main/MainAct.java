/*
 * Hosts the five bottom tabs as fragments in one container: each is created the first time it is
 * selected, then only hidden and shown again. Data work goes to MainPresenter, which reports back
 * through the IMainView methods. At startup, getVersion(0) reaches setVersion, which either shows
 * an update dialog or posts handler message 1 to prompt for a password change. A sign-in message
 * arriving through showSignMessage triggers getVersion(1), and setVersion then shows the toast
 * unless an update dialog is pending. While started, a once-a-minute time broadcast polls for
 * notices.
 */
package com.bradavia.rnsp.ui.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.bean.Notice;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.constant.CountUtil;
import com.bradavia.rnsp.constant.UpdataCart;
import com.bradavia.rnsp.dialog.Dialog_Custom;
import com.bradavia.rnsp.dialog.Dialog_Updata;
import com.bradavia.rnsp.ui.changepass.ChangePassAct;
import com.bradavia.rnsp.ui.fragment.cart.CartFragment;
import com.bradavia.rnsp.ui.fragment.home.HomeFragment;
import com.bradavia.rnsp.ui.fragment.main.MainFragment;
import com.bradavia.rnsp.ui.fragment.rection.RectionFragment;
import com.bradavia.rnsp.ui.fragment.unified.UnifiedFragment;
import com.bradavia.rnsp.ui.notice.Act_Notice;
import com.bradavia.rnsp.utils.system.AppManager;
import com.bradavia.rnsp.utils.system.LogUtils;
import com.bradavia.rnsp.utils.system.VersionUpdate;
import com.bradavia.rnsp.utils.text.StringUtil;
import com.bradavia.rnsp.utils.view.TimeFreeToast;
import com.bradavia.rnsp.utils.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MainAct extends BaseMvpActivity<IMainView, MainPresenter> implements IMainView, Dialog_Custom.ICustomDialog {

	/**
	 * Set to this activity in init; nothing in this class clears it.
	 */
	public static MainAct instance;

	private TextView tv_cartCount;

	/**
	 * Both lists are filled in init in the order home, unified, rection, cart, main, so indices 0
	 * to 4 match the tab indices used by setTabSelection.
	 */
	private List<TextView> tvs;
	private List<ImageView> ivs;
	//底栏五个布局类
	private HomeFragment fra_home;
	private UnifiedFragment fra_unified;
	private RectionFragment fra_rection;
	private CartFragment fra_cart;
	private MainFragment fra_main;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	/**
	 * Time of the last back press that showed the exit toast, in milliseconds; starting at 0 means
	 * the first press always shows the toast.
	 */
	private long time = 0;
	private int fragmentPage = -1;
	/**
	 * Starts at -1 so the setTabSelection(0) call in init is not skipped as "already selected".
	 */
	private int index = -1;	//导航栏下标
	private VersionUpdate versionUpdate;
	/**
	 * True only when the common setting's autoUpdate is "1"; passed to upDataApp.
	 */
	private boolean isAutoUpdate;

	/**
	 * Stays null until setVersion with type 0 finds a version different from the installed one.
	 */
	private Dialog_Updata dialog_updata;
	/**
	 * getSignIn shows a toast only when this is non-empty, so nothing appears before
	 * showSignMessage runs.
	 */
	private String signMessage = "";
	/**
	 * True from showing the update dialog until the next type 1 result; while set, the sign-in
	 * toast waits for the dialog's cancel listener instead.
	 */
	private boolean isDoVersion = false;
	private boolean isShowPas = false;

	private IntentFilter filter;

	/**
	 * Message 1 shows the change-password dialog from the main loop, after the current callback
	 * has returned.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showChangePasDialog();
			}
		}
	};

	@Override
	protected int initViewId() {
		return R.layout.act_main;
	}

	@Override
	public MainPresenter initPresenter() {
		return new MainPresenter(this);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The system sends ACTION_TIME_TICK once a minute; the receiver uses it while registered
		// between onStart and onStop.
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		Intent intent = getIntent();
		//是否提示修改初始密码
		if (intent != null) {
			// The launch intent must carry a Bundle under "bundle"; otherwise getBundleExtra
			// returns null and the getBoolean call throws.
			isShowPas = intent.getBundleExtra("bundle").getBoolean("isShowPas");
		}
		isDoVersion = false;
		instance = this;
		versionUpdate = new VersionUpdate(this);
		tv_cartCount = findViewById(R.id.tv_cartCount);
		tvs = new ArrayList<>();
		tvs.add(findViewById(R.id.tv_home));
		tvs.add(findViewById(R.id.tv_unified));
		tvs.add(findViewById(R.id.tv_rection));
		tvs.add(findViewById(R.id.tv_cart));
		tvs.add(findViewById(R.id.tv_main));

		ivs = new ArrayList<>();
		ivs.add(findViewById(R.id.iv_home));
		ivs.add(findViewById(R.id.iv_unified));
		ivs.add(findViewById(R.id.iv_rection));
		ivs.add(findViewById(R.id.iv_cart));
		ivs.add(findViewById(R.id.iv_main));
		fragmentManager = getSupportFragmentManager();
		// Needs fragmentManager from the line above; creates and shows the home fragment first.
		setTabSelection(0);
		presenter.searchCollectByBranch();
		presenter.getShoppingCartInfo(false);
		//是否是自动更新
		if (!"1".equals(Constant.getCommonSetting().getAutoUpdate())) {
			isAutoUpdate = false;
		} else {
			isAutoUpdate = true;
		}
		versionUpdate = new VersionUpdate(MainAct.this);
		//获取版本信息
		presenter.getVersion(0);
		// At this point dialog_updata is still null, so only the download-failure listener is
		// attached; setVersion calls this again once the dialog exists.
		setSignInRequest();
	}

	/**
	 * Makes the sign-in toast appear after a failed download or a cancelled update dialog;
	 * cancelling also posts the password prompt.
	 */
	private void setSignInRequest() {
		if (versionUpdate != null) {
			versionUpdate.setDownlodingFailListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getSignIn();
				}
			});
		}
		if (dialog_updata != null) {
			dialog_updata.setCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//版本更新后在签到请求
					getSignIn();
					handler.sendEmptyMessage(1);
				}
			});
		}
	}

	@OnClick({R.id.ll_home, R.id.ll_unified, R.id.ll_rection, R.id.ll_cart, R.id.ll_main})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_home:
				fragmentPage = 0;
				setTabSelection(fragmentPage);
				presenter.getShoppingCartInfo(true);
				break;
			case R.id.ll_unified:
				fragmentPage = 1;
				setTabSelection(fragmentPage);
				break;
			case R.id.ll_rection:
				fragmentPage = 2;
				setTabSelection(fragmentPage);
				presenter.getShoppingCartInfo(true);
				break;
			case R.id.ll_cart:
				fragmentPage = 3;
				setTabSelection(fragmentPage);
				break;
			case R.id.ll_main:
				fragmentPage = 4;
				setTabSelection(fragmentPage);
				presenter.getShoppingCartInfo(true);
				break;
		}
	}

	public void setTabSelection(int index) {
		// Reselecting the current tab does nothing, so promotions and the cart refresh run only on
		// a real change.
		if (this.index != index) {
			this.index = index;
			if (index == 1) {
				//判断是否有促销
				presenter.getAllPromotion();
			}
			initColor();
			transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);
			setNavigationBar(index);
			switch (index) {
				case 0:
					if (fra_home == null) {
						fra_home = new HomeFragment();
						// replace clears whatever else is in R.id.content; home is the first
						// fragment created (init selects tab 0), while the other tabs use add.
						transaction.replace(R.id.content, fra_home);
					} else {
						transaction.show(fra_home);
					}
					break;
				case 1:
					if (fra_unified == null) {
						fra_unified = new UnifiedFragment();
						transaction.add(R.id.content, fra_unified);
					} else {
						transaction.show(fra_unified);
					}
					break;
				case 2:
					if (fra_rection == null) {
						fra_rection = new RectionFragment();
						transaction.add(R.id.content, fra_rection);
					} else {
						transaction.show(fra_rection);
					}
					break;
				case 3:
					if (fra_cart == null) {
						fra_cart = new CartFragment();
						transaction.add(R.id.content, fra_cart);
					} else {
						transaction.show(fra_cart);
						// Only a cart fragment that is shown again is refreshed; a newly added one
						// is not.
						fra_cart.refreshCart();
					}
					break;
				case 4:
					if (fra_main == null) {
						fra_main = new MainFragment();
						transaction.add(R.id.content, fra_main);
					} else {
						transaction.show(fra_main);
					}
					break;
			}
			// Commits even after the activity's state has been saved, instead of throwing; such a
			// change can be missing when the state is restored.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Hides every fragment created so far, so after the switch below only the selected tab is
	 * visible.
	 */
	public void hideFragments(FragmentTransaction transaction) {
		if (fra_home != null) {
			transaction.hide(fra_home);
		}
		if (fra_unified != null) {
			transaction.hide(fra_unified);
		}
		if (fra_rection != null) {
			transaction.hide(fra_rection);
		}
		if (fra_cart != null) {
			transaction.hide(fra_cart);
		}
		if (fra_main != null) {
			transaction.hide(fra_main);
		}
	}

	/**
	 * Index must be 0 to 4, or tvs.get throws. For example, 3 colours the cart label with the
	 * theme colour and sets main_cart_yes, after initColor has greyed all five tabs.
	 */
	public void setNavigationBar(int index) {
		tvs.get(index).setTextColor(getResources().getColor(R.color.themeCorlor));
		switch (index) {
			case 0:
				ivs.get(index).setImageResource(R.mipmap.main_home_yes);
				break;
			case 1:
				ivs.get(index).setImageResource(R.mipmap.main_unified_yes);
				break;
			case 2:
				ivs.get(index).setImageResource(R.mipmap.main_rection_yes);
				break;
			case 3:
				ivs.get(index).setImageResource(R.mipmap.main_cart_yes);
				break;
			case 4:
				ivs.get(index).setImageResource(R.mipmap.main_main_yes);
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		presenter.searchSignIn();
		//注册广播
		registerReceiver(receiver, filter);
		setCartCount();
		presenter.findIndexNotice();
		presenter.getCount();
		presenter.getAllPromotion();
	}

	@Override
	protected void onStop() {
		super.onStop();
		//取消广播
		unregisterReceiver(receiver);
		UpdataCart.updata(this);
	}

	//设置购物车数量
	@Override
	public void setCartCount() {
		int cartCount = CountUtil.getBuyCount();
		// A count of 0 or less hides the badge; 5 shows "5".
		if (cartCount > 0) {
			tv_cartCount.setVisibility(View.VISIBLE);
			tv_cartCount.setText(cartCount + "");
		} else {
			tv_cartCount.setVisibility(View.GONE);
		}
	}

	//显示app首页通知
	@Override
	public void showNotice(Notice notice) {
		if (notice != null) {
			// The dialog gets label 0, so onDismiss ignores it; the notice is then marked with
			// state "1" by its number.
			new Dialog_Custom(MainAct.this, notice.getTitle(), notice.getContent(), null, "我知道了", 0).showDialog();
			presenter.updateNoticeState("1", notice.getNoticeNo());
		}
	}

	private NotificationManager notificationManager;

	//显示实时通知
	@Override
	public void showNotificationNotice(List<Notice> msgList) {
		if(msgList!=null){
			// Only the first notice is posted; a non-null but empty list makes get(0) throw.
			showNotification(msgList.get(0),1);
		}
	}

	@Override
	public void setMsgCount(int count) {
		// Fragments not yet created do not receive the count.
		if (fra_home != null) {
			fra_home.setMsgCouunt(count);
		}
		if (fra_main != null) {
			fra_main.setMsgCouunt(count);
		}
	}

	@Override
	public void refreshUnified() {
		if (fra_unified != null) {
			fra_unified.freshGoods();
		}
	}

	public void initColor() {
		for (int i = 0; i < tvs.size(); i++) {
			tvs.get(i).setTextColor(getResources().getColor(R.color.gray_999));
		}
		ivs.get(0).setImageResource(R.mipmap.main_home_no);
		ivs.get(1).setImageResource(R.mipmap.main_unified_no);
		ivs.get(2).setImageResource(R.mipmap.main_rection_no);
		ivs.get(3).setImageResource(R.mipmap.main_cart_no);
		ivs.get(4).setImageResource(R.mipmap.main_main_no);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//双击退出
		boolean isFinish = false;
		// Back more than 3000 ms after the last toast shows the toast again and resets the timer.
		// A second press within 3000 ms exits the app and kills the process: a press at 10000 ms
		// shows the toast, and one at 11500 ms (1500 apart) exits. Other keys go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - time) > 3000) {
				ToastUtils.showToast("再按一次退出");
				time = System.currentTimeMillis();
				return true;
			} else {
				AppManager.instance().AppExit();
				System.exit(0);
			}
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}
		return isFinish;
	}

	@Override
	public void showLoding() {
		bShowLoading(true, "加载中...");
	}

	@Override
	public void hideLoging() {
		bHideLoading();
	}

	@Override
	public void setVersion(String version, String context, String url, int type) {
		try {
			// An empty or identical version means no update: type 1 shows the sign-in toast and
			// type 0 posts the password prompt. A different version with type 0 shows the update
			// dialog, sets isDoVersion and attaches listeners to the new dialog. With type 1, the
			// toast is shown only if no update dialog is pending, and the flag is then cleared.
			if (StringUtil.isEmpty(version) || getPackageManager().getPackageInfo(getPackageName(), 0).versionName.equals(version)) {
				isDoVersion = false;
				if (type == 1) {
					getSignIn();
				} else if (type == 0) {
					handler.sendEmptyMessage(1);
				}
			} else {
				if (type == 0) {
					isDoVersion = true;
					dialog_updata = versionUpdate.upDataApp(url, context, isAutoUpdate);
					setSignInRequest();
				} else if (type == 1) {
					if (!isDoVersion) {
						getSignIn();
					}
					isDoVersion = false;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The install check failed for this app's own package; it is only logged, and neither
			// toast nor dialog appears.
			e.printStackTrace();
		}
	}

	@Override
	public void showSignMessage(String strContent) {
		if (StringUtil.isEmpty(strContent)) {
			// An empty server message falls back to a default success text; when the toast appears
			// is decided by setVersion through getVersion(1).
			signMessage = "签到成功";
		} else {
			signMessage = strContent;
		}
		presenter.getVersion(1);
	}

	/**
	 * Tag is the notification id, so a later call with the same tag replaces the shown
	 * notification. Appending "" turns a null title or content into the text "null".
	 */
	private void showNotification(Notice notice,int tag) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle(notice.getTitle() + "");
		builder.setContentText(notice.getContent() + "");
		builder.setSmallIcon(R.mipmap.zksr3);
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.zksr3);
		builder.setLargeIcon(bitmap);
		//点击后自动消除通知
		builder.setAutoCancel(true);
		//跳转在通知--->去通知界面--设置Intent
		Intent intent = new Intent(this, Act_Notice.class);//要跳转的界面定义
		//封装一个延期意图对象
		PendingIntent intentPend = PendingIntent.getActivity(this, 0, intent, 0);
		builder.setContentIntent(intentPend);
		//发送通知-通知管理类
		notificationManager.notify(tag, builder.build());
	}

	public void getSignIn() {
		if (!StringUtil.isEmpty(signMessage)) {
			// Shown for 4000 ms.
			TimeFreeToast toast = TimeFreeToast.makeText(this, signMessage, 4000);
			toast.show();
		}
	}

	public void showChangePasDialog() {
		if (isShowPas) {
			// Label 1 makes onDismiss open ChangePassAct.
			new Dialog_Custom(this, this, "温馨提示,您正在使用初始密码，请修改密码", "取消", "确定", 1).showDialog();
		}
	}

	@Override
	public void onDismiss(int lable) {
		if (lable == 1) {
			openActivity(ChangePassAct.class, null);
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				LogUtils.i("接收系统广播（每分钟发送一次）");
				// Skips the poll while a notice request from the presenter is still in progress,
				// so ticks do not stack requests.
				if (!presenter.isRequestIndexNotice) {
					presenter.findIndexNotice();
				}
			}
		}
	};

}
