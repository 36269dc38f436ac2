/*
 * Sampling policy that samples only transaction types listed in configuration, at one in N calls.
 * The constructor reads the rate and the comma-separated type list once. isSampling then counts
 * calls on listed types through one shared atomic counter. The error, high-latency and
 * appending-rule hooks return fixed answers whatever their input.
 */
package com.navercorp.pinpoint.bootstrap.sampler;

import com.navercorp.pinpoint.bootstrap.config.IConfig;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.MathUtils;
import com.navercorp.pinpoint.guava.RangeSet;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/*
 *  Pinpoint Insights sampling policy
 */

public class InsightsSampler implements Sampler {

  private static final PLogger LOGGER = PLoggerFactory.getLogger(InsightsSampler.class.getName());
  private final IConfig profilerConfig;
  /**
   * Shared by all listed types, so the one-in-N pattern runs over their combined calls rather than
   * per type.
   */
  private final AtomicInteger counter = new AtomicInteger(0);
  private int samplingRate;
  private final Set<String> sampledTxTypes = new HashSet<String>();


  public InsightsSampler(IConfig profilerConfig) {
    this.profilerConfig = profilerConfig;
    loadConfig();
  }

  @Override
  public boolean isSampling(String txType) {
    if (null == txType) { return false; }

    if (sampledTxTypes.contains(txType)) {
      // With a rate of 10, calls that read counter values 0, 10, 20 and so on return true, and the
      // nine calls between each pair return false. getAndIncrement gives each concurrent caller a
      // distinct value.
      int samplingCount = MathUtils.fastAbs(counter.getAndIncrement());
      int remainder = samplingCount % samplingRate;
      return remainder == 0;
    }
    return false;
  }

  /**
   * Checks membership only and, unlike isSampling, consumes no counter value.
   */
  public boolean accepts(String txType) {
    if (null == txType) { return false; }
    return sampledTxTypes.contains(txType);
  }

  @Override
  public boolean isSamplingOnErrorSuppressed(String txType) { return true; }

  @Override
  public boolean isSamplingHighLatency(String tier, String txType, long selfLatency) { return false; }

  @Override
  public boolean isSamplingHighLatency(String tier, String txType, long traceStartTime, RangeSet rpcDurations) {
    return true;
  }

  @Override
  public boolean isSamplingOnErrorEnabled(String txType) {
    return false;
  }

  @Override
  public void addAppendingRule(String tier, String txType, String uri, long traceStartTime) { }

  @Override
  public boolean isSamplingOnAppendingRule(String txType, String uri) {
    return false;
  }

  private void loadConfig() {
    samplingRate = profilerConfig.readInt("profiler.sampling.insights.rate", 10);
    // A rate below 1 falls back to 10. A zero rate would make the modulo in isSampling throw
    // ArithmeticException.
    if (samplingRate < 1) {
      LOGGER.warn("profiler.sampling.insights.rate parameter should have a positive value, using 10 instead");
      samplingRate = 10;
    }
    String txTypesStr = profilerConfig.readString("profiler.sampling.insights.tx.types", "");
    // Pattern.quote makes the comma a literal split token, and each piece is trimmed, so "a, b"
    // yields types a and b.
    String[] txTypes = txTypesStr.split(Pattern.quote(","));

    for (String txType : txTypes) {
      sampledTxTypes.add(txType.trim());
    }
  }
}
