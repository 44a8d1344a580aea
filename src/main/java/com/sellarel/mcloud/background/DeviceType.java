package com.sellarel.mcloud.background;

/**
 * Kinds of measuring device. DeviceManager maps each registered type to its numeric code (the
 * arg1 of every message), and the plugins pick name prefixes and UUIDs from it.
 */
public enum DeviceType {
    BLOOD_PRESSURE,
    BLOOD_PRESSURE_ARM,
    BLOOD_OXYGEN,
    OXYGEN_RING,
    /** The audio-jack glucose meter (code 4, MeasureHelper.BLOOD_SUGAR). */
    BLOOD_SUGAR,
    WELFARE_CARD,
    WELFARE_CARD2,
    HOLTER,
    HOLTER2,
    ID_CARD,
    URINE_ANALYSIS,
    BASE_TEMPERATURE,
    BODAY_FAT,
    SJM,
    /** Any device: an empty name prefix. */
    SEARCH
}
