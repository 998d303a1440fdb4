/*
 * Binds an address-book list in which each entry is either a sub-department or a staff member, and
 * picks the row layout by whether the entry's user_id is empty. The constructor sets up the shared
 * ImageLoader singleton and adds a disk cache only when an image directory can be created. It also
 * builds the display options that getView uses whenever that directory exists. Tapping a
 * department row broadcasts its id and name, while tapping a staff row opens that person's profile
 * for a result.
 */
package cn.talletec.attendance.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.communication.OthersPerInfoActivity;
import cn.talletec.attendance.bean.AddressBook;
import cn.talletec.attendance.time.JudgeSaveSD;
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
import java.util.List;

/**
 * 通信录
 * @category 搜寻通信录
 */
public class AddressBookDepartFragmentBaseAdapter extends BaseAdapter {

	/**
	 * The caller's list itself is kept, not a copy, so changes the caller makes show after the
	 * adapter is refreshed; getCount, getItem and getView all index straight into it.
	 */
	private LinkedList<AddressBook> addressBooks;
	private FragmentActivity activity;
	/**
	 * Null when JudgeSaveSD gives no image directory; this drops the disk cache from the loader
	 * configuration and makes getView call displayImage without options.
	 */
	private File cacheDir;
	/**
	 * Loading, empty-URI and failure images are all the male avatar; images are cached on disk but
	 * not in memory and decoded as RGB_565, two bytes per pixel instead of four for ARGB_8888.
	 */
	private DisplayImageOptions options;

