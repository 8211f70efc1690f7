/*
 * Builds the shop card list: one COMMON_SHOP_BIG card, then one COMMON_SHOP_SMALL card for each
 * entry of shop_packages, each carrying an AppItem as its data. The four shop_* arrays are read in
 * parallel by index. They must therefore list their entries in the same order and be at least as
 * long as shop_packages.
 */
package com.caldazo.avengers.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.caldazo.avengers.R;
import com.caldazo.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The maker's other apps, from the shop_* arrays: one big card, then a row per app.
 */
public class ShopFragment extends SwipeFragment {

    /**
     * The payload of one shop row, stored in the data field of its model.
     */
    public static class AppItem {
        public String title;
        public String subtitle;
        public Drawable icon;
        public String packageName;
    }

    @Override
    protected void loadData() {
        List<MarvelModel> models = new ArrayList<>();
        models.add(new MarvelModel(MarvelModel.ModelType.COMMON_SHOP_BIG));
        Resources resources = getResources();
        String[] packages = resources.getStringArray(R.array.shop_packages);
        String[] titles = resources.getStringArray(R.array.shop_titles);
        String[] subtitles = resources.getStringArray(R.array.shop_subtitles);
        TypedArray icons = resources.obtainTypedArray(R.array.shop_icons);
        // The length of shop_packages drives the loop; a shorter titles or subtitles array makes
        // the index run past its end.
        for (int i = 0; i < packages.length; i++) {
            AppItem item = new AppItem();
            item.title = titles[i];
            item.subtitle = subtitles[i];
            item.icon = icons.getDrawable(i);
            item.packageName = packages[i];
            MarvelModel model = new MarvelModel(MarvelModel.ModelType.COMMON_SHOP_SMALL);
            model.data = item;
            models.add(model);
        }
        // Recycled once every icon has been read, since a TypedArray must not be used after
        // recycle.
        icons.recycle();
        adapter.setData(models);
    }
}
