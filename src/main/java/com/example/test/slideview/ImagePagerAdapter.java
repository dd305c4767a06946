/*
 * Pages a ViewPager through a list of ImageViews supplied by the caller. The view at each position
 * is also that page's key, so isViewFromObject compares by identity.
 */
package com.example.test.slideview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 这也是一个adapter，
 * 很简单，跟其他adapter没有区别
 */

public class ImagePagerAdapter extends PagerAdapter {

    private List<ImageView> images; //存放对于得图片

    public ImagePagerAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //相当于getItem
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = images.get(position);
        container.addView(imageView);  //你调用几次该方法，全部添加到容器中

        return imageView; //返回对象
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing by position instead of through object works because the object instantiateItem
        // returned for this position is that same list entry.
        container.removeView(images.get(position)); //用于删除
    }

}
