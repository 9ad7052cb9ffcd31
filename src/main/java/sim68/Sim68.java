/*
 * Builds the Swing window of a 68K simulator and enforces a fixed workflow: choose a file,
 * assemble a .s source, load the matching .x into a new Simulateur thread, then run it step by
 * step. Each button handler first disables the buttons, then re-enables only the ones that make
 * sense after its outcome. The text panes are static and shared: Aconsole and Sconsole print into
 * msg, and the simulator gets this window as its fenetre so that suiteExec can refresh the panes
 * and restore the buttons after a run. The simulator is resumed or ended by calling notify while
 * holding its monitor.
 */
package sim68;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Programme principal
 *
 */
	public class Sim68 {
		/**
		 * Set in the constructor so the anonymous listeners can hand this window to each new
		 * Simulateur as its fenetre.
		 */
		Sim68 thisSim68;
		static JFrame frame;
		/**
		 * Base of the window title; the selected file name is appended after each selection.
		 */
		static String title="Simulateur 68K (6 octobre 2005) ";

		/**
		 * Decides whether Assembler or Charger is offered after selection, and whether Assembler
		 * is re-enabled after a load or a run.
		 */
		int isSource; /** 1=fichier .s, 0=fichier .x */

		JButton buttonSource;	/** buttons */
		JButton buttonAssembler;
		JButton buttonCharger;
		JButton buttonExec;
		/**
		 * The Exec handler matches these texts literally to set typeExec, and any item other than
		 * "tout" or "subroutine" maps to 1, so renaming one changes the mode.
		 */
		String[] modeExecution = { "instruction", "subroutine","tout"};
		JComboBox comboBox;
		JButton buttonStop;
		JButton buttonQuitter;

		public Font dialogFont = new Font("Dialog",Font.PLAIN,12); /** Fonts */
		public Font courierFont = new Font("Courier",Font.PLAIN,12);
		public Font courierFontBold = new Font("Courier",Font.BOLD,12);

		/**
		 * These panes are null until createComponents runs, because they are only created there;
		 * main writes to msg only after that call.
		 */
		static JTextPane reg;/** To display registers and memory */
		static JTextPane mem;
		static JTextPane prog;/** To display program */
		static JTextPane stack; /** contenu pile */
		static JTextPane msg;	/**  To display messages and errors */

		JScrollPane s_reg;/** Scrollpanes */
		JScrollPane s_mem;
		JScrollPane s_prog;
		JScrollPane s_msg;
		JScrollPane s_stack;
		LineBorder ln;  /** To draw frames */

		JPanel panel1;
		JPanel panel1a;
		JPanel panel2;
		JPanel panel2a;
		JPanel panel3;

		/**
		 * Null until the first load, then replaced on every load. Stop and Exec dereference it,
		 * but they only become enabled after a load.
		 */
		static Simulateur sim=null;		// l'ordinateur, simulateur
		String ficp;	// nom de fichier avec son repertoire parent
		String fics;	// ficher de type *.s
		/**
		 * Derived from fics by replacing its last character with 'x'.
		 */
		String ficx;	// ficher de type *.x
		/**
		 * fondbleu marks the next instruction in prog and fondblanc clears the previous mark.
		 */
		MutableAttributeSet fondbleu;
		MutableAttributeSet fondblanc;
		MutableAttributeSet fondclair;
		
		public Sim68() {
			thisSim68=this;
		}
	  /**
	   * Creation de la vue et de ses composants  ,  methode generale 
	   */
	  public Component createComponents() {

			fondbleu = new SimpleAttributeSet();
			StyleConstants.setBackground(fondbleu,new Color(0xc0c0ff));
			fondclair = new SimpleAttributeSet();
			StyleConstants.setBackground(fondclair,new Color(0xffff80));
			fondblanc = new SimpleAttributeSet();
			StyleConstants.setBackground(fondblanc,new Color(0xffffff));

//	Boutons		 /* seront au nord */
			buttonSource = new JButton("Source");
			buttonAssembler = new JButton("Assembler");
			buttonCharger = new JButton("Charger");
			buttonExec = new JButton("Executer" );
			comboBox = new JComboBox(modeExecution);
			buttonStop = new JButton("Stop");
			buttonQuitter = new JButton("Quitter");
		buttonSource.setMnemonic('s');
		buttonAssembler.setMnemonic('a');
		buttonCharger.setMnemonic('c');
		buttonExec.setMnemonic('x');
		buttonStop.setMnemonic('p');
		buttonQuitter.setMnemonic('q');
			// Only Source and Quitter start enabled, so a file must be chosen before any other
			// step.
			buttonAssembler .setEnabled(false);
			buttonCharger   .setEnabled(false);
			buttonExec   .setEnabled(false);
			comboBox .setEnabled(false);
			buttonStop   .setEnabled(false);
			buttonQuitter.setEnabled(true);
				buttonSource.addActionListener(
					new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonSource .setEnabled(false); // eviter actions multiples
						buttonAssembler .setEnabled(false);
						buttonCharger   .setEnabled(false);
						comboBox .setEnabled(false);
						buttonExec   .setEnabled(false);
						msg.setText("");
						// nom de fichier
						SselectFic ff = new SselectFic();
						fics = ff.choisir();  /** nom complet */
						mem.setText("");
						reg.setText("");
						prog.setText("");
						stack.setText("");
		    			// A name ending in neither .s nor .x is cleared, and neither Assembler nor
		    			// Charger is re-enabled, so the user has to choose again.
		    			if((!fics.endsWith(".s")) && (!fics.endsWith(".x"))) {
		    				// impossible de lire fichier nom sans .s ni .x
		    				msg.setText(fics+"\nfichier incorrect\n");
		    				fics="";
		    			} else {
		    				if(fics.endsWith(".s"))
		    					isSource=1;
		    				else
		    					isSource=0;
		    	    		// extraction du nom du fichier avec son repertoire
							int iprog=fics.lastIndexOf("/");
							if(iprog==-1) iprog=fics.lastIndexOf("\\");
							int idebut=0;	// debut de nom du fichier
							// Starts ficp at the separator before the parent directory, e.g.
							// "/home/u/tp/a.s" gives iprog=10, iprog1=7 and ficp "/tp/a.s".
							if(iprog>0) {	
								// chercher iprog precedent: revient au repertoire
								int iprog1=fics.lastIndexOf("/",iprog-1);
								if(iprog1==-1) iprog1=fics.lastIndexOf("\\",iprog-1);
								// With no earlier separator the name is kept from its start, e.g.
								// "tp/a.s" gives iprog=2, iprog1=-1 and therefore ficp "tp/a.s".
								if(iprog1==-1) iprog1=0;	// on ne trouve pas
								idebut=iprog1;	// on a le nom
							}
							ficp=fics.substring(idebut,fics.length());	// ficp= /repertoire/nomfic.s
							ficx=fics;		// nom ficher source
    	    				// "/home/u/tp/a.s" becomes "/home/u/tp/a.x"; when a .x file was
    	    				// chosen, ficx is equal to fics.
    	    				ficx=fics.substring(0,fics.length()-1)+"x";
	    	    			// dire au sousecran le nom du fichier
	    	    			msg.setText("Source sélectionné:\n"+fics+"\n\n"+(isSource==1 ? "Cliquer sur Assembler (ou Alt-A)\n" : "Cliquer sur Charger (ou Alt-C)\n"));
	    	    			if(isSource==1)
	    	    				buttonAssembler.setEnabled(true);
	    	    			else
	    	    				buttonCharger.setEnabled(true);
	    				}
		    			// Runs on both branches, so the title and the Source button are updated
		    			// even after a rejected name.
		    			frame.setTitle(title+fics);
			    			buttonSource.setEnabled(true);
					  }
					}
				);
				buttonAssembler.addActionListener(
					new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// lancement assembleur pour traitement fics = nom source
						buttonSource .setEnabled(false); // eviter actions multiples
						buttonAssembler .setEnabled(false);
						buttonCharger   .setEnabled(false);
						comboBox .setEnabled(false);
						buttonExec   .setEnabled(false);
						msg.setText("");
						mem.setText("");
						reg.setText("");
						prog.setText("");
						stack.setText("");
						// The counter is reset before the Asm68 constructor is called and read
						// right after it, so errc counts only the errors of this assembly.
						Aconsole.resetCountErr();
						new Asm68(fics);
						int errc=Aconsole.getCountErr();
						msg.setText(msg.getText()+errc+" erreurs\n");
						// Charger is only offered after an assembly with zero errors; otherwise
						// only Source and Assembler come back.
						if(errc==0) {
							// 0 erreur dans assemblage => on peut charger
			    	    	msg.setText(msg.getText()+"\nCliquer sur Charger (ou Alt-C)\n");
    		    			buttonSource	.setEnabled(true);
    		    			buttonAssembler .setEnabled(true);
    		    			buttonCharger   .setEnabled(true);
						} else {
	    	     			buttonSource    .setEnabled(true);
	    		    		buttonAssembler     .setEnabled(true);
							msg.setText(msg.getText()+"\nCorriger les erreurs\n");
						}
					  }
					}
				);
				buttonCharger.addActionListener(
					new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// chargement de l'executable ficx dans un nouveau simulateur
						buttonSource .setEnabled(false); // eviter actions multiples
						buttonAssembler .setEnabled(false);
						buttonCharger   .setEnabled(false);
						comboBox .setEnabled(false);
						buttonExec   .setEnabled(false);
						msg.setText("Exécutable chargé:\n"+ficx+"\n\n");
						// The previous simulator is told to finish and woken before it is
						// replaced. notify must be called while holding sim's monitor, or Java
						// throws IllegalMonitorStateException.
						if(sim!=null) {
							sim.finDetectee();
							synchronized(sim) {
								sim.notify();// pour le faire terminer
							}
						}
						sim= new Simulateur(ficx);
						// Set before start so the new simulator can call suiteExec on this window.
						sim.fenetre=thisSim68;
						msg.setText(msg.getText()+"\nCliquer sur \"Exécuter ...\" pour démarrer l'exécution (ou Alt-X)\n");
						mem.setText(sim.displayData());
						reg.setText(sim.displayReg());
						prog.setText(sim.displayAllInstr());
						stack.setText("");
						mem.select(0,0);
						reg.select(0,0);
						// Highlights the first six characters, which is the width of the "$hhhh:"
						// address marker that suiteExec searches for.
						prog.setSelectionStart(0);
						prog.setSelectionEnd(6);
						prog.setCharacterAttributes(fondbleu,true);
    	    			buttonSource.setEnabled(true);
    	    			if(isSource==1)
    	    				buttonAssembler .setEnabled(true); 
   	    				buttonCharger   .setEnabled(true);
		    			comboBox.setEnabled(true);
		    			buttonExec.setEnabled(true);
		    			// The thread is started only after the panes are filled and the buttons
		    			// are set.
		    			sim.start();
    	    	    	System.out.println("fin charger");
					  }
					}
				);
				buttonExec.addActionListener(
					new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonSource    .setEnabled(false); // eviter actions multiples
		    			buttonAssembler .setEnabled(false);
		    			buttonCharger   .setEnabled(false);
		    			comboBox .setEnabled(false);
						buttonExec   .setEnabled(false);
						// Stop is enabled only while an execution is requested; suiteExec disables
						// it again.
						buttonStop   .setEnabled(true);
						// 3=tout, 2=subroutine, 1=instruction par instruction
						if(comboBox.getSelectedItem().toString().compareTo("tout")==0) 
							sim.typeExec = 3;	
						else if(comboBox.getSelectedItem().toString().compareTo("subroutine")==0)
							sim.typeExec = 2;
						else
							sim.typeExec = 1;
						synchronized(sim) {
							sim.notify();	// pour le faire continuer
						}
					  }
					}
				);
				buttonStop   .addActionListener(
					new ActionListener() {
					public void actionPerformed(ActionEvent e) {
							// Only sets the simulator's end flag; unlike Charger it sends no
							// notify and changes no buttons here.
							sim.finDetectee();
					  }
					}
				);
				buttonQuitter.addActionListener(
					new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						System.exit(0);
					  }
					}
				);
