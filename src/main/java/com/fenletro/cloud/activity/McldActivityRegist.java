/*
 * Registration screen: it collects a user name and a password typed twice, unlocks each field only
 * once the one before it is valid, checks everything again on the sign-up button, and sends an
 * account-create request whose reply arrives through mHandleResgit. The mStyleVimtag flag picks
 * between two layouts, so most steps branch on it. In one layout the fields are wrapped in
 * AccountEditView; in the other they are bare ClearEditText views. Text watchers enable the
 * password field once the name is valid and the confirmation field once the password has 8
 * characters, and they also update a strength bar. A successful reply opens the success screen
 * with the name and password as extras.
 */
package com.fenletro.cloud.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_create;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_create;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.view.AccountEditView;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.custom.view.PassStrengthView;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.cloud.utils.PassWordStrengthUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * 
 * 注册界面
 *
 */
public class McldActivityRegist extends McldActivity implements OnClickListener, OnFocusChangeListener {

	/**
	 * Text controls used for reading and validating input in both layouts; in the wrapped layout
	 * they come from the AccountEditView wrappers.
	 */
	private ClearEditText mEditTextUser, mEditTextPass, mEditTextPass2;
	private Button mButtonSignup;
	public boolean mStyleEbit = false;
	AccountEditView AccountEditUser;
	AccountEditView AccountEditPass;
	AccountEditView AccountEditPass2;
	PassStrengthView passStrengthView;
	TextView passStrength, tag_text;
	Button mButtonPrivacy;
	/**
	 * Starts true so sign-up is allowed when the layout has no accept checkbox; init sets it false
	 * when that checkbox exists, and the checkbox listener then tracks its state.
	 */
	Boolean isAcceptPrivacy = true;
	CheckBox mCheckBoxAcceptPrivacy;
	/**
	 * Last score from PassWordStrengthUtils.checkPassword; the label maps 50 to middle, 75 and 100
	 * to strong, and 25 or any other value to weak.
	 */
	private int progress = 0;// 密码
	/**
	 * Set from the mcs_enable_email string resource in init; when true, an email address is
	 * accepted as a user name.
	 */
	private boolean mEnableEmail = false;
	/**
	 * Selects the alternate layout; the close image, sign-in button and show-password toggles are
	 * looked up only when it is true.
	 */
	private boolean mStyleVimtag = false;
	private ViewGroup show_pwd;
	private ViewGroup show_pwd2;
	private ImageView mClose;
	private Button signIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mStyleVimtag) {
			setContentView(MResource.getLayoutIdByName(this, "activity_register_vimtag"));
			show_pwd = (ViewGroup) this.findViewById(MResource.getViewIdByName(this, "show_pwd"));
			show_pwd2 = (ViewGroup) this.findViewById(MResource.getViewIdByName(this, "show_pwd2"));
			mClose = (ImageView) findViewById(MResource.getViewIdByName(this, "img_close"));
			mClose.setOnClickListener(this);
		} else
			setContentView(MResource.getLayoutIdByName(this, "activity_regist"));
		init();

	}

	/**
	 * Wires all views and listeners; the watchers and focus listeners use the text controls
	 * fetched earlier in this method, so the lookups must come first.
	 */
	private void init() {
		if (mStyleEbit) {
			tag_text = (TextView) this.findViewById(MResource.getViewIdByName(this, "tag_text"));
		}
		if (!mStyleVimtag)
			setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_sign_up")));
		else {
			signIn = (Button) this.findViewById(MResource.getViewIdByName(this, "button_sign_in"));
			signIn.setOnClickListener(this);
		}
		mButtonSignup = (Button) findViewById(MResource.getViewIdByName(this, "button_signup"));
		mButtonSignup.setOnClickListener(this);

		if (!mStyleVimtag) {
			AccountEditUser = (AccountEditView) this.findViewById(MResource.getViewIdByName(this, "edittext_user"));
			AccountEditPass = (AccountEditView) this.findViewById(MResource.getViewIdByName(this, "edittext_pass"));
			AccountEditPass2 = (AccountEditView) this.findViewById(MResource.getViewIdByName(this, "edittext_pass2"));
			// AccountEditView exposes its inner ClearEditText, so later code can treat both
			// layouts alike.
			mEditTextUser = AccountEditUser.getTextControl();
			mEditTextPass = AccountEditPass.getTextControl();
			mEditTextPass2 = AccountEditPass2.getTextControl();

		} else {
			mEditTextUser = (ClearEditText) this.findViewById(MResource.getViewIdByName(this, "edittext_user"));
			mEditTextPass = (ClearEditText) this.findViewById(MResource.getViewIdByName(this, "edittext_pass"));
			mEditTextPass2 = (ClearEditText) this.findViewById(MResource.getViewIdByName(this, "edittext_pass2"));

		}

		// Both password fields start disabled; the user-name watcher below enables the first one.
		if (!mStyleVimtag) {
			AccountEditPass.setEnabled(false);
			AccountEditPass2.setEnabled(false);
		} else {
			mEditTextPass.setEnabled(false);
			mEditTextPass2.setEnabled(false);
		}
		mEditTextUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Drops a leading digit on every edit, and the replace fires this watcher again,
				// so pasting "12abc" loses one digit per pass and ends as "abc".
				String content = s.toString();
				int len = content.length();
				if (len >= 1) {
					if (content.matches("[0-9]+.*")) {
						s.replace(0, 1, "");
				}}
				// The password field is enabled only while the user name is 6 to 32 ASCII letters
				// or digits, or an email address when email sign-up is on. Any other text disables
				// both password fields, so the confirmation cannot be typed ahead of a valid name.
				if (s.toString().matches("[A-Za-z0-9]{6,32}") || (mEnableEmail && s.toString().matches("\\S+@\\S+"))) {
					MLog.i("McldActivityRegist", content + "  " + "true");
					if (!mStyleVimtag)
						AccountEditPass.setEnabled(true);
					else
						mEditTextPass.setEnabled(true);
				} else {
					MLog.i("McldActivityRegist", content + "  " + "false");
					if (!mStyleVimtag) {
						AccountEditPass.setEnabled(false);
						AccountEditPass2.setEnabled(false);
					} else {
						mEditTextPass.setEnabled(false);
						mEditTextPass2.setEnabled(false);
					}
				}
			}
		});
		passStrengthView = (PassStrengthView) this.findViewById(MResource.getViewIdByName(this, "activity_register_passstrengthview"));
		passStrength = (TextView) this.findViewById(MResource.getViewIdByName(this, "textView_passstrength"));
		// On each change the confirmation field is first disabled and then re-enabled only if the
		// text has at least 8 characters, so shortening the password below 8 locks the
		// confirmation again.
		mEditTextPass.setOnTextChangeListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				progress = PassWordStrengthUtils.checkPassword(s.toString(), 8);
				if (!mStyleVimtag)
					AccountEditPass2.setEnabled(false);
				else
					mEditTextPass2.setEnabled(false);
				// The strength bar and its label are optional in the layout; the label is hidden
				// while the password is empty.
				if (passStrengthView != null) {
					passStrengthView.setProgress(progress);
					if (TextUtils.isEmpty(s.toString())) {
						passStrength.setVisibility(View.GONE);
					} else {
						passStrength.setVisibility(View.VISIBLE);
					}
					if (progress == 25) {
						passStrength.setText(MResource.getStringValueByName(activity, "mcs_weak"));
					} else if (progress == 50) {
						passStrength.setText(MResource.getStringValueByName(activity, "mcs_middle"));
					} else if (progress == 75) {
						passStrength.setText(MResource.getStringValueByName(activity, "mcs_Strong"));
					} else if (progress == 100) {
						passStrength.setText(MResource.getStringValueByName(activity, "mcs_Strong"));
					} else {
						passStrength.setText(MResource.getStringValueByName(activity, "mcs_weak"));
					}
				}
				if (s.toString().length() >= 8) {
					if (!mStyleVimtag)
						AccountEditPass2.setEnabled(true);
					else
						mEditTextPass2.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Read after the user-name watcher is registered, but the watcher reads mEnableEmail on
		// each edit, so it always sees this value.
		if (MResource.getStringValueByName(this, "mcs_enable_email", "false").equals("true"))
			mEnableEmail = true;

		// With email on, the keyboard switches to an email-address layout.
		if (mEditTextUser != null && mEnableEmail)
			mEditTextUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		mEditTextUser.setOnClickListener(this);

		if (!mStyleVimtag) {
			AccountEditUser.setOnFocusChangeListener(this);
			AccountEditPass.setOnFocusChangeListener(this);
			AccountEditPass2.setOnFocusChangeListener(this);
		} else {
			mEditTextUser.setOnFocusChangeListener(this);
			mEditTextPass.setOnFocusChangeListener(this);
			mEditTextPass2.setOnFocusChangeListener(this);
		}
		mButtonPrivacy = (Button) findViewById(MResource.getViewIdByName(this, "button_privacy_terms"));
		mCheckBoxAcceptPrivacy = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_privacy_terms_accept"));

		// When the layout has an accept checkbox, sign-up is blocked until it is ticked.
		if (mCheckBoxAcceptPrivacy != null) {
			isAcceptPrivacy = false;
			mCheckBoxAcceptPrivacy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isAcceptPrivacy = isChecked;
				}
			});

		}
		if (null != mButtonPrivacy) {
			// Chooses the privacy page by app language (de, fr, it, otherwise a default) and opens
			// it in the web-page activity with a title.
			mButtonPrivacy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String language = AppUtils.getLanguage(McldActivityRegist.this);
					String url = "www.vendor.example/privacy-policy.html";
					if ("de".equalsIgnoreCase(language))
						url = "www.brand.example/datenschutz.html";
					else if ("fr".equalsIgnoreCase(language))
						url = "www.brand.example/politique-de-confidentialite.html";
					else if ("it".equalsIgnoreCase(language))
						url = "www.brand.example/disposizioni-sulla-protezione-dei-dati.html";
					Bundle bundle = new Bundle();
					bundle.putString("title", MResource.getStringValueByName(activity, "mcs_privacy_terms"));
					bundle.putString("url", url);
					startActivity(createIntent(McldActivityWebPage.class).putExtras(bundle));
				}
			});
		}

		if (mStyleVimtag) {
			// Each toggle flips its own hidden flag and swaps its field's input type, so the two
			// password fields are revealed independently.
			show_pwd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isHidden) {
						show_pwd.setSelected(true);
						mEditTextPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						show_pwd.setSelected(false);
						mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					isHidden = !isHidden;

				}

			});
			show_pwd2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isHidden2) {
						show_pwd2.setSelected(true);
						mEditTextPass2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						show_pwd2.setSelected(false);
						mEditTextPass2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					isHidden2 = !isHidden2;
				}
			});
		}

		// The keyboard action moves from name to password to confirmation and ends with Done.
		mEditTextUser.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mEditTextPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mEditTextPass2.setImeOptions(EditorInfo.IME_ACTION_DONE);
		setActivityBackEvent();

		pricacy_policy_layout = findViewById(MResource.getViewIdByName(activity, "pricacy_policy_layout"));
		isAlready = (AppCompatCheckBox) findViewById(MResource.getViewIdByName(activity, "isAlready"));
		// The agreement row is shown only when AgentUtils.u_privacy holds a link; the sign-up
		// check on the agreement box applies only while the row is visible.
		if (mStyleVimtag) {
			if (TextUtils.isEmpty(AgentUtils.u_privacy))
				pricacy_policy_layout.setVisibility(View.GONE);
			else {
				pricacy_policy_link = (TextView) findViewById(MResource.getViewIdByName(activity, "pricacy_policy_link"));
				pricacy_policy_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				pricacy_policy_link.getPaint().setAntiAlias(true);
				pricacy_policy_link.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("title", MResource.getStringValueByName(activity, "mcs_privacy_policy"));
						bundle.putString("url", AgentUtils.u_privacy);
						startActivity(createIntent(McldActivityWebPage.class).putExtras(bundle));
					}
				});
			}
		}
	}

	/**
	 * Runs when the account-create reply arrives, and always dismisses the progress dialog from
	 * onClick first. A non-null result is an error code: the invalid-user code gets its own
	 * message, and any other code is turned into text by ErrorCode. A null result means success.
	 */
	Handler mHandleResgit = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_account_create ret = (mcld_ret_account_create) msg.obj;
			if (ret.result != null) {
				if (ret.result.equals("accounts.user.invalid")) {
					showToast(getString(MResource.getStringIdByName(McldActivityRegist.this, "mcs_invalid_user")));
				} else {
					showToastCustom(ErrorCode.getErrorInfo(McldActivityRegist.this, ret.result), 2);
				}
			} else {
				// Passes on the trimmed name and the untrimmed password, matching what was sent in
				// the request.
				startActivity(createIntent(McldActivityRegistSuccess.class).putExtra("user", mEditTextUser.getText().toString().trim())
						.putExtra("pass", mEditTextPass.getText().toString()));
				finish();

				// In the alternate layout an alert is also created. With email on, it asks the
				// user to confirm by email; otherwise it offers to go to sign-in with the
				// credentials filled in.
				if (mStyleVimtag) {
					if (mEnableEmail) {
						createAlert(getString(MResource.getStringIdByName(McldActivityRegist.this, "mcs_sign_up_confirmation")), new OnSingleDialogListener() {
							@Override
							public void dialogClick() {
								finish();
							}
						});
					} else {
						createAlert(getString(MResource.getStringIdByName(McldActivityRegist.this, "mcs_successful_sign_up")), new OnSingleDialogListener() {
							@Override
							public void dialogClick() {
								startActivity(createIntent(McldActivitySignIn.class).putExtra("user", mEditTextUser.getText().toString().trim())
										.putExtra("pass", mEditTextPass.getText().toString()));
								finish();
							}
						});
					}
				}
			}
		};
	};

	@Override
	public void onClick(View v)
	{
		// Tapping the name field repeats the naming-rule hint.
		if (v == mEditTextUser) {
			showToastCustom(false, MResource.getStringValueByName(this, "mcs_user_name_limit_android"), 2);
		}
		else if(v==mClose)
		{
			finish();
		}else if(v==signIn)
		{
			startActivity(createIntent(McldActivitySignIn.class));
			finish();
		}else if (v == mButtonSignup)
		{
			HideSoftKeyBoard(this);
			// Checks run in order and stop at the first failure, which shakes the offending field
			// and shows a toast. The order is: empty name, empty password or confirmation, name
			// under 6 characters after trimming, leading digit, either password under 8
			// characters, mismatch, and finally an unticked policy box.
			if (isAcceptPrivacy)
			{
				if (appMsg != null) {
					appMsg.cancel();
				}
				if (TextUtils.isEmpty(mEditTextUser.getText().toString().trim())) {
					mEditTextUser.setShakeAnimation();
					showToast(MResource.getStringValueByName(this, "mcs_blank_username"));
				}
				else if (TextUtils.isEmpty(mEditTextPass.getText().toString()) || TextUtils.isEmpty(mEditTextPass2.getText().toString())) {
					mEditTextPass.setShakeAnimation();
					mEditTextPass2.setShakeAnimation();
					showToast(MResource.getStringValueByName(this, "mcs_blank_password"));
				}
				else if (mEditTextUser.getText().toString().trim().length() < 6) {
					mEditTextUser.setShakeAnimation();
					showToastCustom(false, getString(MResource.getStringIdByName(this, "mcs_user_name_limit_android")), 2);
				}
				else if (mEnableEmail && !mEditTextUser.getText().toString().trim().matches("([a-zA-Z0-9]+[_|\\-|\\.]*)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]*)*[a-zA-Z0-9]+\\.*[a-zA-Z]")
						&& mEditTextUser.getText().toString().trim().matches("[0-9].*")) {
					mEditTextUser.setShakeAnimation();
					showToast(getString(MResource.getStringIdByName(this, "mcs_begin_with_the_letters")));
				}
				else if (!mEnableEmail && mEditTextUser.getText().toString().trim().matches("[0-9].*")) {
					mEditTextUser.setShakeAnimation();
					showToast(getString(MResource.getStringIdByName(this, "mcs_begin_with_the_letters")));
				}
				else if (mEditTextPass.getText().toString().length() < 8 || mEditTextPass2.getText().toString().length() < 8) {
					mEditTextPass.setShakeAnimation();
					mEditTextPass2.setShakeAnimation();
					showToast(getString(MResource.getStringIdByName(this, "mcs_password_range_hint")));
				}
				else if (!mEditTextPass.getText().toString().equals(mEditTextPass2.getText().toString())) {
					mEditTextPass.setShakeAnimation();
					mEditTextPass2.setShakeAnimation();
					showToast(getString(MResource.getStringIdByName(this, "mcs_password_input_inconsistent")));
				}
				else if (mStyleVimtag && pricacy_policy_layout.getVisibility() == View.VISIBLE && !isAlready.isChecked()) {
					showToast(MResource.getStringValueByName(this, "mcs_not_agree_privacy_policy"));
				}
				else {
					// The context carries the credentials and the reply handler; it is registered
					// as the current request and its id is recorded through base-class calls.
					displayProgressDialog();
					mcld_ctx_account_create ctx = new mcld_ctx_account_create();
					ctx.user = mEditTextUser.getText().toString().trim();
					ctx.passwd = mEditTextPass.getText().toString();
					ctx.handler = mHandleResgit;
					mApp.mAgent.account_create(ctx);
					setCurrentRequest(ctx);
					setRequestId(ctx.getId());
				}
			}
		}
	}

	@Override
	public void onStart() {
		// AppMsg.msgHeight is a static value: it is set to 0 while this alternate screen starts
		// and to -1 when it pauses.
		if (mStyleVimtag) {
			AppMsg.msgHeight = 0;
		}
		MLog.i("onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		if (mStyleVimtag) {
			AppMsg.msgHeight = -1;
		}
		MLog.i("onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		MLog.e("register destroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels any visible in-app message and clears it before closing, then still passes
		// the key on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (appMsg != null && appMsg.isShowing()) {
				appMsg.cancel();
			}
			appMsg = null;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == mEditTextUser) {
			if (hasFocus) {
				showToastCustom(false, getString(MResource.getStringIdByName(this, "mcs_user_name_limit_android")), 2);
			}
		} else if (v == mEditTextPass || v == mEditTextPass2) {
			if (hasFocus) {
				showToastCustom(false, getString(MResource.getStringIdByName(this, "mcs_user_password_limit_android")), 2);
			}
		}
	}

	TextView pricacy_policy_link;
	View pricacy_policy_layout;
	AppCompatCheckBox isAlready;
	/**
	 * True while the matching password field is in its hidden state; flipped by the show-password
	 * toggles.
	 */
	private boolean isHidden = true;
	private boolean isHidden2 = true;

}
