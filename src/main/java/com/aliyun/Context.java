/*
 * Holds a single commons-logging logger named after Context and hands it to every caller of
 * getLogger.
 */
package com.aliyun;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 运行上下文，提供日志
 */
public class Context {

    private static final Log LOGGER = LogFactory.getLog(Context.class);

    public static Log getLogger() {
        return LOGGER;
    }
}
