/*
 * Shows a grid of album images taken from ImageListHolder and returns the chosen image's path to
 * the caller as the "OutputPath" extra. The path comes either from ImageCropActivity after it
 * crops the image, or straight from the grid when the "CropImageFlag" extra turns cropping off.
 * The grid's adapter draws cached bitmaps at once and asks BitmapCache to load the rest. The
 * scroll listener locks the adapter while the list moves, so uncached cells show a placeholder
 * until scrolling stops. Loaded bitmaps reach a cell through a callback that checks the path
 * tagged on the ImageView, because cells are reused.
 */
package com.minerex.bosshelper.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meedoon.smarttalk.ui.adapter.album.BitmapCache;
import com.meedoon.smarttalk.ui.adapter.album.ImageItem;
import com.meedoon.smarttalk.utils.Logger;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.ImageCropActivity;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;

import java.io.File;
import java.util.List;

/**
 * 相册显示Activity
 */

public class SelectPhotoGridActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult matches to recognise the answer from the crop screen.
	 */
	private static final int REQ_GET_CROP_PORTRAIT = 1;

	private List<ImageItem> dataList = null;
	private GridView gridView = null;
	/**
	 * Static, so getAdapter() returns the adapter of the most recently created instance of this
	 * screen while that screen is open.
	 */
	private static ImageGridAdapter adapter = null;

	private TextView title = null;

	private String name = null;
	private boolean cropImageFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo_grid);

		name = (String) getIntent().getSerializableExtra("name");
		// The list comes from a shared holder, not from the intent; when the holder has none, the
		// caller gets RESULT_CANCELED.
		dataList = ImageListHolder.getInstance().getData();
		if(dataList==null){
			setResult(RESULT_CANCELED);
			finish();
		}
		// Defaults to true, so callers that pass no flag get the crop step.
		cropImageFlag = getIntent().getBooleanExtra("CropImageFlag", true);

		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageGridAdapter(SelectPhotoGridActivity.this, dataList);
		gridView.setAdapter(adapter);

		gridView.setOnScrollListener(onScrollListener);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(cropImageFlag){
					Intent intent = new Intent();
					intent.setClass(SelectPhotoGridActivity.this, ImageCropActivity.class);
					intent.putExtra("InputPath", dataList.get(position).getImagePath());
					startActivityForResult(intent, REQ_GET_CROP_PORTRAIT);
				} else {
					// Without cropping, the picked file itself is returned, but only if it still
					// exists on disk; otherwise a toast is shown and the grid stays open.
					File cropFile = new File(dataList.get(position).getImagePath());
					if(cropFile.exists()){
						Intent intent = new Intent();
						intent.setClass(SelectPhotoGridActivity.this, ImageCropActivity.class);
						intent.putExtra("OutputPath", dataList.get(position).getImagePath());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						CustomToast.makeText(SelectPhotoGridActivity.this,"图片文件不存在",1500).show();
					}
				}
			}
		});

		NavigationBar toolBar = (NavigationBar) findViewById(R.id.navigation_bar);
		title = toolBar.getTv_title();
		// Titles longer than 12 characters are cut to their first 11 plus "...", so a 20-character
		// name becomes 14 characters.
		if (name.length() > 12)
			name = name.substring(0, 11) + "...";
		title.setText(name);
		Button btn_left = toolBar.getBtn_left();
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_GET_CROP_PORTRAIT:
				// A cancelled crop leaves the grid open for another choice; a successful one
				// forwards the cropped file's path under the same "OutputPath" key that the
				// no-crop branch uses.
				if(resultCode == RESULT_OK)
				{
					String portraitPath=data.getStringExtra("OutputPath");
					Intent intent = new Intent();
					intent.putExtra("OutputPath",portraitPath);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static field would keep this closed screen through its adapter; a newer screen's stays.
		if (gridView != null && adapter == gridView.getAdapter()) {
			adapter = null;
		}
	}

	public static ImageGridAdapter getAdapter() {
		return adapter;
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Touch scrolling and flinging both lock the adapter, and returning to idle unlocks
			// it; each change redraws the visible cells, so they switch between placeholders and
			// real loads.
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					adapter.unlock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					adapter.lock();
					break;
				default:
					break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 照片显示适配器
	 */
	class ImageGridAdapter extends BaseAdapter {
		private Activity activity = null;
		private List<ImageItem> dataList = null;
		private BitmapCache cache = null;
		private Logger logger = Logger.getLogger(ImageGridAdapter.class);
		/**
		 * While false, setHolder shows the placeholder image instead of starting a load.
		 */
		private boolean allowLoad = true;

		public ImageGridAdapter(Activity act, List<ImageItem> list) {
			activity = act;
			cache = BitmapCache.getInstance();
			dataList = list;
		}

		public void lock() {
			allowLoad = false;
			notifyDataSetChanged();
		}

		public void unlock() {
			allowLoad = true;
			notifyDataSetChanged();
		}

		public int getCount() {
			if (dataList == null)
				return 0;

			return dataList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View children, ViewGroup parent) {
			try {
				Holder mHolder;
				if (children == null) {
					mHolder = new Holder();
					children = View.inflate(activity, R.layout.photo_grid_item, null);
					mHolder.iv = (ImageView) children.findViewById(R.id.image);
					children.setTag(mHolder);
				} else {
					mHolder = (Holder) children.getTag();
				}
				setHolder(mHolder, position);

				// The last cell gets 30 px of bottom padding, and every other cell has it reset to
				// zero, because a recycled view may still carry the earlier padding.
				if (getCount() - 1 == position)
					children.setPadding(0, 0, 0, 30);
				else
					children.setPadding(0, 0, 0, 0);

				return children;
			} catch (Exception e) {
				logger.e(e.getMessage());
			}

			return null;
		}

		private void setHolder(Holder holder, int pos) {
			try {
				ImageItem data = dataList.get(pos);
				// The tag records which image this ImageView should show, and the load callback
				// compares against it.
				holder.iv.setTag(data.getImagePath());
				// Tries three things in order: a cached bitmap first, then an asynchronous load if
				// loading is allowed, and otherwise the default album image.
				Bitmap bmp = cache.getCacheBitmap(data.getThumbnailPath(), data.getImagePath());
				if (bmp != null)
					holder.iv.setImageBitmap(bmp);
				else if (allowLoad) {
					cache.displayBmp(holder.iv, data.getThumbnailPath(), data.getImagePath(), callback);
				} else {
					holder.iv.setImageResource(R.drawable.tt_default_album_grid_image);
				}
			} catch (Exception e) {
				logger.e(e.getMessage());
			}
		}

		BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

			public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
				try {
					if (imageView == null || bitmap == null) {
						logger.e("callback, bmp null");
						return;
					}

					// A reused cell may be rebound to another image before the load finishes, so
					// the bitmap is set only when the first extra parameter equals the path now
					// tagged on the view.
					String path = (String) params[0];
					if (path != null && path.equals(imageView.getTag()))
						imageView.setImageBitmap(bitmap);
					else
						logger.e("callback, bmp not match");
				} catch (Exception e) {
					logger.e(e.getMessage());
				}
			}
		};

		/**
		 * 存放控件 利用ViewHolder避免重复的findViewById
		 */
		class Holder {
			private ImageView iv;
		}
	}
}
