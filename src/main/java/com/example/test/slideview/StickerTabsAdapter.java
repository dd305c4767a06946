/*
 * Supplies a six-tab fragment pager for sticker categories. getItem builds a new fragment of a
 * fixed class for each position, and getPageTitle labels the tab from tabTitles at the same index,
 * so the order in both must stay aligned.
 */
package com.example.test.slideview;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class StickerTabsAdapter extends FragmentPagerAdapter {

    /**
     * Titles follow the getItem positions: index 2 is characters and builds
     * CharacterStickerFragment.
     */
    private String tabTitles[] = new String[]{"emojis", "faces", "characters", "shadows", "family", "funny"};
    /**
     * Keep this equal to tabTitles.length. getPageTitle(int) indexes that array directly and throws for any
     * position past 5.
     */
    private int tabCount = 6;

    public StickerTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 5 falls through every branch and gets this empty plain
        // Fragment.
        Fragment fragment = new Fragment();
        if(position == 0){
            fragment = new StickerFragment();
        }else if(position == 1){
            fragment = new StickerFragment2();
        }else if(position == 2){
            fragment = new CharacterStickerFragment();
        }else if(position == 3){
            fragment = new ShadowStickerFragment();
        }else if(position == 4){
            fragment = new FamilyStickersFragment();
        }else if(position == 5){
            fragment = new StickersFragment();
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

}
