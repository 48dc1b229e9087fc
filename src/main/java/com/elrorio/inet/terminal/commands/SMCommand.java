/*
 * Applies and encodes set-mode sequences through one shared instance. execute passes each integer
 * parameter to setMode, which turns on origin, auto-wrap or LNM mode on the terminal. send builds
 * prefix, the parameters joined by ';' and a trailing 'h', or sends CANONICAL_FORM for an empty
 * list. Behaviour on every path depends on RICommand.counter.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class SMCommand implements ControlCommand {
   public static final String CANONICAL_FORM;
   private static final SMCommand instance;
   private static String prefix;

   public static SMCommand getInstance() {
      return instance;
   }

   private SMCommand() {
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

         // Resetting to 0 makes the loop visit every parameter. If the counter is nonzero, length
         // remains params.length and no mode is set.
         length = 0;
      }

      for(int i = length; i < params.length; ++i) {
         this.setMode(params[i], terminal);
         if (flag) {
            break;
         }
      }

   }

   public void send(int[] params, Terminal terminal) {
      boolean flag = RICommand.counter != 0;
      // && binds tighter than ||, so an empty array sends CANONICAL_FORM too. With a nonzero
      // counter the method then goes on to build a second sequence.
      if (!flag && params == null || params.length == 0) {
         terminal.send(CANONICAL_FORM);
         if (!flag) {
            return;
         }
      }

      // With params {6, 20} and a zero counter this becomes prefix + "6;20" followed by 'h'.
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
         buf.append('h');
      }

      terminal.send(buf.toString());
   }

   private void setMode(int mode, Terminal terminal) {
      boolean flag = RICommand.counter != 0;
      // Only modes 6, 7 and 20 do anything; any other value is ignored. With a zero counter each
      // case breaks after its own setting, while a nonzero counter makes 6 also set 7 and 20, and
      // makes 7 also set 20.
      switch (mode) {
         case 6:
            terminal.getScreen().setOriginMode(true);
            if (!flag) {
               break;
            }
         case 7:
            terminal.setAutoWrapMode(true);
            if (!flag) {
               break;
            }
         case 20:
            terminal.setLNMMode(true);
         default:
      }

   }

   static {
      // prefix and then CANONICAL_FORM are each made by XORing every literal character with the
      // key at index % 5 of the same five-key cycle and interning the result.
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;

      while(length > index) {
         char c = chars[index];
         char key;
         switch(index % 5) {
            case 0:
               key = 25;
               break;
            case 1:
               key = 't';
               break;
            case 2:
               key = '}';
               break;
            case 3:
               key = 4;
               break;
            default:
               key = 'g';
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
               key = 25;
               break;
            case 1:
               key = 't';
               break;
            case 2:
               key = '}';
               break;
            case 3:
               key = 4;
               break;
            default:
               key = 'g';
         }

         chars[index++] = (char)(c ^ key);
      }

      CANONICAL_FORM = (new String(chars)).intern();
      instance = new SMCommand();
   }
}