//	Panneaux du centre
				// Text pane and its scroll pane showing 
				// program in absolute memory (left)
				prog = new JTextPane();
				prog.setEditable(false);
				// Monospaced font so the columns of addresses and code line up.
				prog.setFont(courierFont);
				s_prog = new JScrollPane();
				s_prog.setPreferredSize(new Dimension(200, 200));
				s_prog.getViewport().add(prog);
				ln=new LineBorder(Color.black,1);
				s_prog.setBorder( 
					BorderFactory.createTitledBorder(ln,"Instructions",
					TitledBorder.CENTER,TitledBorder.TOP,dialogFont,
					Color.black) );

				// Text pane and its scroll pane showing 
				// registers (middle)
				reg = new JTextPane();
				reg.setEditable(false);
				reg.setFont(courierFont);
				s_reg = new JScrollPane();
				// Minimum, preferred and maximum widths are all 120, so the register column keeps
				// a constant width.
				s_reg.setPreferredSize(new Dimension(120, 200));
				s_reg.setMinimumSize(new Dimension(120, 100));
				s_reg.setMaximumSize(new Dimension(120, 400));
				s_reg.getViewport().add(reg);
				ln=new LineBorder(Color.black,1);
				s_reg.setBorder( 
					BorderFactory.createTitledBorder(ln,"Registres",
					TitledBorder.CENTER,TitledBorder.TOP,dialogFont,
					Color.black) );

				// memoire de donnees
				mem= new JTextPane();
				mem.setEditable(false);
				mem.setFont(courierFont);
				s_mem= new JScrollPane();
				s_mem.setPreferredSize(new Dimension(250, 200));
				s_mem.setMinimumSize(new Dimension(250, 100));
				s_mem.setMaximumSize(new Dimension(250, 400));
				s_mem.getViewport().add(mem);
				ln=new LineBorder(Color.black,1);
				s_mem.setBorder( 
					BorderFactory.createTitledBorder(ln,"Mémoire",
					TitledBorder.CENTER,TitledBorder.TOP,dialogFont,
					Color.black) );
				// pile
				stack= new JTextPane();
				stack.setEditable(false);
				stack.setFont(courierFont);
				s_stack= new JScrollPane();
				s_stack.setPreferredSize(new Dimension(150, 200));
				s_stack.getViewport().add(stack);
				ln=new LineBorder(Color.black,1);
				s_stack.setBorder( 
					BorderFactory.createTitledBorder(ln,"Pile",
					TitledBorder.CENTER,TitledBorder.TOP,dialogFont,
					Color.black) );
								
