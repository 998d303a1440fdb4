/*
 * Returns a device identifier as the 32-character lowercase hex MD5 of ANDROID_ID. When ANDROID_ID
 * is null, it uses a random UUID that is generated once and kept in default SharedPreferences
 * under "device_uuid", so later calls return the same value.
 */
package cn.talletec.attendance.time;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class GetUnId {

	// 设备标识(ANDROID_ID，取不到时用保存的UUID)的MD5
	public static String getUnId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id == null) {
			SharedPreferences info = PreferenceManager
					.getDefaultSharedPreferences(context);
			id = info.getString("device_uuid", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit writes synchronously, so the next call reads the same UUID.
				info.edit().putString("device_uuid", id).commit();
			}
		}
		try {
			// %032x pads with leading zeros, because BigInteger drops leading zero bits; a digest
			// that starts with byte 0x0a would otherwise give 31 digits.
			return String.format("%032x", new BigInteger(1, MessageDigest
					.getInstance("MD5").digest(id.getBytes())));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required MessageDigest algorithm on Java platforms, so this only wraps an
			// exception that is not expected.
			throw new RuntimeException(e);
		}
	}
}
