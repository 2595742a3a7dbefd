/*
 * Maps an index from 0 to 17 to a new instance of one of eighteen t_2 types, each built with the
 * given Context. size() reports that count so callers can loop over every index. Only this switch
 * fixes which class an index gives, so reordering cases changes what each index returns. An index
 * outside 0 to 17 gives null, and so does a constructor that throws.
 */
package com.garveno.client.utils;

import android.content.Context;

import org.insta.a_2;
import org.insta.b_2;
import org.insta.c_2;
import org.insta.d_2;
import org.insta.e_2;
import org.insta.f_2;
import org.insta.g_2;
import org.insta.h_2;
import org.insta.i_2;
import org.insta.j_2;
import org.insta.k_2;
import org.insta.l_2;
import org.insta.m_2;
import org.insta.n_2;
import org.insta.o_2;
import org.insta.p_2;
import org.insta.q_2;
import org.insta.s_2;
import org.insta.t_2;

public final class ModuleFactory {

	/**
	 * Must equal the number of cases in create. A larger value makes create return null for the
	 * extra indexes, and a smaller one hides the last classes.
	 */
	public static int size() {
		return 18;
	}

	/**
	 * Callers must check for null: any Throwable from a constructor, including an Error, is
	 * swallowed here and leaves module null.
	 */
	public static t_2 create(Context context, int idx) {
		t_2 module = null;
		switch(idx) {
		case 0:
			try {
				module = new k_2(context);
			} catch(Throwable th) {
			}
			break;
		case 1:
			try {
				module = new b_2(context);
			} catch(Throwable th) {
			}
			break;
		case 2:
			try {
				module = new l_2(context);
			} catch(Throwable th) {
			}
			break;
		case 3:
			try {
				module = new f_2(context);
			} catch(Throwable th) {
			}
			break;
		case 4:
			try {
				module = new s_2(context);
			} catch(Throwable th) {
			}
			break;
		case 5:
			try {
				module = new m_2(context);
			} catch(Throwable th) {
			}
			break;
		case 6:
			try {
				module = new h_2(context);
			} catch(Throwable th) {
			}
			break;
		case 7:
			try {
				module = new d_2(context);
			} catch(Throwable th) {
			}
			break;
		case 8:
			try {
				module = new n_2(context);
			} catch(Throwable th) {
			}
			break;
		case 9:
			try {
				module = new o_2(context);
			} catch(Throwable th) {
			}
			break;
		case 10:
			try {
				module = new c_2(context);
			} catch(Throwable th) {
			}
			break;
		case 11:
			try {
				module = new g_2(context);
			} catch(Throwable th) {
			}
			break;
		case 12:
			try {
				module = new q_2(context);
			} catch(Throwable th) {
			}
			break;
		case 13:
			try {
				module = new e_2(context);
			} catch(Throwable th) {
			}
			break;
		case 14:
			try {
				module = new p_2(context);
			} catch(Throwable th) {
			}
			break;
		case 15:
			try {
				module = new j_2(context);
			} catch(Throwable th) {
			}
			break;
		case 16:
			try {
				module = new a_2(context);
			} catch(Throwable th) {
			}
			break;
		case 17:
			try {
				module = new i_2(context);
			} catch(Throwable th) {
			}
			break;
		}
		return module;
	}

}
