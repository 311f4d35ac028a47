package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.DeveloperPage;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The developer options of DeveloperPage: each row shows its setting (e.g. the portal address)
 * and a tap edits it; "reset" returns every one to its default.
 */
public class McldActivityDeveloper extends McldActivity {
	private Object[][][] mRows = DeveloperPage.getInstance().developer_param;
	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_developer"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_developer_options"));
		setActivityBackEvent();
		ListView listView = (ListView) findViewById(MResource.getViewIdByName(this, "list"));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ((int) mRows[position][0][0] == 1) {
					edit(position);
				}
			}
		});
		findViewById(MResource.getViewIdByName(this, "button_reset")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeveloperPage.getInstance().resetParam(mApp);
				changed();
			}
		});
		showRows();
	}

	private Object value(int row) {
		return SharedPrefsUtils.GetParam(mApp, (String) mRows[row][2][0], mRows[row][3][0]);
	}

	/** Headers as they are, options as "label: value". */
	private void showRows() {
		mAdapter.clear();
		for (int i = 0; i < mRows.length; i++) {
			if ((int) mRows[i][0][0] == 1) {
				mAdapter.add(mRows[i][1][0] + ": " + value(i));
			} else {
				mAdapter.add("[" + mRows[i][1][0] + "]");
			}
		}
	}

	private void changed() {
		DeveloperPage.getInstance().initDeveloperSetting(mApp);
		showRows();
	}

	/** Kind 3 picks a Mboolean, kind 5 one of its choices; kinds 2 (text) and 4 (number) are typed. */
	private void edit(final int row) {
		final String key = (String) mRows[row][2][0];
		int kind = (int) mRows[row][0][1];
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle((String) mRows[row][1][0]);
		if (kind == 3 || kind == 5) {
			final List<Object> choices = new ArrayList<Object>();
			if (kind == 3) {
				for (Mboolean value : Mboolean.values()) {
					choices.add(value);
				}
			} else {
				for (Object choice : mRows[row][4]) {
					choices.add(choice);
				}
			}
			String[] labels = new String[choices.size()];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = String.valueOf(choices.get(i));
			}
			builder.setItems(labels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPrefsUtils.setParam(mApp, key, choices.get(which));
					changed();
				}
			});
		} else {
			final EditText editText = new EditText(this);
			editText.setText(String.valueOf(value(row)));
			if (kind == 4) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			final boolean isNumber = kind == 4;
			builder.setView(editText).setNegativeButton(MResource.getStringValueByName(this, "mcs_cancel"), null)
					.setPositiveButton(MResource.getStringValueByName(this, "mcs_ok"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String text = editText.getText().toString().trim();
							// A number that does not parse leaves the setting as it was.
							try {
								SharedPrefsUtils.setParam(mApp, key, isNumber ? (Object) Integer.valueOf(text) : text);
							} catch (NumberFormatException e) {
								return;
							}
							changed();
						}
					});
		}
		builder.show();
	}
}
