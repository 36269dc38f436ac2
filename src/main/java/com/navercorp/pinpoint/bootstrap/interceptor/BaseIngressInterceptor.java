/*
 * Reads tracing context from an incoming request of a protocol-specific type and creates or
 * continues a Trace for it, writing CORS and endpoint headers into the response. Subclasses supply
 * request access (headers, URL, method, source IP, source resource id) and the response header
 * writer, and this class combines them. A caller usually runs populateTraceIdFromRequest first; a
 * non-null id then goes to continueTraceObject, and a null result means a fresh trace through
 * newTraceObject or newAsyncTraceObject. CORS settings are shared across request threads in
 * volatile fields that onConfigChange replaces.
 */
package com.navercorp.pinpoint.bootstrap.interceptor;

import com.navercorp.pinpoint.bootstrap.config.IConfig;
import com.navercorp.pinpoint.bootstrap.config.IConfigChangeListener;
import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.IDiscoverySenderLastMile;
import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.context.transaction.IRequestMappingInfo;
import com.navercorp.pinpoint.bootstrap.interceptor.http.SourceClientType;
import com.navercorp.pinpoint.bootstrap.interceptor.scope.IStemmingInterceptor;
import com.navercorp.pinpoint.bootstrap.interceptor.scope.URLVanillaStemmingLogic;
import com.navercorp.pinpoint.bootstrap.util.NumberUtils;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import org.apache.thrift.TBase;

public abstract class BaseIngressInterceptor<REQUEST> implements AroundInterceptor, IStemmingInterceptor, IConfigChangeListener {

	public static final String UNKNWON_SRC_RESOURCE_ID = "unknownClient";
	private static final String CORS_ALLOWED_HEADERS_PROPS_KEY = "profiler.rum.cors.allowed.headers";
	private static final String CORS_EXPOSED_HEADERS_PROPS_KEY = "profiler.rum.cors.exposed.headers";
	private static final String CORS_ENABLE_KEY = "profiler.rum.cors.enable";

	/**
	 * Built by populateSetFromConfig, so never empty: an unset key yields a set holding one empty
	 * string.
	 */
	private volatile Set<String> corsAllowedHeaders;
	private volatile Set<String> corsExposedHeaders;
    /**
     * Read on every request by setCORSHeaders; false skips all CORS header writing.
     */
    private volatile boolean corsEnable = false;


	protected MethodDescriptor methodDescriptor;
	protected TraceContext traceContext;


	protected final PLogger logger = PLoggerFactory.getLogger(this.getClass());
	/**
	 * Captured once at construction, so later log level changes do not affect these flags.
	 */
	protected final boolean isDebug = logger.isDebugEnabled();
	protected final boolean isTrace = logger.isTraceEnabled();


	/**
	 * Loads CORS settings at once from the context's profiler config, so traceContext must be
	 * non-null here.
	 */
	public BaseIngressInterceptor(TraceContext traceContext, MethodDescriptor descriptor) {
		this.traceContext = traceContext;
		methodDescriptor = descriptor;
		onConfigChange(traceContext.getProfilerConfig());
	}
	
	/**
	 * Leaves traceContext null and CORS disabled with null header sets until onConfigChange is
	 * called.
	 */
	protected BaseIngressInterceptor() {
	}
	

	/**
	 * Final so subclasses cannot skip the CORS reload when configuration changes.
	 */
	@Override
	public final void onConfigChange(IConfig config) {
		initCors(config);
	}


	/**
	 * Fields are reassigned one by one without locking, so a concurrent request may see a mix of
	 * old and new settings for a moment; the header sets are set before the flag, so a request
	 * that sees CORS enabled never sees them null.
	 */
	private final void initCors(IConfig config) {
		corsAllowedHeaders = populateSetFromConfig(CORS_ALLOWED_HEADERS_PROPS_KEY, config);
		corsExposedHeaders = populateSetFromConfig(CORS_EXPOSED_HEADERS_PROPS_KEY, config);
		this.corsEnable = config.readBoolean(CORS_ENABLE_KEY, false);

		logger.info("allowed headers: " + corsAllowedHeaders);
		logger.info("exposed headers: " + corsExposedHeaders);
	}

