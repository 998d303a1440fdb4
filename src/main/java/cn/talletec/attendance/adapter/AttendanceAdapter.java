/*
 * Binds a list of MyListItem punch records to rows of the kaoqin_item layout, showing day, type,
 * address and remark text and up to four thumbnails loaded from Constants.IMAGE_URL plus each
 * item's image path. The constructor builds a configuration and initialises the shared ImageLoader
 * singleton, and getView relies on that when it calls displayImage. Rows are recycled through a
 * ViewHolder kept in the view tag, so each bind overwrites every value it shows, including whether
 * the image strip is visible.
 */
package cn.talletec.attendance.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.bean.MyListItem;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.List;

/** 考勤Adapter. */
public class AttendanceAdapter extends BaseAdapter {
  private int state;
  private Activity activity;
  private List<MyListItem> myListItem;
  private PullToRefreshListView pullListView;
  private ImageLoader imageLoader;

  /** 初始化. */
  public AttendanceAdapter(Activity activity, List<MyListItem> myListItem,
      PullToRefreshListView pullListView) {
    this.activity = activity;
    this.myListItem = myListItem;
    this.pullListView = pullListView;
    // The in-memory bitmap cache holds at most 2 * 1024 * 1024 = 2,097,152 bytes and evicts the
    // least frequently used entries. Only one size of each image is kept in memory. Three threads
    // do the downloads. LIFO order loads the most recently requested images first, which are the
    // rows just scrolled into view. Connections time out after 5,000 ms and reads after 30,000 ms.
    ImageLoaderConfiguration config =
        new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
            .memoryCacheExtraOptions(480, 800) // 即保存的每个缓存文件的最大长宽
            .threadPoolSize(3).threadPriority(3) // 设置当前线程的优先级
            .denyCacheImageMultipleSizesInMemory()
            .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
            .memoryCacheSize(2 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
            .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(
                new BaseImageDownloader(activity.getApplicationContext(), 5 * 1000,
                    30 * 1000)) // 超时时间
            .writeDebugLogs()
            .build();
    // 初始化ImageLoader
    ImageLoader.getInstance().init(config);
  }

  @Override
  public int getCount() {
    // A null list counts as zero rows, so the list shows nothing instead of failing.
    return myListItem == null ? 0 : myListItem.size();
  }

  @Override
  public Object getItem(int position) {
    // A null list gives a null item, but a position outside the list still throws from List.get.
    return myListItem == null ? null : myListItem.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row position doubles as the id because items carry no id used here.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;

    // The row is inflated with parent but not attached, so it gets the parent's layout params and
    // the list view adds it itself.
    if (convertView == null) {
      convertView = LayoutInflater.from(activity.getApplicationContext())
          .inflate(R.layout.kaoqin_item, parent, false);
      holder = new ViewHolder();

      holder.ll_images = (LinearLayout) convertView.findViewById(R.id.ll_images);
      holder.tv_type = (TextView) convertView.findViewById(R.id.tv_daka_type);
      holder.tv_time = (TextView) convertView.findViewById(R.id.tv_daka_time);
      holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
      holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_daka_remark);
      holder.item_grida_image01 = (ImageView) convertView.findViewById(R.id.item_grida_image01);
      holder.item_grida_image02 = (ImageView) convertView.findViewById(R.id.item_grida_image02);
      holder.item_grida_image03 = (ImageView) convertView.findViewById(R.id.item_grida_image03);
      holder.item_grida_image04 = (ImageView) convertView.findViewById(R.id.item_grida_image04);
      convertView.setTag(holder);
    } else {
      // A recycled row still shows the previous item's values until the assignments below
      // overwrite them.
      holder = (ViewHolder) convertView.getTag();
    }
    holder.tv_time.setText(myListItem.get(position).getDay());
    holder.tv_type.setText(myListItem.get(position).getType());
    holder.tv_address.setText(myListItem.get(position).getAddress());
    holder.tv_remark.setText(myListItem.get(position).getRemark());
    // Only image_01 decides the strip: when it is null the whole strip is hidden. Otherwise all
    // four slots are loaded from whatever paths the item holds, and a slot that fails to load
    // shows the placeholder.
    if (myListItem.get(position).getImage_01() == null) {
      holder.ll_images.setVisibility(View.GONE);
    } else {
      holder.ll_images.setVisibility(View.VISIBLE);
      // The same placeholder is shown while loading, for an empty URI and on failure. The bitmap
      // is kept in the memory cache and drawn with corners rounded to radius 20. Calling
      // displayImage on a recycled ImageView makes it show this item's image rather than the
      // previous one's.
      ImageLoader.getInstance().displayImage(
          Constants.IMAGE_URL + myListItem.get(position).getImage_01(),
          holder.item_grida_image01,
          new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.icon_addpic_unfocused) // 设置图片下载期间显示的图片
              .showImageForEmptyUri(R.drawable.icon_addpic_unfocused) // 设置图片Uri为空或是错误的时候显示的图片
              .showImageOnFail(R.drawable.icon_addpic_unfocused) // 设置图片加载或解码过程中发生错误显示的图片
              .cacheInMemory(true)
              .displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
              .build());

      // The second to fourth slots repeat the first slot's options, each with its own image path.
      ImageLoader.getInstance().displayImage(
          Constants.IMAGE_URL + myListItem.get(position).getImage_02(),
          holder.item_grida_image02,
          new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.icon_addpic_unfocused) // 设置图片下载期间显示的图片
              .showImageForEmptyUri(R.drawable.icon_addpic_unfocused) // 设置图片Uri为空或是错误的时候显示的图片
              .showImageOnFail(R.drawable.icon_addpic_unfocused) // 设置图片加载或解码过程中发生错误显示的图片
              .cacheInMemory(true)
              .displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
              .build());
      ImageLoader.getInstance().displayImage(
          Constants.IMAGE_URL + myListItem.get(position).getImage_03(),
          holder.item_grida_image03,
          new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.icon_addpic_unfocused) // 设置图片下载期间显示的图片
              .showImageForEmptyUri(R.drawable.icon_addpic_unfocused) // 设置图片Uri为空或是错误的时候显示的图片
              .showImageOnFail(R.drawable.icon_addpic_unfocused) // 设置图片加载或解码过程中发生错误显示的图片
              .cacheInMemory(true)
              .displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
              .build());
      ImageLoader.getInstance().displayImage(
          Constants.IMAGE_URL + myListItem.get(position).getImage_04(),
          holder.item_grida_image04,
          new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.icon_addpic_unfocused) // 设置图片下载期间显示的图片
              .showImageForEmptyUri(R.drawable.icon_addpic_unfocused) // 设置图片Uri为空或是错误的时候显示的图片
              .showImageOnFail(R.drawable.icon_addpic_unfocused) // 设置图片加载或解码过程中发生错误显示的图片
              .cacheInMemory(true)
              .displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
              .build());
    }

    // The returned view is either newly inflated or the recycled one, and it is now bound to this
    // position.
    return convertView;
  }

  /** ViewHolder静态类. */
  public static class ViewHolder {
    /**
     * These fields cache the row's child views, so findViewById runs only once for each inflated
     * row.
     */
    private ImageView item_grida_image01;
    private ImageView item_grida_image02;
    private ImageView item_grida_image03;
    private ImageView item_grida_image04;
    private TextView tv_type;
    private TextView tv_time;
    private TextView tv_address;
    private TextView tv_remark;
    private TextView tv_sum_time;
    private LinearLayout ll_images;

  }


}
