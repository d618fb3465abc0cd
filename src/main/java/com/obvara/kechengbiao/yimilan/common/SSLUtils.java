package com.obvara.kechengbiao.yimilan.common;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

/**
 * SSLContext for HttpClientUtils.ignoresSSL: server certificates are checked against the
 * platform's trusted authorities.
 */
public class SSLUtils {
    public static SSLContext getSSLContext() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, new SecureRandom());
        return context;
    }
}
