/*
 * Converts an IM command between a protobuf packet and plain fields. The byte-array constructor
 * parses a z packet. It copies the header's type, second int, long and optional text into fields,
 * keeps the body's af part, and stores in e the one body message that matches the type. The
 * five-argument constructor fills the same fields directly. a() then rebuilds header and body from
 * the fields, using the same type-to-message table. The two switch tables must stay in step,
 * because a() casts e to the class the parser reads for each type number.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.aa;
import cn.jpush.im.proto.ab;
import cn.jpush.im.proto.ac;
import cn.jpush.im.proto.ad;
import cn.jpush.im.proto.ae;
import cn.jpush.im.proto.af;
import cn.jpush.im.proto.ak;
import cn.jpush.im.proto.am;
import cn.jpush.im.proto.ao;
import cn.jpush.im.proto.aq;
import cn.jpush.im.proto.as;
import cn.jpush.im.proto.aw;
import cn.jpush.im.proto.az;
import cn.jpush.im.proto.bb;
import cn.jpush.im.proto.o;
import cn.jpush.im.proto.q;
import cn.jpush.im.proto.s;
import cn.jpush.im.proto.u;
import cn.jpush.im.proto.z;

public final class h {
	private static final String[] z_2;
	/**
	 * -1 means unset: toString prints g, and h with it, only when g is zero or more.
	 */
	int g = -1;
	/**
	 * Body message for this command. Its class is fixed by a: for example, type 4 means an as
	 * message. It is null for unrecognised types.
	 */
	Object e;
	String h;

	/**
	 * Optional text: a() writes it to the header only when it is non-null and not blank after
	 * trimming.
	 */
	String d;

	int a;
	int b_3;
	long c_2;
	/**
	 * Body-level af part, copied from a parsed packet and written back by a() only when non-null.
	 * The five-argument constructor leaves it null.
	 */
	af f;

	static {
		// each entry is XOR-decoded with a rolling five-value key
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int pos = 0;
			// The key cycles by position: for example, character 7 uses 7 % 5 = 2, so it is XORed
			// with 4.
			do {
				int key;
				switch (pos % 5) {
				case 0:
					key = 109;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 67;
					break;
				}
				chars[pos] = (char) (key ^ chars[pos]);
				pos++;
			} while (pos < chars.length);
			// Interning makes equal decoded strings share one instance.
			decoded[n] = new String(chars).intern();
		}
		z_2 = decoded;
	}

	public h(byte data[]) throws com.google.protobuf.jpush.j {
		z proto = z.a(data);
		ad header = proto.d();
		ab body = proto.f();
		a = header.d();
		b_3 = header.f();
		c_2 = header.h();
		if (header.j() != null) {
			d = header.j().b();
		}
		f = body.N();
		// Type 17 and anything outside 1 to 19 fall to default, which prints the type and leaves e
		// null.
		switch (a) {
		case 1:
			e = body.d();
			break;
		case 2:
			e = body.f();
			break;
		case 3:
			e = body.h();
			break;
		case 4:
			e = body.j();
			break;
		case 5:
			e = body.l();
			break;
		case 6:
			e = body.n();
			break;
		case 7:
			e = body.p();
			break;
		case 8:
			e = body.r();
			break;
		case 9:
			e = body.t();
			break;
		case 10:
			e = body.v();
			break;
		case 11:
			e = body.x();
			break;
		case 12:
			e = body.z();
			break;
		case 13:
			e = body.B();
			break;
		case 14:
			e = body.D();
			break;
		case 15:
			e = body.F();
			break;
		case 16:
			e = body.H();
			break;
		case 18:
			e = body.J();
			break;
		case 19:
			e = body.L();
			break;
		default:
			String error = z_2[8] + a;
			System.out.println(z_2[7] + error);
			e = null;
		}
	}

	/**
	 * Fills fields directly for building an outgoing packet. f stays null, and g stays -1.
	 */
	public h(int type, int flag, long time, String text, Object body) {
		this.a = type;
		this.b_3 = 1;
		this.c_2 = time;
		this.d = text;
		this.e = body;
	}

	public final z a() {
		ae headerBuilder = ad.p().a(a).b(b_3).a(c_2);
		// A blank value such as "  " is skipped, so the header then carries no text field.
		if ((d != null) && !"".equalsIgnoreCase(d.trim())) {
			headerBuilder.a(com.google.protobuf.jpush.c.a(d));
		}
		aa packetBuilder = z.h().a(headerBuilder.a());
		int type = this.a;
		Object body = this.e;
		af header = this.f;
		ac bodyBuilder = ab.P();
		if (header != null) {
			bodyBuilder.a(header);
		}
		// Each cast must match the class the parser reads for the same type, or a
		// ClassCastException is thrown. A null e yields a body with only the optional af part.
		if (body != null) {
			switch (type) {
			case 1:
				bodyBuilder.a((az) body);
				break;
			case 2:
				bodyBuilder.a((bb) body);
				break;
			case 3:
				bodyBuilder.a((aw) body);
				break;
			case 4:
				bodyBuilder.a((as) body);
				break;
			case 5:
				bodyBuilder.a((cn.jpush.im.proto.d) body);
				break;
			case 6:
				bodyBuilder.a((cn.jpush.im.proto.h) body);
				break;
			case 7:
				bodyBuilder.a((cn.jpush.im.proto.j) body);
				break;
			case 8:
				bodyBuilder.a((o) body);
				break;
			case 9:
				bodyBuilder.a((s) body);
				break;
			case 10:
				bodyBuilder.a((cn.jpush.im.proto.m) body);
				break;
			case 11:
				bodyBuilder.a((q) body);
				break;
			case 12:
				bodyBuilder.a((u) body);
				break;
			case 13:
				bodyBuilder.a((ao) body);
				break;
			case 14:
				bodyBuilder.a((ak) body);
				break;
			case 15:
				bodyBuilder.a((aq) body);
				break;
			case 16:
				bodyBuilder.a((am) body);
				break;
			case 18:
				bodyBuilder.a((cn.jpush.im.proto.b) body);
				break;
			case 19:
				bodyBuilder.a((cn.jpush.im.proto.f) body);
				break;
			default:
				// Unknown types are only reported, and the packet is still built without a
				// payload.
				cn.jpush.proto.common.utils.b.a(z_2[9] + type);
			}
		}
		return packetBuilder.a(bodyBuilder.a()).a();
	}

	/**
	 * Returns the command type that selects e's class.
	 */
	public final int b() {
		return a;
	}

	@Override
	public final String toString() {
		return z_2[6] + a + z_2[0] + b_3 + z_2[5] + c_2
				+ z_2[4] + d
				+ (g >= 0 ? new StringBuilder(z_2[3]).append(g)
						.toString() : "")
				+ ((g >= 0) && (h != null) ? new StringBuilder(
						z_2[2]).append(h).toString() : "")
				+ (e == null ? "" : new StringBuilder(z_2[1]).append(
						e.toString()).toString());
	}
}
