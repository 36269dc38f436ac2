/*
 * Switch that can be set only once. The first setRaspStatus call stamps timestamp, and later calls
 * are ignored.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public class RaspConfig {
    private static final PLogger logger = PLoggerFactory.getLogger(RaspConfig.class.getName());
    private static boolean enable = false;
    private static long timestamp = 0;

    /**
     * 设置enable值，只有首次调用生效
     *
     * @param status: boolean方式的ACM值
     */
    public static void setRaspStatus(String status){
        if(timestamp<=0){
            timestamp = System.currentTimeMillis();
            // Boolean.valueOf(null) is false, so a first call with an absent key sets the switch
            // to disabled for good.
            enable =  Boolean.valueOf(status);
            logger.warn("current rasp enable status:" + enable);
        }
    }

    public static boolean isRaspEnable(){
        return enable;
    }
}
