// Stand-in for the OASIS sign-in, billing and Facebook service: its constants.
package com.oasis.sdk;

public class OASISPlatformConstant {
	public enum Language {
		EN, DE, FR, ES, IT, PT, RU, TR, ZH
	}
}
