/*
 * Builds the About screen: it shows the app version (bare in the Vimtag style, labelled otherwise)
 * and a normalized web plugin version read from shared preferences, and it offers a clear-cache
 * action behind a confirmation dialog. Two long-press gestures are hidden here. Three quick long
 * presses on the app-version row open the developer-option password screen, and a long press on
 * the plugin-version row opens the voice test screen. onStart re-reads the saved developer flag,
 * so the developer entry can appear once this screen is shown again.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MResource;

import java.util.Date;

public class McldActivityAbout extends McldActivity {
	/**
	 * Looked up again on every onStart, so it holds the view from the latest lookup.
	 */
	View developer_item;
	// 处理开启开发者选项用到的
	long debugTime = 0;
	long debugCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_about"));
		setActivityBackEvent();
		setActivityTitle(MResource.getStringValueByName(this,
				"mcs_about"));

		TextView version = (TextView) findViewById(MResource.getViewIdByName(this,
				"version"));
        if(mStyleVimtag) {
            version.setText(mApp.mVersionName);
        } else {
            version.setText(MResource.getStringValueByName(this, "mcs_software_version") + ": "
                    + mApp.mVersionName);
        }

		View clear_cache = findViewById(MResource.getViewIdByName(this, "clear_cache"));
		if (clear_cache != null) {
			clear_cache.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cache is cleared and the toast shown only from the positive button; the
					// negative handler does nothing.
					createConfirmDialog(0, getString(MResource.getStringIdByName(activity,
							"mcs_clear_cache_hint")), new OnConfirmDialogListener() {
						@Override
						public void positive(int whichButton) {
							AppUtils.clearCache(mApp);
							showToast(true, getString(MResource.getStringIdByName(
									activity, "mcs_successfully_cleared_cache")));
						}

						@Override
						public void negative(int whichButton) {
						}
					});
				}
			});
		}

        TextView plugin_version = findViewById(MResource.getViewIdByName(this, "plugin_version"));
        if (plugin_version != null) {
            // Normalizes the stored value, for example "web_mobile.1.2.3" becomes "1.2.3" and then
            // "v1.2.3", while "v2.0" is left unchanged.
            String temp = (String) SharedPrefsUtils.getParam(this, "web_version");
            if (temp.startsWith("web_mobile.")) {
                temp = temp.replace("web_mobile.", "");
            }
            if (!temp.startsWith("v")) {
                temp = "v" + temp;
            }
            plugin_version.setText(temp);
        }

		// 开启开发者选项
		openDevelopOption();
		openVoiceTest();

	}
	@Override
	public void onStart() {
		super.onStart();
		// 初始化开发者选项
		initDeveloper();
	}

	public void initDeveloper() {
		developer_item = findViewById(MResource.getViewIdByName(this, "developer_item"));
		if (developer_item != null) {
			// The click listener is attached only when the item goes from hidden to visible, so
			// repeated onStart calls do not attach it again.
			if (SharedPrefsUtils.getParam(this, "already_set_develop_option") == Mboolean.yes) {
				if (developer_item.getVisibility() != View.VISIBLE) {
					developer_item.setVisibility(View.VISIBLE);
					developer_item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(createIntent(McldActivityDeveloper.class));
						}
					});
				}
			} else {
				developer_item.setVisibility(View.GONE);
			}
		}
	}

	// 长按app版本号自动跳转 开启开发者选项
	private void openDevelopOption() {
		final View view = findViewById(MResource.getViewIdByName(this, "layout_app_version"));
		if (view != null) {
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Trace: presses at 0 s, 1 s and 2 s give counts 0, 1 and 2, so the third
					// press opens the password screen. A gap of 3 s or more resets the count to 0.
					long now = new Date().getTime();
					if (now - debugTime < 3000) {
						debugCount++;
					} else {
						debugCount = 0;
					}

					debugTime = now;
					// Further presses inside the window keep the count at 2 or above, so each one
					// opens the password screen again.
					if (debugCount >= 2) {
						startActivity(createIntent(McldActivityDevelopOptionPwdValidate.class));
					}
					return true;
				}
			});
		}
	}

	// 长按跳转到语音测试代码 UI，这里只用于语音识别测试
	private void openVoiceTest() {
		View view = findViewById(MResource.getViewIdByName(this, "layout_plugin_version"));
		if (view != null) {
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					startActivity(createIntent(McldActivityVoiceTest.class));
					return true;
				}
			});
		}
	}
}
