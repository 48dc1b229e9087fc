/*
 * Installs SpecialGraphic as the terminal's G1 character set on execute and sends the fixed
 * sequence for that choice on send. Both calls ignore params, and the one shared instance is
 * created when the class loads.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class SCSG10Command implements ControlCommand {
   public static final String CANONICAL_FORM;
   private static final SCSG10Command instance;

   public static SCSG10Command getInstance() {
      return instance;
   }

   private SCSG10Command() {
   }

   public void execute(int[] params, Terminal terminal) {
      terminal.setG1(SpecialGraphic.getInstance());
   }

   public void send(int[] params, Terminal terminal) {
      terminal.send(CANONICAL_FORM);
   }

   static {
      // Each character is XORed with one of five keys chosen by index % 5, and the decoded string
      // is interned as CANONICAL_FORM before the instance is made.
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;

      while(length > index) {
         char c = chars[index];
         char key;
         switch(index % 5) {
            case 0:
               key = 23;
               break;
            case 1:
               key = '&';
               break;
            case 2:
               key = 'i';
               break;
            case 3:
               key = 16;
               break;
            default:
               key = ')';
         }

         chars[index++] = (char)(c ^ key);
      }

      CANONICAL_FORM = (new String(chars)).intern();
      instance = new SCSG10Command();
   }
}
