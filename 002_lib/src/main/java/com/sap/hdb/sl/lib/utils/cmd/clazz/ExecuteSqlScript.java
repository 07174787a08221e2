package com.sap.hdb.sl.lib.utils.cmd.clazz;

import java.util.List;

/**
 * {@link CmdClazz} to execute the contents of an SQL script.
 */
public class ExecuteSqlScript extends AbstractUpdateTablePlacement {

    /** Constructor. */
    protected ExecuteSqlScript() {
        super(true);
    }

    @Override
    protected List<String> getStatements(final List<String> scriptContent) {
        // try to parse the script as a SQLScript
        SQLScriptParser parser = new SQLScriptParser();
        // The script lines are split into single statements for the base class to work with.
        return parser.parseStatements(scriptContent);
    }
}
