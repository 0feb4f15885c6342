/*
 * The combinators a ConditionSet may take, matched case-sensitively by name from rules JSON.
 */
package com.lormeren.appengine.conditions;

public enum ConditionSetType
{
	AND,
	OR,
	XOR
}
