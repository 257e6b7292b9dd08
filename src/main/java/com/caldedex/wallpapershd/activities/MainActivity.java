/*
 * Builds the launcher screen. It is a ViewPager whose adapter makes a new category fragment for
 * each page index and takes its page count and tab titles from TITLES. The switch in getItem and
 * the order of TITLES must match index for index. The title shown for a page comes only from
 * TITLES, while its fragment comes only from the switch, so a mismatch silently labels a page
 * wrongly.
 */
package com.caldedex.wallpapershd.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldedex.wallpapershd.R;
import com.caldedex.wallpapershd.fragments.*;

/**
 * The launcher: one page a category, with the titles in a tab strip. Latest is shown first.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Index i is the title of page i. Its length, 27, sets the page count, so adding a category
     * means adding a title here and a case in getItem at the same index.
     */
    private static final String[] TITLES = {"Latest", "Popular", "Abstract", "Animals", "Art", "Background",
            "Biology", "Blur", "Business", "Cars", "Cities", "Creative", "Dark", "Design", "Food",
            "Galaxy", "Light", "Love", "Mobile", "Music", "Nature", "Pattern", "People", "Space",
            "Sports", "Technology", "Texture"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
        // state. The neighbouring pages that the pager keeps alive stay at started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager holds no fragment
                // for the position yet, and each call builds a fresh instance.
                switch (position) {
                    case 0: return new LatestWallpaperFragment();
                    case 1: return new PopularWallpaperFragment();
                    case 2: return new AbstractWallpaperFragment();
                    case 3: return new AnimalsWallpaperFragment();
                    case 4: return new ArtWallpaperFragment();
                    case 5: return new BackgroundWallpaperFragment();
                    case 6: return new BiologyWallpaperFragment();
                    case 7: return new BlurWallpaperFragment();
                    case 8: return new BusinessWallpaperFragment();
                    case 9: return new CarsWallpaperFragment();
                    case 10: return new CitiesWallpaperFragment();
                    case 11: return new CreativeWallpaperFragment();
                    case 12: return new DarkWallpaperFragment();
                    case 13: return new DesignWallpaperFragment();
                    case 14: return new FoodWallpaperFragment();
                    case 15: return new GalaxyWallpaperFragment();
                    case 16: return new LightWallpaperFragment();
                    case 17: return new LoveWallpaperFragment();
                    case 18: return new MobileWallpaperFragment();
                    case 19: return new MusicWallpaperFragment();
                    case 20: return new NatureWallpaperFragment();
                    case 21: return new PatternWallpaperFragment();
                    case 22: return new PeopleWallpaperFragment();
                    case 23: return new SpaceWallpaperFragment();
                    case 24: return new SportsWallpaperFragment();
                    case 25: return new TechnologyWallpaperFragment();
                    // The default covers position 26, the last of the 27 titles, so Texture needs
                    // no explicit case. Any larger index would also get Texture.
                    default: return new TextureWallpaperFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }
}
