/*
 * Shows the outcome of a diagnostic run, chosen by the "resultFlag" intent extra, and for the -1
 * case uploads the collected log while a simulated progress bar runs. init sets the screen for the
 * flag; for -1 it starts progressHandler ticking and passes the log to mApp.mAgent.log_set, naming
 * ackUploadLogHandler as the reply handler. That reply sets isUploadResult, which stops the ticks,
 * and switches the screen to the received or cannot-send state; on failure it also sets resultFlag
 * to 2. onClick reads resultFlag to decide what the single button does.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityResultOfTroubleShooting extends McldActivity implements View.OnClickListener{
	/**
	 * Screen state: -1 uploading, 0 no abnormality, 1 received, 2 cannot send; it is rewritten to
	 * 2 after a failed upload so the button then offers email.
	 */
	int resultFlag = 0;

	/**
	 * Set when the upload reply arrives; progressHandler checks it so a late tick cannot move the
	 * bar after the final state is shown.
	 */
	boolean isUploadResult = false;
	ImageView result_image;
	ProgressBar progressView;
	int progress = 0;
	private Button mButtonContinueDiagnostic;
	private TextView result_text,mDetailDescribeResult,mSendEmailTip;
	String dh_default_prime = "791658605174853458830696113306796803";
	String dh_default_root = "5";
	String dh_es_default_pubk = "310105909413485164588026905566175959";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_result_trouble_shooting"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_diagnostic_results"));
		setActivityBackEvent();
		// Log capture is turned off while this screen is open; only the confirm in the case 0
		// click turns it back on.
		MLog.isSaveLog = false;
		findView();
		init();
	}

	public void findView() {
		mButtonContinueDiagnostic = (Button) findViewById(MResource
				.getViewIdByName(this, "button_continue_diagnostic"));
		result_text = (TextView)findViewById(MResource.getViewIdByName(this, "result_text"));
		mDetailDescribeResult = (TextView) findViewById(MResource.getViewIdByName(this, "detail_describe_result"));
		mSendEmailTip=(TextView) findViewById(MResource.getViewIdByName(this, "send_email_tip"));
		result_image = (ImageView) findViewById(MResource
				.getViewIdByName(this, "result_image"));
		progressView = (ProgressBar) findViewById(MResource
				.getViewIdByName(this, "progressView"));
		mButtonContinueDiagnostic.setOnClickListener(this);
	}

	@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(MResource.getMenuIdByName(this, "menu_picker"), menu);
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean ret = true;
			if(item.getItemId() == MResource.getViewIdByName(this, "done")) {
				finish();
			} else {
				ret = super.onOptionsItemSelected(item);
			}
			return ret;
		}

		/**
		 * Each tick shows the current value and then increments it, rescheduling itself with a
		 * delay that grows with progress: 100 ms below 25, 300 ms from 25, 500 ms from 45, 700 ms
		 * from 75. After showing 94, progress becomes 95, no message is sent, and the bar rests at
		 * 94 until a successful reply sets 100.
		 */
		Handler progressHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Ticks and replies arrive asynchronously, so ones landing after the screen starts
				// finishing are dropped.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (isUploadResult) {
					return;
				}
				progressView.setProgress(progress++);
				if (progress < 95) {
					if (progress >= 75) {
						progressHandler.sendMessageDelayed(
								progressHandler.obtainMessage(), 700);
					} else if (progress >= 45) {
						progressHandler.sendMessageDelayed(
								progressHandler.obtainMessage(), 500);
					} else if (progress >= 25) {
						progressHandler.sendMessageDelayed(
								progressHandler.obtainMessage(), 300);
					} else {
						progressHandler.sendMessageDelayed(
								progressHandler.obtainMessage(), 100);
					}
				}
			}
		};

		private void init() {
			// A missing extra defaults to 1; a value outside -1..2 matches no case and leaves the
			// layout as inflated.
			resultFlag = getIntent().getIntExtra("resultFlag", 1);
			switch (resultFlag) {
			case -1: {
				result_image.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				result_text.setText(MResource.getStringValueByName(this,"mcs_send_diagnosis_results"));
				// Only the first tick is posted here; every later one is scheduled by
				// progressHandler itself.
				progressHandler.sendMessage(progressHandler.obtainMessage());
				String log = MLog.getSaveAllLog();
				
				mcld_ctx_log_set ctx = new mcld_ctx_log_set();
				// Logs are grouped per user as "log.android." followed by the stored "user"
				// parameter.
				ctx.group = "log.android."
						+ SharedPrefsUtils.getParam(
								getApplicationContext(), "user").toString();
				// The reply reaches ackUploadLogHandler with an mcld_ret in msg.obj.
				ctx.handler = ackUploadLogHandler;
				ctx.datas = log;
				mApp.mAgent.log_set(ctx);
				break;
			}

			case 0:
				result_image.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				result_text.setText(MResource.getStringValueByName(this,"mcs_results_no_abnormality"));
				mDetailDescribeResult.setText(MResource.getStringValueByName(this, "mcs_no_abnormality_prompt"));
				mButtonContinueDiagnostic.setVisibility(View.VISIBLE);
				mButtonContinueDiagnostic.setText(MResource.getStringValueByName(this, "mcs_continue_diagnosis"));
				mSendEmailTip.setVisibility(View.GONE);
				break;

			case 1:
				result_image.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				result_text.setText(MResource.getStringValueByName(this,"mcs_diagnostic_results_received"));
				mDetailDescribeResult.setText(MResource.getStringValueByName(this, "mcs_diagnostic_results_prompt"));
				mButtonContinueDiagnostic.setVisibility(View.GONE);
				mSendEmailTip.setVisibility(View.GONE);
				break;

			case 2:
				result_image.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				result_text.setText(MResource.getStringValueByName(this,"mcs_diagnosis_connot_sent"));
				mButtonContinueDiagnostic.setVisibility(View.VISIBLE);
				mSendEmailTip.setVisibility(View.VISIBLE);
				mButtonContinueDiagnostic.setText(MResource.getStringValueByName(this, "mcs_email_sends"));
				mDetailDescribeResult.setVisibility(View.GONE);
				break;
			}

		}

		Handler ackUploadLogHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (activity == null || activity.isFinishing()) {
					return;
				}
				isUploadResult = true;
				mcld_ret ret = (mcld_ret) msg.obj;
				// A null result is treated as success; any non-null result takes the cannot-send
				// path.
				if (ret.result == null) {
					progressView.setProgress(100);
					result_image.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
					result_text
							.setText(MResource.getStringValueByName(activity,"mcs_diagnostic_results_received"));
					mDetailDescribeResult
					.setText(MResource.getStringValueByName(activity,"mcs_diagnostic_results_prompt"));
					mButtonContinueDiagnostic.setVisibility(View.GONE);
					mSendEmailTip.setVisibility(View.GONE);
					// Records that the log has been delivered.
					SharedPrefsUtils.setParam(activity,
							"is_send_log_email", true);
				} else {
					result_image.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
					result_text
							.setText(MResource.getStringValueByName(activity,"mcs_diagnosis_connot_sent"));
					mButtonContinueDiagnostic.setVisibility(View.VISIBLE);
					mSendEmailTip.setVisibility(View.VISIBLE);
					mButtonContinueDiagnostic.setText(MResource
							.getStringValueByName(activity, "mcs_email_sends"));
					mDetailDescribeResult.setVisibility(View.GONE);
					// MLog.encryptLog runs before falling back to email, and resultFlag becomes 2
					// so the button click attaches the log file.
					MLog.encryptLog();
					resultFlag = 2;
				}
			}
		};
		
		@Override
		public void onClick(View view) {
			if(view == mButtonContinueDiagnostic) {
				switch(resultFlag) {
					case 0:
						createConfirmDialog(1, getString(MResource.getStringIdByName(this,
				                "mcs_detail_diagnosis_prompt")),
								new OnConfirmDialogListener() {
									@Override
									public void positive(int id) {
										// Marks a troubleshooting run, deletes the old log file
										// and re-enables saving before closing, so the next run
										// records a fresh log.
										mApp.isTroubleShoot = true;
										MLog.deleteLogFile();
										MLog.isSaveLog = true;
										finish();
									}

									@Override
									public void negative(int id) {
									}
								});
						break;
					case 2:
						// Opens an email with mApp.problem and the file at MLog.getFilePath
						// attached.
						AppUtils.sendEmail_parcelableArrayList(activity, mApp.problem,
								new String[] { MLog.getFilePath() });
						SharedPrefsUtils.setParam(activity, "is_send_log_email", true);
						break;
					// For -1 and 1 the button is either hidden or does nothing.
					default:
						break;
				}
			}
		}

}
