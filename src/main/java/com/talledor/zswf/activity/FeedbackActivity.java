/*
 * Collects a feedback form (name, email, phone, text) on a portrait screen and POSTs it to
 * ShareVar.URL + "feedback". Clicking submit checks email, then phone, then content for emptiness
 * and shows a toast for the first one that is blank; otherwise it copies all four values into the
 * map field and calls postSuggestion. The JSON reply's "success" field decides the outcome: 1
 * thanks the user and closes the screen, and any other value or an unparsable reply shows a
 * failure toast. The progress bar is visible between the request's onStart and onFinish. The
 * activity joins ActivityController.activities in initView and leaves it in onDestroy, and it
 * reports resume and pause to Umeng analytics.
 */
package com.talledor.zswf.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.titlebar.AbTitleBar;
import com.umeng.analytics.MobclickAgent;
import com.talledor.zswf.util.ActivityController;
import com.talledor.zswf.util.ShareVar;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackActivity extends AbActivity {
	/**
	 * The map is reused across submit attempts; each valid submit overwrites the same four keys
	 * before posting.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private EditText et_username ;
	private EditText et_email ;
	private EditText et_phone ;
	private EditText et_content ;
	private TextView submitBtn;
	private AbHttpUtil mAbHttpUtil;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setAbContentView(R.layout.suggestion);

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initView();
		this.et_username = (EditText) this.findViewById(R.id.suggestion_username);
		this.et_content = (EditText) this.findViewById(R.id.suggestion_content);
		this.et_email = (EditText) this.findViewById(R.id.suggestion_email);
		this.et_phone = (EditText) this.findViewById(R.id.suggestion_phone);
		this.submitBtn = (TextView) this.findViewById(R.id.suggestion_submitBtn);
		progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = et_username.getText().toString();
				String email = et_email.getText().toString();
				String phone = et_phone.getText().toString();
				String content = et_content.getText().toString();
				// The name is not checked, so an empty name is still sent.
				if (email.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入电子邮件", Toast.LENGTH_LONG).show();
				} else if (phone.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入手机号",
							Toast.LENGTH_LONG).show();
				} else if (content.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入反馈内容",
							Toast.LENGTH_LONG).show();
				} else {
					map.put("name", username);
					map.put("email", email);
					map.put("phone", phone);
					map.put("content", content);
					postSuggestion();
				}
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ActivityController.activities.remove(this);
		super.onDestroy();
	}
	private void initView() {		
		// Paired with the removal in onDestroy, this keeps the shared activity list holding this
		// screen only while it exists.
		ActivityController.activities.add(FeedbackActivity.this);
		AbTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("意见反馈");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.TitleBarBgColor));
		mAbTitleBar.setTitleTextMargin(10, 10, 0, 10);

		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
	}
	/**
	 * 提交意见反馈
	 */
	void postSuggestion() {
		String url = ShareVar.URL + "feedback";
		AbRequestParams params = new AbRequestParams(map);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try{
					JSONObject jsonobj = new JSONObject(content);
					// Only an integer value of exactly 1 counts as success. A missing "success"
					// key or non-JSON content throws here, is caught, and falls through to the
					// failure toast.
					if (jsonobj.getInt("success") == 1) {
						showToast("提交成功，感谢您的支持！");
						FeedbackActivity.this.finish();
						// The return skips the failure toast below, which every other path
						// reaches.
						return;
					}
					// The base handler runs only on the non-success path; the success path returns
					// before reaching it.
					super.onSuccess(statusCode, content);
				} catch (Exception e) {
				}
				showToast("提交失败，请稍后重试~");
			}
			// 开始执行前
			@Override
			public void onStart() {
				// 显示进度框
				progressBar.setVisibility(View.VISIBLE);
				super.onStart();
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// 移除进度框
				progressBar.setVisibility(View.GONE);
				super.onFinish();
			}
		});

	}
}
