/*
 * Splits the lines of an SQL script into separate statements. Block comments are removed even when
 * they span lines, and lines that begin with -- are dropped. Between a BEGIN line and an END line,
 * semicolons do not end a statement. Each returned statement lacks its closing semicolon and keeps
 * line breaks between its lines.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import java.util.ArrayList;
import java.util.List;

public class SQLScriptParser
{
	private static final String STR_END_BLOCK_PATTERN = "^\\s*END\\s*;?\\s*$";
	private static final String STR_BEGIN_BLOCK_PATTERN = "^\\s*BEGIN\\s*$";
	private static final String STR_BEGIN_COMMENT = "/*";
	private static final String STR_END_COMMENT = "*/";
	private static final String STR_END_STATEMENT = ";";
	
	private boolean inComment = false;
	private boolean inProcedure = false;

	public List<String> parseStatements( List<String> scriptContent ) {
		// Clears comment and block state left by an unfinished script in an earlier call.
		this.reset();
		
		List<String> result = new ArrayList<String>();
		StringBuilder statement = new StringBuilder();

		for( String line : scriptContent ) {
			String raw = this.stripComments( line.trim() ).trim();

			if( raw.isEmpty() ) {
				continue;
			}

			// Example: "CREATE PROCEDURE P AS", "BEGIN", "SELECT 1 FROM DUMMY;", "END;" gives one
			// statement, because the inner semicolon falls inside the block and END; clears the
			// flag before its own semicolon is handled.
			if( line.matches( STR_BEGIN_BLOCK_PATTERN ) ) {
				this.inProcedure = true;
			} else if( line.matches( STR_END_BLOCK_PATTERN ) ) {
				this.inProcedure = false;
			}

			if( !this.inProcedure ) {
				int endStatement = -1;

				// Only the first semicolon on the line ends the statement, e.g. "A; B" emits "A".
				if( ( endStatement = raw.indexOf( STR_END_STATEMENT ) ) >= 0 ) {
					statement.append( raw.substring( 0, endStatement ) );
					result.add( statement.toString() );
					statement = new StringBuilder();

					// The text after the semicolon, such as " B", starts the next statement.
					if( !raw.substring( endStatement + 1 ).isEmpty() ) {
						statement.append( raw.substring( endStatement + 1 ) + "\n" );
					}
				} else {
					statement.append( raw + "\n" );
				}
			} else {
				statement.append( raw + "\n" );
			}
		}

		// Trailing text with no closing semicolon is still returned as a final statement.
		if( !statement.toString().trim().isEmpty() ) {
			result.add( statement.toString() );
		}

		return result;
	}
	
	private void reset()
	{
		this.inComment = false;
		this.inProcedure = false;
	}

	private String stripComments( String line )
	{
		// Handle comments (/* ... */) and SQL style comments (-- ...)
		StringBuffer result = new StringBuffer();

		for( int i = 0; i < line.length(); i++ )
		{
			if( !this.inComment )
			{
				if( i + STR_BEGIN_COMMENT.length() <= line.length() )
				{
					if( line.substring( i, i + STR_BEGIN_COMMENT.length() ).equals( STR_BEGIN_COMMENT ) )
					{
						this.inComment = true;
						i += STR_BEGIN_COMMENT.length() - 1;
					}
					else
					{
						result.append( line.charAt( i ) );
					}
				}
				else
				{
					result.append( line.charAt( i ) );
				}
			}
			else
			{
				if( i + STR_END_COMMENT.length() <= line.length() )
				{
					if( line.substring( i, i + STR_END_COMMENT.length() ).equals( STR_END_COMMENT ) )
					{
						this.inComment = false;
						i += STR_END_COMMENT.length() - 1;
					}
				}
			}
		}

		String temporaryResult = result.toString();

		// Only a line whose remaining text starts with -- is emptied; dashes after other text
		// stay.
		if( temporaryResult.matches( "^\\s*--.*$" ) )
		{
			temporaryResult = "";
		}

		return temporaryResult;
	}
}
