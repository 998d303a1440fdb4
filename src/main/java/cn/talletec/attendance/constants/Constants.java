/*
 * Collects the app's shared constants: the server base address and the relative API paths used
 * with it, on/off values for settings flags, push-settings keys and user-facing Chinese messages.
 * SERVER and WEATHER_API are read once from JVM system properties when the class initialises, with
 * built-in defaults. Changing those properties afterwards has no effect. Every other value is a
 * literal or is derived from SERVER.
 */
package cn.talletec.attendance.constants;

public class Constants {

    /** 服务器地址: 系统属性 attendance.server */
    public static final String SERVER = System.getProperty("attendance.server", "https://attendance-server.example/");
    public static final String URL = SERVER + "api/";
    public static final String DEVICE_TYPE = "1";
    /** 自动考勤 */
    public static final String AUTO_USERSTATE = "1";
    /** 手动考勤 */
    public static final String MANUAL_USERSTATE = "2";
    public static final String DESCRIPTOR = "com.umeng.share";
    /**
     * Matches exactly 11 digits: a leading 1, then 3, 4, 5 or 8, then nine more digits. For
     * example '13800000000' matches, while '17000000000' and the ten-digit '1380000000' do not.
     */
    public static final String PHONE_TEST = "^1[3458]{1}[0-9]{9}$";
    public static final String PHONE = "10690000000";
    /***************************** 以下是网络调用的关键字 *****************************/

    /** IMAGE_URL */
    public static final String IMAGE_URL = SERVER;
    /**
     * Same value as IMAGE_URL. Both are the bare SERVER root, without the 'api/' segment that URL
     * adds.
     */
    public static final String IMAGEURL = SERVER;

    /** 天气 */
    public static final String WEATHER_API = System.getProperty("attendance.weather", "http://api.map.baidu.com/telematics/v3/weather");

    /** 获取公司列表 */
    public static final String COMPANY_API = "Company/index";

    /** 登陆Account */
    public static final String LOGIN_API = "Login/login";
    public static final String SENDCODE_API = "Login/send_code";

    public static final String INDEX_API = "Myinfo/myindex";

    public static final String UPLOADHEAD_API = "Myinfo/update_head_image";
    /**
     * Only an action name, with no 'Controller/' part. The same is true of DELETEPHOTOS,
     * ADDRECORD_API, CHECKRECORD_API, GETMYRECORD, GETMORE and the leave, trip and overtime
     * actions further down.
     */
    public static final String UPLOADIMAGE_API = "uploadimage";
    //获取更多数据
    public static final String MORE_INDEX = "Myinfo/index";

    public static final String DELETE_PHOTO = "myinfo/del_head_image";
    public static final String DELETEPHOTOS = "deletephotos";
    /**
     * 发送验证码
     */
    public static final String SEND_CODE_API = "Phone/phonecode";
    public static final String CHANGE_TELEPHONE_API = "Phone/changephone";

    public static final String VERSION_API = "Appinfo/get_version";

    /** 获取通讯录 */
    public static final String ADDRESSBOOK = "Addresslist/getaddressall";

    public static final String ADDRESSBOOKDEPARTMENT = "Addresslist/getaddressbydepartment";

    public static final String SELECTADDRESS = "Addresslist/getaddressbycondition";

    /** 添加记录接口 */
    public static final String ADDRECORD_API = "addrecord";

    public static final String CHECKRECORD_API = "checkrecord";

    /** app 关于我们 */
    public static final String ABOUTOUR = "Aboutus/getaboutus";

    /** 意见反馈 */
    public static final String FEEDBACK = "Feedback/addfeedback";

    /**
     * OTHER, MYINFO, MYRECORD, LEAVE, ADD_TIME and ADD_TRIP all end in '/'. Appending an action
     * name therefore forms a 'Controller/action' path, e.g. MYRECORD + GETMYRECORD gives
     * 'Myrecord/getmyrecord'.
     */
    public static final String OTHER = "Other/";

    public static final String MYINFO = "Myinfo/";

    public static final String MYRECORD = "Myrecord/";

    public static final String LEAVE ="Leave/";

    public static final String GETMYRECORD= "getmyrecord";
    public static final String GETMORE = "getmore";
    /**
     * For example, ADD_TRIP + GET_TRIP_LIST_API gives 'trip/get_trip_list', and ADD_TIME +
     * ADD_OVER_TIME_API gives 'overtime/add_overtime'.
     */
    public static final String ADD_TIME = "overtime/";
    public static final String ADD_TRIP = "trip/";

    /** 获取会议列表 */
    public static final String GETMEETINGLIST = "meeting/get_meeting_list";

    /** 创建会议 */
    public static final String ADDMEETING = "meeting/add_meeting";

    /** 会议详情 */
    public static final String MEETINGDETAILS = "meeting/get_meeting_detail";

    /** 获取公告列表 */
    public static final String GETNOTICELIST = "notice/get_notice_list";

    /** 创建公告 */
    public static final String GETNOTICE = "notice/get_default_info";

    /** 公告详情 */
    public static final String NOTICEDETAILS = "notice/get_notice_detail";

    /** 会议签到 */
    public static final String MEETINGSINGIN = "meeting/join_meeting";

    /** 会议签到情况 */
    public static final String GETJOINERINFO = "meeting/get_join_info";

    /** 会议回复 */
    public static final String MEETINGANSWER = "meeting/add_meeting_answer";

