/*
 * Holds one city's parsed weather as plain strings and bitmaps, filled field by field by
 * GetWeather.getWeather and read back through matching getters. Every field starts null and stays
 * null if its JSON key is missing or the parse stops early, so readers have to handle null for any
 * field. Today's values come from weather_data[0]; the tomorrow, afterday and nextday groups come
 * from entries 1, 2 and 3 in the same shape.
 */
package cn.talletec.attendance.bean;

import android.graphics.Bitmap;

public class WeatherInfo {

	/**
	 * Raw date string of weather_data[0]; tv_qiweng is derived from it.
	 */
	private String tv_date;
	/**
	 * Filled from results[0].currentCity.
	 */
	private String tv_district;

	private String tv_weather;
	/**
	 * Text following the 实时： marker in tv_date with ")" removed, or an empty string when the
	 * marker is absent.
	 */
	private String tv_qiweng;
	/**
	 * Filled from the temperature key of weather_data[0].
	 */
	private String tv_wendu;
	/**
	 * Filled from the wind key of weather_data[0].
	 */
	private String tv_fengli;

	/**
	 * Either the pm25 value as text or, when that is empty, a fixed placeholder message.
	 */
	private String tv_pm25;
	/**
	 * The six index fields below each hold one zs string: chuanyi index[0], ganmao [3], yundong
	 * [4], lvyou [2], xiche [1], zhiwai [5].
	 */
	private String tv_chuanyi;
	private String tv_ganmao;
	private String tv_yundong;
	private String tv_lvyou;
	private String tv_xiche;
	private String tv_zhiwai;

	/**
	 * Filled from weather_data[1] with the keys date, weather, wind and temperature.
	 */
	private String tv_tomorrow_date;
	private String tv_tomorrow_weather;
	private String tv_tomorrow_wind;
	private String tv_tomorrow_temperature;

	/**
	 * Filled from weather_data[2] with the same four keys.
	 */
	private String tv_afterday_date;
	private String tv_afterday_weather;
	private String tv_afterday_wind;
	private String tv_afterday_temperature;

	/**
	 * Filled from weather_data[3] with the same four keys.
	 */
	private String tv_nextday_date;
	private String tv_nextday_weather;
	private String tv_nextday_wind;
	private String tv_nextday_temperature;

	/**
	 * Decoded from the same URL as im_day_picture but as a separate download, so it is a distinct
	 * Bitmap object.
	 */
	private Bitmap im_weather;
	/**
	 * Day and night pictures decoded from dayPictureUrl and nightPictureUrl; null when the
	 * download or decode fails.
	 */
	private Bitmap im_day_picture;
	private Bitmap im_night_picture;

	/**
	 * Each of these pairs is decoded from its entry's dayPictureUrl and nightPictureUrl in the
	 * same way as today's.
	 */
	private Bitmap im_tomorrow_day_picture;
	private Bitmap im_tomorrow_night_picture;

	private Bitmap im_afterday_day_picture;
	private Bitmap im_afterday_night_picture;

	private Bitmap im_nextday_day_picture;
	private Bitmap im_nextday_night_picture;

	public String getTv_date() {
		return tv_date;
	}

	public void setTv_date(String tv_date) {
		this.tv_date = tv_date;
	}

	public String getTv_district() {
		return tv_district;
	}

	public void setTv_district(String tv_district) {
		this.tv_district = tv_district;
	}

	public String getTv_weather() {
		return tv_weather;
	}

	public void setTv_weather(String tv_weather) {
		this.tv_weather = tv_weather;
	}

	public String getTv_qiweng() {
		return tv_qiweng;
	}

	public void setTv_qiweng(String tv_qiweng) {
		this.tv_qiweng = tv_qiweng;
	}

	public String getTv_wendu() {
		return tv_wendu;
	}

	public void setTv_wendu(String tv_wendu) {
		this.tv_wendu = tv_wendu;
	}

	public String getTv_fengli() {
		return tv_fengli;

	}

	public void setTv_fengli(String tv_fengli) {
		this.tv_fengli = tv_fengli;
	}

	public String getTv_pm25() {
		return tv_pm25;
	}

	/**
	 * Receives either the placeholder or the raw pm25 value, never an empty string from the
	 * parser.
	 */
	public void setTv_pm25(String tv_pm25) {
		this.tv_pm25 = tv_pm25;
	}

	public String getTv_chuanyi() {
		return tv_chuanyi;
	}

	public void setTv_chuanyi(String tv_chuanyi) {
		this.tv_chuanyi = tv_chuanyi;
	}

	public String getTv_ganmao() {
		return tv_ganmao;
	}

	public void setTv_ganmao(String tv_ganmao) {
		this.tv_ganmao = tv_ganmao;
	}

	public String getTv_yundong() {
		return tv_yundong;
	}

	public void setTv_yundong(String tv_yundong) {
		this.tv_yundong = tv_yundong;
	}

	public String getTv_lvyou() {
		return tv_lvyou;
	}

	public void setTv_lvyou(String tv_lvyou) {
		this.tv_lvyou = tv_lvyou;
	}

	public String getTv_xiche() {
		return tv_xiche;
	}

	public void setTv_xiche(String tv_xiche) {
		this.tv_xiche = tv_xiche;
	}

	public String getTv_zhiwai() {
		return tv_zhiwai;
	}

