package com.cydeno.thomas.HTTP;

/**
 * Builds the address of a server script from the current server domain
 * (SystemManager.getSharedCurrentServerDomain(), "host" or "host:port").
 */
public class HTTPDefine {

	public static String GetPhpUrl(String domain, String phpFile) {
		return "https://" + domain + "/" + phpFile;
	}
}
