/*
 * Sets raw SQL tracing from remote settings.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;

import java.util.Map;
import java.util.Properties;

public class RawSqlListener  implements DiamondChangeListener {
  @Override
  public void action(Properties properties, Map<String, Object> context) {
    String raw = properties.getProperty("profiler.jdbc.tracesqlraw");
    // An absent or empty key keeps the current setting. Any value other than "true" (case ignored)
    // turns it off.
    if (raw == null || raw.isEmpty()) {
      return;
    }
    try {
      DefaultProfilerConfig.setRawSql(Boolean.parseBoolean(raw));
    } catch (Throwable e) {
    }
  }
}
