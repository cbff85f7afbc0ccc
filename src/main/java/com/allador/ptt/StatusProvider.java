/*
 * Interface for a named source of a status string; StatusReporter.refreshStatus polls every
 * registered provider.
 */
package com.allador.ptt;

public interface StatusProvider {
	public abstract String getStatus();
}
