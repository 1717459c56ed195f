/*
 * Runs a timed exam screen. onCreate binds the views, reads the exam id from the launching intent
 * and posts it to the server. The success callback parses the themes into dataItems and builds
 * index-aligned viewItems and questionInfos, then starts the countdown. The clock is started and
 * stopped only through handlerStopTime (what 1 starts, 0 stops); startTime's Timer posts a tick
 * each second to handlerTime, which counts minute/second down and auto-submits at 00:00.
 * Submission turns questionInfos into JSON, posts it, and shows a result dialog that can open
 * NewExamResultActivity.
 */
package com.sytanix.tejianyuan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.ExamSubmitAdapter;
import com.sytanix.tejianyuan.bean.AnSwerInfo;
import com.sytanix.tejianyuan.bean.AnswerItem;
import com.sytanix.tejianyuan.bean.ExamListInfo;
import com.sytanix.tejianyuan.bean.ExamResultInfo;
import com.sytanix.tejianyuan.bean.HttpResult;
import com.sytanix.tejianyuan.bean.SaveQuestionInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.TimeUtil;
import com.sytanix.tejianyuan.utils.ToastUtil;
import com.sytanix.tejianyuan.widget.NoScrollHorizontalViewPager;
import com.sytanix.tejianyuan.widget.ViewPagerScroller;