	/**
	 * Splits on commas without trimming items, so "a, b" gives "a" and " b"; duplicates collapse
	 * in the set.
	 */
	private final Set<String> populateSetFromConfig(String key, IConfig config) {
		String[] listStr = config.readString(key, "").trim().split(",");
		Set<String> set = new HashSet<String>();
		for (String s : listStr) {
			set.add(s);
		}
		return set;
	}


	/**
	 * A value from the decoded endpoint-header bundle takes precedence over the plain request
	 * header of the same name; a null result means the header is absent in both.
	 */
	private final String getHeader(Header header, REQUEST request, Map<String, String> endpointHeaders) {
		String name = header.toString();
		String value = null;

		if (endpointHeaders != null) {
			value = endpointHeaders.get(name);
		}
		return (value != null) ? value : getHeader(request, name);
	}



	/**
	 * Decodes the Base64 endpoint-header bundle into a map using the key=value&key=value layout
	 * that setEPHeadersHeader writes; for example "A=1&B=2" gives {A=1, B=2}. Returns null when
	 * the header is missing or decoding throws.
	 */
	private final Map<String, String> parseEndpointHeaders(REQUEST request) {
		String epHeadersBase64 = getHeader(request, Header.HTTP_EP_HEADERS.toString());
		String epHeadersStr;
		try {	 
			if (epHeadersBase64 == null) {
				return null;
			}

			Map<String, String> headers = new HashMap<String, String>();

			// Bytes are turned into text with the platform default charset.
			epHeadersStr = new String(DatatypeConverter.parseBase64Binary(epHeadersBase64));

			char[] headersChars = epHeadersStr.toCharArray();
			StringBuilder hBuilder = new StringBuilder();
			String key = null;
			char ch;
			for(int i = 0; i < headersChars.length; i++) {
				ch = headersChars[i];
				// A '=' closes the key; text seen before any '=' is stored under a null key when
				// '&' arrives.
				if (ch == '=') {
					key = hBuilder.toString();
					hBuilder.setLength(0);
				} else if ( ch == '&') {
					headers.put(key, hBuilder.toString());
					hBuilder.setLength(0);
				} else {
					hBuilder.append(ch);
				}
			}
			// last pair is not terminated by '&'
			if (key != null && hBuilder.length() > 0) {
				headers.put(key, hBuilder.toString());
			}

			return headers;

		} catch (Throwable t) {
			logger.error("Failed to parse ep headers " + epHeadersBase64, t);
		}

		return null;
	}


