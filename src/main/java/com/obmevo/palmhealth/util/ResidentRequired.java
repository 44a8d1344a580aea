package com.obmevo.palmhealth.util;

/**
 * 保证拥有 getResidentId 和 setResidentId 方法的接口
 */
public interface ResidentRequired {
    /**
     * 获取居民 Id
     * 
     * @return 返回居民的唯一标识 residentId
     */
    String getResidentId();

    /**
     * 设置居民 Id
     * 
     * @param residentId
     *            需要设置的居民标识 residentId
     */
    void setResidentId(String residentId);
}
