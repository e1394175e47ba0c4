/*
 * Turns a list of VoiceInfo recordings into list rows showing the lesson name, lesson and part
 * index, class time, recording length, upload state and progress, with a play toggle and a seek
 * bar. Row views are recycled through a Holder stored as the view's tag. Play, stop and delete
 * actions are passed to the hosting context, which must be a RecordingListActivity because every
 * listener casts it.
 */
package com.calbenor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.RecordingListActivity;
import com.calbenor.model.VoiceInfo;
import com.calbenor.uitl.UtilDate;

import java.util.List;

public class VoiceAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied; getCount and getView read it on each call.
	 */
	private List<VoiceInfo> mList;

	public VoiceAdapter(Context context, List<VoiceInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Only a new row is inflated and has its children looked up; a recycled convertView
		// already carries its Holder as the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.voice_list_item_layout_1, null);
			holder.courseNameTv = (TextView) convertView
					.findViewById(R.id.course_name_tv);
			holder.lessonIndexTv = (TextView) convertView
					.findViewById(R.id.lesson_index_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.voiceTimeTv = (TextView) convertView
					.findViewById(R.id.voice_time_tv);
			holder.progressStateTv = (TextView) convertView
					.findViewById(R.id.state_tv);
			holder.progressTv = (TextView) convertView
					.findViewById(R.id.progress_tv);
			holder.playIv = (ImageView) convertView.findViewById(R.id.play_iv);
			holder.seekBar = (SeekBar) convertView
					.findViewById(R.id.seek_bar);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final VoiceInfo info = mList.get(position);
		holder.courseNameTv.setText(info.getLessonName());
		holder.lessonIndexTv.setText("第" + info.getLessonNum() + "课时   part" + info.getPartIndex());//第几课时
		holder.timeTv.setText("上课时间："+UtilDate.longToStr(info.getLessonTime(), "HH:mm"));
		// pro is 0 here, so the full recording length is shown; for example, 75000 ms is 75 s and
		// shows as 01:15.
		holder.voiceTimeTv.setText(getVoiceTime(info.getVoiceTime(),0));
		holder.progressStateTv.setText(getProgressState(info.getProgressState()));
		// No value, or a finished upload of exactly "100.00%", leaves the progress label blank.
		if(info.getProgressValue()==null||info.getProgressValue().equals("100.00%")){
			holder.progressTv.setText("");
		}else{
			holder.progressTv.setText(info.getProgressValue());
		}
		// Binding always shows the play arrow, while the playing flag lives in the icon's tag and
		// is read on click.
		holder.playIv.setImageResource(R.drawable.arrow_right_blue);
		holder.playIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null tag, meaning the icon was never clicked, counts as not playing; the tag
				// flips together with the icon, so the next click does the opposite action.
				boolean isPlay=holder.playIv.getTag()==null?false:(Boolean)holder.playIv.getTag();
				if (isPlay) {
					holder.playIv.setImageResource(R.drawable.arrow_right_blue);
					holder.playIv.setTag(false);
					((RecordingListActivity)mContext).stopVoice();
				} else {
					holder.playIv.setTag(true);
					holder.playIv.setImageResource(R.drawable.icon_voice_stop);
					((RecordingListActivity)mContext).playVoice(info,holder.seekBar,holder.voiceTimeTv);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				((RecordingListActivity)mContext).deleteVoice(position);
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		// Reset on every bind because a recycled row's seek bar keeps the progress it showed for
		// an earlier item.
		holder.seekBar.setProgress(0);
		return convertView;
	}
	//上传状态：1：已上传，2：上传中，其他：未上传
	private String getProgressState(int state){
		String resulte;
		if (state==1) {
			resulte="已上传";
		}else if(state==2){
			resulte="上传中";
		}else {
			resulte="未上传";
		}
		return resulte;
	}
	private String getVoiceTime(int total,int pro){
		// Remaining milliseconds are truncated to whole seconds: 45900 gives 00:45 and 125000
		// gives 02:05; minutes are not capped, so 6000 s shows as 100:00.
		int tempTime = (total-pro)/1000;
		String result;
		if(tempTime < 60){
			result = "00:" + String.format("%02d", tempTime);
		}else{
			int minute = tempTime/60;
			int second = tempTime%60;
			result = String.format("%02d", minute)+":"+String.format("%02d", second);
		}
		return result;
	}
	/**
	 * Child views of one row, cached so findViewById runs once per inflated row.
	 */
	class Holder {
		TextView courseNameTv;
		TextView lessonIndexTv;
		TextView timeTv;
		TextView voiceTimeTv;
		TextView progressTv;
		TextView progressStateTv;
		ImageView playIv;
		SeekBar seekBar;
	}

}
