/*
 * Builds the settings screen: each row's tap goes through one click handler that opens a
 * confirmation dialog, starts another screen, or starts a version check. Logout cancels the
 * downloads held in MyApplication.downloadInfoMap, sends an asynchronous LoginOut request, clears
 * the User singleton and returns to LoginActivity. Cache clearing asks for confirmation, shows a
 * progress dialog, and after a delay deletes the internal and external cache directories.
 */
package com.sytanix.tejianyuan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.HttpResult;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.Filehelper;
import com.sytanix.tejianyuan.utils.ImeiUtils;
import com.sytanix.tejianyuan.utils.LogUtils;

import org.xutils.common.Callback.Cancelable;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import version.CheckVersion;

public class SetActivity extends BaseActivity implements OnClickListener {
	/**
	 * Logout confirmation dialog, null until the first logout tap, then kept and shown again on
	 * later taps.
	 */
	AlertDialog showDlg;
	RelativeLayout icon_back, setClearCacheRat, Version_update, logout, modifyphone, modifypassword,
			changeUserInfoRat,privacyLat;
	TextView Callme;
	/**
	 * The two reminder buttons are looked up again on every ShowMsg call, so they always point at
	 * the most recently shown dialog.
	 */
	private TextView dialog_reminderBt,dialog_cencelBt,dialogclear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initViews();

	}

	/**
	 * Every row except back is routed to this activity's onClick, and back only finishes the
	 * screen.
	 */
	public void initViews() {
		setClearCacheRat = (RelativeLayout) findViewById(R.id.setClearCacheRat);
		Version_update = (RelativeLayout) findViewById(R.id.Version_update);
		logout = (RelativeLayout) findViewById(R.id.item_logout);
		Callme = (TextView) findViewById(R.id.Callme);
		privacyLat  = (RelativeLayout) findViewById(R.id.privacyLat);
		changeUserInfoRat = (RelativeLayout) findViewById(R.id.changeUserInfoRat);
		modifyphone = (RelativeLayout) findViewById(R.id.modifyphone);
		modifypassword = (RelativeLayout) findViewById(R.id.modifypassword);
		changeUserInfoRat.setOnClickListener(this);
		modifyphone.setOnClickListener(this);
		modifypassword.setOnClickListener(this);
		Callme.setOnClickListener(this);
		setClearCacheRat.setOnClickListener(this);
		Version_update.setOnClickListener(this);
		logout.setOnClickListener(this);
		privacyLat.setOnClickListener(this);
		((TextView) findViewById(R.id.titie)).setText("设置");
		icon_back = (RelativeLayout) findViewById(R.id.icon_back);
		icon_back.setVisibility(View.VISIBLE);
		icon_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Switches on the tapped view's id, so each row is told apart by its layout id and any
		// other id is ignored.
		switch (v.getId()) {
		case R.id.setClearCacheRat:// 清除缓存
			DialogClearCacheRat();
			break;
		case R.id.Version_update:// 版本更新
			// A new CheckVersion is built on each tap, with this activity as its context and 1 as
			// the argument.
			CheckVersion checkVersion = new CheckVersion(SetActivity.this);
			checkVersion.start_inspect_Check(1);
			break;
		case R.id.item_logout:// 退出登录
			showLoginOutDialog("提醒","确定要退出登录吗?");
			break;
		case R.id.Callme:
			ShowMsg();
			LogUtils.e("Callme","...........");
			break;
		case R.id.changeUserInfoRat:// 修改个人信息
			intent = new Intent(SetActivity.this, ChangeUserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.modifyphone:// 修改手机号
			intent = new Intent(SetActivity.this, ModifyPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.modifypassword:// 修改密码
			intent = new Intent(SetActivity.this, ModifyPasswordactivity.class);
			startActivity(intent);
			break;
		case R.id.privacyLat:// 隐私政策
			// WebActivity gets the page address under the "URL" extra and the screen title under
			// the "Title" extra.
			intent = new Intent(SetActivity.this, WebActivity.class)
					.putExtra("URL", "https://docs.example:8080/update/monotouch/tejianyuan/privacyPolicyApp.html")
			.putExtra("Title", "隐私政策");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	public void showLoginOutDialog(String title,String content) {
		// Creating the dialog only once means repeated logout taps reuse one instance and do not
		// stack dialogs.
		if (showDlg == null) {
			showDlg = new AlertDialog.Builder(SetActivity.this).create();
		}
		showDlg.setCancelable(false);
		showDlg.show();
		Window window = showDlg.getWindow();
		// The custom layout is set after show() because AlertDialog installs its own layout when
		// it is first shown, and that would replace content set earlier; the buttons are then
		// looked up and rebound on each show.
		window.setContentView(R.layout.dialog_exitapp);
		TextView dialog_content = (TextView) window.findViewById(R.id.dialog_content);
		dialog_content.setText(content);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDlg.dismiss();
			}
		});
		btn_confim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDlg.dismiss();
				// Every non-null Cancelable in the shared download map is cancelled before logging
				// out, but the map's entries stay in place.
				Collection<Cancelable> collection = MyApplication.downloadInfoMap.values();
				for (Cancelable download : collection) {
					if(null != download){
						download.cancel();
					}
				}
				// The arguments are evaluated before reset(), so the request still carries the
				// current user's sign.
				LoginOut(ImeiUtils.getAdresseMAC(SetActivity.this), User.getInstance().getSign());
				User.getInstance().reset();
				// The login screen opens and this activity finishes, so Back from login does not
				// return to settings.
				Intent intent = new Intent(SetActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Sends Mac as a form parameter and the sign as the ASPXAUTH header. Both callbacks reset the
	 * user, but only success also saves the cleared user and logs the server reply.
	 */
	public void LoginOut(final String mac, String ASPXAuth) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Mac", mac);
		Map<String, String> hearBaseMap = new HashMap<>();
		hearBaseMap.put("ASPXAUTH", ASPXAuth);
		OkHttpUtil.getDefault(SetActivity.this)
				.doAsync(HttpInfo.Builder().addHeads(hearBaseMap).addParams(params).setUrl("https://api.example/api/mobile/LoginOut?")
						.setRequestType(1).build(), new Callback() {
							@Override
							public void onFailure(HttpInfo info) throws IOException {
								User.getInstance().reset();
							}
							@Override
							public void onSuccess(HttpInfo info) throws IOException {
								// The reply body is parsed into HttpResult, and its toString()
								// form is logged.
								String result = JsonUitl.stringToObject(info.getRetDetail(),
										HttpResult.class).toString();
								LogUtils.e("LoginOut", result);
								User.getInstance().reset();
								User.getInstance().save();
							}
						});

	}

	/**
	 * 提醒
	 */
	public void ShowMsg() {
		// A new dialog is built on each call, and tapping outside it dismisses it.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_reminder);
		dialog_reminderBt = (TextView) window.findViewById(R.id.dialog_reminderBt);
		dialog_cencelBt = (TextView) window.findViewById(R.id.dialog_cencelBt);
		dialog_reminderBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open after dialing starts, and only the cancel button closes
				// it.
				call("000-00000000");
			}
		});
		dialog_cencelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}
	/*
     * 拨号：
     * param phoneNum 电话号码
     */
	private void call(String phoneNum){
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
		// so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
		startActivity(intent);
	}

	public void goToActivity(String str) {
		try {
			// Looks up an activity by its fully qualified class name; if the class is not found,
			// the trace is printed and nothing starts.
			Class jumpActivity = Class.forName(str);
			Intent intent = new Intent(SetActivity.this, jumpActivity);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void DialogClearCacheRat() {
		// This local shadows the field, so the cache dialog is new on every call and never touches
		// the logout dialog.
		final AlertDialog showDlg = new AlertDialog.Builder(this).create();
		showDlg.setCanceledOnTouchOutside(true);
		showDlg.show();
		Window window = showDlg.getWindow();
		window.setContentView(R.layout.dialog_clearcache);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
		btn_confim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDlg.dismiss();
				ClearCacheRat();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDlg.dismiss();
			}
		});
	}

	public void ClearCacheRat() {
		final ProgressDialog progressDialog = new android.app.ProgressDialog(
				SetActivity.this);
		progressDialog.setMessage("正在清除缓存...");
		progressDialog.show();
		// The Handler is bound to the calling thread's looper, here the main thread, so the
		// deletion and the toast run on the UI thread after 1500 ms while the progress dialog
		// stays visible.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// getExternalCacheDir() can return null when shared storage is unavailable, hence
				// the null check; the internal cache is always included.
				for (File dir : new File[]{getCacheDir(), getExternalCacheDir()}) {
					if (dir != null) {
						Filehelper.getInstance().deleteAllFiles(dir);
					}
				}
				progressDialog.dismiss();
				Toast.makeText(SetActivity.this, "缓存已清除", Toast.LENGTH_SHORT)
						.show();
			}
		}, 1500);
	}

	public void showDialogClear() {
		try {
			// Builder-based variant of the cache prompt: the positive button runs ClearCacheRat,
			// and the negative button relies on the builder's automatic dismiss. Any exception
			// while building is only printed.
			AlertDialog dlg = new AlertDialog.Builder(SetActivity.this)
					.setTitle("温馨提示")
					.setMessage(
							"是否清除缓存...")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ClearCacheRat();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
			// 显示对话框
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
