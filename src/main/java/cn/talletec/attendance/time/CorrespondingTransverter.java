/*
 * Converts reminder settings between three forms: a code from 0 to 7 held as a string, the Chinese
 * label shown to the user, and the number of minutes before the start. numTransverterStr and
 * transverter map between codes and labels in opposite directions over the eight known labels,
 * while strTransverterNum maps a label straight to minutes.
 */
package cn.talletec.attendance.time;

public class CorrespondingTransverter {

	public static String numTransverterStr(String flag){
		/**
		 * 把提醒时间的数字转换成与之相关的文字
		 */
		String notice = "不提醒";
		// A whole number outside 0 to 7 keeps the default "不提醒", while a string that is not a
		// whole number, such as "abc", comes back unchanged from the catch.
		try{
			Integer.parseInt(flag);
			switch(Integer.parseInt(flag)){
			case 0:notice = "不提醒";break;
			case 1:notice = "提前1分钟";break;
			case 2:notice = "提前3分钟";break;
			case 3:notice = "提前5分钟";break;
			case 4:notice = "提前10分钟";break;
			case 5:notice = "提前15分钟";break;
			case 6:notice = "提前30分钟";break;
			case 7:notice = "提前60分钟";break;
			}
		}catch(Exception e){
			notice = flag;
		}
		return notice;
	}

	public static String transverter(String remindText){
		/**
		 * 在这个方法中,把提醒文字转成对应的数字编号
		 */
		String flag = remindText;
		// Text matching none of the labels is returned as given, and a null argument throws from
		// equals.
		if(remindText.equals("不提醒")){
			flag="0";
		}
		else if(remindText.equals("提前1分钟")){
			flag="1";
		}
		else if(remindText.equals("提前3分钟")){
			flag="2";
		}
		else if(remindText.equals("提前5分钟")){
			flag="3";
		}
		else if(remindText.equals("提前10分钟")){
			flag="4";
		}
		else if(remindText.equals("提前15分钟")){
			flag="5";
		}
		else if(remindText.equals("提前30分钟")){
			flag="6";
		}
		else if(remindText.equals("提前60分钟")){
			flag="7";
		}
		return flag;
	}

	/**
	 * Returns minutes, not the code: "提前3分钟" gives 3 here but "2" from transverter.
	 */
	public static int strTransverterNum(String remindText){
		/**
		 * 在这个方法中,把提醒文字转成提前的分钟数，无法识别时返回-1
		 */
		int time = -1;
		if(remindText.equals("不提醒")){
			time=0;
		}
		else if(remindText.equals("提前1分钟")){
			time=1;
		}
		else if(remindText.equals("提前3分钟")){
			time=3;
		}
		else if(remindText.equals("提前5分钟")){
			time=5;
		}
		else if(remindText.equals("提前10分钟")){
			time=10;
		}
		else if(remindText.equals("提前15分钟")){
			time=15;
		}
		else if(remindText.equals("提前30分钟")){
			time=30;
		}
		else if(remindText.equals("提前60分钟")){
			time=60;
		}
		return time;
	}
}
