/*
 * Defines the app's custom JPush message permission name as a constant.
 */
package cn.talletec.attendance;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.talletec.attendance.permission.JPUSH_MESSAGE";
    }
}
