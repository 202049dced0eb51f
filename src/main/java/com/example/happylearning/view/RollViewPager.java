package com.example.happylearning.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.happylearning.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页头条轮播图：自动翻页，圆点跟随当前页，点击图片回调
 */
public class RollViewPager extends ViewPager {
	private static final int ROLL_TIME = 4000; // 翻页间隔(毫秒)

	private List<View> dots;
	private int focusRes;
	private int normalRes;
	private OnPagerClickCallBack callBack;
	private List<String> imageUrlList = new ArrayList<String>();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory()
			.showStubImage(R.drawable.bg_listview).showImageForEmptyUri(R.drawable.bg_listview)
			.showImageOnFail(R.drawable.bg_listview).build();

	// 翻到下一页，最后一页之后回到第一页
	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			setCurrentItem((getCurrentItem() + 1) % imageUrlList.size());
			postDelayed(this, ROLL_TIME);
		}
	};

	public interface OnPagerClickCallBack {
		void pagerClickCallBack(int position);
	}

	public RollViewPager(Context context, List<View> dots, int focusRes, int normalRes,
			OnPagerClickCallBack callBack) {
		super(context);
		this.dots = dots;
		this.focusRes = focusRes;
		this.normalRes = normalRes;
		this.callBack = callBack;
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < RollViewPager.this.dots.size(); i++) {
					RollViewPager.this.dots.get(i).setBackgroundResource(
							i == position ? RollViewPager.this.focusRes : RollViewPager.this.normalRes);
				}
			}
		});
	}

	public void setImageUrlList(List<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
		setAdapter(new RollAdapter());
	}

	// 开始自动轮播(少于两张图不翻页)
	public void startRoll() {
		removeCallbacks(rollTask);
		if (imageUrlList.size() > 1) {
			postDelayed(rollTask, ROLL_TIME);
		}
	}

	// 手指按住时暂停轮播，松开后继续
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(rollTask);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startRoll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}

	class RollAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(imageUrlList.get(position), iv, options);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.pagerClickCallBack(position);
				}
			});
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
