/*
 * Providers join one shared static registry, and before a report is sent each receives the same
 * builder in registration order.
 */
package com.navercorp.pinpoint.discovery;

import java.util.ArrayList;
import java.util.List;

public interface IDiscoveryReportProvider {

	Regsitry REGISTRY = new Regsitry();

	void onBeforeSend(IDiscoveryReportBuilder<?> reportBuilder);

	final static class Regsitry {
		/**
		 * Duplicates are kept, so a provider registered twice is called twice.
		 */
		private final List<IDiscoveryReportProvider> providers = new ArrayList<IDiscoveryReportProvider>();

		public final void register(IDiscoveryReportProvider provider) {
			providers.add(provider);
		}

		/**
		 * Hands back the same builder so the caller can keep chaining after every provider has
		 * added to it.
		 */
		public final <T> IDiscoveryReportBuilder<T> onBeforeSend(IDiscoveryReportBuilder<T> reportBuilder) {
			for (IDiscoveryReportProvider provider : providers) {
				provider.onBeforeSend(reportBuilder);
			}

			return reportBuilder;
		}

	}

}
