/*
 * Runs a timed exam screen: it reads the exam from the launching intent, fetches its questions
 * from the server, shows each question as a page in a swipe pager, and counts down the time limit.
 * A java.util.Timer fires every second on its own thread and posts to handlerTime, which counts
 * minute and second down on the main thread and updates the label. handlerStopTime starts or stops
 * that timer, and pausing, the back key and the dialogs all go through it. When time runs out or
 * the user confirms, the answers in questionInfos are sent as JSON, and a successful reply opens
 * the result screen and closes this one.
 */
package exam;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.ExamResultActivity;
import com.sytanix.tejianyuan.bean.AnswerItem;
import com.sytanix.tejianyuan.bean.ExamListInfo;
import com.sytanix.tejianyuan.bean.ExamResultInfo;
import com.sytanix.tejianyuan.bean.HttpResult;
import com.sytanix.tejianyuan.bean.SaveQuestionInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.TimeUtil;
import com.sytanix.tejianyuan.widget.ViewPagerScroller;
import com.sytanix.tejianyuan.widget.VoteSubmitViewPager;

import exam.bean.AnSwerInfo;
import exam.bean.ItemInfo;
import exam.bean.ThemeInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamContentActivity extends BaseActivity {

	SwipeRefreshLayout refreshLayout;
	VoteSubmitViewPager viewPager;
	public List<Map<String, SaveQuestionInfo>> list = new ArrayList<Map<String, SaveQuestionInfo>>();
	/**
	 * Answers to upload, passed as-is to uploadExamination when the exam is submitted or time runs
	 * out.
	 */
	public List<SaveQuestionInfo> questionInfos = new ArrayList<SaveQuestionInfo>();
	/**
	 * One entry per question, built from the server reply in getExamContent and shared with the
	 * pager adapter.
	 */
	List<AnSwerInfo> dataItems = new ArrayList<AnSwerInfo>();
	ExaminationSubmitAdapter pagerAdapter;
	TextView examTitleTv,timeLimitTv;
	ExamListInfo examListInfo;
	RelativeLayout examBackRat;
	/**
	 * isFirst counts ticks that find the clock at 00:00, so the auto-submit starts only on the
	 * first one; index is passed through from the launching intent to the result screen.
	 */
	int isFirst,index;
	/**
	 * Wall-clock millis when the questions finished loading; uploadExamination subtracts it to get
	 * the time used in seconds.
	 */
	long startUesrTime;
	//显示时间
	int minute = 0;
	int second = 0;
	// 考试Id
	private String ExamID = "";
	String startTime;
	boolean isPause = false;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Exam length in seconds; 0 means no time limit, in which case the timer is never started.
	 */
	private int time;
	
	/**
	 * One inflated page view per question, in the same order as dataItems.
	 */
	List<View> viewItems = new ArrayList<View>();
	
	@SuppressLint("HandlerLeak") 
	Handler handlerTime = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The label turns red once fewer than two whole minutes remain.
			if ((minute < 2)){
				timeLimitTv.setTextColor(Color.RED);
			}else{
				timeLimitTv.setTextColor(Color.BLACK);
			}
			if (minute == 0) {
				if (second == 0) {
					// Further ticks may already be queued after the timer is cancelled, so the
					// counter keeps the submit from running more than once.
					isFirst++;
					if (isFirst==1) {
						showExamTimeEnd();
					}									
					timeLimitTv.setText("00:00");
					// Stopping the timer here means the clock stays at 00:00 and no more ticks are
					// scheduled.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						timerTask = null;
					}
				} else {
					second--;
					if (second<10) {
						timeLimitTv.setText("0"+minute + ":" +"0"+ second);
					}else {
						timeLimitTv.setText("0"+minute + ":" + second);
					}
				}
			} else if (second == 0) {
				second = 59;
				minute = minute - 1;
				if (minute<10) {
					timeLimitTv.setText("0" +  minute + ":" + second);
				}else {
					timeLimitTv.setText( minute + ":" + second);
				}
			} else {
				second--;
				if (second<10) {
					if (minute<10) {
						timeLimitTv.setText("0"+ minute + ":" + "0"+ second);
					}else {
						timeLimitTv.setText( minute + ":" + "0"+ second);
					}
				}else {
					if (minute<10) {
						timeLimitTv.setText("0"+ minute + ":" + second);
					}else {
						timeLimitTv.setText( minute + ":" + second);
					}
				}
			}
		}
	};

	/**
	 * Warns the user, then uploads the answers after a 2000 ms delay so the toast can be read
	 * first.
	 */
	public void showExamTimeEnd(){
		showToast("考试时间结束！将自动提交考试成绩");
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
	public void setCurrentView(int position) {
		viewPager.setCurrentItem(position);
	}

	/**
	 * Public entry for submitting: pauses the clock and shows the confirm dialog; dlgType 2 makes
	 * confirm upload the answers.
	 */
	public void SumbitExam(String title, String content ,int dlgType) {
		isPause = true;
		showExamDialog(title, content,dlgType);		
		// Stopping goes through handlerStopTime as a message, so the timer is cancelled on the
		// main thread after the current work finishes.
		Message message = new Message();
		message.what = 0;
		handlerStopTime.sendMessage(message);
	}
	AlertDialog showSubmitDlg;
	/**
	 * Shows a two-button dialog. Cancel resumes the clock for timed exams. Confirm uploads the
	 * answers when dlgType is 2 and otherwise leaves the exam without submitting.
	 */
	public void showExamDialog(String title, String content ,final int dlgType) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,dialog_exitapp.xml文件中定义view内容
		window.setContentView(R.layout.dialog_exitapp);
		TextView dialog_content = (TextView) window.findViewById(R.id.dialog_content); // 内容文字
		dialog_content.setText(content);
		// 为取消和确认按钮添加事件
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button confim = (Button) window.findViewById(R.id.btn_confim);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				isPause = false;
				// Untimed exams never had a running timer, so there is nothing to restart.
				if (time != 0) {
					Message message = new Message();
					message.what = 1;
					handlerStopTime.sendMessage(message);	
				}
			}
		});
		// 返回键或点击外部取消对话框，同取消按钮：继续计时
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Reuses the cancel button's handler so the clock restarts the same way.
				cancel.performClick();
			}
		});
		confim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (dlgType==2) {
					try {
						uploadExamination(questionInfos);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					ExamContentActivity.this.finish();
				}
			}
		});

	}


	@Override
	protected void onDestroy() {
		// Cancels the Timer so its thread stops posting ticks once the activity is gone.
		stopTime();
		minute = -1;
		second = -1;
		if (showSubmitDlg != null && showSubmitDlg.isShowing()) {
			showSubmitDlg.dismiss();
		}
		super.onDestroy();
	}


	/**
	 * 上传考试结果
	 * @param list 已作答的题目
	 * @throws JSONException 
	 */
	public void uploadExamination(List<SaveQuestionInfo> list) throws JSONException{    	
		// Seconds since the questions loaded; for example 754000 ms elapsed gives 754.
		long useTime =(System.currentTimeMillis()-startUesrTime)/1000;
		JSONObject submission=new JSONObject();
		submission.put("ExamId", ExamID);
		submission.put("UserTime",useTime);
		JSONArray array=new JSONArray();
		JSONObject jobject=null;
		SaveQuestionInfo questionInfo=null;
		// Each answer becomes {"QuestionId": ..., "Answer": ...} at the same index in the Data
		// array.
		for (int i = 0; i < list.size(); i++) {
			jobject=new JSONObject();
			questionInfo=list.get(i);
			jobject.put("QuestionId", questionInfo.getQuestionId());
			jobject.put("Answer", questionInfo.getQuestionSelect());
			array.put(i, jobject);
		}
		submission.put("Data", array);
		submitAnswer(submission);
	}
	/**
	 * 提交数据
	 */
	public void submitAnswer(JSONObject jsonObject){
		// The user's sign is sent in the ASPXAUTH header; the same header is used when fetching
		// the exam.
		Map<String, String> heads = new HashMap<>();
		heads.put("ASPXAUTH", ""+User.getInstance().getSign());
		OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().setUrl("https://elearn.example/api/mobile/UpdateUserExam?").addHeads(heads).addParamJson(jsonObject.toString()).setRequestType(1).build(), new Callback() {
			@Override
			public void onSuccess(HttpInfo info) throws IOException, Exception {
				HttpResult resultObject=JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
				LogUtils.e("submitAnswer",info.getRetDetail());
				// Type 1 marks success; any other type shows the server's message and keeps the
				// user on this screen.
				if (resultObject.getType()==1) {
					JSONObject json = new JSONObject(info.getRetDetail());
					ExamResultInfo examResultInfo = JsonUitl.stringToObject(json.getJSONObject("Data").toString(), ExamResultInfo.class);
					Intent intent = new Intent(ExamContentActivity.this,ExamResultActivity.class);
					intent.putExtra("EXAM_RESULT", examResultInfo);
					intent.putExtra("index", index); 
					// The attempt count is stored as a string, so it is parsed, raised by one and
					// stored back, e.g. "2" becomes "3", before it is passed to the result screen.
					examListInfo.setLattemptNumber(String.valueOf(Integer.parseInt(examListInfo.getLattemptNumber()) + 1));
					intent.putExtra("examinfo", examListInfo);
					startActivity(intent);
					// Finishing here keeps the user from returning to a submitted exam with the
					// back key.
					ExamContentActivity.this.finish();
				}else {
					showToast(resultObject.getMessage());
				}
			}
			
			@Override
			public void onFailure(HttpInfo info) throws IOException {
				showToast(info.getRetDetail());
			}
		});
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops the clock, and onResume starts it again.
		isPause = true;
		Message message = new Message();
		message.what = 0;
		handlerStopTime.sendMessage(message);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Only a paused activity restarts the clock, so the first resume after onCreate does
		// nothing; the clock is started once the questions have loaded.
		if (isPause) {
			// 不限时的考试不需要重新计时
			if (time != 0) {
				Message message = new Message();
				message.what = 1;
				handlerStopTime.sendMessage(message);
			}
			isPause = false;
		}
		super.onResume();
	}
	private void startTime() {
		// Cancelling first ensures at most one Timer ticks, so the clock never runs at double
		// speed.
		stopTime();
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 0;
					handlerTime.sendMessage(message);
				}
			};
		}
		if (timer != null && timerTask != null) {
			// No initial delay, so the first decrement happens as soon as the clock starts, then
			// one every 1000 ms.
			timer.schedule(timerTask, 0, 1000);
		}
	}

	@SuppressLint("HandlerLeak") 
	private Handler handlerStopTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 stops the countdown and what 1 starts it; other values are ignored.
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed: instead of closing, it shows the abandon dialog (type 1) and
		// stops the clock.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isPause = true;
			showExamDialog("退出提示", "是否放弃考试？",1);
			Message message = new Message();
			message.what = 0;
			handlerStopTime.sendMessage(message);
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	private void stopTime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			// Both the task and the Timer are cancelled and cleared so startTime can build new
			// ones.
			timerTask.cancel();
			timerTask = null;
		}
	}
	// 重写onCreate方法 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before loadDatas writes the title, and loadDatas starts the network
		// request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_content);
		initViews();
		loadDatas();
		initListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setEnabled(false);
		refreshLayout.setColorSchemeColors(Color.RED);//设置主题颜色 
		// The spinner stays visible until the question list arrives or the request fails.
		refreshLayout.setRefreshing(true);  //进入页面开始加载数据
		viewPager = (VoteSubmitViewPager) findViewById(R.id.vote_submit_viewpager);
		examBackRat = (RelativeLayout) findViewById(R.id.examBackRat);
		examTitleTv = (TextView) findViewById(R.id.examTitleTv);
		timeLimitTv = (TextView) findViewById(R.id.timeLimitTv);
		initViewPagerScroll();
	}

	public void loadDatas() {
		// The launching intent must supply an ExamListInfo under "examinfo"; its time limit is
		// given in minutes.
		examListInfo = (ExamListInfo) getIntent().getSerializableExtra("examinfo");
		examTitleTv.setText(examListInfo.getExamTitle());
		ExamID = String.valueOf(examListInfo.getExamId());
		index = getIntent().getIntExtra("index", 0);
		//考试时长(秒)
		time = Integer.parseInt(examListInfo.getTimeLimit())*60;
		LogUtils.e("getTimeLimit",examListInfo.getTimeLimit()+"   ");
		if (time != 0) {
			// Splits the seconds back into minutes and seconds: 2700 gives minute 45 and second 0.
			minute = time;
			second = 0;
			minute = time/60;
			second = time-minute*60;
		}
		getExamContent(ExamID);
	}
	public void getExamContent(String examId){
		Map<String, String> heads = new HashMap<>();
		heads.put("ASPXAUTH", ""+User.getInstance().getSign());
		Map<String,String> params = new HashMap<>();
		params.put("Id", examId);
		// Posts the exam id and parses Data.ThemeInfoList; each theme holds its images and answer
		// options, keyed by ThemeItemFlag.
		OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://elearn.example/api/mobile/GetExam?").addHeads(heads).addParams(params).build(), new Callback() {
			@Override
			public void onSuccess(HttpInfo info) throws IOException, Exception {
				String string=info.getRetDetail();
				JSONObject object=new JSONObject(string);
				JSONArray jsonArray=object.getJSONObject("Data").getJSONArray("ThemeInfoList");
				List<ThemeInfo> themeInfoList=new ArrayList<ThemeInfo>();
				for (int i=0;i<jsonArray.length();i++) {
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					ThemeInfo themeInfo=new ThemeInfo(jsonObject.getInt("ThemeId"), jsonObject.getString("ThemeTitle"),jsonObject.getString("ThemeType"), jsonObject.getDouble("ThemeScore"));
					JSONArray imageArray=jsonObject.getJSONArray("Images");
					List<String> images=new ArrayList<String>();
					for (int j = 0; j < imageArray.length(); j++) {
						String image=imageArray.getString(j);
						Log.e("abcd", image);
						images.add(image);
					}
					themeInfo.setImages(images);
					JSONArray itemArray=jsonObject.getJSONArray("ItemInfo");
					List<ItemInfo> itemInfos=new ArrayList<ItemInfo>();
					for (int k = 0; k < itemArray.length(); k++) {
						JSONObject itemInfoArr=itemArray.getJSONObject(k);
						ItemInfo itemInfo=new ItemInfo(itemInfoArr.getString("ThemeItemFlag"), itemInfoArr.getString("ThemeItemTitle"));
						itemInfos.add(itemInfo);
					}
					themeInfo.setItemInfoList(itemInfos);
					themeInfoList.add(themeInfo);
				}
				// If the list is empty none of this runs, so the spinner keeps turning and the
				// clock never starts.
				if (themeInfoList != null && themeInfoList.size() > 0) {
					for (ThemeInfo themeInfo : themeInfoList) {
						// Copies each theme into an AnSwerInfo in the form the pager adapter
						// reads.
						AnSwerInfo answerInfo=new AnSwerInfo();
						answerInfo.setQuestionId(String.valueOf(themeInfo.getThemeId()));
						answerInfo.setQuestionName(themeInfo.getThemeTitle());
						answerInfo.setQuestionType(themeInfo.getThemeType());
						answerInfo.setImages(themeInfo.getImages());
						List<AnswerItem> answerItems=new ArrayList<AnswerItem>();
						for (ItemInfo item : themeInfo.getItemInfoList()) {
							AnswerItem answerItem=new AnswerItem();
							answerItem.setThemeItemFlag(item.getThemeItemFlag());
							answerItem.setThemeItemTitle(item.getThemeItemTitle());
							answerItems.add(answerItem);
						}
						answerInfo.setAnswerItemList(answerItems);
						dataItems.add(answerInfo);
					}
					// Inflates exactly one page per question so viewItems and dataItems share
					// indexes.
					for (int i = 0; i < dataItems.size(); i++) {
						viewItems.add(getLayoutInflater().inflate(R.layout.vote_submit_viewpager_item, null));
					}
					if (time == 0) {
						timeLimitTv.setText("无限制");	
					}else {
						Message message = new Message();
						message.what = 1;
						handlerStopTime.sendMessage(message);
					}
					// The elapsed-time count starts here, once the questions are shown, not when
					// the screen opened.
					startTime = TimeUtil.getNowTime();
					startUesrTime=System.currentTimeMillis();
					refreshLayout.setRefreshing(false);

					pagerAdapter = new ExaminationSubmitAdapter(ExamContentActivity.this, viewItems, dataItems);
					viewPager.setAdapter(pagerAdapter);
					// Keeping every page alive means swiping back and forth never rebuilds a
					// question page.
					viewPager.setOffscreenPageLimit(dataItems.size());
					viewPager.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			
			@Override
			public void onFailure(HttpInfo info) throws IOException {
				refreshLayout.setRefreshing(false);
				showToast(info.getRetDetail());
			}
		});
	}

	private void initViewPagerScroll() {
		try {
			// Replaces ViewPager's private mScroller by reflection with a ViewPagerScroller; if
			// any reflection step fails, the exception is ignored and the default scroller stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(
					viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}


	/**
	 * 初始化监听器
	 */
	public void initListener() {
		// The on-screen back control behaves like the back key: it shows the abandon dialog and
		// stops the clock.
		examBackRat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPause = true;
				showExamDialog("退出提示", "是否放弃考试？",1);
				Message message = new Message();
				message.what = 0;
				handlerStopTime.sendMessage(message);
			}
		});
	}

}
