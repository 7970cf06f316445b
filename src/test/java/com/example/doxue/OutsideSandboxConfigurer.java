/*
 * Extends Robolectric's Android instrumentation setup so that three package prefixes stay outside
 * its sandbox class loader: the Apache HTTP client classes, commons-logging and
 * com.example.doxue.stubs. Robolectric builds this configurer with its ShadowProviders and calls
 * configure while it sets up instrumentation.
 */
package com.example.doxue;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plug-in (META-INF/services): httpclient 4.5 (whose https would otherwise meet android-all's
 * leftover org.apache.http.conn.ssl classes) and commons-logging load from the class path, and the
 * stand-ins of stubs/ load once for the whole JVM, so the backend server and its state are shared by
 * every test and the app.
 */
public class OutsideSandboxConfigurer extends AndroidConfigurer {
	public OutsideSandboxConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		// The parent's defaults are applied first, and the three exclusions below add to them.
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
		builder.doNotAcquirePackage("org.apache.commons.logging.");
		builder.doNotAcquirePackage("com.example.doxue.stubs.");
	}
}
