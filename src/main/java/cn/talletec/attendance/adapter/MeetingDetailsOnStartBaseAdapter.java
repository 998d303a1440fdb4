/*
 * Lists the MeetingDetailsAnswer replies of a meeting, showing each reply's author (and the user
 * it answers), its text, its time and an avatar. The constructor configures Universal Image
 * Loader's shared ImageLoader singleton, adding a disk cache only when JudgeSaveSD returns a
 * directory, and builds the display options used when that directory exists. Avatars load from
 * Constants.IMAGE_URL plus the stored image name, or fall back to a gender drawable. Tapping a
 * row's ivMeetDetChat image writes the reply's user id and name and buttonFlag 3 into static
 * fields of MeetingDetailsActivity and changes which of the three passed-in layouts is visible.
 * That activity and this adapter therefore share that state.
 */
package cn.talletec.attendance.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.bench.MeetingDetailsActivity;
import cn.talletec.attendance.bean.MeetingDetailsAnswer;
import cn.talletec.attendance.time.JudgeSaveSD;
import cn.talletec.attendance.time.TimeFormat;
import cn.talletec.attendance.view.CircleImage;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.LinkedList;

public class MeetingDetailsOnStartBaseAdapter extends BaseAdapter {

	private LinkedList<MeetingDetailsAnswer> answers;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Layouts belonging to the hosting screen; the reply-image click shows demonStratio and hides
	 * llButton and llReply.
	 */
	private LinearLayout demonStratio, llButton, llReply;
	private File cacheDir;
	private DisplayImageOptions options;

	public MeetingDetailsOnStartBaseAdapter(
			LinearLayout llReply, LinearLayout demonStratio,
			LinearLayout llButton, LinkedList<MeetingDetailsAnswer> answers,
			Context context) {
		super();
		this.answers = answers;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.demonStratio = demonStratio;
		this.llButton = llButton;
		this.llReply = llReply;
		// A null result selects the no-disk-cache configuration and, in getView, the load call
		// without custom options.
		cacheDir = JudgeSaveSD.CreateImagePath(context);
		// without a cache directory the loader runs with no disk cache
		if (cacheDir == null) {
			// Memory cache capped at 2 * 1024 * 1024 = 2,097,152 bytes, three loader threads,
			// newest request served first (LIFO), and downloads with a 5 s connect and 30 s read
			// timeout.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(3)
					.threadPriority(3)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple())
					.imageDownloader(
							new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
					.writeDebugLogs().build();
			ImageLoader.getInstance().init(config);
		} else {
			// Same settings as the branch above, plus an UnlimitedDiskCache in cacheDir, which has
			// no size limit.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(3)
					.threadPriority(3)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.discCache(new UnlimitedDiskCache(cacheDir))
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple())
					.imageDownloader(
							new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
					.writeDebugLogs().build();
			ImageLoader.getInstance().init(config);
		}
		// Options for the cached path: the male drawable shows while loading, for an empty URI and
		// on failure; images are cached on disk but not in memory, stretched to the view and
		// decoded as RGB_565, at 2 bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.male)
				.showImageOnFail(R.drawable.male)
				.showImageOnLoading(R.drawable.male).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row views found once at inflation and reused through the view tag; ivMeetDetChatPic is the
	 * avatar.
	 */
	public final class ViewHolder {
		TextView tvMeetDetChatTime;
		TextView tvMeetDetChatName;
		TextView tvMeetDetChatReply;

		ImageView ivMeetDetChat;
		CircleImage ivMeetDetChatPic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.meetingdetails_activity_list, null);
			holder.tvMeetDetChatTime = (TextView) convertView
					.findViewById(R.id.tvMeetDetChatTime);
			holder.tvMeetDetChatName = (TextView) convertView
					.findViewById(R.id.tvMeetDetChatName);
			holder.tvMeetDetChatReply = (TextView) convertView
					.findViewById(R.id.tvMeetDetChatReply);
			holder.ivMeetDetChat = (ImageView) convertView
					.findViewById(R.id.ivMeetDetChat);
			holder.ivMeetDetChatPic = (CircleImage) convertView
					.findViewById(R.id.ivMeetDetChatPic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A fresh listener is set on every bind, so a recycled row's image acts on the position of
		// the item it now shows, captured through the final parameter.
		holder.ivMeetDetChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These static fields stay set on MeetingDetailsActivity after the click and are
				// read there, outside this adapter.
				MeetingDetailsActivity.sysBackFlag = false;
				demonStratio.setVisibility(View.VISIBLE);
				llButton.setVisibility(View.GONE);
				llReply.setVisibility(View.GONE);
				MeetingDetailsActivity.other_id=answers.get(position).getUser_id();
				MeetingDetailsActivity.other_name=answers.get(position).getMeeting_user_name();
				MeetingDetailsActivity.buttonFlag=3;
			}
		});
		// An image name counts as present only if it is non-null, non-empty and not the literal
		// text "null"; for example, "null" falls through to the gender icon.
		if (answers.get(position).getImage() != null && !(answers.get(position).getImage().equals("")) && !(answers.get(position).getImage().equals("null"))&& answers.get(position).getImage().length()!=0 && !answers.get(position).getImage().isEmpty()) {
			// Without cacheDir the call uses the configuration's default options, so the
			// placeholder and disk-caching settings in options do not apply.
			if (cacheDir == null) {
				ImageLoader.getInstance().displayImage(
						Constants.IMAGE_URL + answers.get(position).getImage(),
						holder.ivMeetDetChatPic);
			} else {
				ImageLoader.getInstance().displayImage(
						Constants.IMAGE_URL + answers.get(position).getImage(),
						holder.ivMeetDetChatPic, options);
			}
		} else {
			// The female icon is used only for a non-empty gender other than "null" and "male";
			// for example, "female" gives female, while null, "" or "null" give male.
			if ((answers.get(position).getGender() != null && !(answers.get(position).getGender().equals("")) && !(answers.get(position).getGender().equals("null"))&& answers.get(position).getGender().length()!=0 && !answers.get(position).getGender().isEmpty()) && !(answers
					.get(position).getGender().equals("male"))) {
				holder.ivMeetDetChatPic.setImageResource(R.drawable.female);
			} else {
				holder.ivMeetDetChatPic.setImageResource(R.drawable.male);
			}
		}
		// getOther_id() must be non-null. An id of "0" shows only the author; any other id shows
		// the author, the word 回复 and the answered user's name, e.g. "A 回复 B".
		if (answers.get(position).getOther_id().equals("0")) {
			holder.tvMeetDetChatName.setText(answers.get(position)
					.getMeeting_user_name());
		} else {
			holder.tvMeetDetChatName.setText(answers.get(position)
					.getMeeting_user_name()
					+ " 回复 "
					+ answers.get(position).getMeeting_user_other());
		}
		holder.tvMeetDetChatReply.setText(answers.get(position).getContent());
		holder.tvMeetDetChatTime.setText(TimeFormat
				.TransformUnixNewMD(answers.get(position).getCreate_time()));
		return convertView;
	}

}
