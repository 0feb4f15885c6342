/*
 * The outcome a plugin's act returns; ExecutionFinished is its only value.
 */
package com.lormeren.appengine.plugins;

public enum PluginExecutionResult {
    ExecutionFinished
}
