/*
 * Loads a weather report off the main thread and writes it into 25 text views and 8 image views
 * held by the task. The caller builds the task with every view, then calls execute with a String
 * as the first argument. doInBackground passes that string to GetWeather.getWeather on a worker
 * thread, and onPostExecute, on the main thread, copies each WeatherInfo getter into the view with
 * the matching name. The views cover today's detail (date, district, conditions, temperatures,
 * wind, PM2.5 and six index texts), three further days of date, weather, wind and temperature, and
 * a day and night picture for each of the four days.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talletec.attendance.bean.GetWeather;
import cn.talletec.attendance.bean.WeatherInfo;

public class LoadWeatherAsyncTask extends AsyncTask<Object, Integer, WeatherInfo>{
	private TextView tv_date;//日期
	private TextView tv_district;//区域
	private TextView tv_weather;//天气
	private TextView tv_qiweng;//气温
	private TextView tv_wendu;//温度
	private TextView tv_fengli;//风力
	private TextView tv_pm25;//PM2.5
	private TextView tv_chuanyi;//穿衣
	private TextView tv_ganmao;//感冒
	private TextView tv_yundong;//运动
	private TextView tv_lvyou;//旅游
	private TextView tv_xiche;//洗车
	private TextView tv_zhiwai;//紫外线
	
	
	/**
	 * Each following day has the same four text fields: date, weather, wind and temperature.
	 */
	private TextView  tv_tomorrow_date;//日期
	private TextView  tv_tomorrow_weather;//天气
	private TextView  tv_tomorrow_wind;//风力
	private TextView  tv_tomorrow_temperature; //温度
	
	private TextView  tv_afterday_date;//日期
	private TextView  tv_afterday_weather;//天气
	private TextView  tv_afterday_wind;//风力
	private TextView  tv_afterday_temperature; //温度
	
	private TextView  tv_nextday_date;//日期
	private TextView  tv_nextday_weather;//天气
	private TextView  tv_nextday_wind;//风力
	private TextView  tv_nextday_temperature; //温度
	
	/**
	 * Pictures come in day and night pairs, one pair per day from today to three days ahead.
	 */
	private ImageView im_day_picture;//白天天气图片
	private ImageView im_night_picture;//夜间天气图片
	
	private ImageView im_tomorrow_day_picture;//明天天气图片
	private ImageView im_tomorrow_night_picture;//夜间天气图片
	
	private ImageView im_afterday_day_picture;//后天天气图片
	private ImageView im_afterday_night_picture;//夜间天气图片
	
	private ImageView im_nextday_day_picture;//后天的后天天气图片
	private ImageView im_nextday_night_picture;//夜间天气图片
	/**
	 * 初始化数据
	 * @param tv_date 今天日期
	 * @param tv_district 今天的区域
	 * @param tv_weather  今天的天气
	 * @param tv_qiweng 气温
	 * @param tv_wendu 温度
	 * @param tv_fengli 风力
	 * @param tv_pm25 pm25
	 * @param tv_chuanyi 穿衣
	 * @param tv_ganmao  感冒
	 * @param tv_yundong  运动
	 * @param tv_lvyou   旅游
	 * @param tv_xiche   洗车
	 * @param tv_zhiwai   紫外线
	 * @param tv_tomorrow_date 明天日期
	 * @param tv_tomorrow_weather 明天天气
	 * @param tv_tomorrow_wind  明天风力
	 * @param tv_tomorrow_temperature 明天气温
	 * @param tv_afterday_date 后天日期
	 * @param tv_afterday_weather 后天天气
	 * @param tv_afterday_wind 后天风力
	 * @param tv_afterday_temperature 后天气温
	 * @param tv_nextday_date 后天的后天
	 * @param tv_nextday_weather 
	 * @param tv_nextday_wind
	 * @param tv_nextday_temperature
	 * @param im_day_picture
	 * @param im_night_picture
	 * @param im_tomorrow_day_picture
	 * @param im_tomorrow_night_picture
	 * @param im_afterday_day_picture
	 * @param im_afterday_night_picture
	 * @param im_nextday_day_picture
	 * @param im_nextday_night_picture
	 * 
	 */
	public LoadWeatherAsyncTask(TextView tv_date,
			TextView tv_district, TextView tv_weather, TextView tv_qiweng,
			TextView tv_wendu, TextView tv_fengli, TextView tv_pm25,
			TextView tv_chuanyi, TextView tv_ganmao, TextView tv_yundong,
			TextView tv_lvyou, TextView tv_xiche, TextView tv_zhiwai,
			TextView tv_tomorrow_date, TextView tv_tomorrow_weather,
			TextView tv_tomorrow_wind, TextView tv_tomorrow_temperature,
			TextView tv_afterday_date, TextView tv_afterday_weather,
			TextView tv_afterday_wind, TextView tv_afterday_temperature,
			TextView tv_nextday_date, TextView tv_nextday_weather,
			TextView tv_nextday_wind, TextView tv_nextday_temperature,
			ImageView im_day_picture, ImageView im_night_picture,
			ImageView im_tomorrow_day_picture,
			ImageView im_tomorrow_night_picture,
			ImageView im_afterday_day_picture,
			ImageView im_afterday_night_picture,
			ImageView im_nextday_day_picture,
			ImageView im_nextday_night_picture) {
		// Only stores references; nothing is drawn until onPostExecute. Because 25 parameters are
		// TextView and 8 are ImageView, two same-typed arguments swapped at the call site still
		// compile and fill the wrong views, so callers must follow this exact order.
		this.tv_date = tv_date;
		this.tv_district = tv_district;
		this.tv_weather = tv_weather;
		this.tv_qiweng = tv_qiweng;
		this.tv_wendu = tv_wendu;
		this.tv_fengli = tv_fengli;
		this.tv_pm25 = tv_pm25;
		this.tv_chuanyi = tv_chuanyi;
		this.tv_ganmao = tv_ganmao;
		this.tv_yundong = tv_yundong;
		this.tv_lvyou = tv_lvyou;
		this.tv_xiche = tv_xiche;
		this.tv_zhiwai = tv_zhiwai;
		this.tv_tomorrow_date = tv_tomorrow_date;
		this.tv_tomorrow_weather = tv_tomorrow_weather;
		this.tv_tomorrow_wind = tv_tomorrow_wind;
		this.tv_tomorrow_temperature = tv_tomorrow_temperature;
		this.tv_afterday_date = tv_afterday_date;
		this.tv_afterday_weather = tv_afterday_weather;
		this.tv_afterday_wind = tv_afterday_wind;
		this.tv_afterday_temperature = tv_afterday_temperature;
		this.tv_nextday_date = tv_nextday_date;
		this.tv_nextday_weather = tv_nextday_weather;
		this.tv_nextday_wind = tv_nextday_wind;
		this.tv_nextday_temperature = tv_nextday_temperature;
		this.im_day_picture = im_day_picture;
		this.im_night_picture = im_night_picture;
		this.im_tomorrow_day_picture = im_tomorrow_day_picture;
		this.im_tomorrow_night_picture = im_tomorrow_night_picture;
		this.im_afterday_day_picture = im_afterday_day_picture;
		this.im_afterday_night_picture = im_afterday_night_picture;
		this.im_nextday_day_picture = im_nextday_day_picture;
		this.im_nextday_night_picture = im_nextday_night_picture;
	}
	/**
	 * Nothing is prepared before the background work; views keep their current content until the
	 * result arrives.
	 */
	@Override
	protected void onPreExecute() {
	}
	

	@Override
	protected WeatherInfo doInBackground(Object... params) {
		// params[0] must be a String: any other type makes the cast throw ClassCastException, and
		// calling execute with no arguments throws ArrayIndexOutOfBoundsException.
		System.out.println((String)params[0]);
		// A new GetWeather is created for each run, and its return value is handed by AsyncTask to
		// onPostExecute.
		return new GetWeather().getWeather((String)params[0]);
	}
	
	
	@Override
	protected void onPostExecute(WeatherInfo result) {
		// Runs on the main thread, the only thread allowed to touch these views; every line
		// dereferences result, so getWeather must return a non-null WeatherInfo.
		tv_date.setText(result.getTv_date());
		tv_district.setText(result.getTv_district());
		tv_pm25.setText(result.getTv_pm25());
		tv_weather.setText(result.getTv_weather());
		tv_fengli.setText(result.getTv_fengli());
		tv_wendu.setText(result.getTv_wendu());
		tv_qiweng.setText(result.getTv_qiweng());
		tv_chuanyi.setText(result.getTv_chuanyi());
		tv_xiche.setText(result.getTv_xiche());
		tv_lvyou.setText(result.getTv_lvyou());
		tv_ganmao.setText(result.getTv_ganmao());
		tv_yundong.setText(result.getTv_yundong());
		tv_zhiwai.setText(result.getTv_zhiwai());
		im_day_picture.setImageBitmap(result.getIm_day_picture());
		im_night_picture.setImageBitmap(result.getIm_night_picture());
		
		//明天天气信息
		tv_tomorrow_date.setText(result.getTv_tomorrow_date());
		tv_tomorrow_weather.setText(result.getTv_tomorrow_weather());
		tv_tomorrow_wind.setText(result.getTv_tomorrow_wind());
		tv_tomorrow_temperature.setText(result.getTv_tomorrow_temperature());
		
		//后天天气信息
		tv_afterday_date.setText(result.getTv_afterday_date());
		tv_afterday_weather.setText(result.getTv_afterday_weather());
		tv_afterday_wind.setText(result.getTv_afterday_wind());
		tv_afterday_temperature.setText(result.getTv_afterday_temperature());
		
		//后天的后天天气信息
		tv_nextday_date.setText(result.getTv_nextday_date());
		tv_nextday_weather.setText(result.getTv_nextday_weather());
		tv_nextday_wind.setText(result.getTv_nextday_wind());
		tv_nextday_temperature.setText(result.getTv_nextday_temperature());

		//设置天气的图片信息
		im_tomorrow_day_picture.setImageBitmap(result.getIm_tomorrow_day_picture());
		im_tomorrow_night_picture.setImageBitmap(result.getIm_tomorrow_night_picture());
		
		im_afterday_day_picture.setImageBitmap(result.getIm_afterday_day_picture());
		im_afterday_night_picture.setImageBitmap(result.getIm_afterday_night_picture());
		
		im_nextday_day_picture.setImageBitmap(result.getIm_nextday_day_picture());
		im_nextday_night_picture.setImageBitmap(result.getIm_nextday_night_picture());
		
	}	
}
