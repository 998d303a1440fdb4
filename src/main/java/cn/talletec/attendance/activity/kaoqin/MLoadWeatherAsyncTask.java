/*
 * Fetches weather with GetWeather on a worker thread, using the String first argument to execute,
 * and shows only the single weather picture in the one ImageView given at construction.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.os.AsyncTask;
import android.widget.ImageView;

import cn.talletec.attendance.bean.GetWeather;
import cn.talletec.attendance.bean.WeatherInfo;

public class MLoadWeatherAsyncTask extends AsyncTask<Object, Integer, WeatherInfo>{
	private ImageView im_weather;//天气图片

	
	/**
	 * 初始化数据
	 * @param im_weather 显示天气图片的控件
	 */
	public MLoadWeatherAsyncTask(ImageView im_weather) {
		this.im_weather = im_weather;
	}
	@Override
	protected void onPreExecute() {
	}
	

	@Override
	protected WeatherInfo doInBackground(Object... params) {
		System.out.println((String)params[0]);
		return new GetWeather().getWeather((String)params[0]);
	}
	
	
	@Override
	protected void onPostExecute(WeatherInfo result) {
	
		// Runs on the main thread; result must be non-null.
		im_weather.setImageBitmap(result.getIm_weather());
		
	}	
}
