/*
 * Groups command-line arguments by option. An argument starting with "-" opens an option, and the
 * non-dash arguments after it are collected under the most recent option.
 */
package com.sap.lm.sl.analytics.util;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CmdOptions 
{
	private Map<String, List<String>> map = new Hashtable<String, List<String>>();

	public CmdOptions(String[] args)
	{
		parse(args);
	}
	
	private void parse(String[] args) 
	{
		String option = null;
		
		for (String arg : args) 
		{
			if (arg.startsWith("-")) 
			{
				option = arg;
				// Keys keep their leading dash. A repeated option reuses its existing list, so "-f
				// a -f b" gives ["a", "b"].
				List<String> optionArgs = map.get(option);
				if (optionArgs == null) 
				{
					optionArgs = new LinkedList<String>();
					map.put(option, optionArgs);
				}
			} 
			else
			{
				// Arguments before the first option are ignored
  				List<String> optionArgs = (option != null) ? map.get(option) : null;
  				if (optionArgs != null) 
  				{
  					optionArgs.add(arg);
  				}
			}
		}
	}

    public List<String> getList(String option) 
    {
        return map.get(option);
    }
    
    public Set<String> getOptions() 
    {
        return map.keySet();
    }
    
    public String get(String option) 
    {
        List<String> list = map.get(option);
        // Returns only the first value. It returns null both when the option is absent and when it
        // was given without values.
        if (list != null && ! list.isEmpty()) 
        {
            return list.get(0);
        } 
        return null;
    }
}
