package com.example.test.slideview;

/**
 * The pager Mainstickeractivity opens for wallpapers; it pages them as ImageViewPager does.
 */
public class ImageViewPagerwall extends ImageViewPager {
}
