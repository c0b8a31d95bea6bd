/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.nx.main.utils;

public interface BaseCallback {
}
