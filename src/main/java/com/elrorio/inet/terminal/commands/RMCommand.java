/*
 * Applies and encodes reset-mode sequences for a Terminal through one shared instance. execute
 * hands each integer parameter to resetMode, which switches the terminal to the VT52 command set
 * or turns off origin, auto-wrap or LNM mode. send builds the outgoing sequence from prefix, the
 * parameters and a trailing 'l', or sends CANONICAL_FORM when there are none. Every path reads
 * RICommand.counter afresh on each call.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.VT52Set;

public class RMCommand implements ControlCommand {
   public static final String CANONICAL_FORM;
   private static final RMCommand instance;
   private static String prefix;

   public static RMCommand getInstance() {
      return instance;
   }

   private RMCommand() {
   }

   public void execute(int[] params, Terminal terminal) {
      boolean flag = RICommand.counter != 0;
      if (!flag && params == null) {
         return;
      }

      int length = params.length;
      if (!flag) {
         if (length <= 0) {
            return;
         }

         // With a zero counter the loop starts at 0, so every parameter is applied in order. With
         // a nonzero counter, length stays params.length and the loop runs no iterations.
         length = 0;
      }

      for(int i = length; i < params.length; ++i) {
         this.resetMode(params[i], terminal);
         if (flag) {
            break;
         }
      }

   }

   public void send(int[] params, Terminal terminal) {
      boolean flag = RICommand.counter != 0;
      // Because && binds tighter than ||, an empty array also reaches this branch. With a nonzero
      // counter the method keeps going after sending.
      if (!flag && params == null || params.length == 0) {
         terminal.send(CANONICAL_FORM);
         if (!flag) {
            return;
         }
      }

      // With params {2, 7} and a zero counter, the loop yields prefix + "2;7" and the terminator
      // then adds 'l'.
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
         buf.append('l');
      }

      terminal.send(buf.toString());
   }

   private void resetMode(int mode, Terminal terminal) {
      boolean flag = RICommand.counter != 0;
      // With a zero counter each case acts alone: 2 sets the VT52 command set and returns, and 6,
      // 7 and 20 clear origin, auto-wrap and LNM mode. A nonzero counter lets a case fall through
      // into the cases after it.
      switch (mode) {
         case 2:
            terminal.setCommandSet(VT52Set.getInstance());
            if (!flag) {
               return;
            }
         case 6:
            terminal.getScreen().setOriginMode(false);
            if (!flag) {
               break;
            }
         case 7:
            terminal.setAutoWrapMode(false);
            if (!flag) {
               break;
            }
         case 20:
            terminal.setLNMMode(false);
         default:
            break;
      }

   }

   static {
      // Each character is XORed with a key chosen by index % 5 from a cycle of five, and the
      // result is interned as prefix. A second pass with the same keys builds CANONICAL_FORM.
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;

      while(length > index) {
         char c = chars[index];
         char key;
         switch(index % 5) {
            case 0:
               key = 'Q';
               break;
            case 1:
               key = 'Y';
               break;
            case 2:
               key = 127;
               break;
            case 3:
               key = '\b';
               break;
            default:
               key = 't';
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
               key = 'Q';
               break;
            case 1:
               key = 'Y';
               break;
            case 2:
               key = 127;
               break;
            case 3:
               key = '\b';
               break;
            default:
               key = 't';
         }

         chars[index++] = (char)(c ^ key);
      }

      CANONICAL_FORM = (new String(chars)).intern();
      instance = new RMCommand();
   }
}
