// Stand-in for the TopOn (AnyThink) ad SDK's AdError: the error code of a failed ad. The
// stand-in network fills every request, so it makes none.
package com.anythink.core.api;

public class AdError {

	private String code;

	public String getCode() {
		return code;
	}
}