    /** 更新会议信息 */
    public static final String UPDATAMEETING = "meeting/update_meeting";

    /** 出差详情 */
    public static final String GET_TRIP_INFO_API = "get_trip_detail";
    /** 获取出差列表 */
    public static final String GET_TRIP_LIST_API = "get_trip_list";
    /** 获取加班列表 */
    public static final String GET_OVER_TIME_LIST_API = "get_overtime_list";
    /** 请假详情 */
    public static final String GET_LEAVE_INFO_API = "get_leave_detail";
    /** 获取请假列表 */
    public static final String GET_LEAVE_LIST_API = "get_leave_list";
    /** 获取加班详情 */
    public static final String GET_OVER_TIME_INFO_API = "get_overtime_detail";
    /** 申请请假 */
    public static final String ADD_LEAVE_API = "add_leave";
    /** 申请加班 */
    public static final String ADD_OVER_TIME_API = "add_overtime";
    /** 申请出差 */
    public static final String ADD_TRIP_API = "add_trip";
    /** 获取申请出差详情 */
    public static final String GET_TRIP_APPROVE = "get_trip_approve";
    /** 获取请假申请详情 */
    public static final String GET_LEAVE_APPROVE = "get_leave_approve";
    /** 获取加班申请详情 */
    public static final String GET_OVERTIME_APPROVE = "get_overtime_approve";
    /** 更改加班申请状态 */
    public static final String CHANGE_OVERTIME_STATUS_API = "change_overtime_status";
    /** 更改请假申请状态 */
    public static final String CHANGE_LEAVE_STATUS_API = "change_leave_status";
    /** 更改出差申请状态 */
    public static final String CHANGE_TRIP_STATUS_API = "change_trip_status";

    public static final String CANCELMEETING = "meeting/cancel_meeting";

    /**
     * Chinese UI text. COMPANYHINT asks the user to select a company and COMPANYWARN reads 'select
     * company'. COMPANYLIST says fetching the company list failed and the app will reopen.
     */
    public static final String COMPANYHINT = "请选择企业";
    public static final String COMPANYWARN = "选择企业";
    public static final String COMPANYLIST = "获取公司列表失败，软件即将重现打开！";

    /** 获取地点列表 */
    public static final String LOCATIONLIST = "place/get_place_list";

    /** 上传地点接口 */
    public static final String ADDPLACE = "place/add_place";

    /** 是否设置声音 */
    public static final String STATUS_SOUND_ON = "1";
    /**
     * Every settings pair uses the string '1' for on and '2' for off, not '0'. Stored values must
     * be compared as strings, and any other value, such as '0', matches neither state.
     */
    public static final String STATUS_SOUND_OFF = "2";
    /** 是否开启震动 */
    public static final String STATUS_SHAKE_ON = "1";
    public static final String STATUS_SHAKE_OFF = "2";
    /** 是否允许本地通知 */
    public static final String STATUS_LOCAL_ON = "1";
    public static final String STATUS_LOCAL_OFF = "2";
    /** 是否开启会议通知 */
    public static final String STATUS_MEETING_ON = "1";
    public static final String STATUS_MEETING_OFF = "2";
    /** 是否开启请假通知 */
    public static final String STATUS_LEAVE_ON = "1";
    public static final String STATUS_LEAVE_OFF = "2";
    /** 是否开启出差通知 */
    public static final String STATUS_EVECTION_ON = "1";
    public static final String STATUS_EVECTION_OFF = "2";
    /** 是否开启加班通知 */
    public static final String STATUS_OVERTIME_ON = "1";
    public static final String STATUS_OVERTIME_OFF = "2";
    /** 勿打扰模式的开启 */
    public static final String STATUS_NODISTURB_ON = "1";
    public static final String STATUS_NODISTURB_OFF = "2";
    public static final String STATUS_RECEIVE_ON = "1";
    public static final String STATUS_RECEIVE_OFF = "2";
    /***************************** 以下是程序逻辑常量 *****************************/
    /** 写在sharedPerferences中的文件标识 */
    public static final String JPUSH_SET = "jpushset";
    public static final String SEE_MY_JIPUSH_API = "seemyjpush";

    /** jpush 日志TAG */
    public static final String TAG = "JPush";

    /** 服务器异常 */
    public static final String MSG_ERROR = "服务器异常!";
    /**
     * Equals 86,400,000 ms. The product is computed in int and then widened to long. It fits, but
     * a larger multiple written the same way, such as 30 days, would overflow int unless one
     * operand is a long literal.
     */
    public static final long DAY = 24 * 60 * 60 * 1000;


    /************************** 以下是请假功能需要的变量  **********************************/
    public static final int STATE_LEAVE = 1;
    public static final int STATE_ADD_TRIP = 2;
    public static final int STATE_ADD_TIME = 3;
    /**
     * Chinese messages, in declaration order: identity check failed and the app will reopen; press
     * again to exit; login problem and the app will reopen; saving data failed, log in again;
     * login problem, log in again.
     */
    public static final String TOKEN_ERROR = "身份验证失败，软件即将重现打开！";
    public static final String QUIT = "再按一次即退出程序";
    public static final String ERROR = "登陆出现问题，软件即将重现打开！";
    public static final String SAVEDATA = "保存数据失败，请重新登陆！";
    public static final String LOGIN_ERROR = "登陆出现问题，请重新登陆";
}
