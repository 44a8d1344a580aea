/*
 * Holds two sparse arrays keyed by int: selected GoodsItem objects, and int values stored in
 * mgroupSelectVavhe.
 */
package com.obmevo.palmhealth.bean;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class GoodList {
    private SparseArray<GoodsItem> mSelectListCache;
    private SparseIntArray mgroupSelectVavhe;


    public SparseArray<GoodsItem> getmSelectListCache() {
        return mSelectListCache;
    }

    /**
     * Keeps the passed array itself, so later changes made through either reference are seen by
     * both.
     */
    public void setmSelectListCache(SparseArray<GoodsItem> mSelectListCache) {
        this.mSelectListCache = mSelectListCache;
    }

    public SparseIntArray getMgroupSelectVavhe() {
        return mgroupSelectVavhe;
    }

    public void setMgroupSelectVavhe(SparseIntArray mgroupSelectVavhe) {
        this.mgroupSelectVavhe = mgroupSelectVavhe;
    }

    public GoodList() {

    }

    /**
     * Stores both arrays by reference, and either may be null.
     */
    public GoodList(SparseArray<GoodsItem> selectListCache, SparseIntArray groupSelectVavhe) {
        this.mSelectListCache = selectListCache;
        this.mgroupSelectVavhe = groupSelectVavhe;
    }
}
