package com.obmevo.palmhealth.bean;

/**
 * A goods entry of the (absent) shop; only used as the element type of GoodList's cache.
 */
public class GoodsItem {
}
