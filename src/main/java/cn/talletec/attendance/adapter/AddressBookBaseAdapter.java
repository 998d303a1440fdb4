/*
 * Shows address-book entries as rows with an avatar, name, department and phone, and opens
 * OthersPerInfoActivity for a tapped entry. The constructor configures the shared ImageLoader
 * singleton, adding a disk cache only when JudgeSaveSD returns a directory, and builds the display
 * options used in that case. getView binds each row and loads the avatar from Constants.IMAGE_URL
 * plus the entry's image name. When that name is blank or "null", it shows a gender placeholder
 * instead.
 */
package cn.talletec.attendance.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.communication.OthersPerInfoActivity;
import cn.talletec.attendance.bean.AddressBook;
import cn.talletec.attendance.time.JudgeSaveSD;
import cn.talletec.attendance.view.CircleImage;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class AddressBookBaseAdapter extends BaseAdapter {
	private Activity activity;
	private LinkedList<AddressBook> addressBooks;
	private PullToRefreshListView pullListView;
	/**
	 * Used only when cacheDir is set; otherwise the loader's default display options apply.
	 */
	private DisplayImageOptions options;
	/**
	 * Image cache directory from JudgeSaveSD; null selects the setup without a disk cache, both
	 * here and in getView.
	 */
	private File cacheDir;

	public AddressBookBaseAdapter(Activity context,
			LinkedList<AddressBook> addressBooks,
			PullToRefreshListView pullListView) {

		this.activity = context;
		this.addressBooks = addressBooks;
		this.pullListView = pullListView;

		cacheDir = JudgeSaveSD.CreateImagePath(activity);

		// Both branches share the same memory settings: a 2 MB frequency-limited cache, three
		// threads below normal priority, and LIFO order so the most recently requested rows load
		// first. Downloads use a 5 s connect and 30 s read timeout.
		if (cacheDir == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					activity.getApplicationContext())
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.imageDownloader(new BaseImageDownloader(activity.getApplicationContext(), 5 * 1000, 30 * 1000)) 
					.writeDebugLogs() 
					.build();
			// The configuration goes to the process-wide singleton that every ImageLoader caller
			// shares.
			ImageLoader.getInstance().init(config);
		} else {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					activity.getApplicationContext())
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
					.discCache(new UnlimitedDiskCache(cacheDir))
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.imageDownloader(new BaseImageDownloader(activity.getApplicationContext(), 5 * 1000, 30 * 1000)) 
					.writeDebugLogs() 
					.build();
			ImageLoader.getInstance().init(config);
		}
		// The male avatar is the placeholder while loading, for an empty URI and on failure.
		// Images are cached on disk but not in memory, decoded as RGB_565 (two bytes per pixel
		// instead of four for ARGB_8888), and the view is cleared before each load.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.male)
				.showImageForEmptyUri(R.drawable.male)
				.showImageOnFail(R.drawable.male).cacheInMemory(false)
				.cacheOnDisc(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();
	}

	@Override
	public int getCount() {

		return addressBooks.size();
	}

	@Override
	public Object getItem(int position) {

		return addressBooks.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The item listener is set on the list itself and reassigned on every getView call. Its
		// position also counts the header row the pull-to-refresh list places before the data, so
		// position - 1 is used to index addressBooks.
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 Intent intent = new Intent(activity,
						 OthersPerInfoActivity.class); intent.putExtra(
						 "user_id",
						 addressBooks.get(position - 1).getUser_id());
				 // Started for a result with request code 0, so the result comes back to the
				 // hosting activity's onActivityResult.
				 activity.startActivityForResult(intent, 0);
			}
		});

		LayoutInflater inflater = LayoutInflater.from(activity
				.getApplicationContext());
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.addbookactivity_list, null);

			holder.ivAddBookImage = (CircleImage) convertView
					.findViewById(R.id.ivAddBookImage);
			holder.tvAddBookDepart = (TextView) convertView
					.findViewById(R.id.tvAddBookDepart);
			holder.tvAddBookName = (TextView) convertView
					.findViewById(R.id.tvAddBookName);
			holder.tvAddBookTel = (TextView) convertView
					.findViewById(R.id.tvAddBookTel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tag holds the image name and the placeholder is shown first, so a recycled row does
		// not keep the previous entry's avatar.
		holder.ivAddBookImage.setTag(addressBooks.get(position).getImage());
		holder.ivAddBookImage.setImageResource(R.drawable.male);

		// When the image name is null the tag is null, so this whole block is skipped. The row
		// then keeps the male placeholder, without the gender fallback below.
		if (holder.ivAddBookImage.getTag() != null
				&& holder.ivAddBookImage.getTag().equals(
						addressBooks.get(position).getImage())) {

			// An image name counts as usable only if it is not null, not empty and not the literal
			// text "null".
			if (addressBooks.get(position).getImage() != null
					&& !addressBooks.get(position).getImage().equals("")
					&& !addressBooks.get(position).getImage().equals("null")
					&& !addressBooks.get(position).getImage().isEmpty()
					&& addressBooks.get(position).getImage().length() > 0) {
				// Without a disk cache directory, the loader's default options are used instead of
				// options.
				if(cacheDir== null){
					ImageLoader.getInstance().displayImage(
							Constants.IMAGE_URL
									+ addressBooks.get(position).getImage(),
							holder.ivAddBookImage);
				}else{
					ImageLoader.getInstance().displayImage(
							Constants.IMAGE_URL
									+ addressBooks.get(position).getImage(),
							holder.ivAddBookImage, options);
				}
			} else {
				// Gender fallback: "male" shows the male avatar, any other usable value shows the
				// female one, and a blank or "null" gender shows the male one.
				if (addressBooks.get(position).getGender() != null
						&& !addressBooks.get(position).getGender().equals("")
						&& !addressBooks.get(position).getGender()
								.equals("null")
						&& !addressBooks.get(position).getGender().isEmpty()
						&& addressBooks.get(position).getGender().length() > 0) {

					if (addressBooks.get(position).getGender().equals("male")) {
						holder.ivAddBookImage
								.setImageResource(R.drawable.male);
					} else {
						holder.ivAddBookImage
								.setImageResource(R.drawable.female);
					}
				} else {
					holder.ivAddBookImage.setImageResource(R.drawable.male);
				}
			}
		}
		holder.tvAddBookDepart.setText(addressBooks.get(position)
				.getDepartment_name());
		holder.tvAddBookName
				.setText(addressBooks.get(position).getUser_name());
		holder.tvAddBookTel.setText(addressBooks.get(position).getPhone());
		return convertView;
	}

	public final class ViewHolder {
		CircleImage ivAddBookImage;
		TextView tvAddBookName, tvAddBookDepart, tvAddBookTel;
	}
}