	/**
	 * Returns null unless a trace id header is present and the caller shares this agent's project
	 * and monitoring group. Only trace id and both span ids may come from the endpoint bundle;
	 * flags, transaction type, source resource id and call-chain flags are read from plain request
	 * headers. Missing or unparsable span ids become -1 and flags become 0.
	 */
	protected TraceId populateTraceIdFromRequest(REQUEST request) {
		Map<String, String> endpointHeaders  = parseEndpointHeaders(request);

		String transactionId = getHeader(Header.HTTP_TRACE_ID, request, endpointHeaders);
		if (transactionId != null && isRequestFromSameMG(request)) {


			final long parentSpanID = NumberUtils.parseLong(getHeader(Header.HTTP_PARENT_SPAN_ID, request, endpointHeaders), -1L);
			final long spanID = NumberUtils.parseLong(getHeader(Header.HTTP_SPAN_ID, request, endpointHeaders), -1L);
			final short flags = NumberUtils.parseShort(this.getHeader(request, Header.HTTP_FLAGS.toString()), (short) 0);
			final String txType = this.getHeader(request, Header.HTTP_TX_TYPE.toString());
			final String srcResourceId = this.getHeader(request, Header.HTTP_SRC_RESOURCE_ID.toString());
			final String cc = this.getHeader(request, Header.HTTP_CALL_CHAIN.toString());
            Boolean callChain = false;
            // Any value other than "true", ignoring case and surrounding spaces, turns call chain
            // off; for example " TRUE " turns it on and "yes" turns it off.
            if (cc != null && !cc.isEmpty()) {
                // use the call-chain header if exists
                callChain = "true".equalsIgnoreCase(cc.trim());
            }
            SourceClientType sourceClientType = extractSourceClientType(request);
            // For an endpoint client the sampler's decision for the transaction type replaces any
            // call-chain header.
            if (sourceClientType != null && sourceClientType.isEndpoint()) {
                // let the sampler decide the call-chain if it is an edge transaction.
                callChain = this.traceContext.getSampler().isSampling(txType);
            }

            final String suppressCallChainHeader = this.getHeader(request, Header.HTTP_SUPPRESS_CALL_CHAIN.toString());
            Boolean suppressCallChain = false;
            if (suppressCallChainHeader != null && !suppressCallChainHeader.isEmpty()) {
                // use the suppress-call-chain header if exists
                suppressCallChain = "true".equalsIgnoreCase(suppressCallChainHeader.trim());
            }

            final TraceId id = this.traceContext.createTraceId(transactionId, parentSpanID, spanID, flags, txType, srcResourceId, callChain, suppressCallChain);
			// Without a transaction type from the caller, the stemmed URL and method serve as the
			// suggested type.
			if (txType == null) {
				id.setSuggettedTXType(URLVanillaStemmingLogic.getStemmedURL(this.extractURL(request), this.extractRequestMethod(request)));
			}

			if (isDebug) {
				logger.debug("TraceID exist. continue trace. {}", id);
			}

			return id;
		}

		return null;
	}

	/**
	 * A missing project or monitoring-group header makes this false, since the context values are
	 * compared with equals.
	 */
	public boolean isRequestFromSameMG(REQUEST request) {
	    //detects if it is from the same monitoring domain
        String srcMonitoringGroup = this.getHeader(request, Header.HTTP_MONITORING_GROUP.toString());
        String srcProjectId = this.getHeader(request, Header.PROJECT_ID.toString());
        return this.traceContext.getProjectID().equals(srcProjectId)
            && this.traceContext.getMonitoringGroup().equals(srcMonitoringGroup);
    }

    public boolean isRequestFromSameProject(REQUEST request) {
        //detects if it is from the same project
        String srcProjectId = this.getHeader(request, Header.PROJECT_ID.toString());
        return this.traceContext.getProjectID().equals(srcProjectId);
    }
	/**
	 * May return null when the source resource id maps to no known client type; callers check for
	 * that.
	 */
	private SourceClientType extractSourceClientType(REQUEST request) {
		return SourceClientType.fromString(extractSrcResourceId(request));
	}

	protected Trace newTraceObject(TraceContext traceContext, REQUEST request, Object target, Object[] args) {
		return createOrContinueTraceObject(traceContext, null, request, target, args);
	}

	protected Trace newAsyncTraceObject(TraceContext traceContext, REQUEST request, Object target, Object[] args) {
		return createOrContinueAsyncTraceObject(traceContext, null, request, target, args);
	}

	protected final Trace continueAsyncTraceObject(TraceContext traceContext, TraceId traceId, REQUEST request, Object target,
			Object[] args) {
		return createOrContinueAsyncTraceObject(traceContext, traceId, request, target, args);
	}

	protected final Trace continueTraceObject(TraceContext traceContext, TraceId traceId, REQUEST request, Object target,
			Object[] args) {
		return createOrContinueTraceObject(traceContext, traceId, request, target, args);
	}