//	Messages
				msg = new JTextPane();
				msg.setEditable(false);
				s_msg = new JScrollPane();
				s_msg.setPreferredSize(new Dimension(700, 200));
				s_msg.getViewport().add(msg);
				ln=new LineBorder(Color.black,1);
				s_msg.setBorder( 
					BorderFactory.createTitledBorder(ln,"Messages et erreurs",
					TitledBorder.CENTER,TitledBorder.TOP,dialogFont,
					Color.black) );

				// Stacks Executer above the mode combo in one cell, so the top row has exactly six
				// cells for GridLayout(1,6).
				JPanel panel1x = new JPanel();
				panel1x.setLayout(new GridLayout(2,1)); /* comprends exec et combobox */
				panel1x.add(buttonExec);
				panel1x.add(comboBox);
			JPanel panel1a = new JPanel(); /* comprends les boutons */
			panel1a .setLayout(new GridLayout(1,6));
				panel1a .add(buttonSource);
				panel1a .add(buttonAssembler);
				panel1a .add(buttonCharger);
				panel1a .add(panel1x);
				panel1a .add(buttonStop);
				panel1a .add(buttonQuitter);
			JPanel panel2a=new JPanel();
			panel2a.setLayout(new BorderLayout());
			panel2a.add(s_reg , BorderLayout.WEST);	   // registers au west
			panel2a.add(s_mem , BorderLayout.CENTER);  // data au center
			JPanel panel2 = new JPanel();
			panel2.setLayout(new BorderLayout());
			panel2.add(s_prog, BorderLayout.WEST);     // program au west
			panel2.add(panel2a, BorderLayout.CENTER);  // register et data au center
			panel2.add(s_stack, BorderLayout.EAST);    // pile a droite
			JPanel panel3 = new JPanel();
			panel3.setLayout(new BorderLayout());
			panel3.add(s_msg, BorderLayout.CENTER);
			// Add those three panels to the content pane
			JPanel c = new JPanel();
			c.setLayout(new BorderLayout());
			c.add(panel1a, BorderLayout.NORTH);
			c.add(panel2, BorderLayout.CENTER);
			c.add(panel3, BorderLayout.SOUTH);
				// Redirection de Aconsole et Sconsole
			Aconsole.setText(msg);    // envoyer println de Aconsole dans msg
			Sconsole.setTxt(msg);	// envoyer println de Sconsole dans msg
			return c;
	  }


	/**
	  * Mise a jour de la vue apres une execution
	  */
	public void suiteExec() {
		// Refreshes the panes from the simulator's current state and moves the highlight to the
		// instruction at PC.
		mem.setText(sim.displayData());
		reg.setText(sim.displayReg());		// display registers
		// Shows 16 bytes of the stack.
		stack.setText(sim.displayStack(16));// affiche pile (16 octets)
		mem.select(0,0);
		reg.select(0,0);
		// With four hex digits the marker is six characters, e.g. PC 0x1A gives "$001A:", the same
		// width that is highlighted below.
		String adresse="$"+String2.cvHexString(sim.exec.PC,4)+":";
		int index=prog.getText().indexOf(adresse);  // affiche prochaine instruction
		if(index!=-1) {
			// The selection still covers the previous marker, so applying fondblanc first clears
			// the old highlight before the new one is selected.
			prog.setCharacterAttributes(fondblanc,true);
			prog.setSelectionStart(index);
			prog.setSelectionEnd(index+6);
			prog.setCharacterAttributes(fondbleu,true);
		} else {		// instruction introuvable: selection en fin de texte
			// When PC matches no listed address, the selection is moved to the end of the text, so
			// no listing line stays highlighted.
			int index1=prog.getText().length();
			prog.setCharacterAttributes(fondblanc,true);
			prog.setSelectionStart(index1);
			prog.setSelectionEnd(index1+6);
			prog.setCharacterAttributes(fondbleu,true);
		}
		buttonSource    .setEnabled(true);
		if(isSource==1)
			buttonAssembler .setEnabled(true); 
		buttonCharger   .setEnabled(true);
		// Exec and the mode choice come back only while neither Sconsole.fin nor sim.isFin()
		// reports the end of the program.
		if((Sconsole.fin==0)&&(sim.isFin()==0)) {
			comboBox .setEnabled(true);
			buttonExec   .setEnabled(true);
		}
		buttonStop   .setEnabled(false);
	}

	  /**
	   * Developement Launcher
	   * @param argv String[]
	   */
	  public static void main( String[] argv ) {
		try {
			// If the cross-platform look and feel can't be set, the exception is ignored and the
			// default one stays.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch( Exception ex ) {}

		frame = new JFrame( title );
		Sim68 ex = new Sim68();
		// Must run before the msg.setText call below, because it creates the msg pane.
		Component contents = ex.createComponents();
		frame.getContentPane().add(contents);
		
		frame.addWindowListener( new WindowAdapter() {
		  public void windowClosing( WindowEvent e ) {
			System.exit( 0 );
		  }
		});
		frame.pack();
		// Called after pack, so the fixed 770x550 size replaces the packed size.
		frame.setSize(770,550);
		frame.setVisible( true );
		msg.setText("Sélectionner un fichier source de type .s en cliquant sur \"Source\" (ou Alt-S)\n\nIl faudra ensuite assembler ce fichier, puis le charger avant de l'exécuter\n");
	}


}
