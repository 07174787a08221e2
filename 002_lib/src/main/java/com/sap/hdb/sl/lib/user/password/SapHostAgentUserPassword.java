/*
 * Password of the host agent user that also acts as an installation and command parameter, giving
 * its text as the parameter value and SAPADM_PASSWORD as its option.
 */
package com.sap.hdb.sl.lib.user.password;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class SapHostAgentUserPassword extends PasswordImpl implements InstallationParameter, CmdClazzParameter {

   /**
    * Null until setCmdClazzParameterName is called.
    */
   private CmdClazzParameterNameIF name = null;


   /**
    * Protected, so code outside the package and subclasses creates it through PasswordFactory,
    * which also records it.
    */
   protected SapHostAgentUserPassword(String password) {
      super(password);
   }


   @Override
   public String getValue() {
      return this.get();
   }


   @Override
   public CmdClazzParameterNameIF getCmdClazzParameterName() {
      return this.name;
   }


   @Override
   public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
      this.name = name;
   }


   @Override
   public HdbInstOption getHdbInstOption() {
      return HdbInstOption.SAPADM_PASSWORD;
   }

}
