/*
 * Builds the Swing window of a 68000-style assembler and simulator: a row of six buttons above
 * program, register and memory text areas, with a message area at the bottom. The buttons are
 * meant to be used in order: choose a `.s` source, assemble it, load the resulting `.x` file into
 * a new `Simulateur`, then run the whole program, up to a subroutine return, or one instruction.
 * After each run the register and memory views are rebuilt, and the listing line at the new PC is
 * highlighted. The text areas and the simulator are static, so `main` and every handler share
 * them. `createComponents` must run before anything writes to them.
 */
package sim68;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class Sim68_2 {
   JButton bload;
   JButton basm;
   JButton bsim;
   JButton runprog;
   JButton runsubr;
   JButton runinstr;
   public Font dialogFont = new Font("Dialog", Font.PLAIN, 12);
   public Font courierFont = new Font("Courier", Font.PLAIN, 12);
   static JTextArea reg;
   static JTextArea mem;
   static JTextArea prog;
   static JTextArea msg;
   JScrollPane s_reg;
   JScrollPane s_mem;
   JScrollPane s_prog;
   JScrollPane s_msg;
   JPanel panel1;
   JPanel panel2;
   JPanel panel3;
   /**
    * Null until Charger is pressed. Each press replaces it with a fresh simulator, so registers
    * and memory restart from the file.
    */
   static Simulateur sim;
   /**
    * The last two path components of the source, shown as the first button's label.
    */
   String ficp;
   /**
    * Full path of the chosen source; it stays empty until a file is chosen.
    */
   String fics = "";
   /**
    * Executable path, made from `fics` by swapping its final `s` for `x`.
    */
   String ficx = "";


	public Component createComponents() {
      bload = new JButton("      Nouveau source      ");
      basm = new JButton("  Assembler  ");
      bsim = new JButton("  Charger  ");
      runprog = new JButton("  Exec prog  ");
      runsubr = new JButton("  Exec subr  ");
      runinstr = new JButton("  Exec instr  ");

		bload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            msg.setText("");
				SselectFic f = new SselectFic();
				fics = f.choisir();
            mem.setText("");
            reg.setText("");
            prog.setText("");
            // `fics` already holds the rejected name at this point, so Assembler would be handed
            // it.
            if (!fics.endsWith(".s")) {
               msg.setText(fics + "\nfichier incorrect\n");
            }
            else {
               // Looks for `/` first and falls back to `\` only when the path has no `/` at all.
               // For `/home/u/tp/a.s`, `j` is 10 and `k` is 7, so `ficp` becomes `/tp/a.s`; with
               // fewer than two separators, `k` stays 0 and the whole path is kept.
               int j = fics.lastIndexOf("/");
               if (j==-1) j=fics.lastIndexOf("\\");
               int k;
               if (j > 0) {
                  k = fics.lastIndexOf("/",j-1);
                  if (k==-1) k=fics.lastIndexOf("\\",j-1);
                  if (k==-1) k=0;
               }
               else k = 0;
               ficp = fics.substring(k,fics.length());
               bload.setLabel(ficp);
               ficx = fics;
               // Overwrites the plain copy just made: `a.s` becomes `a.x`.
               ficx = fics.substring(0,fics.length()-1) + "x";
               msg.setText("Source sélectionné:\n" + fics + "\n\n" + "Cliquer sur Assembler\n");
            }
			}
         });
      basm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            msg.setText("");
            mem.setText("");
            reg.setText("");
            prog.setText("");
				// Assembles whatever fics holds. If no source was chosen yet, fics is empty and Asm68
				// says it cannot be assembled.
				new Asm68(fics);
            // Appends to the text left in the message area after assembling rather than replacing
            // it.
            msg.setText(msg.getText() + "\n" + "Cliquer sur Charger\n");
         }
         });
      bsim.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            msg.setText("Exécutable chargé:\n" + ficx + "\n\n");
            sim = new Simulateur(ficx);
            msg.append("\nCliquer sur \"Exec ... \" pour démarrer l'exécution\n");
            mem.setText(sim.displayData());
            reg.setText(sim.displayReg());
            prog.setText(sim.displayAllInstr());
           // Puts the views back at their start, and highlights the first 6-character `$xxxx:`
           // label in the listing.
           mem.select(0,0);
				reg.select(0,0);
				prog.select(0,6);
         }
         });
      // These three handlers need Charger to have been pressed first; until then sim is null and
      // they only say so.
      runprog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            if (sim == null) { msg.setText("Cliquer sur Charger\n"); return; }
            sim.goprog();
            mem.setText(sim.displayData());
            reg.setText(sim.displayReg());
				mem.select(0,0);
				reg.select(0,0);
				// Builds the label for the new PC in the same `$` + 4 hex digits + `:` form, and
				// the same letter case, that `displayAllInstr` used. If the PC does not start a
				// listed instruction, the old highlight stays.
				int n = prog.getText().indexOf("$"+String2.cvHexString(Sim68_2.sim.exec.PC,4)+":");
				if (n != -1) {
					// The 6 characters cover exactly the `$xxxx:` label.
					prog.setSelectionStart(n);
					prog.setSelectionEnd(n+6);
					prog.select(n,n+6);
				}
         }
         });
       // Same refresh as Exec prog, after running until an RTS has executed or the program ends.
       runsubr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            if (sim == null) { msg.setText("Cliquer sur Charger\n"); return; }
            sim.gosubr();
            mem.setText(sim.displayData());
            reg.setText(sim.displayReg());
				mem.select(0,0);
				reg.select(0,0);
				int n = prog.getText().indexOf("$"+String2.cvHexString(Sim68_2.sim.exec.PC,4)+":");
				if (n != -1) {
					prog.setSelectionStart(n);
					prog.setSelectionEnd(n+6);
					prog.select(n,n+6);
				}
         }
         });
       // Same refresh as Exec prog, after a single instruction.
       runinstr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            if (sim == null) { msg.setText("Cliquer sur Charger\n"); return; }
            sim.goinstr();
            mem.setText(sim.displayData());
            reg.setText(sim.displayReg());
				mem.select(0,0);
				reg.select(0,0);
				int n = prog.getText().indexOf("$"+String2.cvHexString(Sim68_2.sim.exec.PC,4)+":");
				if (n != -1) {
					prog.setSelectionStart(n);
					prog.setSelectionEnd(n+6);
					prog.select(n,n+6);
				}
         }
         });
      panel1 = new JPanel();
      panel1.add(bload);      
      panel1.add(basm);
      panel1.add(bsim);
      panel1.add(runprog);
      panel1.add(runsubr);
      panel1.add(runinstr);
      // Arguments are rows, then columns.
      reg = new JTextArea(15,15);
      reg.setFont(courierFont);
      s_reg = new JScrollPane();
      s_reg.getViewport().add(reg);
      LineBorder lb1 = new LineBorder(Color.black,1);
      s_reg.setBorder(BorderFactory.createTitledBorder(lb1,"Registres",TitledBorder.CENTER,TitledBorder.TOP,dialogFont,Color.black));
		mem = new JTextArea(15,40);
      mem.setFont(courierFont);
      s_mem = new JScrollPane();
      s_mem.getViewport().add(mem);
      LineBorder lb2 = new LineBorder(Color.black,1);
      s_mem.setBorder(BorderFactory.createTitledBorder(lb2,"Mémoire",TitledBorder.CENTER,TitledBorder.TOP,dialogFont,Color.black));
      prog = new JTextArea(15,25);
      prog.setFont(courierFont);
      s_prog = new JScrollPane();
      s_prog.getViewport().add(prog);
      LineBorder lb3 = new LineBorder(Color.black,1);
      s_prog.setBorder(BorderFactory.createTitledBorder(lb3,"Programme",TitledBorder.CENTER,TitledBorder.TOP,dialogFont,Color.black));
      msg = new JTextArea(5,75);
      msg.setFont(courierFont);
      s_msg = new JScrollPane();
      s_msg.getViewport().add(msg);
      LineBorder lb4 = new LineBorder(Color.black,1);
      s_msg.setBorder(BorderFactory.createTitledBorder(lb4,"Messages",TitledBorder.CENTER,TitledBorder.TOP,dialogFont,Color.black));
      // Routes both consoles' output into the message area; this must happen before any button is
      // used.
      Aconsole.setText(msg);
      Sconsole.setTxt(msg);
      panel2 = new JPanel();
      panel2.add(s_prog);
		panel2.add(s_reg);
		panel2.add(s_mem);
      panel3 = new JPanel();
      panel3.add(s_msg);
      JPanel p = new JPanel();
      p.add(panel1);
		p.add(panel2);
		p.add(panel3);
		return p;
	}

	public static void main(String[] a) {
		try {
			// Asks for the cross-platform look; any failure is ignored and Swing's default stays.
			UIManager
					.setLookAndFeel(UIManager
							.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
		}
		JFrame f = new JFrame("Simulateur 68K (27 octobre 1999)");

		Component contents = new Sim68_2().createComponents();
		f.getContentPane().add(contents);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		f.pack();
		// Overrides the size that `pack` just computed.
		f. setSize(720,500);
		f.setVisible(true);
       // `msg` exists only because `createComponents` ran above.
       msg.setText("Cliquer sur \"Nouveau source\" pour démarrer\n");
       msg.append("puis choisir un fichier de type .s\n");
	}
}
