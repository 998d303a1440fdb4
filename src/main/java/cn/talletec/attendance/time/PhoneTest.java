/*
 * Returns true only for a string that is 1, then one of 3, 4, 5 or 8, then nine more digits. Null
 * or empty input returns false.
 */
package cn.talletec.attendance.time;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <br>
 * 类描述: 验证电话号码<br>
 */
public class PhoneTest {

	 public static Boolean isPhone(String phone)
	 {
		 if(TextUtils.isEmpty(phone))
		 {
			 return false;
		 }
		 Pattern p = Pattern.compile("^1[3458]{1}[0-9]{9}$");//^1[3458]\d{9}$
		 Matcher m = p.matcher(phone);
		return m.matches();
	 }
}