	public void setTv_zhiwai(String tv_zhiwai) {
		this.tv_zhiwai = tv_zhiwai;
	}

	public String getTv_tomorrow_date() {
		return tv_tomorrow_date;
	}

	public void setTv_tomorrow_date(String tv_tomorrow_date) {
		this.tv_tomorrow_date = tv_tomorrow_date;
	}

	public String getTv_tomorrow_weather() {
		return tv_tomorrow_weather;
	}

	public void setTv_tomorrow_weather(String tv_tomorrow_weather) {
		this.tv_tomorrow_weather = tv_tomorrow_weather;
	}

	public String getTv_tomorrow_wind() {
		return tv_tomorrow_wind;
	}

	public void setTv_tomorrow_wind(String tv_tomorrow_wind) {
		this.tv_tomorrow_wind = tv_tomorrow_wind;
	}

	public String getTv_tomorrow_temperature() {
		return tv_tomorrow_temperature;
	}

	public void setTv_tomorrow_temperature(String tv_tomorrow_temperature) {
		this.tv_tomorrow_temperature = tv_tomorrow_temperature;
	}

	public String getTv_afterday_date() {
		return tv_afterday_date;
	}

	public void setTv_afterday_date(String tv_afterday_date) {
		this.tv_afterday_date = tv_afterday_date;
	}

	public String getTv_afterday_weather() {
		return tv_afterday_weather;
	}

	public void setTv_afterday_weather(String tv_afterday_weather) {
		this.tv_afterday_weather = tv_afterday_weather;
	}

	public String getTv_afterday_wind() {
		return tv_afterday_wind;
	}

	public void setTv_afterday_wind(String tv_afterday_wind) {
		this.tv_afterday_wind = tv_afterday_wind;
	}

	public String getTv_afterday_temperature() {
		return tv_afterday_temperature;
	}

	public void setTv_afterday_temperature(String tv_afterday_temperature) {
		this.tv_afterday_temperature = tv_afterday_temperature;
	}

	public String getTv_nextday_date() {
		return tv_nextday_date;
	}

	public void setTv_nextday_date(String tv_nextday_date) {
		this.tv_nextday_date = tv_nextday_date;
	}

	public String getTv_nextday_weather() {
		return tv_nextday_weather;
	}

	public void setTv_nextday_weather(String tv_nextday_weather) {
		this.tv_nextday_weather = tv_nextday_weather;
	}

	public String getTv_nextday_wind() {
		return tv_nextday_wind;
	}

	public void setTv_nextday_wind(String tv_nextday_wind) {
		this.tv_nextday_wind = tv_nextday_wind;
	}

	public String getTv_nextday_temperature() {
		return tv_nextday_temperature;
	}

	public void setTv_nextday_temperature(String tv_nextday_temperature) {
		this.tv_nextday_temperature = tv_nextday_temperature;
	}

	public Bitmap getIm_weather() {
		return im_weather;
	}

	/**
	 * Set after im_day_picture from its own fetch, so the two can differ if only one download
	 * fails.
	 */
	public void setIm_weather(Bitmap im_weather) {
		this.im_weather = im_weather;
	}

	public Bitmap getIm_day_picture() {
		return im_day_picture;
	}

	public void setIm_day_picture(Bitmap im_day_picture) {
		this.im_day_picture = im_day_picture;
	}

	public Bitmap getIm_night_picture() {
		return im_night_picture;
	}

	public void setIm_night_picture(Bitmap im_night_picture) {
		this.im_night_picture = im_night_picture;
	}

	public Bitmap getIm_tomorrow_day_picture() {
		return im_tomorrow_day_picture;
	}

	/**
	 * The remaining image setters take whatever getHttpBitmap returned, which may be null.
	 */
	public void setIm_tomorrow_day_picture(Bitmap im_tomorrow_day_picture) {
		this.im_tomorrow_day_picture = im_tomorrow_day_picture;
	}

	public Bitmap getIm_tomorrow_night_picture() {
		return im_tomorrow_night_picture;
	}

	public void setIm_tomorrow_night_picture(Bitmap im_tomorrow_night_picture) {
		this.im_tomorrow_night_picture = im_tomorrow_night_picture;
	}

	public Bitmap getIm_afterday_day_picture() {
		return im_afterday_day_picture;
	}

	public void setIm_afterday_day_picture(Bitmap im_afterday_day_picture) {
		this.im_afterday_day_picture = im_afterday_day_picture;
	}

	public Bitmap getIm_afterday_night_picture() {
		return im_afterday_night_picture;
	}

	public void setIm_afterday_night_picture(Bitmap im_afterday_night_picture) {
		this.im_afterday_night_picture = im_afterday_night_picture;
	}

	public Bitmap getIm_nextday_day_picture() {
		return im_nextday_day_picture;
	}

	public void setIm_nextday_day_picture(Bitmap im_nextday_day_picture) {
		this.im_nextday_day_picture = im_nextday_day_picture;
	}

	/**
	 * Null until GetWeather reaches weather_data[3]; any failure earlier in the parse leaves it
	 * unset.
	 */
	public Bitmap getIm_nextday_night_picture() {
		return im_nextday_night_picture;
	}

	public void setIm_nextday_night_picture(Bitmap im_nextday_night_picture) {
		this.im_nextday_night_picture = im_nextday_night_picture;
	}

}
