/*
 * A check that reports whether it currently holds; a Trigger keeps one as its rules.
 */
package com.lormeren.appengine.conditions;

public interface ICondition
{
	boolean satisfied();
}
