/*
 * Renders a meeting's attendee list in three groups chosen by each entry's is_join code: "1" uses
 * the join views, "2" the nojoin views and "0" the not_notice views. Each row shows an avatar and
 * a user name, and a tapped avatar opens OthersPerInfoActivity for that user. Group headers
 * (ll_attentance, ll_no_attentance, llno_reply) are driven by adapter-wide state. A per-group
 * counter and a remembered position mark the first row of each group that was bound. The header
 * result therefore depends on the order in which getView is called. The constructor also
 * configures the process-wide ImageLoader singleton used for remote avatars.
 */
package cn.talletec.attendance.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.bench.AttendeesSituationActivity;
import cn.talletec.attendance.activity.communication.OthersPerInfoActivity;
import cn.talletec.attendance.bean.JoinSituationInfo;
import cn.talletec.attendance.view.CircleImage;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.List;

/**
 * @ClassName: AttendeSituationBaseAdapter 
 * @Package: cn.talletec.attendance.adapter 
 * @Description: 显示参加会议人员的适配器 
 */
public class AttendeSituationBaseAdapter extends BaseAdapter {
	
	/**
	 * Backing list, indexed directly by the list position; nothing here sorts it, so grouping
	 * relies on entries of one is_join code lying next to each other.
	 */
	private List<JoinSituationInfo> joinSituationInfos;
	private AttendeesSituationActivity activity;
	/**
	 * Position that last received the "1" group header; -1 means none yet. The two fields below
	 * play the same role for codes "2" and "0".
	 */
	private int join_position = -1;
	private int no_join_position = -1;
	private int no_notice_position = -1;
	/**
	 * Times a "1" row took the header branch, starting at 0. While it is 0 the next "1" row bound
	 * becomes the header row. no_join and no_notice count codes "2" and "0" the same way.
	 */
	private int join;
	private int no_join;
	private int no_notice;
	
