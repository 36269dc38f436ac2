/*
 * Base for HTTP server-side interceptors that run a stemming policy around the intercepted call
 * and work out where a request came from. before and after pass the target and arguments to a
 * StemmingMechanismPolicy that was built with this interceptor, so subclasses supply the request
 * accessors that the policy calls back into. extractSrcResourceId reads request headers through
 * getHeader. It checks project and monitoring-group headers first, then an explicit source
 * resource id, then the User-Agent, and maps recognised values to a SourceClientType id.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.http;

import com.navercorp.pinpoint.bootstrap.context.Header;
import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.interceptor.BaseIngressInterceptor;
import com.navercorp.pinpoint.bootstrap.interceptor.scope.IIngressStemmingInterceptor;
import com.navercorp.pinpoint.bootstrap.interceptor.scope.IStemmingPolicy;
import com.navercorp.pinpoint.bootstrap.interceptor.scope.StemmingMechanismPolicy;

public abstract class BaseHttpIngressInterceptor<REQUEST> extends BaseIngressInterceptor<REQUEST> implements
        IIngressStemmingInterceptor {
    private IStemmingPolicy stemmingCompositePolicies;
    private static final String USER_AGENT_HEADER_NAME = "User-Agent";

    public BaseHttpIngressInterceptor(TraceContext traceContext,
                                      MethodDescriptor descriptor) {
        super(traceContext, descriptor);
        // The policy receives this instance so it can call back into the subclass's request
        // accessors; one policy object is created per interceptor and serves every intercepted
        // call.
        stemmingCompositePolicies = new StemmingMechanismPolicy(this, traceContext);
    }

    @Override
    public void before(Object target, Object[] args) {
        logger.debug("APM - BaseHttpIngressInterceptor - before - start stemming before, for class: {}", this.getClass().getName());
        stemmingCompositePolicies.applyStemmingPolicy(target, args);
    }

    @Override
    public void after(Object target, Object[] args, Object result,
                      Throwable throwable) {
        logger.debug("APM - BaseHttpIngressInterceptor - after - start stemming after, for class: {}", this.getClass().getName());
        stemmingCompositePolicies.updateStemmingPolicy(target, args, result, throwable);
    }
    /**
     * Checks run in this order: a request carrying a project id from another project gets the
     * unknown id; one from the same project but a different monitoring group gets "MG|" plus the
     * caller's group, e.g. caller group payments and local group orders give "MG|payments"; in
     * every other case the source resource id header decides, or the User-Agent when that header
     * is missing or empty.
     */
    @Override
    protected String extractSrcResourceId(REQUEST request) {
        String srcMonitoringGroup = getHeader(request, Header.HTTP_MONITORING_GROUP.toString());
        String destMonitoringGroup = traceContext.getMonitoringGroup();

        //the request has a project tag
        if (getHeader(request, Header.PROJECT_ID.toString()) != null) {
            if (!isRequestFromSameProject(request)) {
                return getDefaultSrcResourceId();
            } else if (!destMonitoringGroup.equals(srcMonitoringGroup)) {
                return "MG|" + srcMonitoringGroup;
            }
        }

        String srcResourceId = getHeader(request, Header.HTTP_SRC_RESOURCE_ID.toString());
        //if srcResourceType doesn't exist, srcResourceType has not been instrumented.
        //If agent is client, srcResourceType should exist. (already set by trace header)
        if (srcResourceId == null || srcResourceId.isEmpty()) {
            // With neither a source resource id nor a User-Agent header, the request is reported
            // with the unknown id.
            String userAgent = getHeader(request, USER_AGENT_HEADER_NAME);
            if(userAgent == null) {
                return getDefaultSrcResourceId();
            }
            return deriveSrcResourceIdFromUserAgent(userAgent);

        } else {
            // A header value containing a known pattern is mapped to that type's id, e.g.
            // "Endpoint|Browser" becomes "Browser"; any other non-empty value is returned
            // unchanged.
            SourceClientType endpointType = SourceClientType.match(srcResourceId);
            if (endpointType != null) {
                return endpointType.getId();
            } else {
                return srcResourceId;
            }
        }
    }

    private String getDefaultSrcResourceId() {
        return UNKNWON_SRC_RESOURCE_ID;
    }

    /**
     * No source resource type was provided. Guess the client type from the user agent header.
     */
    private String deriveSrcResourceIdFromUserAgent(String userAgent) {
        if (userAgent == null || userAgent.isEmpty()) {
            return getDefaultSrcResourceId();
        }

        // Patterns are tested as substrings in enum declaration order, so a desktop agent
        // containing "Chrome/" maps to "UnmonitoredBrowser".
        SourceClientType sourceClientType = SourceClientType.match(userAgent);
        if (sourceClientType != null) {
            return sourceClientType.getId();
        }

        //user agents that we don't recognize are reported as an unknown client
        return getDefaultSrcResourceId();
    }
}
