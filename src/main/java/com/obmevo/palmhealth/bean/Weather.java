package com.obmevo.palmhealth.bean;

/**
 * One day of the weather forecast: day text, day and night weather codes (weather_iv1/2),
 * weather text, temperature, wind direction and wind power.
 */
public class Weather {

    public String day;
    public String weather_iv1;
    public String weather_iv2;
    public String weather_tv;
    public String temperature;
    public String direction;
    public String power;

    public Weather() {
    }
}
