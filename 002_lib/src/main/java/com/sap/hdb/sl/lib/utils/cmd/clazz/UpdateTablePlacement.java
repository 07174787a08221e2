package com.sap.hdb.sl.lib.utils.cmd.clazz;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class 
UpdateTablePlacement 
extends AbstractUpdateTablePlacement
{
	protected UpdateTablePlacement() {}
	
	@Override
	protected List<String> 
	getStatements(List<String> content)
	{
		// Lines starting with an upper case letter are joined into one
		// statement until a line containing ';' ends it.
		StringBuffer statement = new StringBuffer();
		List<String> statements = new ArrayList<String>();
		
		for (String line : content )
		{
			// Lines that do not start with A–Z, such as blank, indented or lower-case lines, are
			// skipped, even in the middle of a statement.
			if (Pattern.matches("^[A-Z].*",line))
			{
				if (line.contains(";"))
				{
					// Every ';' in the line is removed, and any text after it stays in the same
					// statement.
					statement.append(line.replace(";", ""));
					statements.add(statement.toString());
					statement = new StringBuffer();
				}
				else
				{
					statement.append(line);
					statement.append(" ");				
				}
			}
		}
		
		return statements;
	}
	
}
