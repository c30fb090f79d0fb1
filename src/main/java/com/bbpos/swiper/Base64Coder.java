package com.bbpos.swiper;

import java.util.Base64;

/**
 * Base64 text of binary data, as SwiperDecoder and the RoamPay client send it.
 */
public final class Base64Coder {

	private Base64Coder() {
	}

	/** Standard Base64 with padding and no line breaks. */
	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}
}
