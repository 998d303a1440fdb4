/*
 * Fetches one city's weather as JSON from Constants.WEATHER_API and copies it into a new
 * WeatherInfo. getWeather builds the query URL, reads the whole response into one string, then
 * walks results[0]: its currentCity and pm25, four entries of weather_data and six entries of
 * index. Each picture URL found on the way is downloaded and decoded by getHttpBitmap. Network,
 * encoding and JSON errors are printed and swallowed, so for those failures the caller still gets
 * a WeatherInfo, with some or all fields left null.
 */
package cn.talletec.attendance.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import cn.talletec.attendance.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWeather {
	String StrUrl;
	public GetWeather(){
	}
	
	/**
	 * Blocks on one JSON request plus nine image downloads, so on Android it has to be called off
	 * the main thread.
	 */
	public WeatherInfo getWeather(String cityName){
		StringBuffer strBuf=new StringBuffer();
		WeatherInfo weatherInfo=new WeatherInfo();
		String StrUrl = null;
		try {
			// If encoding fails, StrUrl stays null, new URL(null) throws inside the next try,
			// strBuf stays empty and the JSON parse fails, giving an all-null WeatherInfo.
			StrUrl = Constants.WEATHER_API + "?location=" + URLEncoder.encode(cityName, "utf-8") + "&output=json&ak=YOUR_BAIDU_AK";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			URLConnection conn = new URL(StrUrl).openConnection();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
	        String line = null;
	        // Lines are joined with no separator, which keeps the JSON valid because newlines
	        // between tokens are not needed.
	        while ((line = reader.readLine()) != null){
	        	strBuf.append(line);
	        }
	        reader.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	// 从JSON字符串中提取信息
		String getStr=strBuf.toString();
		JSONObject jsonObj,result;
		JSONObject entry;
	    try {
			jsonObj = new JSONObject(getStr);
			// Only the first entry of results is read; an empty array throws JSONException before
			// any field is set.
			result = jsonObj.getJSONArray("results").getJSONObject(0);
			weatherInfo.setTv_district(result.getString("currentCity"));
			// An empty pm25 string is replaced with a fixed placeholder message, so that field is
			// never left blank after this point.
			if(result.getString("pm25").isEmpty()){
				weatherInfo.setTv_pm25("暂无此次信息");
			}else{
				weatherInfo.setTv_pm25(result.getString("pm25"));
			}
			// weather_data[0] is today; entries 1, 2 and 3 below fill the tomorrow, afterday and
			// nextday fields in the same shape.
			entry = jsonObj.getJSONArray("results").getJSONObject(0).getJSONArray("weather_data").getJSONObject(0);
			weatherInfo.setTv_date(entry.getString("date"));
			
			String imdayurl=entry.getString("dayPictureUrl");
			String imnighturl=entry.getString("nightPictureUrl");
			weatherInfo.setIm_day_picture(getHttpBitmap(imdayurl));
			// im_weather gets the same day picture URL as im_day_picture, fetched by a second
			// separate download rather than sharing the bitmap.
			weatherInfo.setIm_weather(getHttpBitmap(imdayurl));
			weatherInfo.setIm_night_picture(getHttpBitmap(imnighturl));
			
			weatherInfo.setTv_weather(entry.getString("weather"));
			String date = entry.getString("date");
			// Takes the text after the three-character marker 实时： and drops any ")"; e.g. "Mon
			// (实时：25℃)" gives "25℃)" and then "25℃". Without the marker the value is an empty
			// string.
			weatherInfo.setTv_qiweng(date.contains("实时：") ? date.substring(date.indexOf("实时：") + 3).replace(")", "") : "");
			weatherInfo.setTv_wendu(entry.getString("temperature"));
			weatherInfo.setTv_fengli(entry.getString("wind"));
			
			entry = jsonObj.getJSONArray("results").getJSONObject(0).getJSONArray("weather_data").getJSONObject(1);
			weatherInfo.setTv_tomorrow_date(entry.getString("date"));
			String imtomorrowdayurl=entry.getString("dayPictureUrl");
			String imtomorrownighturl=entry.getString("nightPictureUrl");
			weatherInfo.setIm_tomorrow_day_picture(getHttpBitmap(imtomorrowdayurl));
			weatherInfo.setIm_tomorrow_night_picture(getHttpBitmap(imtomorrownighturl));
			
			weatherInfo.setTv_tomorrow_weather(entry.getString("weather"));
			weatherInfo.setTv_tomorrow_temperature(entry.getString("temperature"));
			weatherInfo.setTv_tomorrow_wind(entry.getString("wind"));
			 
			entry = jsonObj.getJSONArray("results").getJSONObject(0).getJSONArray("weather_data").getJSONObject(2);
			weatherInfo.setTv_afterday_date(entry.getString("date"));
			String imafterdaydayurl=entry.getString("dayPictureUrl");
			String imtafterdaynighturl=entry.getString("nightPictureUrl");
			weatherInfo.setIm_afterday_day_picture(getHttpBitmap(imafterdaydayurl));
			weatherInfo.setIm_afterday_night_picture(getHttpBitmap(imtafterdaynighturl));
			weatherInfo.setTv_afterday_weather(entry.getString("weather"));
			weatherInfo.setTv_afterday_temperature(entry.getString("temperature"));
			weatherInfo.setTv_afterday_wind(entry.getString("wind"));
			
			entry = jsonObj.getJSONArray("results").getJSONObject(0).getJSONArray("weather_data").getJSONObject(3);
			weatherInfo.setTv_nextday_date(entry.getString("date"));
			String imnextdaydayurl=entry.getString("dayPictureUrl");
			String imnextdaynighturl=entry.getString("nightPictureUrl");
			weatherInfo.setIm_nextday_day_picture(getHttpBitmap(imnextdaydayurl));
			weatherInfo.setIm_nextday_night_picture(getHttpBitmap(imnextdaynighturl));
			weatherInfo.setTv_nextday_weather(entry.getString("weather"));
			weatherInfo.setTv_nextday_temperature(entry.getString("temperature"));
			weatherInfo.setTv_nextday_wind(entry.getString("wind"));
			
			// The six index entries are read by position 0 to 5, each zs value going to a
			// different field; a shorter array stops at the first missing position.
			entry = jsonObj.getJSONArray("results").getJSONObject(0).getJSONArray("index").getJSONObject(0);
			weatherInfo.setTv_chuanyi(entry.getString("zs"));
			
			entry = jsonObj.getJSONArray("results").getJSONObject(0).getJSONArray("index").getJSONObject(1);
			weatherInfo.setTv_xiche(entry.getString("zs"));
			entry = jsonObj.getJSONArray("results").getJSONObject(0).getJSONArray("index").getJSONObject(2);
			weatherInfo.setTv_lvyou(entry.getString("zs"));
			
			entry = jsonObj.getJSONArray("results").getJSONObject(0).getJSONArray("index").getJSONObject(3);
			weatherInfo.setTv_ganmao(entry.getString("zs"));
			entry = jsonObj.getJSONArray("results").getJSONObject(0).getJSONArray("index").getJSONObject(4);
			weatherInfo.setTv_yundong(entry.getString("zs"));
			weatherInfo.setTv_zhiwai(jsonObj.getJSONArray("results").getJSONObject(0).getJSONArray("index").getJSONObject(5).getString("zs"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weatherInfo;
	}
	
	
	/**
	 * 
	 * @方 法 名：getHttpBitmap
	 * @描     述：将图片地址转换为Bitmap
	 * @参     数：图片地址
	 * @返回值：bitmap
	 */
	private Bitmap getHttpBitmap(String url) {
		// Returns null when the URL is malformed, the connection or read fails, or the bytes
		// cannot be decoded as an image.
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// 设置超时时间为6000毫秒
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			conn.connect();
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	
}