	/**
	 * Steps run in a fixed order: CORS headers are written first, then a discoverable client's
	 * source resource id is rewritten to "<client id>|<discovered resource id>" and its discovery
	 * info offered for reporting, so the new or continued trace carries that id. A new trace takes
	 * its transaction type from the mapping registry's match on URL and method, or null with no
	 * match; a given trace id is continued through the same continueTraceObject call the
	 * synchronous path uses.
	 */
	protected Trace createOrContinueAsyncTraceObject(TraceContext traceContext, TraceId traceId, REQUEST request, Object target,
			Object[] args) {
		String srcResourceId = extractSrcResourceId(request);
		SourceClientType sourceClientType = SourceClientType.fromString(srcResourceId);

		String url = extractURL(request);
		String requestMethod = extractRequestMethod(request);
		setCORSHeaders(request, target, args, requestMethod, sourceClientType);
		
		

		if (sourceClientType != null && sourceClientType.isDiscoverable()) {
			String srcIp = extractSrcIp(request);
			if (srcIp != null) {
				IDiscoverySenderLastMile sender = traceContext.getDiscoverySenderLastMile();
				TBase tDiscoveryInfo = sender.getDiscoveryInfo(sourceClientType.getId(), sourceClientType.getId(), srcIp, Collections.singletonList(srcIp), null);
				if (tDiscoveryInfo != null) {
					 srcResourceId = sourceClientType.getId() + "|"  + sender.getResourceIDFromDiscoveryInfo(tDiscoveryInfo);
					 sender.offerLastMileReport(tDiscoveryInfo);
				}
			}
		}

		Trace retVal = null;

		if (traceId == null) {
            String txType = null;
            final IRequestMappingInfo requestMappingInfo = traceContext.getMappingRegistry().match(url, requestMethod);
            if (requestMappingInfo != null) {
                txType = requestMappingInfo.getTransactionType();
            }
			retVal = traceContext.newAsyncTraceObject(txType, srcResourceId);
		} else {
			traceId.setSrcResourceId(srcResourceId);
			retVal = traceContext.continueTraceObject(traceId);
		}

		// Only endpoint clients get the app id, destination resource id and endpoint-header bundle
		// echoed in the response.
		if (sourceClientType != null && sourceClientType.isEndpoint()) {
			setHeadersInResponse(target, args, Header.HTTP_APP_ID.toString(), traceContext.getAppId(), null);
			setHeadersInResponse(target, args, Header.HTTP_DEST_RES_ID.toString(), traceContext.getResourceId(), null);
			setEPHeadersHeader(target, args, retVal);
        }
		// Set on every trace returned, replacing any suggestion made while the trace id was
		// populated.
		final String defaultSuggestionTXType = URLVanillaStemmingLogic.getStemmedURL(url, requestMethod);

		retVal.getTraceId().setSuggettedTXType(defaultSuggestionTXType);
		
		return retVal;
	}

	/**
	 * Same steps as the async variant, but a new trace is created through newTraceObject.
	 */
	protected Trace createOrContinueTraceObject(TraceContext traceContext, TraceId traceId, REQUEST request, Object target,
			Object[] args) {
		String srcResourceId = extractSrcResourceId(request);
        SourceClientType sourceClientType = SourceClientType.fromString(srcResourceId);
        String url = extractURL(request);
        String requestMethod = extractRequestMethod(request);
		setCORSHeaders(request, target, args, requestMethod, sourceClientType);
		
		if (sourceClientType != null && sourceClientType.isDiscoverable()) {
			String srcIp = extractSrcIp(request);
			if (srcIp != null) {
				IDiscoverySenderLastMile sender = traceContext.getDiscoverySenderLastMile();
				TBase tDiscoveryInfo = sender.getDiscoveryInfo(sourceClientType.getId(), sourceClientType.getId(), srcIp, Collections.singletonList(srcIp), null);
				if (tDiscoveryInfo != null) {
					 srcResourceId = sourceClientType.getId() + "|"  + sender.getResourceIDFromDiscoveryInfo(tDiscoveryInfo);
					 sender.offerLastMileReport(tDiscoveryInfo);
				}
			}
		}

		Trace retVal = null;

		if (traceId == null) {
            String txType = null;
            final IRequestMappingInfo requestMappingInfo = traceContext.getMappingRegistry().match(url, requestMethod);
            if (requestMappingInfo != null) {
                txType = requestMappingInfo.getTransactionType();
            }
			retVal = traceContext.newTraceObject(txType, srcResourceId);
		} else {
			traceId.setSrcResourceId(srcResourceId);
			retVal = traceContext.continueTraceObject(traceId);
		}

		if (sourceClientType != null && sourceClientType.isEndpoint()) {
			setHeadersInResponse(target, args, Header.HTTP_APP_ID.toString(), traceContext.getAppId(), null);
			setHeadersInResponse(target, args, Header.HTTP_DEST_RES_ID.toString(), traceContext.getResourceId(), null);
			setEPHeadersHeader(target, args, retVal);
        }

		final String defaultSuggestionTXType = URLVanillaStemmingLogic.getStemmedURL(url, requestMethod);

		retVal.getTraceId().setSuggettedTXType(defaultSuggestionTXType);
		
		return retVal;
	}

