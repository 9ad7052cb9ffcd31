/*
 * Appends each output message plus a newline to a shared text component, so setTxt must run first;
 * in waits for one input byte.
 */
package sim68;

import java.io.IOException;

import javax.swing.text.JTextComponent;

public class Sconsole  {
	static JTextComponent txt;
	static void setTxt(JTextComponent t) {txt = t; }
	
	public Sconsole() {}	
	public void in() { try { System.in.read(); } catch(IOException e){;} }
	static void out(String s) { txt.setText( txt.getText()+s+"\n" ); }
	public void exit() { System.exit(0); }
	
	public static int fin = 0;
}
