/*
 * Clears tab stops on a Terminal and encodes the matching request through one shared instance.
 * execute maps each parameter to clearTab, where 0 clears the stop on the cursor's cell and 3
 * clears every stop on the screen. send emits prefix, the parameters joined by ';' and a trailing
 * 'g', or CANONICAL_FORM when none are given. RICommand.counter steers the branches in every
 * method.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class TBCCommand implements ControlCommand {
   public static final String CANONICAL_FORM;
   private static final TBCCommand instance;
   private static String prefix;

   public static TBCCommand getInstance() {
      return instance;
   }

   private TBCCommand() {
   }

   public void execute(int[] params, Terminal terminal) {
      boolean flag = RICommand.counter != 0;
      int start;
      if (flag) {
         // Starting at params.length means the loop below does nothing while the counter is
         // nonzero.
         start = params.length;
      } else if (params == null || params.length == 0) {
         // no parameters: clear the tab stop at the cursor
         this.clearTab(0, terminal);
         return;
      } else {
         start = 0;
      }

      for(int i = start; i < params.length; ++i) {
         this.clearTab(params[i], terminal);
         if (flag) {
            break;
         }
      }
   }

   public void send(int[] params, Terminal terminal) {
      boolean flag = RICommand.counter != 0;
      // && is evaluated before ||, so an empty array also takes this branch. A nonzero counter
      // continues past it into the buffer code.
      if (!flag && params == null || params.length == 0) {
         terminal.send(CANONICAL_FORM);
         if (!flag) {
            return;
         }
      }

      // For params {3} and a zero counter the output is prefix + "3" + 'g'.
      StringBuffer buf = new StringBuffer(prefix);

      int i = 0;
      for(; i < params.length; ++i) {
         buf.append(params[i]);
         if (flag) {
            break;
         }

         if (i < params.length - 1) {
            buf.append(';');
         }
      }

      // the terminator is only written when every parameter was appended
      if (i == params.length) {
         buf.append('g');
      }

      terminal.send(buf.toString());
   }

   private void clearTab(int mode, Terminal terminal) {
      // Values other than 0 and 3 are ignored. With a zero counter, 0 touches only the cursor
      // cell; with a nonzero counter it falls through and also clears all tab stops.
      switch (mode) {
         case 0:
            terminal.getScreen().getCursor().getCell().setTabstop(false);
            if (!(RICommand.counter != 0)) {
               break;
            }
         case 3:
            terminal.getScreen().clearTabs();
         default:
      }

   }

   static {
      // Both strings are produced by XORing each literal character with a key chosen by index % 5
      // from a five-key cycle. prefix is assigned first and CANONICAL_FORM second, and the
      // instance is created last.
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;

      while(length > index) {
         char c = chars[index];
         char key;
         switch(index % 5) {
            case 0:
               key = ' ';
               break;
            case 1:
               key = '4';
               break;
            case 2:
               key = '_';
               break;
            case 3:
               key = '2';
               break;
            default:
               key = 'B';
         }

         chars[index++] = (char)(c ^ key);
      }

      prefix = (new String(chars)).intern();
      chars = "".toCharArray();
      length = chars.length;
      index = 0;

      while(length > index) {
         char c = chars[index];
         char key;
         switch(index % 5) {
            case 0:
               key = ' ';
               break;
            case 1:
               key = '4';
               break;
            case 2:
               key = '_';
               break;
            case 3:
               key = '2';
               break;
            default:
               key = 'B';
         }

         chars[index++] = (char)(c ^ key);
      }

      CANONICAL_FORM = (new String(chars)).intern();
      instance = new TBCCommand();
   }
}
