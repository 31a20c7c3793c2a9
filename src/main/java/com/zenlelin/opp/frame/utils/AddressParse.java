/*
 * Loads the area tree from the JSON in the R.string.address resource and turns numeric area ids
 * into names. init must run once with a Context before getInstance, which throws otherwise. The
 * two lookup methods take the list explicitly, so they work on any tree of the same shape.
 */
package com.zenlelin.opp.frame.utils;

import android.content.Context;

import com.zenlelin.opp.frame.widgets.dialog.AreaNode;
import com.zenlelin.opp.youjie.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 解析收货地址
 */
public class AddressParse {
    private static List<AreaNode> list;

    public static void init(Context context) {
        // Parsing happens once; later calls keep the first list.
        if (list == null) {
            String address = context.getString(R.string.address);
            list = JsonUtil.fromJson(
                    address,
                    new TypeToken<List<AreaNode>>() {
                    }
            );
        }
    }

    public static List<AreaNode> getInstance() {
        if (list == null) {
            throw new IllegalStateException(AddressParse.class.getSimpleName()
                    + " is not initialized, call getInstance(..) method first.");
        }
        return list;

    }

    /**
     * 解析
     *
     * @param id
     * @return
     */
    public static String parseAddress(long id, List<AreaNode> allArea) {
        StringBuffer area = new StringBuffer();
        // The id packs a 1-based top-level index in the millions and a 1-based child index in the
        // thousands; for id 11002003, position is 11-1=10 and the child index is 2003/1000-1=1,
        // and the last three digits are not used.
        int position = (int) (id / 1000000) - 1;
        // An id part of 0 or beyond the list size throws IndexOutOfBoundsException.
        area.append(allArea.get(position).getName());
        area.append("-");
        List<AreaNode> node = allArea.get(position).getChildren();
        position = (int) (id % 1000000 / 1000) - 1;
        area.append(node.get(position).getName());

        return area.toString();
    }

    /**
     * 获取城市
     *
     * @param id
     * @return
     */
    public static String getCity(long id, List<AreaNode> allArea) {
        int position = (int) (id / 1000000) - 1;
        List<AreaNode> node = allArea.get(position).getChildren();
        position = (int) (id % 1000000 / 1000) - 1;
        return node.get(position).getName();
    }
}