	/**
	 * Writes the bundle that parseEndpointHeaders reads on the next hop, holding the trace id hash
	 * under the trace id header name; when the trace cannot call chain nothing is written.
	 */
	private final void setEPHeadersHeader(Object target, Object[] args, Trace trace) {
		StringBuilder header = new StringBuilder(100);

		if (trace.canCallCain()) {
			header.append(Header.HTTP_ZIPKIN_TRACE_ID.toString()).append('=').append(Long.toString(trace.getTraceId().getTraceIdHash()));
		}
		if (header.length() > 0) {
			String headerBase64 =  DatatypeConverter.printBase64Binary(header.toString().getBytes());
			setHeadersInResponse(target, args, Header.HTTP_EP_HEADERS.toString(), headerBase64, null);
		}
	}
	

	/**
	 * Headers are added for OPTIONS requests and for endpoint clients only, and only while CORS is
	 * enabled.
	 */
	protected final void setCORSHeaders(REQUEST request, Object target, Object[] args, String requestMethod,
			SourceClientType sourceClientType) {
		if (!this.corsEnable) {
			return;
		}
		if (requestMethod.equals("OPTIONS") || (sourceClientType != null && sourceClientType.isEndpoint())) {
			setIfAbsentHeadersInResponse(request, target, args, "Access-Control-Allow-Headers", corsAllowedHeaders, null);
			setIfAbsentHeadersInResponse(request, target, args, "Access-Control-Expose-Headers", corsExposedHeaders, null);
		}
	}


	/**
	 * Merges the configured values with the comma-split value of the same-named request header,
	 * then writes the union as one comma-joined response header; for example configured {A, B}
	 * plus request value "C" writes A, B and C in set iteration order. The configured set is
	 * copied before merging, so the shared field is never modified.
	 */
	private void setIfAbsentHeadersInResponse(REQUEST request, Object target, Object[] args, String headerName, Set<String> values,
			Object result) {

		String headerValue = getHeader(request, headerName);
		Set<String> headerValues = null;
		if (headerValue == null) {
			headerValues = values;
		}
		else {
			headerValues = new HashSet<String>(values);
			String[] existingValues = headerValue.split(",");
			for(String existingValue : existingValues) {
				headerValues.add(existingValue);
			}
		}


		StringBuilder valueBuilder = new StringBuilder(100);
		for(String value : headerValues) {
			valueBuilder.append(value).append(',');
		}

		// Drops the trailing comma; the set is never empty, since the configured set always holds
		// at least one item.
		setHeadersInResponse(target, args, headerName, valueBuilder.deleteCharAt(valueBuilder.length() -1).toString(), result);
	}


	/**
	 * Writes one response header; target and args are the intercepted call's receiver and
	 * arguments, from which an implementation reaches the response.
	 */
	public abstract void setHeadersInResponse(Object target, Object[] args, String name, String value, Object result); 

	protected abstract String extractSrcIp(REQUEST request);

	/**
	 * Its result is parsed into a SourceClientType and also used as the trace's source resource
	 * id.
	 */
	protected abstract String extractSrcResourceId(REQUEST request);

	protected abstract String extractRequestMethod(REQUEST request);

	protected abstract String extractURL(REQUEST request);

	/**
	 * Must return null for a missing header; every caller treats null as absent.
	 */
	protected abstract String getHeader(REQUEST request, String name);
}