import exam.bean.ItemInfo;
import exam.bean.ThemeInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewExamContentActivity extends BaseActivity{

	SwipeRefreshLayout refreshLayout;
	NoScrollHorizontalViewPager viewPager;
	RelativeLayout examBackRat;
	TextView examTitleTv;
	TextView timeLimitTv;
	TextView tv_exam_total;
	ImageView iv_exam_pull;
	LinearLayout ll_exam_pull;
	Button btn_exam_previous;
	Button btn_exam_next;
	public List<Map<String, SaveQuestionInfo>> list = new ArrayList<>();
	/**
	 * One entry per question, in the same order as dataItems and viewItems; a null select together
	 * with null content is treated as unanswered by the last-page check and by the jump grid.
	 */
	public List<SaveQuestionInfo> questionInfos = new ArrayList<>();
	AlertDialog showSubmitDlg;
	String startTime;
	long startUesrTime;
	private int time; //考试时长（秒）
	List<AnSwerInfo> dataItems = new ArrayList<>();
	Timer timer;
	TimerTask timerTask;
	/**
	 * Remaining countdown as whole minutes plus leftover seconds, decremented by handlerTime once
	 * per tick.
	 */
	int minute = 0;
	int second = 0;
	/**
	 * Counts ticks that found 00:00; only the first one triggers showExamTimeEnd, so a later tick
	 * cannot submit twice.
	 */
	int isFirst;
	private String ExamID = "";  //考卷id;
	/**
	 * Set whenever the clock is stopped for a dialog or onPause, so that onResume restarts the
	 * clock only in that case.
	 */
	boolean isPause = false;
	ExamSubmitAdapter pagerAdapter;
	int index;
	private ProgressDialog progressDialog;
	List<View> viewItems = new ArrayList<>();
	/**
	 * Filled from a successful submission response and passed to the result screen; stays empty if
	 * the server's Type was not 1.
	 */
	String detailId = "";
	ExamListInfo examListInfo;
	private PopupWindow mPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_exam_content);
		// initViews must run before loadDatas because the network callback writes to these views,
		// and initListener reads the same fields.
		initViews();
		loadDatas();
		initListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	public void initViews(){
		refreshLayout=(SwipeRefreshLayout) findViewById(R.id.srl_eaxm_refreshcontent);
		// Pull-to-refresh is disabled, but the spinner is turned on as a loading indicator until
		// the exam data arrives.
		refreshLayout.setEnabled(false);//先禁用
		refreshLayout.setColorSchemeColors(Color.RED);
		refreshLayout.setRefreshing(true);
		viewPager =(NoScrollHorizontalViewPager) findViewById(R.id.vp_eaxm_content);
		examBackRat=(RelativeLayout) findViewById(R.id.rv_exam_BackRat);
		examTitleTv=(TextView) findViewById(R.id.tv_exam_Title);
		timeLimitTv=(TextView) findViewById(R.id.tv_exam_timeLimit);

		//修改ViewPager滚动的速度
		initViewPagerScroll();

		tv_exam_total=(TextView) findViewById(R.id.tv_exam_total);
		btn_exam_previous=(Button) findViewById(R.id.btn_exam_previous);
		btn_exam_next=(Button) findViewById(R.id.btn_exam_next);
		iv_exam_pull=(ImageView) findViewById(R.id.iv_exam_pull);
		ll_exam_pull=(LinearLayout) findViewById(R.id.ll_exam_pull);
	}
	
	@SuppressWarnings("unchecked")
	public void loadDatas(){
		ExamID=getIntent().getStringExtra("ExamId");
		getExamContent(ExamID);
	}

	public void getExamContent(String ExamID) {
		// Not cancelable, so the user waits for either callback; both of them dismiss it.
		progressDialog = ProgressDialog.show(NewExamContentActivity.this, "", "正在获取试卷...", true, false);

		Map<String, String> headers = new HashMap();
		// Appending "" turns a null sign into the text "null" rather than passing a null header
		// value.
		headers.put("ASPXAUTH", User.getInstance().getSign() + "");
		Map<String, String> params = new HashMap();
		params.put("Id", ExamID);
		params.put("Account", User.getInstance().getUserAccount());
		OkHttpUtil.Builder().build(this).doPostAsync(
				HttpInfo.Builder().setUrl("https://el.example/api/mobile/GetExam?").addHeads(headers).addParams(params).build(),
				new com.jylib.callback.Callback() {
					@Override
					public void onSuccess(HttpInfo info) throws IOException, Exception {
						if (progressDialog != null)
							progressDialog.dismiss();

						String result = info.getRetDetail();
						JSONObject jsonObject = new JSONObject(result);
						int type = jsonObject.getInt("Type");
						// Any Type other than 1 shows the server's Message and closes the screen,
						// so nothing below runs for a rejected exam.
						if (1 != type) {
							ToastUtil.showToast(jsonObject.getString("Message"));
							finish();
							return;
						}

						JSONObject dataObject = jsonObject.getJSONObject("Data");
						examTitleTv.setText(dataObject.getString("ExamTitle"));
						// TimeLimit is in minutes and is converted to seconds, then split back:
						// "90" gives time 5400, minute 90, second 0. Because time is a multiple of
						// 60, second always ends up 0 here.
						time = Integer.parseInt(dataObject.getString("TimeLimit"));
						time = time * 60;
						if (time != 0) {
							minute = time;
							second = 0;
							minute = time / 60;
							second = time - minute * 60;
						}
						// Each theme must carry Images and ItemInfo arrays, since getJSONArray
						// throws JSONException when either key is missing.
						JSONArray dataArry = dataObject.getJSONArray("ThemeInfoList");
						List<ThemeInfo> themeInfoList = new ArrayList<ThemeInfo>();
						for (int i = 0 ;i < dataArry.length(); i++) {
							JSONObject object = dataArry.getJSONObject(i);
							int ThemeId = object.getInt("ThemeId");
							String ThemeTitle = object.getString("ThemeTitle");
							String ThemeType = object.getString("ThemeType");
							double ThemeScore = object.getDouble("ThemeScore");
							ThemeInfo themeInfo = new ThemeInfo(ThemeId,ThemeTitle,ThemeType,ThemeScore);

							JSONArray jsonArray = object.getJSONArray("Images");
							List<String> images = new ArrayList<>();
							for (int j= 0; j< jsonArray.length();j++){
								String image = jsonArray.getString(j);
								Log.e("abcd",image+"s");
								images.add(image);
							}
							themeInfo.setImages(images);
							JSONArray itemInfoArr = object.getJSONArray("ItemInfo");
							List<ItemInfo> itemList = new ArrayList<ItemInfo>();
							for ( int k = 0; k < itemInfoArr.length();k++) {
								JSONObject itemObject = itemInfoArr.getJSONObject(k);
								ItemInfo itemInfo = new ItemInfo(itemObject.getString("ThemeItemFlag"), itemObject.getString("ThemeItemTitle"));
								itemList.add(itemInfo);
							}
							themeInfo.setItemInfoList(itemList);
							themeInfoList.add(themeInfo);
						}
						// The list is never null; when the server returns no themes, the pager
						// setup, the spinner stop and the timer start below are all skipped.
						if (themeInfoList != null && themeInfoList.size() > 0) {
							for (ThemeInfo themeInfo : themeInfoList) {
								AnSwerInfo answerInfo = new AnSwerInfo();
								answerInfo.setQuestionId(String.valueOf(themeInfo.getThemeId()));
								answerInfo.setQuestionName(themeInfo.getThemeTitle());
								answerInfo.setQuestionType(themeInfo.getThemeType());
								answerInfo.setImages(themeInfo.getImages());
								Log.i("abcd","answerInfo的图片长度为"+answerInfo.getImages().size());
								List<AnswerItem> answerItemList = new ArrayList<>();
								for (ItemInfo itemInfo : themeInfo.getItemInfoList()) {
									AnswerItem answerItem = new AnswerItem();
									answerItem.setThemeItemFlag(itemInfo.getThemeItemFlag());
									answerItem.setThemeItemTitle(itemInfo.getThemeItemTitle());
									answerItemList.add(answerItem);
								}
								answerInfo.setAnswerItemList(answerItemList);
								dataItems.add(answerInfo);
							}
							// Builds one page view and one SaveQuestionInfo per question at the
							// same index; only the question id is set here.
							for (int i = 0; i < dataItems.size(); i++) {
								viewItems.add(getLayoutInflater().inflate(R.layout.viewpager_exam_item, null));
								SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo();
								saveQuestionInfo.setQuestionId(dataItems.get(i).questionId);
								questionInfos.add(saveQuestionInfo);
							}
							if (time == 0) {
								timeLimitTv.setText("无限制");
							} else {
								/*计时开始*/
								Message message = new Message();
								message.what = 1;
								handlerStopTime.sendMessage(message);
							}
							startTime = TimeUtil.getNowTime();
							// Baseline for the elapsed seconds reported in uploadExamination.
							startUesrTime = System.currentTimeMillis();
							refreshLayout.setRefreshing(false);
							pagerAdapter = new ExamSubmitAdapter(NewExamContentActivity.this, viewItems, dataItems);
							tv_exam_total.setText("1 / " + dataItems.size());
							viewPager.setAdapter(pagerAdapter);
							// Keeping every page offscreen-alive means no page is destroyed and
							// re-created while the user moves between questions.
							viewPager.setOffscreenPageLimit(dataItems.size());
							viewPager.getParent().requestDisallowInterceptTouchEvent(false);
						}
					}

					@Override
					public void onFailure(HttpInfo info) throws IOException {
						if (progressDialog != null)
							progressDialog.dismiss();
						refreshLayout.setRefreshing(false);
						NewExamContentActivity.this.showToast(info.getRetDetail());
						finish();
					}
				});

	}



	public void uploadExamination(final List<SaveQuestionInfo> questionInfoList) throws JSONException {

		// Elapsed milliseconds are sent as whole seconds by integer division, for example 125400
		// ms becomes 125.
		long uesTime = System.currentTimeMillis() - startUesrTime;
		JSONObject mainObject = new JSONObject();
		mainObject.put("ExamId",ExamID);
		mainObject.put("UserTime",uesTime/1000);
		JSONArray array = new JSONArray();
		for (int i =0; i< questionInfoList.size(); i++) {

			JSONObject jsonObject = new JSONObject();
			SaveQuestionInfo saveQuestionInfo = questionInfoList.get(i);
			jsonObject.put("QuestionId",saveQuestionInfo.getQuestionId());
			// For type "2" with a selection, the selected characters are sorted so the order of
			// picking does not matter: "CA" is sent as "AC".
			if ("2".equals(saveQuestionInfo.getQuestionType()) && saveQuestionInfo.getQuestionSelect() != null) {
				char[] answerParse = saveQuestionInfo.getQuestionSelect().toCharArray();
				Arrays.sort(answerParse);
				String answer = new String(answerParse);
				jsonObject.put("Answer",answer);
			}else if ("3".equals(saveQuestionInfo.getQuestionType())) {
				// 类型3不提交Answer
			} else {
				// org.json drops the key when the value put is null, so an unanswered question is
				// sent without an Answer.
				jsonObject.put("Answer",saveQuestionInfo.getQuestionSelect() );
			}
			// Comma-separated content is split into a JSON array and then stored as that array's
			// text: "a,b" becomes the string ["a","b"].
			if (! TextUtils.isEmpty(saveQuestionInfo.getContent())) {
				String[] strs = saveQuestionInfo.getContent().split(",");
				JSONArray imagsArray = new JSONArray();
				for (int j = 0 ; j < strs.length; j++) {
					imagsArray.put(strs[j]);
				}
				jsonObject.put("Content",imagsArray.toString());
			}
			// Indexed put keeps the submitted order identical to questionInfoList.
			array.put(i,jsonObject);
		}
		mainObject.put("Data",array);
		submitAnswer(mainObject);
	}

	public void submitAnswer(JSONObject object) {

		// Reuses the same progressDialog field as the loading step; the earlier dialog was already
		// dismissed when the exam arrived.
		progressDialog = ProgressDialog.show(NewExamContentActivity.this, "", "正在提交试卷...", true, false);

		java.util.Map headers = new HashMap();
		headers.put("ASPXAUTH",User.getInstance().getSign()+"");
		OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
				.setUrl("https://el.example/api/mobile/UpdateUserExam?").addHeads(headers)
				.addParamJson(object.toString()).setRequestType(1)
				.build(), new com.jylib.callback.Callback() {
			@Override
			public void onSuccess(HttpInfo info) throws IOException, Exception {
				if (progressDialog != null) progressDialog.dismiss();
				HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
				LogUtils.e("submitAnswer",info.getRetDetail());
				// Type 1 means success: the Data object is parsed for detailId before the dialog,
				// so the detail button can pass it on. Any other type just shows the server
				// message in the same dialog.
				if (httpResult.getType() == 1){
					JSONObject jsonObject = new JSONObject(info.getRetDetail());
					ExamResultInfo resultInfo = JsonUitl.stringToObject(jsonObject.getJSONObject("Data").toString(),ExamResultInfo.class);
					detailId = resultInfo.getDetailId();

					showExamResultDialog(jsonObject.getString("Message"));
				}else {
					showExamResultDialog(httpResult.getMessage());
				}

			}

			@Override
			public void onFailure(HttpInfo info) throws IOException {
				// On failure only a toast is shown and the screen stays open, so the user can
				// submit again from the last page.
				if (progressDialog != null) progressDialog.dismiss();
				NewExamContentActivity.this.showToast(info.getRetDetail());
			}
		});


	}

	/**
	 * 考试时间结束
	 */
	public void showExamTimeEnd(){
		showToast("考试时间结束！将自动提交考试成绩");
		// The two-second delay lets the toast be seen before whatever is currently in
		// questionInfos is uploaded.
		new Handler().postDelayed(new Runnable(){

	        @Override

	        public void run() {

	            try {
					uploadExamination(questionInfos);
				} catch (JSONException e) {
					e.printStackTrace();
				}

	        }

	    }, 2000);
	}

	public void SumbitExam(final String title, final String Contenttext,final int dlgType){
		// The pause flag and the stop message go together, so a cancel of the dialog or a later
		// onResume can restart the clock.
		isPause=true;
		showExamDialog(title, Contenttext,dlgType);
		Message message = new Message();
		message.what = 0;
		handlerStopTime.sendMessage(message);
	}
	
	/**
	 * 自定义对话框
	 */
	public void showExamDialog(String title,String contentext,final int dlgType){
		
		// The custom layout replaces the window content only after show(), so the AlertDialog's
		// own title and buttons are not used.
		final AlertDialog alertDialog=new  AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        
        TextView title_text=(TextView) window.findViewById(R.id.dialog_content);
        title_text.setText(contentext);
        
        Button btn_checkcancel=(Button) window.findViewById(R.id.btn_cancel);
        Button btn_checkconfirm=(Button) window.findViewById(R.id.btn_confim);
        btn_checkcancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				isPause=false;
				// The clock is restarted only for timed exams; with time 0 it was never started.
				if (time!=0) {
					Message message = new Message();
					message.what = 1;
					handlerStopTime.sendMessage(message);
				}
			}
		});
		// 返回键或点击外部取消对话框，同取消按钮：继续计时
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Routes back-key and outside-touch cancels through the cancel button, so the
				// clock restarts the same way.
				btn_checkcancel.performClick();
			}
		});
		btn_checkconfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// dlgType 2 submits the exam; any other value, as used by the quit prompts, closes
				// the screen without submitting.
				if (dlgType==2) {
					try {
						uploadExamination(questionInfos);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					finish();
				}
			}
		});
	}

	public void showExamResultDialog(String message){

		final AlertDialog alertDialog=new  AlertDialog.Builder(this).create();
		// Not cancelable, so the user must pick one of the two buttons, and both of them close
		// this screen.
		alertDialog.setCancelable(false);
		alertDialog.show();

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_submit_exam_result);

		TextView title_text=(TextView) window.findViewById(R.id.dialog_content);
		title_text.setText(message);

		Button confirmBtn=(Button) window.findViewById(R.id.btn_confirm);
		Button detailBtn=(Button) window.findViewById(R.id.btn_detail);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				finish();
			}
		});
		detailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// detailId is empty here when the submission's Type was not 1.
				Intent intent = new Intent(NewExamContentActivity.this, NewExamResultActivity.class);
				intent.putExtra("examId", ExamID);
				intent.putExtra("detailId", detailId);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 修改ViewPager滑动的速度
	 */
	private void initViewPagerScroll() {
		try {
			// Replaces ViewPager's private mScroller through reflection with ViewPagerScroller; if
			// the field cannot be found or set, the exceptions are swallowed and the pager keeps
			// its default scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}

	}

	public void initListener(){
		/*退出考试*/
		examBackRat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isPause=true;
				showExamDialog("退出提示","是否放弃考试？",1);
				Message message = new Message();
				message.what = 0;
				handlerStopTime.sendMessage(message);
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int position) {
				// The counter is one-based, and on the last page the next button's label switches
				// to the submit text.
				tv_exam_total.setText(position+1 + " / " + dataItems.size());
				if(position+1 == dataItems.size()){
					btn_exam_next.setText("交卷");
				}else{
					btn_exam_next.setText("下一题");
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		btn_exam_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards page 0 so the pager is never asked for index -1.
				if (viewPager.getCurrentItem() == 0){
					ToastUtil.showToast("已经是第一题");
				}else{
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				}
			}
		});
		btn_exam_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// viewItems has the same size as dataItems, so this detects the last page.
				if(viewPager.getCurrentItem()+1== viewItems.size() ){

					// Stops at the first question whose select and content are both null and shows
					// the "not finished" prompt instead. For example, with three questions and the
					// second one empty, that prompt appears; only when every question has one of
					// the two filled is the plain confirmation shown.
					for(int i=0; i<questionInfos.size();i++){
						if (questionInfos.get(i).getQuestionSelect() != null || questionInfos.get(i).getContent() != null) {

						} else{
							SumbitExam("交卷提醒", "试卷未做完，是否确认提交考试", 2);
							return;
						}
					}
					SumbitExam("交卷提醒", "是否确认提交考试", 2);


				}else{
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			}
		});
		ll_exam_pull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExamPopwindow();
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Every time the screen leaves the foreground, the clock stops and the pause is recorded.
		isPause=true;
		Message message = new Message();
		message.what = 0;
		handlerStopTime.sendMessage(message);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Restarts the clock only after a recorded pause on a timed exam, then clears the flag.
		if (isPause && time != 0) {
			Message message = new Message();
			message.what = 1;
			handlerStopTime.sendMessage(message);
			isPause = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		stopTime();
		// With minute at -1, a tick still queued in handlerTime cannot reach the 00:00 branch, so
		// showExamTimeEnd is not called after the screen is destroyed.
		minute=-1;
		second=-1;
		if (showSubmitDlg!=null && showSubmitDlg.isShowing()) {
			showSubmitDlg.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			isPause=true;
			showExamDialog("退出提示","是否放弃考试？",1);
			Message message = new Message();
			message.what = 0;
			handlerStopTime.sendMessage(message);
			// Returning true consumes the back key, so the screen closes only through the dialog's
			// confirm button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 开始计时
	 */
	private void startTime() {
		// Cancels any running task first, so repeated starts do not stack several ticks per
		// second.
		if (timerTask!=null) {
			timerTask.cancel();
			timerTask = null;
		}
		// A cancelled Timer cannot be scheduled again, which is why stopTime nulls it and a fresh
		// one is created here.
		if (timer==null) {
			timer = new Timer();
		}
		if (timerTask==null) {
			timerTask = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 0;
					handlerTime.sendMessage(message);
				}
			};
		}
		// The first tick fires immediately and then every 1000 ms on the Timer's thread; the task
		// only posts a message, so the UI is updated on the handler's thread.
		if (timer != null && timerTask != null )
			timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 停止计时
	 */
	private void stopTime(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	Handler handlerTime = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// The display turns red once fewer than two whole minutes remain.
			if (minute<2) {
				timeLimitTv.setTextColor(Color.RED);
			}else {
				timeLimitTv.setTextColor(Color.BLACK);
			}
			// When the minutes reach zero, only seconds count down; at 00:00 the first such tick
			// auto-submits and the Timer is cancelled so no more ticks arrive.
			if (minute==0) {
				if (second==0) {
					isFirst++;
					if (isFirst==1) {
						showExamTimeEnd();
					}
					timeLimitTv.setText("00:00");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask!=null) {
						timerTask=null;
					}
					return;
				}
				second--;
				if (second>=10) {
					timeLimitTv.setText("0"+minute+":"+second);
				}else {
					timeLimitTv.setText("0"+minute+":0"+second);
				}
			}else {
				// Borrows a minute when the seconds hit zero: 90:00 becomes 89:59. Second is 59
				// afterwards, so it never needs zero-padding here.
				if (second==0) {
					second=59;
					minute--;
					if (minute>=10) {
						timeLimitTv.setText(minute+":"+second);
					}else {
						timeLimitTv.setText("0"+minute+":"+second);
					}
					return;
				}
				// Minutes and seconds below 10 are zero-padded, so minute 5 and second 7 display
				// as "05:07".
				second--;
				if (second>=10) {
					if (minute>=10) {
						timeLimitTv.setText(minute+":"+second);
					}else {
						timeLimitTv.setText("0"+minute+":"+second);
					}
				}else {
					if (minute>=10) {
						timeLimitTv.setText(minute+":0"+second);
					}else {
						timeLimitTv.setText("0"+minute+":0"+second);
					}
				}
			}
		};
	};
	
	/**
	 * The single entry point for starting and stopping the clock: what 0 calls stopTime, what 1
	 * calls startTime, and other values are ignored.
	 */
	private Handler handlerStopTime = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				stopTime();
				break;
			case 1:
				startTime();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Rotates the arrow from 180 to 0 degrees around its centre over 200 ms; fillAfter keeps the
	 * final angle, and a null view is ignored.
	 */
	public static void rotateArrowDownAnimation(ImageView examPull) {
		if (examPull == null)
			return;
		RotateAnimation animation = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		examPull.startAnimation(animation);
	}
	
	public void showExamPopwindow() {
		LayoutInflater mLayoutInflter = LayoutInflater.from(this);
		View view = mLayoutInflter.inflate(R.layout.dialog_exam_select, null);
		// A new popup is built on each call; being focusable and outside-touchable with a
		// background drawable lets a touch outside it dismiss it.
		mPopWindow = new PopupWindow(view,
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT,
									true);
		mPopWindow.setContentView(view);
		mPopWindow.setAnimationStyle(R.style.ExamSelectDialogAnimation);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setFocusable(true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.update();
		GridView gridView =(GridView) view.findViewById(R.id.gv_eaxm_select);
		List<String> list = new ArrayList<String>();
		// Numbers the buttons 1 to n from questionInfos, so grid position p maps to page p and to
		// questionInfos at index p.
		for (int i = 0; i < questionInfos.size(); i++) {
			list.add((i + 1) + "");
		}
		GridViewAdapter gridViewAdapter = new GridViewAdapter(this, list);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Jumps straight to the chosen page and closes the grid.
				viewPager.setCurrentItem(position);
				mPopWindow.dismiss();
			}
		});
		View conceptView = getWindow().getDecorView();
		// 显示窗口
		mPopWindow.showAtLocation(conceptView,
								Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The jump grid calls this to highlight the page currently shown.
	 */
	public int getIndex() {
		return viewPager.getCurrentItem();
	}

	/**
	 * Shows one button per question: the current page is highlighted, a question with both select
	 * and content null gets the unanswered style, and any other gets the answered style.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private Context context;
		private List<String> list;
		LayoutInflater layoutInflater;
		private Button button;

		public GridViewAdapter(Context context, List<String> list) {
			super();
			this.context = context;
			this.list = list;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh item for every position instead of reusing convertView, so each
			// button reflects the answer state at the moment the grid is drawn.
			View view = layoutInflater.inflate(R.layout.item_exam_gridview, null);
			button = (Button) view.findViewById(R.id.btn_exam_selectitem);
			button.setText(list.get(position));

			if (getIndex() == position) {
				button.setBackgroundResource(R.drawable.btn_exam_index);
				button.setTextColor(getResources().getColor(R.color.exam_indexout));
			} else if (questionInfos.get(position).getQuestionSelect() == null && questionInfos.get(position).getContent() == null) {
				button.setBackgroundResource(R.drawable.btn_exam_select);
				button.setTextColor(getResources().getColor(R.color.exam_indexout));
			} else {
				button.setBackgroundResource(R.drawable.btn_exam_selected);
				button.setTextColor(getResources().getColor(R.color.exam_selectedout));
			}

			return view;
		}
	}
}
