package com.example.test.slideview;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class StickerTabsAdapter extends FragmentPagerAdapter {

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
        // Any position outside 0..5 falls through and returns this plain empty Fragment. Every
        // call builds a new instance.
        Fragment fragment = new Fragment();
        if(position == 0){
            StickerFragment stickerFragment = new  StickerFragment();
            fragment = stickerFragment;
        }else if(position == 1){
            StickerFragment2 stickerFragment = new  StickerFragment2();
            fragment = stickerFragment;
        }else if(position == 2){
            CharacterStickerFragment characterStickerFragment = new CharacterStickerFragment();
            fragment = characterStickerFragment;
        }else if(position == 3){
            ShadowStickerFragment shadowStickerFragment = new ShadowStickerFragment();
            fragment = shadowStickerFragment;
        }else if(position == 4){
            FamilyStickersFragment familyStickersFragment = new FamilyStickersFragment();
            fragment = familyStickersFragment;
        }else if(position == 5){
            StickersFragment stickersFragment= new StickersFragment();
            fragment = stickersFragment;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

}
