// Stand-in for the OASIS sign-in, billing and Facebook service: the currencies it takes.
package com.oasis.sdk;

public enum CurrencyCode {
	USD, EUR, GBP, JPY, CNY, TRY
}
