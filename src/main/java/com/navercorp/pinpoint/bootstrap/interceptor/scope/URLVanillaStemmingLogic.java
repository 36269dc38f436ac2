/*
 * Turns a request URL into a transaction type made of the HTTP method, the leading path elements
 * and a trailing wildcard, then appends the suffix from PinpointArgumentAnalyzer. Only the URI
 * path is used, so host, query and fragment never reach the result.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.scope;

import com.navercorp.pinpoint.common.PinpointArgumentAnalyzer;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

/**
 * <p> This class stems the url by keeping only the leading path elements of the requestURL</p>
 */
public class URLVanillaStemmingLogic {
	
	private static final int START_ELEMENT_INDEX = 1;
	private static final int NO_OF_ELEMENTS = 2;
	private static final String SPLIT_ELEMENT = "/";
	public static final String PROXY = "@@ZUUL@@";
	public static final String UNKNOWN = "UNKNOWN";
	/**
	 * Bounds of the kept window: elements run from index 1 up to, but not including, index 1 + 2
	 * of the split path.
	 */
	private static int startElementIdx = START_ELEMENT_INDEX;
	private static int noOfElem = NO_OF_ELEMENTS;
	
	
    protected static final PLogger logger = PLoggerFactory.getLogger(URLVanillaStemmingLogic.class);
    
	public static String getStemmedURL(String requestURL, String httpMethod) {
		String calcTxType = null;
		String requestUrlForComparison = null;
		try {
			 URI uri = new URI(requestURL);
			 requestUrlForComparison = uri.getPath();
		} catch (URISyntaxException e) {
			logger.error("the request url is invalid URI {}", requestURL);
			return null;
		}
		String[] pathElements = requestUrlForComparison.split(SPLIT_ELEMENT);
		int lastElementIdx = startElementIdx + noOfElem;
		if(pathElements.length < lastElementIdx){
			lastElementIdx = pathElements.length;
		}
		if(startElementIdx > pathElements.length){
			calcTxType = httpMethod+"_"+SPLIT_ELEMENT;
		}else{
			StringBuilder sb = new StringBuilder();
			String[] keptElements = Arrays.copyOfRange(pathElements, startElementIdx, lastElementIdx);
			for(String s:keptElements){
				sb.append(SPLIT_ELEMENT+s);
			}
			sb.append(SPLIT_ELEMENT+"*");
			calcTxType = httpMethod+"_"+sb.toString();
		}
		// Everything after the first SSO_LT_JSESSIONID is dropped and replaced by
		// SSO_LT_JSESSIONID=*.
		if(calcTxType != null && calcTxType.contains("SSO_LT_JSESSIONID")) {
			calcTxType = calcTxType.split("SSO_LT_JSESSIONID")[0] + "SSO_LT_JSESSIONID=*";
		}
		return calcTxType + PinpointArgumentAnalyzer.getTxTypeSuffix();
	}
}
