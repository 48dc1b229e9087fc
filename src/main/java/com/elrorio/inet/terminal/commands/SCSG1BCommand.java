/*
 * Sets USAscii as the terminal's G1 character set on execute and writes the constant sequence for
 * it on send. params is unused in both, and the single instance is built in the static block.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

public class SCSG1BCommand implements ControlCommand {
   public static final String CANONICAL_FORM;
   private static final SCSG1BCommand instance;

   public static SCSG1BCommand getInstance() {
      return instance;
   }

   private SCSG1BCommand() {
   }

   public void execute(int[] params, Terminal terminal) {
      terminal.setG1(USAscii.getInstance());
   }

   public void send(int[] params, Terminal terminal) {
      terminal.send(CANONICAL_FORM);
   }

   static {
      // CANONICAL_FORM is produced by XORing each literal character with a key taken from a
      // five-entry cycle at index % 5, then interning the result.
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;

      while(length > index) {
         char c = chars[index];
         char key;
         switch(index % 5) {
            case 0:
               key = '[';
               break;
            case 1:
               key = '=';
               break;
            case 2:
               key = 'n';
               break;
            case 3:
               key = 'N';
               break;
            default:
               key = 'D';
         }

         chars[index++] = (char)(c ^ key);
      }

      CANONICAL_FORM = (new String(chars)).intern();
      instance = new SCSG1BCommand();
   }
}
