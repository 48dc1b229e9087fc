/*
 * Selects SpecialGraphic as the terminal's G0 character set on execute and sends the fixed
 * sequence that requests it on send. Both methods ignore their parameters, and the single shared
 * instance is built when the class loads.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class SCSG00Command implements ControlCommand {
   public static final String CANONICAL_FORM;
   private static final SCSG00Command instance;

   public static SCSG00Command getInstance() {
      return instance;
   }

   private SCSG00Command() {
   }

   public void execute(int[] params, Terminal terminal) {
      terminal.setG0(SpecialGraphic.getInstance());
   }

   public void send(int[] params, Terminal terminal) {
      terminal.send(CANONICAL_FORM);
   }

   static {
      // Each character of the literal is XORed with a key picked by index % 5 from a five-key
      // cycle, then the result is interned as CANONICAL_FORM.
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;

      while(length > index) {
         char c = chars[index];
         char key;
         switch(index % 5) {
            case 0:
               key = 52;
               break;
            case 1:
               key = 82;
               break;
            case 2:
               key = 81;
               break;
            case 3:
               key = 123;
               break;
            default:
               key = 27;
         }

         chars[index++] = (char)(c ^ key);
      }

      CANONICAL_FORM = (new String(chars)).intern();
      instance = new SCSG00Command();
   }
}