	/**
	 * The ListView argument is not stored; only the data list and the activity are kept.
	 */
	public AttendeSituationBaseAdapter(List<JoinSituationInfo> joinSituationInfos,AttendeesSituationActivity activity,ListView lvAttendstationact_list) {
		this.joinSituationInfos = joinSituationInfos;
		this.activity = activity;
		// 创建配置ImageLoader
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				activity).memoryCacheExtraOptions(480, 800)
				// 线程池大小
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				// 连接超时5s，读取超时30s
				.imageDownloader(
						new BaseImageDownloader(activity, 5 * 1000, 30 * 1000))
				.writeDebugLogs().build();
		// 初始化ImageLoader的配置
		ImageLoader.getInstance().init(configuration);
		// All three counters start at 0, so the first row of each group bound after construction
		// takes the header branch.
		join=0;
		no_join=0;
		no_notice=0;
	}

	/**
	 * One row per attendee, with no separate header rows; headers are shown inside a group's first
	 * row.
	 */
	@Override
	public int getCount() {
		return joinSituationInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return joinSituationInfos.get(position);
	}

	/**
	 * The id is just the position, because the entries carry no stable id that is used here.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one attendee row. Each is_join branch shows its own avatar and name views and hides
	 * the other two groups' views. This is needed because a recycled holder may last have shown a
	 * row from another group. Entries whose code is not "0", "1" or "2" match no branch and keep
	 * whatever the recycled view last displayed. Click listeners are set again on every bind so
	 * they capture the current position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates with the application context rather than the activity, and with a null parent
		// below, so the row gets no layout params from the ListView.
		LayoutInflater layoutInflater = LayoutInflater.from(activity.getApplicationContext());
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.attendeessituation_activity_list, null);
			viewHolder.ll_attentance = (LinearLayout) convertView.findViewById(R.id.ll_attentance);
			viewHolder.ll_no_attentance = (LinearLayout) convertView.findViewById(R.id.ll_no_attentance);
			viewHolder.llno_reply = (LinearLayout) convertView.findViewById(R.id.llno_reply);
			viewHolder.ivattendsit_join_image = (CircleImage) convertView.findViewById(R.id.ivattendsit_join_image);
			viewHolder.ivattendsit_nojoin_image = (CircleImage) convertView.findViewById(R.id.ivattendsit_nojoin_image);
			viewHolder.ivattendsit_not_notice_image = (CircleImage) convertView.findViewById(R.id.ivattendsit_not_notice_image);
			viewHolder.tvattendsit_join_name = (TextView) convertView.findViewById(R.id.tvattendsit_join_name);
			viewHolder.tvattendsit_nojoin_name = (TextView) convertView.findViewById(R.id.tvattendsit_nojoin_name);
			viewHolder.tvattendsit_not_notice_name = (TextView) convertView.findViewById(R.id.tvattendsit_not_notice_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The header test reads "not first": no_notice != 0 and this is not the stored header
		// position. Trace from a fresh adapter: "0" rows at positions 0 and 1 are bound. Position
		// 0 sees no_notice == 0, so it takes the header branch, stores position 0 and raises
		// no_notice to 1. Position 1 sees 1 != 0 and 1 != 0, so it stays plain. If position 0 is
		// bound again, it matches the stored position and shows the header again, and no_notice
		// keeps counting up.
		if(joinSituationInfos.get(position).getIs_join().equals("0")){
			//每类的第一项显示分组标题，其余项隐藏标题
			if(no_notice!=0&&no_notice_position!=position){
				//有头像则加载头像，否则按性别显示默认头像
				if(joinSituationInfos.get(position).getImage().equals("") || joinSituationInfos.get(position).getImage() == null || joinSituationInfos.get(position).getImage().equals("null") || !(joinSituationInfos.get(position).getImage().length()>0)){
					if(joinSituationInfos.get(position).getGender().equals("") || joinSituationInfos.get(position).getGender() == null || joinSituationInfos.get(position).getGender().equals("null") || !(joinSituationInfos.get(position).getGender().length()>0) || joinSituationInfos.get(position).getGender().equals("male")){
						viewHolder.ivattendsit_not_notice_image.setImageResource(R.drawable.male);
					}else{
						viewHolder.ivattendsit_not_notice_image.setImageResource(R.drawable.female);
					}
				}else{
					ImageLoader.getInstance().displayImage(Constants.IMAGE_URL+joinSituationInfos.get(position).getImage(), viewHolder.ivattendsit_not_notice_image);
				}
				viewHolder.tvattendsit_not_notice_name.setText(joinSituationInfos.get(position).getUser_name());
				// Plain rows hide all three header layouts, including this group's own, so a
				// recycled former header row loses its title.
				viewHolder.ivattendsit_join_image.setVisibility(View.GONE);
				viewHolder.ivattendsit_nojoin_image.setVisibility(View.GONE);
				viewHolder.tvattendsit_join_name.setVisibility(View.GONE);
				viewHolder.tvattendsit_nojoin_name.setVisibility(View.GONE);
				viewHolder.ivattendsit_not_notice_image.setVisibility(View.VISIBLE);
				viewHolder.tvattendsit_not_notice_name.setVisibility(View.VISIBLE);
				viewHolder.ll_attentance.setVisibility(View.GONE);
				viewHolder.ll_no_attentance.setVisibility(View.GONE);
				viewHolder.llno_reply.setVisibility(View.GONE);
			}else{
				// Records this row as the group's header row, so later rebinds of the same
				// position take this branch again.
				no_notice_position = position;
				if(joinSituationInfos.get(position).getImage().equals("") || joinSituationInfos.get(position).getImage() == null || joinSituationInfos.get(position).getImage().equals("null") || !(joinSituationInfos.get(position).getImage().length()>0)){
					if(joinSituationInfos.get(position).getGender().equals("") || joinSituationInfos.get(position).getGender() == null || joinSituationInfos.get(position).getGender().equals("null") || !(joinSituationInfos.get(position).getGender().length()>0) || joinSituationInfos.get(position).getGender().equals("male")){
						viewHolder.ivattendsit_not_notice_image.setImageResource(R.drawable.male);
					}else{
						viewHolder.ivattendsit_not_notice_image.setImageResource(R.drawable.female);
					}
				}else{
					ImageLoader.getInstance().displayImage(Constants.IMAGE_URL+joinSituationInfos.get(position).getImage(), viewHolder.ivattendsit_not_notice_image);
				}
				viewHolder.tvattendsit_not_notice_name.setText(joinSituationInfos.get(position).getUser_name());
				viewHolder.ivattendsit_join_image.setVisibility(View.GONE);
				viewHolder.ivattendsit_nojoin_image.setVisibility(View.GONE);
				viewHolder.tvattendsit_join_name.setVisibility(View.GONE);
				viewHolder.tvattendsit_nojoin_name.setVisibility(View.GONE);
				viewHolder.ivattendsit_not_notice_image.setVisibility(View.VISIBLE);
				viewHolder.tvattendsit_not_notice_name.setVisibility(View.VISIBLE);
				// Only this group's header (the no-reply header) is shown; the other two headers
				// are hidden.
				viewHolder.llno_reply.setVisibility(View.VISIBLE);
				viewHolder.ll_attentance.setVisibility(View.GONE);
				viewHolder.ll_no_attentance.setVisibility(View.GONE);
				no_notice ++;
			}
		}
		// Same scheme as the "0" branch, using join and join_position with the ll_attentance
		// header.
		if(joinSituationInfos.get(position).getIs_join().equals("1")){
			if(join!= 0&& join_position!=position){
				if(joinSituationInfos.get(position).getImage().equals("") || joinSituationInfos.get(position).getImage() == null || joinSituationInfos.get(position).getImage().equals("null") || !(joinSituationInfos.get(position).getImage().length()>0)){
					if(joinSituationInfos.get(position).getGender().equals("") || joinSituationInfos.get(position).getGender() == null || joinSituationInfos.get(position).getGender().equals("null") || !(joinSituationInfos.get(position).getGender().length()>0) || joinSituationInfos.get(position).getGender().equals("male")){
						viewHolder.ivattendsit_join_image.setImageResource(R.drawable.male);
					}else{
						viewHolder.ivattendsit_join_image.setImageResource(R.drawable.female);
					}
				}else{
					ImageLoader.getInstance().displayImage(Constants.IMAGE_URL+joinSituationInfos.get(position).getImage(), viewHolder.ivattendsit_join_image);
				}
				viewHolder.tvattendsit_join_name.setText(joinSituationInfos.get(position).getUser_name());
				viewHolder.ivattendsit_nojoin_image.setVisibility(View.GONE);
				viewHolder.ivattendsit_not_notice_image.setVisibility(View.GONE);
				viewHolder.tvattendsit_nojoin_name.setVisibility(View.GONE);
				viewHolder.tvattendsit_not_notice_name.setVisibility(View.GONE);
				viewHolder.ivattendsit_join_image.setVisibility(View.VISIBLE);
				viewHolder.tvattendsit_join_name.setVisibility(View.VISIBLE);
				viewHolder.ll_attentance.setVisibility(View.GONE);
				viewHolder.ll_no_attentance.setVisibility(View.GONE);
				viewHolder.llno_reply.setVisibility(View.GONE);
			}else{
				// Stores the header row for the "1" group; the avatar and visibility handling
				// below mirrors the plain branch above.
				join_position = position;
				if(joinSituationInfos.get(position).getImage().equals("") || joinSituationInfos.get(position).getImage() == null || joinSituationInfos.get(position).getImage().equals("null") || !(joinSituationInfos.get(position).getImage().length()>0)){
					if(joinSituationInfos.get(position).getGender().equals("") || joinSituationInfos.get(position).getGender() == null || joinSituationInfos.get(position).getGender().equals("null") || !(joinSituationInfos.get(position).getGender().length()>0) || joinSituationInfos.get(position).getGender().equals("male")){
						viewHolder.ivattendsit_join_image.setImageResource(R.drawable.male);
					}else{
						viewHolder.ivattendsit_join_image.setImageResource(R.drawable.female);
					}
				}else{
					ImageLoader.getInstance().displayImage(Constants.IMAGE_URL+joinSituationInfos.get(position).getImage(), viewHolder.ivattendsit_join_image);	
				}
				viewHolder.tvattendsit_join_name.setText(joinSituationInfos.get(position).getUser_name());
				viewHolder.ivattendsit_nojoin_image.setVisibility(View.GONE);
				viewHolder.ivattendsit_not_notice_image.setVisibility(View.GONE);
				viewHolder.tvattendsit_nojoin_name.setVisibility(View.GONE);
				viewHolder.tvattendsit_not_notice_name.setVisibility(View.GONE);
				viewHolder.ivattendsit_join_image.setVisibility(View.VISIBLE);
				viewHolder.tvattendsit_join_name.setVisibility(View.VISIBLE);
				// Only the attending-group header is shown in this row.
				viewHolder.ll_attentance.setVisibility(View.VISIBLE);
				viewHolder.ll_no_attentance.setVisibility(View.GONE);
				viewHolder.llno_reply.setVisibility(View.GONE);
				join++;
			}
		}
		// Same scheme for code "2", using no_join and no_join_position with the ll_no_attentance
		// header.
		if(joinSituationInfos.get(position).getIs_join().equals("2")){
			if(no_join!= 0&& no_join_position!=position){
				if(joinSituationInfos.get(position).getImage().equals("") || joinSituationInfos.get(position).getImage() == null || joinSituationInfos.get(position).getImage().equals("null") || !(joinSituationInfos.get(position).getImage().length()>0)){
					if(joinSituationInfos.get(position).getGender().equals("") || joinSituationInfos.get(position).getGender() == null || joinSituationInfos.get(position).getGender().equals("null") || !(joinSituationInfos.get(position).getGender().length()>0) || joinSituationInfos.get(position).getGender().equals("male")){
						viewHolder.ivattendsit_nojoin_image.setImageResource(R.drawable.male);
					}else{
						viewHolder.ivattendsit_nojoin_image.setImageResource(R.drawable.female);
					}
				}else{
					ImageLoader.getInstance().displayImage(Constants.IMAGE_URL+joinSituationInfos.get(position).getImage(), viewHolder.ivattendsit_nojoin_image);
				}
				viewHolder.tvattendsit_nojoin_name.setText(joinSituationInfos.get(position).getUser_name());
				viewHolder.ivattendsit_nojoin_image.setVisibility(View.VISIBLE);
				viewHolder.ivattendsit_not_notice_image.setVisibility(View.GONE);
				viewHolder.tvattendsit_nojoin_name.setVisibility(View.VISIBLE);
				viewHolder.tvattendsit_not_notice_name.setVisibility(View.GONE);
				viewHolder.ivattendsit_join_image.setVisibility(View.GONE);
				viewHolder.tvattendsit_join_name.setVisibility(View.GONE);
				viewHolder.ll_attentance.setVisibility(View.GONE);
				viewHolder.ll_no_attentance.setVisibility(View.GONE);
				viewHolder.llno_reply.setVisibility(View.GONE);
			}else{
				// Stores the header row for the "2" group.
				no_join_position = position;
				if(joinSituationInfos.get(position).getImage().equals("") || joinSituationInfos.get(position).getImage() == null || joinSituationInfos.get(position).getImage().equals("null") || !(joinSituationInfos.get(position).getImage().length()>0)){
					if(joinSituationInfos.get(position).getGender().equals("") || joinSituationInfos.get(position).getGender() == null || joinSituationInfos.get(position).getGender().equals("null") || !(joinSituationInfos.get(position).getGender().length()>0) || joinSituationInfos.get(position).getGender().equals("male")){
						viewHolder.ivattendsit_nojoin_image.setImageResource(R.drawable.male);
					}else{
						viewHolder.ivattendsit_nojoin_image.setImageResource(R.drawable.female);
					}
				}else{
					ImageLoader.getInstance().displayImage(Constants.IMAGE_URL+joinSituationInfos.get(position).getImage(), viewHolder.ivattendsit_nojoin_image);
				}
				viewHolder.tvattendsit_nojoin_name.setText(joinSituationInfos.get(position).getUser_name());
				viewHolder.ivattendsit_nojoin_image.setVisibility(View.VISIBLE);
				viewHolder.ivattendsit_not_notice_image.setVisibility(View.GONE);
				viewHolder.tvattendsit_nojoin_name.setVisibility(View.VISIBLE);
				viewHolder.tvattendsit_not_notice_name.setVisibility(View.GONE);
				viewHolder.ivattendsit_join_image.setVisibility(View.GONE);
				viewHolder.tvattendsit_join_name.setVisibility(View.GONE);
				viewHolder.ll_attentance.setVisibility(View.GONE);
				// Only the not-attending header is shown here.
				viewHolder.ll_no_attentance.setVisibility(View.VISIBLE);
				viewHolder.llno_reply.setVisibility(View.GONE);
				no_join++;
			}
		}
		// All three avatars get the same action, since only the visible one can be tapped. Each
		// listener reads the entry at the captured position when clicked, so it follows the
		// current list contents at that index. Setting a listener replaces the one attached at the
		// previous bind of this recycled view.
		viewHolder.ivattendsit_join_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, OthersPerInfoActivity.class);
				intent.putExtra("user_id", joinSituationInfos.get(position).getUser_id());
				activity.startActivity(intent);
			}
		});
		viewHolder.ivattendsit_nojoin_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, OthersPerInfoActivity.class);
				intent.putExtra("user_id", joinSituationInfos.get(position).getUser_id());
				activity.startActivity(intent);
			}
		});
		viewHolder.ivattendsit_not_notice_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, OthersPerInfoActivity.class);
				intent.putExtra("user_id", joinSituationInfos.get(position).getUser_id());
				activity.startActivity(intent);
			}
		});
		// The view is returned after all group branches and listeners have been applied.
		return convertView;
	}
	/**
	 * Holds the row's child views, stored as the row's tag on first inflation so rebinding skips
	 * findViewById.
	 */
	public static class ViewHolder{
		//参会自定义头像
		public CircleImage ivattendsit_join_image;

		/**
		 * Avatar shown only for code "2" rows.
		 */
		public CircleImage ivattendsit_nojoin_image;
		
		/**
		 * Avatar shown only for code "0" rows.
		 */
		public CircleImage ivattendsit_not_notice_image;
		//参会名称
		public TextView tvattendsit_join_name;
		
		/**
		 * Name shown only for code "2" rows.
		 */
		public TextView tvattendsit_nojoin_name;
		
		/**
		 * Name shown only for code "0" rows.
		 */
		public TextView tvattendsit_not_notice_name;
		//参会布局
		public LinearLayout ll_attentance;
		//不参会布局
		public LinearLayout ll_no_attentance;
		//未回复列布局
		public LinearLayout llno_reply;
	}
}
