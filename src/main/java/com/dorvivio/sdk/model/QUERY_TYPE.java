/*
 * Three load kinds, each with a considerCache flag that starts true only for FIRST_LOAD.
 */
package com.dorvivio.sdk.model;

public enum QUERY_TYPE {

    /**
     * 内部是否考虑缓存
     */
    FIRST_LOAD(true), PULL_DOWN(false), LOAD_MORE(false);

    public boolean isConsiderCache() {
        return considerCache;
    }

    /**
     * Each constant is one shared instance, so this changes the flag for every caller of that
     * constant.
     */
    public void setConsiderCache(boolean considerCache) {
        this.considerCache = considerCache;
    }

    /**
     * 是否同时加载缓存
     */
    public boolean considerCache;

    QUERY_TYPE(boolean considerCache){
        this.considerCache = considerCache;
    }
}
