/*
 * Loads the config named by the first argument, or example/example.config without one, and prints
 * its runtime class, the profiling flag and two keys read with fallback defaults.
 */
import com.navercorp.pinpoint.bootstrap.config.ConfigFactory;
import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;

/**
 * Loads a profiler config file through ConfigFactory and prints a few typed values.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        ProfilerConfig config = ConfigFactory.get(args.length > 0 ? args[0] : "example/example.config");
        System.out.println("config class        = " + config.getClass().getSimpleName());
        System.out.println("profiling enabled   = " + config.isProfileEnable());
        System.out.println("application name    = " + config.readString("profiler.application.name", "unknown"));
        System.out.println("watcher interval ms = " + config.readInt("profiler.config.file.watcher.interval", 0));
        // Read from a static field, so it shows process-wide state rather than this config object
        // alone.
        System.out.println("zipkin headers      = " + DefaultProfilerConfig.isZipkinEnable());
    }
}