	@SuppressWarnings("deprecation")
	public AddressBookDepartFragmentBaseAdapter(FragmentActivity activity,LinkedList<AddressBook> addressBooks,List<String> department_record) {
		this.activity = activity;
		this.addressBooks=addressBooks;

		//创建ImageLoader缓存空间
		cacheDir=JudgeSaveSD.CreateImagePath(this.activity);
		// The two configurations differ only in the discCache line; both cap the memory cache at 2
		// * 1024 * 1024 = 2,097,152 bytes and use a LIFO queue, so the most recently requested
		// rows load first while scrolling.
		if(cacheDir==null){
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this.activity.getApplicationContext())
					.memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
					.threadPoolSize(3)//线程池内加载的数量
					.threadPriority(Thread.NORM_PRIORITY - 2) //线程优先级
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) //可以通过自己的内存缓存实现
					.memoryCacheSize(2 * 1024 * 1024) //内存缓存的最大值
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.imageDownloader(new BaseImageDownloader(this.activity.getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
					.writeDebugLogs()
					.build();//开始构建
			// init targets the process-wide singleton and has to run before any displayImage call
			// in getView.
			ImageLoader.getInstance().init(configuration);
		}else{
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this.activity.getApplicationContext())
					.memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
					.threadPoolSize(3)//线程池内加载的数量
					.threadPriority(Thread.NORM_PRIORITY - 2) //线程优先级
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) //可以通过自己的内存缓存实现
					.memoryCacheSize(2 * 1024 * 1024) //内存缓存的最大值
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.discCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.imageDownloader(new BaseImageDownloader(this.activity.getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
					.writeDebugLogs()
					.build();//开始构建
			ImageLoader.getInstance().init(configuration);
		}
		//创建ImageLoader显示选项
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.male)
				.showImageForEmptyUri(R.drawable.male)
				.showImageOnFail(R.drawable.male)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();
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
		// The row id is only the index, so it changes when entries are inserted or removed.
		return position;
	}

	/**
	 * Reuses a recycled row when one is supplied, then fills either the department section or the
	 * staff section and hides the other, since a recycled row may last have shown the other kind.
	 * Click listeners are attached on every bind so that the captured final position refers to the
	 * entry shown now.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater layoutInflater = LayoutInflater.from(activity.getApplicationContext());
		// 再检查缓存是否已经存在
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.addbookactivity_list, null);
			holder.ivAddBookImage = (CircleImage) convertView.findViewById(R.id.ivAddBookImage);
			holder.tvDepartmentName=(TextView)convertView.findViewById(R.id.tvDepartmentName);
			holder.tvAddBookName = (TextView) convertView.findViewById(R.id.tvAddBookName);
			holder.tvAddBookTel = (TextView) convertView.findViewById(R.id.tvAddBookTel);
			holder.ll_department = (LinearLayout) convertView.findViewById(R.id.ll_department);
			holder.ll_staff = (LinearLayout) convertView.findViewById(R.id.ll_staff);
			holder.tvAddBookDepart = (TextView) convertView.findViewById(R.id.tvAddBookDepart);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty user_id marks a sub-department entry; getUser_id() has to be non-null here or
		// equals throws a NullPointerException.
		if(addressBooks.get(position).getUser_id().equals("")){//user_id为空，说明是子部门
			holder.ll_staff.setVisibility(View.GONE);
			holder.ll_department.setVisibility(View.VISIBLE);
			holder.tvDepartmentName.setText(addressBooks.get(position).getDepartment_name());
			// Instead of navigating, this sends a broadcast: any receiver registered for this
			// action string gets the chosen department's id and name as extras.
			holder.ll_department.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//刷新另一个fragment
					Intent intent =new Intent("com.zhulu.zhikaoqin.fragment.DepartmentFragment");
					intent.putExtra("department_id",addressBooks.get(position).getDepartment_id());
					intent.putExtra("department_name",addressBooks.get(position).getDepartment_name());
					activity.sendBroadcast(intent);
				}
			});
		}else{
			holder.ll_staff.setVisibility(View.VISIBLE);
			holder.ll_department.setVisibility(View.GONE);
			// 把美化图片的图与资源文件夹中的图对应
			holder.ivAddBookImage.setTag(addressBooks.get(position).getImage());
			// Reset to the placeholder first so a recycled row does not keep the previous person's
			// avatar while the new one loads.
			holder.ivAddBookImage.setImageResource(R.drawable.male);
			if(holder.ivAddBookImage.getTag()!=null){//因为许多项复用一个缓存
				// 让tag作为唯一标识符，如果contact的tag和holder一致的话才显示
				if (holder.ivAddBookImage.getTag()
						.equals(addressBooks.get(position).getImage())) {
					// A usable image name is non-null, non-empty and not the literal text "null";
					// the URL is Constants.IMAGE_URL followed by that name.
					if(addressBooks.get(position).getImage()!=null&&!addressBooks.get(position).getImage().equals("")&&!addressBooks.get(position).getImage().equals("null")&&!addressBooks.get(position).getImage().isEmpty()&&addressBooks.get(position).getImage().length()>0){
						// Without a cache directory the call passes no options, so the
						// createSimple defaults from the configuration apply instead of the male
						// placeholders and disk caching in options.
						if(cacheDir==null){
							ImageLoader.getInstance().displayImage(Constants.IMAGE_URL+addressBooks.get(position).getImage(),holder.ivAddBookImage);
						}else{
							ImageLoader.getInstance().displayImage(Constants.IMAGE_URL+addressBooks.get(position).getImage(),holder.ivAddBookImage,options);
						}
					}else{
						// Any gender text other than null, "", "null" or "male" gives the female
						// avatar, so "female" or "f" both show female and the four listed values
						// show male.
						if(addressBooks.get(position).getGender()!=null&&!addressBooks.get(position).getGender().equals("")&&!addressBooks.get(position).getGender().equals("null")&&!addressBooks.get(position).getGender().isEmpty()&&addressBooks.get(position).getGender().length()>0&&!addressBooks.get(position).getGender().equals("male")){
							holder.ivAddBookImage.setImageResource(R.drawable.female);
						}else{
							holder.ivAddBookImage.setImageResource(R.drawable.male);
						}
					}
				}
			}
			holder.ll_staff.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the selected person's profile with request code 0, so the result comes
					// back to this activity's onActivityResult.
					Intent intent = new Intent(activity,OthersPerInfoActivity.class);
					intent.putExtra("user_id", addressBooks.get(position).getUser_id());
					activity.startActivityForResult(intent, 0);
				}
			});
			holder.tvAddBookName.setText(addressBooks.get(position).getUser_name());
			holder.tvAddBookTel.setText(addressBooks.get(position).getPhone());
			holder.tvAddBookDepart.setText(addressBooks.get(position).getDepartment_name());
		}
		return convertView;
	}
	/**
	 * Holds a row's child views, found once when the row is inflated and reused through the view
	 * tag.
	 */
	public final class ViewHolder {
		CircleImage ivAddBookImage;
		TextView tvDepartmentName,tvAddBookName, tvAddBookTel,tvAddBookDepart;
		LinearLayout ll_department,ll_staff;
	}

}
