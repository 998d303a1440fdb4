package cn.talletec.attendance.bean;

/**
 * 会议列表的一条会议，字段与未开始的会议相同
 */
public class EndMeeting extends OnStartMeeting {
}
