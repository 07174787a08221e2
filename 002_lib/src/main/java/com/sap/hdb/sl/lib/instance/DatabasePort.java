package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

/**
 * Holds an SQL port string. The constructor accepts only numbers from 30000 to 99999 that start
 * with "3" after trimming, and throws HdbException otherwise. isValidSQLPort is a non-throwing
 * check that tests only the range.
 */
public class DatabasePort extends Port {
    
    private static int MIN_SQL_PORT_NUMBER = 30000;
    private static int MAX_SQL_PORT_NUMBER = 99999;
    
    public DatabasePort(String port){
        // The parent gets the untrimmed string; the trimmed value overwrites this.port at the end,
        // so get returns it without spaces.
        super(port);
        port = port.trim();
        try{
            // For example, " 30015 " trims to 30015, which is in range and starts with 3, so it is
            // accepted. "29999" is too small, and "abc" becomes an HdbException.
            validateSQLPort(Integer.parseInt(port));
        } catch (NumberFormatException e){
            throw new HdbException(port+" not a valid Port number!");
        }
        // In-range values such as "40000" pass the range check and are rejected only here;
        // isValidSQLPort would accept them.
        if (!port.startsWith("3")){
            throw new HdbException(port+" port number must start with 3!");
        }
        this.port = port;
    }
    
    public DatabasePort(CmdClazzParameterMap parameters){
     this(parameters.get(CmdClazzParameterName.PORT).getValue());   
    }
    
    private void validateSQLPort(int portNumberToValidate){
        if (portNumberToValidate < MIN_SQL_PORT_NUMBER){
            throw new HdbException(portNumberToValidate+" port number is too small!");
        }
        if (portNumberToValidate > MAX_SQL_PORT_NUMBER){
            throw new HdbException(portNumberToValidate+" port number is too high!");
        }
    }
    
    public static boolean isValidSQLPort(String portNumber){
        if(portNumber == null){
            return false;
        }
        int portNumberToValidate;
        try{
            portNumberToValidate = Integer.parseInt(portNumber.trim());
        } catch (NumberFormatException e){
            return false;
        }
        if (portNumberToValidate < MIN_SQL_PORT_NUMBER || portNumberToValidate > MAX_SQL_PORT_NUMBER){
            return false;
        }
        return true;
    }
    
    @Override
    public String get(){
        return this.port;
    }
    
    public Integer getAsInteger(){
        // Parses the stored trimmed string, which the constructor has already shown to be numeric.
        return Integer.valueOf(port);
    }
}
