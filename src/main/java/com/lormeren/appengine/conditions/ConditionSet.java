/*
 * Combines the added child conditions under one AND, OR or XOR rule and evaluates them afresh on
 * each satisfied() call.
 */
package com.lormeren.appengine.conditions;

import com.lormeren.appengine.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConditionSet implements ICondition
{
	private ConditionSetType type;
	private List<ICondition> conditions;
	
	public ConditionSet(ConditionSetType type)
	{
		this.type = type;
		conditions = new ArrayList<ICondition>();
	}
	
	public void addCondition(ICondition condition)
	{
		if (conditions != null)
		{
			conditions.add(condition);
		}
	}
	
	@Override
	public boolean satisfied()
	{
		// Starts false, so an empty OR or XOR set is unsatisfied; AND resets to true, so an empty
		// AND set is satisfied.
		Boolean result = false;
		
		if (type == ConditionSetType.AND)
		{
			result = true;
			
			for (ICondition condition : conditions)
			{
				// Once result is false, && skips the satisfied() calls of the remaining children.
				result = result && condition.satisfied();
			}
		}
		else if (type == ConditionSetType.OR)
		{
			for (ICondition condition : conditions)
			{
				result = result || condition.satisfied();
			}
		}
		else if (type == ConditionSetType.XOR)
		{
			for (ICondition condition : conditions)
			{
				// Every child is evaluated and the result is true for an odd count: three
				// satisfied children go true, false, true.
				result = result ^ condition.satisfied();
			}
		}
		else
		{
			Logger.getLogger("AppEngine", this.getClass().getName()).warn("Invalid Condition Type");
		}
		
		return result;
	}
}
