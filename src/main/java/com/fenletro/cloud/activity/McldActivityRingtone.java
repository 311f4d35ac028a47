/*
 * Lists seven notification tones as radio items, marks the one whose index is stored in the
 * "ringtone" app parameter, and on a tap plays that tone and stores its index. The tone currently
 * playing is held in mMp, which is released before each replacement and again when the screen is
 * destroyed.
 */
package com.fenletro.cloud.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenletro.cloud.adapter.RadioListAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.RadioListItem;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldActivityRingtone extends McldActivity {
	MediaPlayer mMp = new MediaPlayer();
	ListView mListView;
	RadioListAdapter ringtoneAdapter;

	/**
	 * The array position is both the stored index and the number appended to each item title; each
	 * name selects a raw sound resource.
	 */
	String rings[] = new String[] { "msg0", "msg1", "msg2", "msg3", "msg4",
			"msg5", "msg6", };
	
	private List<RadioListItem> itemLists = new ArrayList<RadioListItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		setContentView(MResource.getLayoutIdByName(this, "activity_ringtone"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_notify_tone")));
		setActivityBackEvent();
		String itemTitle = MResource.getStringValueByName(this, "mcs_ring");
		boolean isSelected = false;
		// A stored value outside 0..6 leaves no item selected.
		int num = (Integer)mApp.GetParam("ringtone");
		for(int i = 0; i < rings.length; i++) {
			isSelected = false;
			if(i == num) {
				isSelected = true;
			}
			itemLists.add(new RadioListItem(itemTitle + i, isSelected));
		}
		mListView = (ListView) findViewById(MResource.getViewIdByName(this,
				"list_ringtone"));
		ringtoneAdapter = new RadioListAdapter(this, itemLists);
		mListView.setAdapter(ringtoneAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ringtoneAdapter.select(position);
				// The previous player is released before a new one is created, so tapping again
				// cuts off the earlier tone.
				mMp.release();
				mMp = MediaPlayer.create(McldActivityRingtone.this, MResource.getRawIdByName(McldActivityRingtone.this, rings[position]));
				mMp.start();
				mApp.SetParam("ringtone", position);
			}

		});
	}
	
	
	@Override
	public void onDestroy() {
		// Stop is called only while playing, then the player is always released.
		if (mMp.isPlaying())
			mMp.stop();
		mMp.release();
		super.onDestroy();
	}
}
